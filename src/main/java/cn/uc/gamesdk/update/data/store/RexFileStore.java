/*
 * Persists the files unpacked by applied nodes in the internal rex_file table, keyed by node id
 * and path. save upserts on that pair and writes the row id back. find rebuilds one file or
 * returns null. Deletes go by row id or by a whole node. Every query runs under BaseDao's dbLock.
 */
package cn.uc.gamesdk.update.data.store;

import android.content.ContentValues;
import android.database.Cursor;

import cn.uc.gamesdk.update.database.BaseDao;
import cn.uc.gamesdk.update.model.entity.RexFile;

/** The files that applied nodes unpacked, one row per node and path, in the internal database. */
public class RexFileStore extends BaseDao {
    public static final String TABLE = "rex_file";

    public void save(RexFile file) {
        ContentValues cv = new ContentValues();
        cv.put("node_id", file.getNodeId());
        cv.put("path", file.getPath());
        cv.put("name", file.getName());
        cv.put("last_modified", file.getLastModified());
        cv.put("valid", file.isValid() ? 1 : 0);
        // Matching on node_id and path rather than _id means saving the same node and path twice
        // updates one row instead of adding a duplicate.
        file.setId(saveRow(TABLE, cv, "node_id = ? and path = ?", String.valueOf(file.getNodeId()), file.getPath()));
    }

    public RexFile find(long nodeId, String path) {
        synchronized (dbLock) {
            Cursor c = getInternalReadDb().query(TABLE, new String[] { "_id", "name", "last_modified", "valid" },
                    "node_id = ? and path = ?", new String[] { String.valueOf(nodeId), path }, null, null, null);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                RexFile file = new RexFile();
                file.setId(c.getLong(0));
                // nodeId and path come from the arguments, not the cursor, because the query
                // selects only the other columns.
                file.setNodeId(nodeId);
                file.setPath(path);
                file.setName(c.getString(1));
                file.setLastModified(c.getLong(2));
                file.setValid(c.getInt(3) == 1);
                return file;
            } finally {
                c.close();
            }
        }
    }

    public void delete(RexFile file) {
        deleteWhere("_id = ?", file.getId());
    }

    public void deleteByNodeId(long nodeId) {
        deleteWhere("node_id = ?", nodeId);
    }

    private void deleteWhere(String where, long arg) {
        synchronized (dbLock) {
            getInternalWriteDb().delete(TABLE, where, new String[] { String.valueOf(arg) });
        }
    }
}
