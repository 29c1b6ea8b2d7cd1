/*
 * Syncs GameVersion history records between source 0 and, when the DAO reports it available,
 * source 1, using the SyncBase hooks. Records that share an account string count as the same item.
 * Their order follows their numeric version. The result set is applied by writing each record to
 * the other source through the DAO's encrypted insert and update calls.
 */
package cn.uc.gamesdk.update.database.dao;

import cn.uc.gamesdk.update.database.ConfigManager;
import cn.uc.gamesdk.update.log.Logger;
import cn.uc.gamesdk.update.model.GameVersion;

import java.util.ArrayList;

public class SyncGameVersions extends SyncBase {

    /**
     * The history DAO comes from ConfigManager. It is used for both reading and writing.
     */
    private UcidHistoryDao dao = ConfigManager.getUcidHistoryDao();

    /**
     * The three-way comparison gives 0 on equal versions. For example, 5 against 5 gives 0, which
     * can let a pair count as unchanged.
     */
    protected int compareVersion(GameVersion vi1, GameVersion vi2) {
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
        return compareVersion((GameVersion) o1, (GameVersion) o2);
    }

    @Override
    protected void loadItems() {
        // Source 0 is always read. Source 1 is read only when it is available, and otherwise
        // remoteItems is cleared.
        localItems = dao.getAllHistories(0);
        if (dao.isRemoteAvailable()) {
            remoteItems = dao.getAllHistories(1);
        } else {
            remoteItems = null;
        }

    }

    @Override
    protected boolean sameItem(Object o1, Object o2) {
        return sameAccount((GameVersion) o1, (GameVersion) o2);
    }

    protected boolean sameAccount(GameVersion ur1, GameVersion ur2) {
        // Only the account decides sameness, so two records with the same account but different
        // versions are paired.
        return ur1.getAccount().equals(ur2.getAccount());
    }

    @Override
    protected void applyChanges(ArrayList resultSet) {
        Logger.debug("SyncBase<T>", "doSyncJob", "differ set size:" + resultSet.size());
        // Each differing record is written to the other side: source 0 to 1, source 1 to 0.
        for (int i = 0; i < resultSet.size(); i++) {
            SyncItem si = (SyncItem) resultSet.get(i);
            // Only "insert" and "update" cause writes. In both, source 0 goes to 1 and source 1
            // goes to 0.
            if (si.operation.equals("insert")) {
                if (si.source == 0) {
                    dao.insertEncrypted((GameVersion) si.record, 1);
                } else if (si.source == 1) {
                    dao.insertEncrypted((GameVersion) si.record, 0);
                }
            } else if (si.operation.equals("update")) {
                if (si.source == 0) {
                    dao.updateEncrypted((GameVersion) si.record, 1);
                } else if (si.source == 1) {
                    dao.updateEncrypted((GameVersion) si.record, 0);
                }
            }

        }
    }

}
