/*
 * Holds one node's record, and derives its downloaded package's name and path from the digest
 * through RexPaths rather than storing them.
 */
package cn.uc.gamesdk.update.model.entity;

import cn.uc.gamesdk.update.rex.download.RexPaths;

/** A node of a project: number (nodeNbr), version, entry (nodeName) and the server's file. */
public class RexNode {
    /**
     * Starts at -1 and stays there until setId gives a value.
     */
    private long id = -1;
    private long projectId;
    private String number;
    private String version;
    private String entry;
    private String file;
    /**
     * Has only a setter, and it feeds getFileName and getDownloadPath; both return null while it
     * is null or empty.
     */
    private String digest;
    private boolean valid;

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Writes the same field as setNumber, so nodeNbr and number are one value, and the last call
     * wins.
     */
    public void setNodeNbr(String nodeNbr) {
        this.number = nodeNbr;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    /**
     * Writes the same field as setEntry, so nodeName and entry are one value, and the last call
     * wins.
     */
    public void setNodeName(String nodeName) {
        this.entry = nodeName;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /** The downloaded package's name, from the digest; null without one. */
    public String getFileName() {
        // A digest of "abc" gives "abc.zip", and getDownloadPath then gives that name under the
        // rex download folder.
        return RexPaths.getDownloadFileName(digest);
    }

    public String getDownloadPath() {
        return RexPaths.getDownloadPath(digest);
    }
}
