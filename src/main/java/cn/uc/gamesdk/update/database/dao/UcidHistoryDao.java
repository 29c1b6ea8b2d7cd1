/*
 * Keeps account login history in the "ucid_history" table of an internal or external SQLite
 * database, picked by the isExDb argument (0 for internal, any other value for external). Writes
 * pass a GameVersion through toContentValues, which fills the row's columns and, for random
 * passwords, enciphers the password into the p2 column. Reads through queryRecordsWith left-join
 * the ucid_game table, skip rows whose status is 'D', and decipher p2 again. upsert and save first
 * try an update with status "U" and fall back to an insert with status "A". The queries and the
 * migration in this class run while holding dbLock, and migratePasswords fills whichever of the
 * two password columns is empty.
 */
package cn.uc.gamesdk.update.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.config.BuildConfig;
import cn.uc.gamesdk.update.database.BaseDao;
import cn.uc.gamesdk.update.database.SqlUtil;
import cn.uc.gamesdk.update.log.Logger;
import cn.uc.gamesdk.update.model.GameVersion;
import cn.uc.gamesdk.update.util.CommonUtil;
import cn.uc.gamesdk.update.util.StringUtil;
import cn.uc.gamesdk.update.util.TableUtil;
import cn.uc.gamesdk.update.util.crypto.CipherCodec;
import cn.uc.gamesdk.update.util.crypto.CipherException;
import cn.uc.gamesdk.update.util.crypto.EncryptionUtil;
import cn.uc.gamesdk.update.util.crypto.PasswordCipher;

import java.util.ArrayList;

public class UcidHistoryDao extends BaseDao {

	public static final String tableName = "ucid_history";
	private static final String tag = "UcidHistoryDao";
	/**
	 * Values stored in is_random_password; reads treat anything other than 1 as not random, while
	 * migration logs any value other than 0 or 1 as an error.
	 */
	private static final int NOT_RANDOM_PASSWORD = 0;
	private static final int RANDOM_PASSWORD = 1;
	private static String[] loginColumns = {Columns.account, Columns.encryptedPassword,
		Columns.lastLoginTime, Columns.isRandomPassword, "game_id", "game_name"};
	/**
	 * Projection for getAllHistories, which reads both password columns and the status without a
	 * join or a status filter.
	 */
	private static String[] fullColumns = {Columns.account, Columns.encryptedPassword, Columns.password,
		Columns.lastLoginTime, Columns.isRandomPassword, Columns.status};
	
	/**
	 * The {where} placeholder is replaced either with an empty string or with an extra clause that
	 * must begin with " and", because it follows the status filter. One account yields one row per
	 * joined ucid_game row, and rows come newest history login first, then newest per-game login.
	 */
	private String selectSql =
		"select " +
		selectColumn(Columns.account) + "," +
		selectColumn(Columns.encryptedPassword) + "," +
		selectColumn(Columns.lastLoginTime) + "," +
		selectColumn(Columns.isRandomPassword) + "," +
		selectColumn(Columns.status) + "," +
		UcidGameidDao.qualifiedColumnWithAlias("game_id") + "," +
		UcidGameidDao.qualifiedColumnWithAlias("game_name") + "," +
		UcidGameidDao.qualifiedColumnAs("last_login_time", "ucgameidlastlogin") + 
		" from " + tableName + 
		" left join ucid_game" + 
		" on " + UcidGameidDao.qualifiedColumn("account") + " = " + tableColumn(Columns.account) +
		" where " + tableColumn(Columns.status) + " <> 'D' {where}" +
		" order by " + tableColumn(Columns.lastLoginTime) + " desc, " + UcidGameidDao.qualifiedColumn("last_login_time") + " desc";
	
	/**
	 * A null or empty account returns 0 without touching the database; otherwise the result is the
	 * updated row count for rows whose account equals the escaped value.
	 */
	private int updateByAccount(String account, GameVersion ucid, int isExDb) {
		if(account == null || account.length() == 0) return 0;
		ContentValues values = toValues(ucid);
		return updateRowsIn(values, Columns.account + "='"+SqlUtil.escape(account)+"'", tableName, isExDb);
	}
	
