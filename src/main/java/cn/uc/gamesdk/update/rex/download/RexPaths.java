package cn.uc.gamesdk.update.rex.download;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.util.StringUtil;

import java.io.File;

/** Where resource projects and downloaded node packages live, under the app's files folder. */
public class RexPaths {
    private static String root() {
        return GlobalVars.context.getFilesDir().getAbsolutePath() + File.separator + "ucgamesdk" + File.separator
                + "rex";
    }

    /** The folder of a project: under "assets" for one from the SDK's assets. */
    public static String getProjectPath(String packName, boolean fromAssets) {
        return root() + File.separator + (fromAssets ? "assets" : "projects") + File.separator + packName;
    }

    /** The name of a node's downloaded package, from its digest; null without one. */
    public static String getDownloadFileName(String digest) {
        return StringUtil.isEmpty(digest) ? null : digest + ".zip";
    }

    /** The path of a node's downloaded package in the download folder; null without a digest. */
    public static String getDownloadPath(String digest) {
        String name = getDownloadFileName(digest);
        return name == null ? null : root() + File.separator + "download" + File.separator + name;
    }
}
