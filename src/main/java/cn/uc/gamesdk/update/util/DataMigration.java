/*
 * Runs three sync steps in order, then asks the library listener to fetch the account history
 * remotely when the history state is 0. A static flag makes later calls do nothing once a run has
 * finished.
 */
package cn.uc.gamesdk.update.util;

import android.content.Context;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LibCallBackType;
import cn.uc.gamesdk.update.database.ConfigManager;
import cn.uc.gamesdk.update.database.dao.SyncAccountInfo;
import cn.uc.gamesdk.update.database.dao.SyncGameVersions;
import cn.uc.gamesdk.update.database.dao.SyncUcidGameid;
import cn.uc.gamesdk.update.log.Logger;

/**
 * 迁移本地数据，只执行一次
 */
public class DataMigration {

	private static final String TAG = "DataMigration";
	private static boolean migrated = false;
	
	public static void migrate(Context context) {
		if(!migrated){
			try {
				Logger.stat(TAG, "migrate", "enter", "");
				// An exception in any step skips the remaining steps and leaves migrated false, so
				// the next call runs every sync again.
				new SyncGameVersions().sync();
				new SyncUcidGameid().sync();
				new SyncAccountInfo().sync();
				
				//状态为0时，通知在线获取历史用户列表并在本地更新
				if (ConfigManager.getInstance().getUcidHistoryState() == 0) {
					GlobalVars.libListener.callback(-2, LibCallBackType.SYNC_UCIDHISTORY_REMOTE);
				}
				migrated = true;
				Logger.stat(TAG, "migrate", "cost", "");
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

}
