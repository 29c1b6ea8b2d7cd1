package cn.uc.gamesdk.update.database.dao;

import java.util.ArrayList;

/**
 * Syncs a local list (source 0) with a remote one (source 1): an item on one side only is inserted
 * from that side, a newer one updates the other side, equal ones are left.
 */
public abstract class SyncBase {
    protected ArrayList localItems;
    protected ArrayList remoteItems;

    /** Fills localItems and remoteItems; remoteItems is null while the remote store is away. */
    protected abstract void loadItems();

    protected abstract boolean sameItem(Object o1, Object o2);

    /** Greater than 0 when o1 is newer than o2, less when older, 0 when equal. */
    protected abstract int compareItems(Object o1, Object o2);

    protected abstract void applyChanges(ArrayList resultSet);

    public void sync() {
        loadItems();
        if (remoteItems == null) {
            return;
        }
        ArrayList<SyncItem> resultSet = new ArrayList<SyncItem>();
        for (Object local : localItems) {
            Object remote = find(remoteItems, local);
            if (remote == null) {
                resultSet.add(new SyncItem("insert", 0, local));
            } else if (compareItems(local, remote) > 0) {
                resultSet.add(new SyncItem("update", 0, local));
            } else if (compareItems(local, remote) < 0) {
                resultSet.add(new SyncItem("update", 1, remote));
            }
        }
        for (Object remote : remoteItems) {
            if (find(localItems, remote) == null) {
                resultSet.add(new SyncItem("insert", 1, remote));
            }
        }
        applyChanges(resultSet);
    }

    private Object find(ArrayList items, Object item) {
        for (Object candidate : items) {
            if (sameItem(candidate, item)) {
                return candidate;
            }
        }
        return null;
    }
}
