/*
 * Describes one node a project must add, update or delete, with the digest that locates its
 * downloaded package. It mirrors a rex_node_task row for NodeTaskStore; a new task starts with id
 * -1 until saved.
 */
package cn.uc.gamesdk.update.model.entity;

import cn.uc.gamesdk.update.rex.download.RexPaths;

/** What to do with a node of a project: action A (add), U (update) or D (delete). */
public class NodeTask {
    /**
     * -1 marks an unsaved task: NodeTaskStore.save finds no row with that id and inserts one.
     */
    private long id = -1;
    private long projectId;
    private String nodeNumber;
    private String digest;
    private String entry;
    private String version;
    private String action;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getNodeNumber() {
        return nodeNumber;
    }

    /**
     * Another name for getNodeNumber; both return the same field, as getNodeName does for entry.
     */
    public String getNodeNbr() {
        return nodeNumber;
    }

    public void setNodeNumber(String nodeNumber) {
        this.nodeNumber = nodeNumber;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getEntry() {
        return entry;
    }

    public String getNodeName() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /** The node's downloaded package: the same file as RexNode.getDownloadPath; "" without a digest. */
    public String getTempFilePath() {
        String path = RexPaths.getDownloadPath(digest);
        // Null from RexPaths becomes an empty string, so callers never see null.
        return path == null ? "" : path;
    }
}
