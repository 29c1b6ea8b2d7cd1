/*
 * Holds one ucid_game row, pairing an account with a game id and name and the time of its last
 * login there. It has no identity methods, so two records are equal only when they are the same
 * object.
 */
package cn.uc.gamesdk.update.model;

/** A ucid_game row: the last login of an account in a game. */
public class UcidGameRecord {
    private String account;
    private int gameId;
    private String gameName;
    private long lastLoginTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }
}
