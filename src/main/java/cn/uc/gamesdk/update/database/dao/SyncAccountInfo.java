/*
 * Fits account-info records into the SyncBase two-way sync by overriding its hooks. Records are
 * loaded from source 0 and, only when the DAO reports the remote side available, from source 1.
 * Two records match when their account strings are equal, and they are ordered by version number.
 * Each entry in the differing result set is written to the side opposite its source.
 */
package cn.uc.gamesdk.update.database.dao;

import cn.uc.gamesdk.update.database.ConfigManager;
import cn.uc.gamesdk.update.log.Logger;
import cn.uc.gamesdk.update.model.AccountInfo;

import java.util.ArrayList;

public class SyncAccountInfo extends SyncBase {
    /**
     * One DAO, taken from ConfigManager when the object is built, serves both loading and writing
     * back.
     */
    private AccountInfoDao dao = ConfigManager.getAccountInfoDao();

    /**
     * Compares rather than subtracts the versions, so the result is only 1, -1 or 0. For example,
     * versions 3 and 2 give 1.
     */
    protected int compareVersion(AccountInfo vi1, AccountInfo vi2) {
        if (vi1.getVersion() > vi2.getVersion()) {
            return 1;
        } else if (vi1.getVersion() < vi2.getVersion()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    protected int compareItems(Object o1, Object o2) {
        return compareVersion((AccountInfo) o1, (AccountInfo) o2);
    }

    @Override
    protected void loadItems() {
        // Sets remoteItems to null when the remote side is unavailable, so a list from an earlier
        // load is not kept.
        localItems = dao.getAccountInfos(0);
        if (dao.isRemoteAvailable()) {
            remoteItems = dao.getAccountInfos(1);
        } else {
            remoteItems = null;
        }

    }

    @Override
    protected boolean sameItem(Object o1, Object o2) {
        return sameAccount((AccountInfo) o1, (AccountInfo) o2);
    }

    protected boolean sameAccount(AccountInfo ur1, AccountInfo ur2) {
        // The match is case-sensitive. A null account on the first record throws
        // NullPointerException.
        return ur1.getAccount().equals(ur2.getAccount());
    }

    @Override
    protected void applyChanges(ArrayList resultSet) {
        // The log tag names the base class, not this class.
        Logger.debug("SyncBase<T>", "doSyncJob", "differ set size:" + resultSet.size());
        // Each differing record is written to the other side: source 0 to 1, source 1 to 0.
        for (int i = 0; i < resultSet.size(); i++) {
            SyncItem si = (SyncItem) resultSet.get(i);
            // An operation other than "insert" or "update" is skipped without any log. So is a
            // source other than 0 or 1.
            if (si.operation.equals("insert")) {
                if (si.source == 0) {
                    dao.insertAccountInfo((AccountInfo) si.record, 1);
                } else if (si.source == 1) {
                    dao.insertAccountInfo((AccountInfo) si.record, 0);
                }
            } else if (si.operation.equals("update")) {
                if (si.source == 0) {
                    dao.updateAccountInfo((AccountInfo) si.record, 1);
                } else if (si.source == 1) {
                    dao.updateAccountInfo((AccountInfo) si.record, 0);
                }
            }

        }
    }

}
