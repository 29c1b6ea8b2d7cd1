package cn.uc.gamesdk.update.database.dao;

/** One difference between the stores: "insert" or "update" of record from source 0 or 1. */
public class SyncItem {
    public String operation;
    public int source;
    public Object record;

    public SyncItem(String operation, int source, Object record) {
        this.operation = operation;
        this.source = source;
        this.record = record;
    }
}
