/*
 * Holds one account_info row for AccountInfoDao: the account name and its version, stored as the
 * account and version columns.
 */
package cn.uc.gamesdk.update.model;

/** An account_info row. */
public class AccountInfo {
    private String account;
    private long version;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
