package cn.uc.gamesdk.update.rex.download;

import cn.uc.gamesdk.update.database.ConfigManager;

/** The public start of the resource check, and the project state it rests on. */
public class RexProjects {

    /** Whether the SDK still runs on its assets' resources: no downloaded project is applied. */
    public static boolean isAssetsMode() {
        return ConfigManager.getProjectStore().getCurrentProject(false) == null;
    }

    /**
     * Checks the current project against the update server and downloads what changed, off the
     * calling thread; the result reaches RexDownloader.listener.
     */
    public static void startCheck(final boolean forceUpdate) {
        new Thread(new Runnable() {
            public void run() {
                RexDownloader.startCheckAndDownload(forceUpdate,
                        ConfigManager.getProjectStore().getCurrentProject(isAssetsMode()));
            }
        }).start();
    }
}
