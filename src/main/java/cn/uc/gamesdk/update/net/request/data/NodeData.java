package cn.uc.gamesdk.update.net.request.data;

/** A node that the client holds: its number and version. */
public class NodeData {
    private String number;
    private String version;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
