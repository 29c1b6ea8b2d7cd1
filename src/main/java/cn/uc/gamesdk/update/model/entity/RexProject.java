package cn.uc.gamesdk.update.model.entity;

/**
 * A resource project. Its number is its pack name; applied, unzipped and installed are one flag;
 * status is its result code: 1 nothing waiting, 2 every node downloaded and waiting to be unzipped.
 */
public class RexProject {
    private Long id = Long.valueOf(-1);
    private String number;
    private boolean applied;
    private int status;
    private boolean forceUpdate;
    private boolean fromAssets;

    /** -1 while the project is not saved. */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPackName() {
        return number;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public void setUnzipped(boolean unzipped) {
        this.applied = unzipped;
    }

    public boolean isInstalled() {
        return applied;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setResultCode(int resultCode) {
        this.status = resultCode;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /** Whether the project's resources come from the SDK's assets. */
    public boolean isFromAssets() {
        return fromAssets;
    }

    public void setFromAssets(boolean fromAssets) {
        this.fromAssets = fromAssets;
    }
}
