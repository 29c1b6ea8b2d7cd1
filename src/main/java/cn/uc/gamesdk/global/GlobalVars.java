package cn.uc.gamesdk.global;

import android.content.Context;

import cn.uc.gamesdk.UCCallbackListener;

/**
 * State shared by the SDK; the game app sets these before calling the update module.
 */
public class GlobalVars {
    public static Context context;
    public static LoginVo curLoginVo;
    public static GameParam gameParam;
    public static String gameName;
    public static String ucAccount;
    public static String defaultUcid;
    public static UCCallbackListener<String> libListener;

    /** The account that is logged in now. */
    public static class LoginVo {
        private final String account;

        public LoginVo(String account) {
            this.account = account;
        }

        public String getAccount() {
            return account;
        }
    }

    /** The parameters of the running game. */
    public static class GameParam {
        private final int gameId;

        public GameParam(int gameId) {
            this.gameId = gameId;
        }

        public int getGameId() {
            return gameId;
        }
    }
}