	private ArrayList<GameVersion> queryRecords(String[] columns, String orderBy, int isExDb) {
		return queryRecordsWith(columns, null, orderBy, isExDb, "");		
	}
	
	/**
	 * Builds the list from the joined query: p2 that passes PasswordCipher.isEncrypted on a
	 * random-password row is deciphered, and both the plain text and its EncryptionUtil.encode(1,
	 * ...) form are set; encrypted p2 on a non-random row becomes "", and unencrypted p2 is used
	 * as it is. Whether repeated join rows for one account are dropped depends on
	 * GameVersion.equals.
	 */
	private ArrayList<GameVersion> queryRecordsWith(String[] columns, String where, String orderBy, int isExDb, String account) {
		ArrayList<GameVersion> histories = new ArrayList<GameVersion>();
		synchronized (dbLock) {
			Cursor cursor = null;
			boolean defaultUcidInList = false;
			try {
				SQLiteDatabase db = (isExDb == 0)?getInternalReadDb():getExternalReadDb();
				if(where != null) {
					String query = selectSql.replace("{where}", where);
					// The account is bound to the one ? that the where clause must contain;
					// String.valueOf turns a null account into the text "null".
					cursor = db.rawQuery(query, new String[]{String.valueOf(account)});
				} else {
					String query = selectSql.replace("{where}", "");
					cursor = db.rawQuery(query, null);
				}
				while (cursor.moveToNext()) {
					GameVersion ucid = new GameVersion();
					String rowAccount = cursor.getString(cursor.getColumnIndex(Columns.account));
					ucid.setAccount(rowAccount);
					boolean isRandom = cursor.getInt(cursor.getColumnIndex(Columns.isRandomPassword)) == RANDOM_PASSWORD;
					ucid.setRandomPassword(isRandom);

					String p2 = cursor.getString(cursor.getColumnIndex(Columns.encryptedPassword));
					if (StringUtil.isNotEmpty(p2)){
						if (PasswordCipher.isEncrypted(p2)) {
							if (isRandom){
								String cipherText = CipherCodec.convert(p2);
								String password = PasswordCipher.decrypt(cipherText);
								ucid.setDecryptedPassword(password);
								String encryptedPassword = EncryptionUtil.encode(1, password);
								ucid.setPassword(encryptedPassword);
							}else{
								ucid.setPassword("");
							}
						} else {
							ucid.setPassword(p2);
						}
					}else{
						ucid.setPassword("");
					}
					long lastLoginTime = cursor.getLong(cursor.getColumnIndex(Columns.lastLoginTime));
					ucid.setLoginTime(lastLoginTime);
					
					int gameId = cursor.getInt(cursor.getColumnIndex("game_id"));
					ucid.setGameId(gameId);
					
					String gameName = cursor.getString(cursor.getColumnIndex("game_name"));
					if (gameName == null) gameName = "";
					ucid.setGameName(gameName);
					
					String status = cursor.getString(cursor.getColumnIndex(Columns.status));
					ucid.setStatus(status);

						
					// Rows for GlobalVars.defaultUcid are inserted at index 0, so if several join
					// rows match, the last one read ends up first.
					if (!histories.contains(ucid)) {
						if(	GlobalVars.defaultUcid != null && 
								GlobalVars.defaultUcid.length() > 0 &&
								rowAccount.equals(GlobalVars.defaultUcid)){
							histories.add(0, ucid);
							defaultUcidInList = true;
						} else {
							histories.add(ucid);
						}
					}
				}
				// For a full-list query with a default account that has no row, a placeholder
				// holding only the account and the current time goes first. For example,
				// defaultUcid "x" absent from the table gives a list starting with x, stamped now.
				if (StringUtil.isNotEmpty(GlobalVars.defaultUcid) && defaultUcidInList == false) {
					if (StringUtil.isEmpty(account)) {
							GameVersion ucid = new GameVersion();
							ucid.setAccount(GlobalVars.defaultUcid);
							ucid.setLoginTime(System.currentTimeMillis());	
							histories.add(0, ucid);
					}
				}
				// Only the full list consumes the default account; a lookup by account keeps it.
				if (StringUtil.isEmpty(account)) {
					GlobalVars.defaultUcid = "";
				}
				
			} catch (Exception e) {
				Logger.error(tag, "query", "DB", "查询操作异常@UcidHistoryDao", e, 2, BuildConfig.LOG_FLAG);
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			return histories;
		}
	}

	/**
	 * Reconciles the password column and p2 for one account. An empty p2 is filled from password:
	 * copied as it is for random passwords, or deciphered and re-encoded for non-random ones. A
	 * filled, enciphered p2 is copied back into an empty password column.
	 */
	private void updatePassword(SQLiteDatabase db, String account, String password, int isRandomPassword, String encryptedPassword) throws CipherException, Exception {	
		if (StringUtil.isEmpty(encryptedPassword)) {
			if (isRandomPassword == RANDOM_PASSWORD) {
				//随机密码
				if (StringUtil.isNotEmpty(password)) {
					//把password字段复制到p2字段
					db.execSQL("update " + tableName + " set " + Columns.encryptedPassword + " = " + Columns.password + " where " + Columns.account + " = ?", new String[]{account});
					Logger.info(tag, "updatePassword", "p2 is Empty, isRandomPassword is true, copy password to p2, account is " + account);
				}
			} else if(isRandomPassword == NOT_RANDOM_PASSWORD){
				//非随机密码的，需要使用M9加密
				if (StringUtil.isNotEmpty(password)) {
					if (PasswordCipher.isEncrypted(password)) {
						//密码字段已经存储的是M9加密的数据
						String cipherText = CipherCodec.convert(password);
						// Same decipher-then-encode(1, ...) transformation that queryRecordsWith
						// applies when reading, so migrated rows read back alike.
						String p2 = PasswordCipher.decrypt(cipherText);
						p2 = EncryptionUtil.encode(1,p2);
						db.execSQL("update " + tableName + " set " + Columns.encryptedPassword + " = ? " +" where  "+Columns.account+" = ?", new String[]{p2,account});
						Logger.info(tag, "updatePassword", "p2 is Empty, isRandomPassword is false, encrypt password to p2, account is " + account);
					}else {
						Logger.error(tag, "updatePassword", "unknown", "password字段存储的数据不是采用M9加密",null,3, BuildConfig.LOG_FLAG);
					}
				}
			}else{
				Logger.error(tag, "updatePassword", "unknown", "数据库中存储的是否随机密码字段可能被修改，数据库中实际存储的字段为"+isRandomPassword,null,3, BuildConfig.LOG_FLAG);
			}
		}else{
			//p2字段已经有密文密码了的情况
			if (StringUtil.isEmpty(password) && PasswordCipher.isEncrypted(encryptedPassword)) {
				// Reverse direction: password gets p2's cipher text, so both columns hold the same
				// value afterwards.
				db.execSQL("update " + tableName + " set " + Columns.password + " = " + Columns.encryptedPassword  + " where " + Columns.account + " = ?", new String[]{account });
				Logger.info(tag, "updatePassword", "p2 is not  Empty, isRandomPassword is true, p2 to password, account is " + account);
			}
		}
	}
	
	private int updateUcid(String account, GameVersion ucid) {
		return updateByAccount(account, ucid, 1);
	}
	
	/**
	 * With isM9Crypt true the values are taken as already encrypted: password gets
	 * getStoredPassword and p2 gets getPassword unchanged. Otherwise "noPwd" writes no p2, which
	 * leaves the column untouched on update, and a random password is enciphered first. An empty
	 * password writes "" into p2, a login time of 0 or less is stored as 0, and status is always
	 * put, even when null.
	 */
	private ContentValues toContentValues(GameVersion ucid, boolean isM9Crypt) {
		ContentValues values = new ContentValues();
		if (StringUtil.isNotEmpty(ucid.getAccount())) values.put(Columns.account, ucid.getAccount());
		
			String pwd = ucid.getPassword();
			if (StringUtil.isNotEmpty(pwd)) {
				if (isM9Crypt) {
					values.put(Columns.password, ucid.getStoredPassword());
					values.put(Columns.encryptedPassword, pwd);
				} else {
					if (!pwd.equals("noPwd")) {
						if (ucid.isRandomPassword()) {
							pwd = CipherCodec.convert(PasswordCipher.encrypt(pwd));
						}
						values.put(Columns.encryptedPassword, pwd);
					}
				}
			} else {
				values.put(Columns.encryptedPassword, "");
			}
		
		if(ucid.getLoginTime() > 0) values.put(Columns.lastLoginTime, ucid.getLoginTime());
		else values.put(Columns.lastLoginTime, 0);
		values.put(Columns.isRandomPassword, ucid.isRandomPassword() ? RANDOM_PASSWORD : NOT_RANDOM_PASSWORD);
		values.put(Columns.status, ucid.getStatus());
		return values;
	}
	
	/**
	 * Produces "ucid_history.column alias"; selectColumn uses the bare name as alias so
	 * cursor.getColumnIndex can find the column by its plain name despite the join.
	 */
	private static String aliasColumn(String column, String alias) {
		return tableName+"."+column+" "+alias;
	}
	
	private static String selectColumn(String column) {
		return aliasColumn(column, column);
	}
	
	/**
	 * Selects rows that need reconciling: random rows with an empty password and a filled p2, or
	 * rows with an empty p2 and a filled password. It stops without changes when the table lacks
	 * p2, and an exception on one row ends the loop for all remaining rows.
	 */
	private void migratePassword(int isExDb) {

			synchronized (dbLock) {
				Cursor c = null;
				try {	
					SQLiteDatabase db = null;
					if(isExDb == 0){
						db = getInternalWriteDb();
					}else {
						db = getExternalWriteDb();
					}
					
	        if(!TableUtil.hasColumn(tableName, Columns.encryptedPassword, db)){
	        	Logger.error(tag, "migratePassword", "unknown", "执行迁移密码时，数据库表不存在p2字段", null, 3, BuildConfig.LOG_FLAG);
	        	return;
	        }
					c = db.rawQuery("select "+Columns.account+", "+Columns.password+", "+Columns.isRandomPassword+", "+Columns.encryptedPassword+" from "+tableName+" where " +
							"(( "+Columns.password+" is null or "+Columns.password+" = '' ) and "+Columns.isRandomPassword+" = 1 and "+Columns.encryptedPassword+" <> '' and "+Columns.encryptedPassword+" is not null ) or " +
							"(( "+Columns.encryptedPassword+" is null or "+Columns.encryptedPassword+" = '' ) and "+Columns.password+" <> '' and "+Columns.password+" is not null)", null);
					if (c != null) {
						while (c.moveToNext()) {
							String account = c.getString(c.getColumnIndex(Columns.account));
							String password = c.getString(c.getColumnIndex(Columns.password));
							int isRandomPassword = c.getInt(c.getColumnIndex(Columns.isRandomPassword));
							String encryptedPassword = c.getString(c.getColumnIndex(Columns.encryptedPassword));
							updatePassword(db, account, password, isRandomPassword, encryptedPassword);
						}
					}

				} catch (Exception e) {
					Logger.error(tag, "migratePassword", "DB", "迁移密码出错", e, 2, BuildConfig.LOG_FLAG);
				} finally {
					if (null != c) {
						c.close();
					}
				}
			}
	}
	
	private static String tableColumn(String column) {
		return UcidHistoryDao.tableName+"."+column;
	}
	
	private ContentValues toValues(GameVersion ucid) {
		return toContentValues(ucid, false);
	}
	
	private ContentValues toEncryptedValues(GameVersion ucid) {
		return toContentValues(ucid, true);
	}
	
	/**
	 * Builds all values from the GameVersion, then overrides only the flag; enciphering still
	 * follows ucid.isRandomPassword(), not the isRandom argument.
	 */
	public int updateRandomPassword(GameVersion ucid, boolean isRandom) {
		String account = ucid.getAccount();
		if(account == null || account.length() == 0) return 0;
		ContentValues values = toValues(ucid);
		if (isRandom) {
			values.put(Columns.isRandomPassword, RANDOM_PASSWORD);
		} else {
			values.put(Columns.isRandomPassword, NOT_RANDOM_PASSWORD);
		}
		return updateRows(values, Columns.account + "='"+SqlUtil.escape(ucid.getAccount())+"'", tableName);
	}
	public ArrayList<GameVersion> queryAllByLastLogin(int isExDb) {
		return queryRecords(loginColumns, Columns.lastLoginTime + " DESC", isExDb);
	}
	
	public boolean insert(GameVersion ucid) {
		return insertInto(ucid, 1);
	}
	
	public boolean insertInto(GameVersion ucid, int isExDb) {
		ContentValues values = toValues(ucid);
		return insertRowIn(values, tableName, isExDb);
	}
	
	/**
	 * The update targets the external database and matches on the account argument, not on ucid's
	 * own account; only when no row matched is the status changed to "A" and the row inserted.
	 */
	public boolean upsert(String account, GameVersion ucid) {
		ucid.setStatus("U");
		int r = updateUcid(account, ucid);

		if (r > 0) {
			return true;
		}
		else {
			ucid.setStatus("A");
			return insert(ucid);
		}
	}
	
	/**
	 * Passes a non-empty account, so GlobalVars.defaultUcid is kept and no placeholder is added;
	 * the first row is the most recent one in selectSql order. Returns null when nothing matches
	 * or the query fails.
	 */
	public GameVersion findByAccount(String account) {
		GameVersion ucid = null;
		String where = " and " + tableColumn(Columns.account) + "=?"; 

		ArrayList<GameVersion> histories = queryRecordsWith(loginColumns, where, null, 1, account);
		if (histories.size()>0) {
			ucid = histories.get(0);
		}

		return ucid;
	}
	
	/**
	 * Returns every row, including those marked 'D', with raw p2 in password and the password
	 * column in storedPassword. This is the pairing toContentValues expects when isM9Crypt is
	 * true, so these objects can go straight to insertEncrypted or updateEncrypted.
	 */
	public ArrayList<GameVersion> getAllHistories(int isExDb) {
		ArrayList<GameVersion> histories = new ArrayList<GameVersion>();
		synchronized (dbLock) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = (isExDb == 0)?getInternalReadDb():getExternalReadDb();
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables(tableName);
				cursor = builder.query(db, fullColumns, null, null, null, null, null);
				while (cursor.moveToNext()) {
					GameVersion ucid = new GameVersion();
					ucid.setAccount(cursor.getString(cursor.getColumnIndex(Columns.account)));
					ucid.setPassword(cursor.getString(cursor.getColumnIndex(Columns.encryptedPassword)));
					ucid.setStoredPassword(cursor.getString(cursor.getColumnIndex(Columns.password)));
					ucid.setLoginTime(cursor.getLong(cursor.getColumnIndex(Columns.lastLoginTime)));
					boolean isPwdRandom = cursor.getInt(cursor.getColumnIndex(Columns.isRandomPassword)) == RANDOM_PASSWORD;
					ucid.setRandomPassword(isPwdRandom);
					ucid.setStatus(cursor.getString(cursor.getColumnIndex(Columns.status)));
					histories.add(ucid);
				}
				
			} catch (Exception e) {
				Logger.error(tag, "getAllUcidLoginHistories", "DB", "查询操作异常@UcidHistoryDao", e, 2, BuildConfig.LOG_FLAG);
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			return histories;
		}
	}
	
