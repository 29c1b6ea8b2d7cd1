/*
 * Keeps the applied nodes of each project in the internal rex_node table. save upserts on project
 * id plus node number and records the row id on the node. getNodes and find share one query helper
 * that reads rows in id order, and delete removes a row by id. All database access holds BaseDao's
 * dbLock.
 */
package cn.uc.gamesdk.update.data.store;

import android.content.ContentValues;
import android.database.Cursor;

import cn.uc.gamesdk.update.database.BaseDao;
import cn.uc.gamesdk.update.model.entity.RexNode;
import cn.uc.gamesdk.update.model.entity.RexProject;

import java.util.ArrayList;

/** The applied nodes of projects, one row per project and node number, in the internal database. */
public class RexNodeStore extends BaseDao {
    public static final String TABLE = "rex_node";

    public ArrayList<RexNode> getNodes(RexProject project) {
        // Returns an empty list, never null, when the project has no stored nodes.
        return list("project_id = ?", String.valueOf(project.getId()));
    }

    /** Inserts the node, or updates its project's row of the same number; sets its id. */
    public void save(RexNode node) {
        ContentValues cv = new ContentValues();
        cv.put("project_id", node.getProjectId());
        cv.put("number", node.getNumber());
        cv.put("version", node.getVersion());
        cv.put("entry", node.getEntry());
        cv.put("valid", node.isValid() ? 1 : 0);
        // A second node with the same project and number overwrites the first row; a failed insert
        // leaves the node's id at -1.
        node.setId(saveRow(TABLE, cv, "project_id = ? and number = ?", String.valueOf(node.getProjectId()),
                node.getNumber()));
    }

    public RexNode find(long projectId, String number) {
        ArrayList<RexNode> nodes = list("project_id = ? and number = ?", String.valueOf(projectId), number);
        // Should two rows ever share the pair, the lowest _id wins because list orders by _id.
        return nodes.isEmpty() ? null : nodes.get(0);
    }

    public void delete(RexNode node) {
        synchronized (dbLock) {
            getInternalWriteDb().delete(TABLE, "_id = ?", new String[] { String.valueOf(node.getId()) });
        }
    }

    /**
     * Column indices in the loop follow the projection order, so changing one means changing the
     * other.
     */
    private ArrayList<RexNode> list(String where, String... args) {
        ArrayList<RexNode> nodes = new ArrayList<RexNode>();
        synchronized (dbLock) {
            Cursor c = getInternalReadDb().query(TABLE, new String[] { "_id", "project_id", "number", "version",
                    "entry", "valid" }, where, args, null, null, "_id");
            try {
                while (c.moveToNext()) {
                    RexNode node = new RexNode();
                    node.setId(c.getLong(0));
                    node.setProjectId(c.getLong(1));
                    node.setNumber(c.getString(2));
                    node.setVersion(c.getString(3));
                    node.setEntry(c.getString(4));
                    node.setValid(c.getInt(5) == 1);
                    nodes.add(node);
                }
            } finally {
                c.close();
            }
        }
        return nodes;
    }
}
