/*
 * Holds one unpacked file's record: its row id, the node it belongs to, its path and name, its
 * last-modified time and a valid flag, read and written only through plain getters and setters.
 */
package cn.uc.gamesdk.update.model.entity;

/** A file that a node's package unpacked. */
public class RexFile {
    /**
     * Starts at -1 and stays there until setId gives a value.
     */
    private long id = -1;
    private long nodeId;
    private String path;
    private String name;
    private long lastModified;
    private boolean valid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