	/**
	 * Like upsert, but the update matches on ucid's own account.
	 */
	public boolean save(GameVersion ucid) {
		ucid.setStatus("U");
		int r = update(ucid);
		if (r > 0) {
			return true;
		}
		else {
			ucid.setStatus("A");
			return insert(ucid);
		}
	}
	
	public boolean insertEncrypted(GameVersion ucid, int isExDb) {
		ContentValues values = toEncryptedValues(ucid);
		return insertRowIn(values, UcidHistoryDao.tableName, isExDb);
	}
	
	public int updateEncrypted(GameVersion ucid, int isExDb) {
		String account = ucid.getAccount();
		if(account == null || account.length() == 0) return 0;
		ContentValues values = toEncryptedValues(ucid);
		return updateRowsIn(values, Columns.account + "='"+SqlUtil.escape(ucid.getAccount())+"'", tableName, isExDb);
	}
	
	public void delete(GameVersion ucid) {
		ContentValues values = toValues(ucid);
		deleteRows(values, UcidHistoryDao.tableName);
	}
	
	public int update(GameVersion ucid) {
		return updateRow(ucid, 1);
	}
	
	public int updateRow(GameVersion ucid, int isExDb) {
		String account = ucid.getAccount();
		if(account == null || account.length() == 0) {
			return 0;
		}
		ContentValues values = toValues(ucid);
		return updateRowsIn(values, Columns.account + "='"+SqlUtil.escape(ucid.getAccount())+"'", tableName, isExDb);
	}
	
