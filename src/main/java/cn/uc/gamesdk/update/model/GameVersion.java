/*
 * Holds one account's login record with optional game details. Identity rests on the account
 * alone: equals and hashCode ignore every other field, so two records of the same account collapse
 * into one in a HashSet. getVersion is simply the login time, so a later login counts as the newer
 * version.
 */
package cn.uc.gamesdk.update.model;

/**
 * A ucid_history row: an account's login. Its version for the sync is its last login time. Two
 * rows are equal when their accounts are.
 */
public class GameVersion {
    private String account;
    private String password;
    /**
     * Kept apart from password so the stored column value and the p2 value can both be carried on
     * one record.
     */
    private String storedPassword;
    private String decryptedPassword;
    private long loginTime;
    private boolean randomPassword;
    private int gameId;
    private String gameName;
    private String status;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /** The p2 column's value, or the encoded password in a listing. */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The password column's value. */
    public String getStoredPassword() {
        return storedPassword;
    }

    public void setStoredPassword(String storedPassword) {
        this.storedPassword = storedPassword;
    }

    public String getDecryptedPassword() {
        return decryptedPassword;
    }

    public void setDecryptedPassword(String decryptedPassword) {
        this.decryptedPassword = decryptedPassword;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * No separate field: a record with loginTime 2000 has version 2000, so setLoginTime changes
     * the version too.
     */
    public long getVersion() {
        return loginTime;
    }

    public boolean isRandomPassword() {
        return randomPassword;
    }

    public void setRandomPassword(boolean randomPassword) {
        this.randomPassword = randomPassword;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        // Null accounts are equal to each other; any object that is not a GameVersion is unequal.
        return o instanceof GameVersion && (account == null ? ((GameVersion) o).account == null
                : account.equals(((GameVersion) o).account));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the same account gives the same hash, and a null account hashes
        // to 0.
        return account == null ? 0 : account.hashCode();
    }
}
