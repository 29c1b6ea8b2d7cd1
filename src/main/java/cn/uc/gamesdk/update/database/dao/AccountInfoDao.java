/*
 * Reads, inserts and updates account_info rows, each an account and its version, in the internal
 * or external database chosen by a source or destination number as BaseDao.getDb defines it.
 * Updates match rows by account.
 */
package cn.uc.gamesdk.update.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.uc.gamesdk.update.database.BaseDao;
import cn.uc.gamesdk.update.model.AccountInfo;

import java.util.ArrayList;

/** The account_info table: an account and its version. */
public class AccountInfoDao extends BaseDao {
    public static final String TABLE = "account_info";

    public ArrayList<AccountInfo> getAccountInfos(int source) {
        ArrayList<AccountInfo> infos = new ArrayList<AccountInfo>();
        synchronized (dbLock) {
            // With source 1 and external storage unwritable, this reads the internal table
            // instead; rows come back in no set order.
            Cursor c = getDb(source).query(TABLE, new String[] { "account", "version" }, null, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    AccountInfo info = new AccountInfo();
                    info.setAccount(c.getString(0));
                    info.setVersion(c.getLong(1));
                    infos.add(info);
                }
            } finally {
                c.close();
            }
        }
        return infos;
    }

    private ContentValues toValues(AccountInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("account", info.getAccount());
        cv.put("version", info.getVersion());
        return cv;
    }

    public boolean insertAccountInfo(AccountInfo info, int destination) {
        return insertRowIn(toValues(info), TABLE, destination);
    }

    public int updateAccountInfo(AccountInfo info, int destination) {
        synchronized (dbLock) {
            // Updates every row of the account and returns how many changed; 0 means none existed,
            // and unlike insertAccountInfo no exception is caught here.
            return getDb(destination).update(TABLE, toValues(info), "account = ?", new String[] { info.getAccount() });
        }
    }
}