	/**
	 * Soft delete: status 'D' hides the row from selectSql and getHistoryCount, but
	 * getAllHistories and getRecordCount still see it. A later save or upsert rewrites the status
	 * to "U".
	 */
	public int markDeleted(GameVersion ucid) {
		int result = 0;
		if(ucid.getAccount() != null && ucid.getAccount().length() != 0) {
			String where = Columns.account + "='" + SqlUtil.escape(ucid.getAccount()) + "'";
			ContentValues values = new ContentValues();
			values.put(Columns.status, "D");
			values.put(Columns.lastLoginTime, System.currentTimeMillis());
			result = updateRows(values, where, tableName);
		}
		return result;
	}

    /**
     * Always reads the external database.
     */
    public ArrayList<GameVersion> getLoginHistories() {
        return queryAllByLastLogin(1);
    }

    /**
     * 获取第一个ucid。
     */
	public GameVersion getFirstHistory() {
		GameVersion ucid = null;
		ArrayList<GameVersion> histories = getLoginHistories();
		if (histories != null && histories.size() > 0) {
			ucid = histories.get(0);
		}
		return ucid;
	}

    /**
     * 获取第一个ucid最后登录时间
     */
	public long getLastLoginTime() {
		GameVersion ucid = getFirstHistory();
		return ucid != null ? ucid.getLoginTime() : 0;
	}
	
