/*
 * Syncs per-account, per-game login records between source 0 and, when UcidGameidDao reports it
 * available, source 1, through the SyncBase hooks. A pair of records matches only when both
 * account and game id are equal. Records are ordered by last login time. Differing records from
 * the result set are written to the opposite source with insertHistory or updateHistory.
 */
package cn.uc.gamesdk.update.database.dao;

import cn.uc.gamesdk.update.database.ConfigManager;
import cn.uc.gamesdk.update.log.Logger;
import cn.uc.gamesdk.update.model.UcidGameRecord;

import java.util.ArrayList;

public class SyncUcidGameid extends SyncBase {
    /**
     * The tag is used only for this class's debug log.
     */
    private static final String TAG = "Sync2xUcidGameid";
    private UcidGameidDao dao = ConfigManager.getUcidGameidDao();

    @Override
    protected int compareItems(Object item1, Object item2) {
        return compareLastLogin((UcidGameRecord) item1, (UcidGameRecord) item2);
    }

    @Override
    protected void loadItems() {
        // Reads every ucid_game row from both sides. If a read fails, queryHistories yields a
        // partial or empty list rather than null.
        localItems = dao.queryHistories(0);
        if (dao.isRemoteAvailable()) {
            remoteItems = dao.queryHistories(1);
        } else {
            remoteItems = null;
        }
    }

    @Override
    protected boolean sameItem(Object item1, Object item2) {
        return sameUcidGameid((UcidGameRecord) item1, (UcidGameRecord) item2);
    }

    @Override
    protected void applyChanges(ArrayList resultSet) {
        Logger.debug(TAG, "doSyncJob", "differ set size:" + resultSet.size());
        // Each differing record is written to the other side: source 0 to 1, source 1 to 0.
        for (int i = 0; i < resultSet.size(); i++) {
            SyncItem si = (SyncItem) resultSet.get(i);
            // A record is written only to the side it did not come from. Unknown operations or
            // sources are ignored.
            if (si.operation.equals("insert")) {
                if (si.source == 0) {
                    dao.insertHistory((UcidGameRecord) si.record, 1);
                } else if (si.source == 1) {
                    dao.insertHistory((UcidGameRecord) si.record, 0);
                }
            } else if (si.operation.equals("update")) {
                if (si.source == 0) {
                    dao.updateHistory((UcidGameRecord) si.record, 1);
                } else if (si.source == 1) {
                    dao.updateHistory((UcidGameRecord) si.record, 0);
                }
            }
        }
    } 

    protected boolean sameUcidGameid(UcidGameRecord rec1, UcidGameRecord rec2) {
        // Game ids are compared as ints with ==. The account comparison throws
        // NullPointerException if the first record's account is null.
        return rec1.getAccount().equals(rec2.getAccount()) && rec1.getGameId() == rec2.getGameId();
    }

    /**
     * A later last-login time ranks higher. For example, 2000 against 1500 gives 1.
     */
    protected int compareLastLogin(UcidGameRecord rec1, UcidGameRecord rec2) {
        if (rec1.getLastLoginTime() > rec2.getLastLoginTime()) {
            return 1;
        } else if (rec1.getLastLoginTime() < rec2.getLastLoginTime()) {
            return -1;
        } else {
            return 0;
        }
    }

}
