package cn.uc.gamesdk.update.data.store;

import android.content.ContentValues;
import android.database.Cursor;

import cn.uc.gamesdk.update.database.BaseDao;
import cn.uc.gamesdk.update.model.entity.RexProject;

/** Resource projects, in the internal database. */
public class ProjectStore extends BaseDao {
    public static final String TABLE = "rex_project";

    /** Inserts or updates the project and sets its id; returns the id, -1 on failure. */
    public Long save(RexProject project) {
        ContentValues cv = new ContentValues();
        cv.put("pack_name", project.getNumber());
        cv.put("applied", project.isApplied() ? 1 : 0);
        cv.put("status", project.getStatus());
        cv.put("force_update", project.isForceUpdate() ? 1 : 0);
        cv.put("from_assets", project.isFromAssets() ? 1 : 0);
        long id = saveRow(TABLE, cv, "_id = ?", String.valueOf(project.getId()));
        if (id != -1) {
            project.setId(id);
        }
        return Long.valueOf(id);
    }

    /** The project whose nodes are all downloaded and wait to be unzipped (status 2). */
    public RexProject getPendingProject() {
        return first("status = 2", (String[]) null);
    }

    /** The applied project whose resources come from the assets or, with false, from a download. */
    public RexProject getCurrentProject(boolean isAssets) {
        return first("applied = 1 and from_assets = ?", isAssets ? "1" : "0");
    }

    public void delete(RexProject project) {
        synchronized (dbLock) {
            getInternalWriteDb().delete(TABLE, "_id = ?", new String[] { String.valueOf(project.getId()) });
        }
    }

    private RexProject first(String where, String... args) {
        synchronized (dbLock) {
            Cursor c = getInternalReadDb().query(TABLE, new String[] { "_id", "pack_name", "applied", "status",
                    "force_update", "from_assets" }, where, args, null, null, "_id desc", "1");
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                RexProject project = new RexProject();
                project.setId(c.getLong(0));
                project.setNumber(c.getString(1));
                project.setApplied(c.getInt(2) == 1);
                project.setStatus(c.getInt(3));
                project.setForceUpdate(c.getInt(4) == 1);
                project.setFromAssets(c.getInt(5) == 1);
                return project;
            } finally {
                c.close();
            }
        }
    }
}