    /**
     * 获取ucid历史记录数
     *
     * @return 查询结果为空时返回-1，出错返回0
     */
	public int getHistoryCount() {
		synchronized (dbLock) {
			Cursor cursor = null;
			try {
				// The database comes from external-storage writability, not from an isExDb
				// argument; an empty result from moveToFirst yields 0.
				SQLiteDatabase db = CommonUtil.isExternalStorageWritable() ? getExternalReadDb() : getInternalReadDb();
				cursor = db.rawQuery("select count(*) from  " + tableName + " where " + Columns.status + " <> 'D'", null);
                if (null == cursor) {
                    return -1;
                }
				return cursor.moveToFirst() ? cursor.getInt(0) : 0;
			} catch (Exception e) {
				Logger.error(tag, "getUcidLoginHistoryCount", "DB", "查询操作异常@UcidHistoryDao", e, 2, BuildConfig.LOG_FLAG);
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			return 0;
		}
	}

    /**
     * 清空ucid历史表
     */
	public void clearAll() {
        clearTable(tableName, 0);
    }
	
	/**
	 * 迁移密码
	 */
	public void migratePasswords(){
		// The internal database is always migrated; the external one only when isRemoteAvailable
		// reports it usable.
		migratePassword(0);
		if(isRemoteAvailable()) {
			migratePassword(1);
		}
		
	}

    /**
     * 获取ucid历史表记录条数
     *
     *
     * @return ucid历史表记录条数
     */
    public int getRecordCount() {
        // Counts every row of the external table, including those marked 'D'; returns 0 when there
        // is no row or the query fails.
        synchronized (dbLock) {
            Cursor cursor = null;
            try {        
                SQLiteDatabase db = getExternalReadDb();
                //统计ucid_history表中的记录数
                String query = "select count(*) from " + tableName;
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                Logger.error(tag, "getUcidRecordCount", "DB", "获取ucid_history表记录条数出错", e, 2, BuildConfig.LOG_FLAG);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }

            return 0;
        }
    }
	
	public static final class Columns implements BaseColumns {
		public static final String account = "account";
		public static final String password = "password";
		public static final String lastLoginTime = "last_login_time";
		public static final String isRandomPassword = "is_random_password";
		public static final String status = "status";
		/**
		 * Name of the column that holds the enciphered or encoded password, as opposed to the
		 * password column.
		 */
		public static final String encryptedPassword = "p2";

		private Columns() {}
	}
	
}
