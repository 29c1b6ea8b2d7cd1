/*
 * Stores and reads the node tasks of projects in the rex_node_task table of the internal database.
 * save updates the row whose _id matches the task's id or inserts a new one, then writes the
 * resulting id back into the task. getTasks rebuilds a project's tasks in id order, and clear
 * empties the table. Reads hold BaseDao's shared dbLock.
 */
package cn.uc.gamesdk.update.data.store;

import android.content.ContentValues;
import android.database.Cursor;

import cn.uc.gamesdk.update.database.BaseDao;
import cn.uc.gamesdk.update.model.entity.NodeTask;
import cn.uc.gamesdk.update.model.entity.RexProject;

import java.util.ArrayList;

/** The node tasks of downloaded projects, in the internal database. */
public class NodeTaskStore extends BaseDao {
    public static final String TABLE = "rex_node_task";

    public void save(NodeTask task) {
        ContentValues cv = new ContentValues();
        cv.put("project_id", task.getProjectId());
        cv.put("number", task.getNodeNumber());
        cv.put("digest", task.getDigest());
        cv.put("entry", task.getEntry());
        cv.put("version", task.getVersion());
        cv.put("action", task.getAction());
        // A new task keeps id -1, which matches no row, so it is inserted; saveRow's -1 from a
        // failed insert also ends up as the id.
        task.setId(saveRow(TABLE, cv, "_id = ?", String.valueOf(task.getId())));
    }

    public ArrayList<NodeTask> getTasks(RexProject project) {
        ArrayList<NodeTask> tasks = new ArrayList<NodeTask>();
        synchronized (dbLock) {
            // Ordering by _id returns tasks in the order they were first saved; the column indices
            // below follow this projection.
            Cursor c = getInternalReadDb().query(TABLE, new String[] { "_id", "project_id", "number", "digest", "entry",
                    "version", "action" }, "project_id = ?", new String[] { String.valueOf(project.getId()) }, null,
                    null, "_id");
            try {
                while (c.moveToNext()) {
                    NodeTask task = new NodeTask();
                    task.setId(c.getLong(0));
                    task.setProjectId(c.getLong(1));
                    task.setNodeNumber(c.getString(2));
                    task.setDigest(c.getString(3));
                    task.setEntry(c.getString(4));
                    task.setVersion(c.getString(5));
                    task.setAction(c.getString(6));
                    tasks.add(task);
                }
            } finally {
                c.close();
            }
        }
        return tasks;
    }

    /** Removes every stored task. */
    public void clear() {
        clearTable(TABLE, 0);
    }
}
