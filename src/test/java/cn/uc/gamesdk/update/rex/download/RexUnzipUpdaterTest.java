/*
 * Tests the step after download, in which RexUnzipUpdater unpacks a waiting project's node
 * packages into its project folder, applies deletions and reports through a callback. pending()
 * sets a project waiting with one NodeTask and, when entries are given, writes a zip at the task's
 * temp path, so most tests skip the network and call syncCheckUpdate directly. listen() installs a
 * fresh latch and a callback that records codes. checkAndApply runs a real check and download
 * against the stub and then the asynchronous update. files() lists a project folder as sorted
 * relative paths, so expected layouts compare as strings.
 */
package cn.uc.gamesdk.update.rex.download;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.TestEnv;
import cn.uc.gamesdk.update.data.store.ProjectStore;
import cn.uc.gamesdk.update.database.BaseDao;
import cn.uc.gamesdk.update.database.ConfigManager;
import cn.uc.gamesdk.update.model.entity.NodeTask;
import cn.uc.gamesdk.update.model.entity.RexProject;
import cn.uc.gamesdk.update.net.ServerUrls;
import cn.uc.gamesdk.update.prefs.UpdateTimeStore;
import cn.uc.gamesdk.update.stub.UpdateServerStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RexUnzipUpdaterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ProjectStore projects = ConfigManager.getProjectStore();
    private final ArrayList<Integer> codes = new ArrayList<Integer>();
    private CountDownLatch called;

    @Before
    public void setUp() {
        TestEnv.setUp(true);
        RexDownloader.checking = false;
        // With the downloader's listener cleared, RexUnzipUpdater's callback is the only one
        // recording codes.
        RexDownloader.listener = null;
        listen();
    }

    @After
    public void tearDown() {
        ServerUrls.setServerUrl(null);
    }

    private void listen() {
        // A CountDownLatch cannot be reset after reaching zero, so each wait needs a new one.
        called = new CountDownLatch(1);
        RexUnzipUpdater.setCallback(false, new UCCallbackListener<String>() {
            public void callback(int code, String data) {
                codes.add(code);
                called.countDown();
            }
        });
    }

    private static String projectPath(String pack) {
        return RexPaths.getProjectPath(pack, false);
    }

    /** The files under a folder, by their paths inside it. */
    private static TreeSet<String> files(String dir) {
        TreeSet<String> names = new TreeSet<String>();
        collect(new File(dir), "", names);
        return names;
    }

    private static void collect(File dir, String prefix, TreeSet<String> names) {
        File[] children = dir.listFiles();
        // listFiles returns null for a missing folder, which yields an empty set.
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                collect(children[i], prefix + children[i].getName() + "/", names);
            } else {
                names.add(prefix + children[i].getName());
            }
        }
    }

    /** A new project waiting at status 2 with one task; its package holds entries (none: no file). */
    private RexProject pending(String pack, boolean applied, String action, String nbr, String... entries)
            throws IOException {
        RexProject project = new RexProject();
        project.setNumber(pack);
        project.setApplied(applied);
        return pending(project, action, nbr, entries);
    }

    /** Sets the project waiting at status 2 with one more task. */
    private RexProject pending(RexProject project, String action, String nbr, String... entries) throws IOException {
        project.setStatus(2);
        // Saving before the task is built gives the project the id that the task refers to.
        projects.save(project);
        NodeTask task = new NodeTask();
        task.setProjectId(project.getId());
        task.setNodeNumber(nbr);
        // nanoTime keeps digests distinct between tasks with the same project and node.
        task.setDigest(project.getPackName() + nbr + System.nanoTime());
        task.setVersion("1");
        task.setAction(action);
        ConfigManager.getNodeTaskStore().save(task);
        // With no entries no file is written, which stands in for a download that never arrived.
        if (entries.length > 0) {
            TestEnv.zip(new File(task.getTempFilePath()), entries);
        }
        return project;
    }

    private void checkAndApply() throws InterruptedException {
        // The check runs against the current project in the current mode; listen() runs after it
        // and before startUpdate, so the latch awaited belongs to this update.
        assertTrue(RexDownloader.startCheckAndDownload(false, projects.getCurrentProject(RexProjects.isAssetsMode())));
        listen();
        RexUnzipUpdater.startUpdate();
        assertTrue(called.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void downloadedProjectIsUnpackedAndAppliedThenUpdated() throws Exception {
        File serverDir = tmp.newFolder("proj1");
        // First round: widget with a top-level file and a nested file, plus game.
        TestEnv.zip(new File(serverDir, "widget-1.zip"), "a.txt", "a1", "dir/b.txt", "b1");
        TestEnv.zip(new File(serverDir, "game-1.zip"), "g.txt", "g1");
        UpdateServerStub stub = new UpdateServerStub(serverDir, 0);
        ServerUrls.setServerUrl(stub.getUrl());
        try {
            checkAndApply();
            RexProject project = projects.getCurrentProject(false);
            assertEquals(1, project.getStatus());
            // After applying, assets mode is off, files sit in the project folder, widget files
            // are also copied under files/ucgamesdk/widget, an odex cache folder exists and the
            // pack name is recorded.
            assertFalse(RexProjects.isAssetsMode());
            assertEquals("[game/g.txt, widget/a.txt, widget/dir/b.txt]", files(projectPath("proj1")).toString());
            assertTrue(new File(GlobalVars.context.getFilesDir(), "ucgamesdk/widget/a.txt").isFile());
            assertTrue(new File(GlobalVars.context.getCacheDir(), "odex").isDirectory());
            assertEquals("proj1", GlobalVars.context.getSharedPreferences(UpdateTimeStore.PREFS_NAME, 0)
                    .getString(UpdateTimeStore.KEY_UPDATED_PACK_NAME, null));

            // Second round: game is gone from the server, widget moves to version 2 with a
            // node.json deleting a.txt, and a new extra node appears.
            new File(serverDir, "widget-1.zip").delete();
            new File(serverDir, "game-1.zip").delete();
            TestEnv.zip(new File(serverDir, "widget-2.zip"), "c.txt", "c2", "node.json",
                    "{\"files\":[{\"file\":\"./a.txt\",\"action\":\"D\"}]}");
            TestEnv.zip(new File(serverDir, "extra-1.zip"), "e.txt", "e1");
            checkAndApply();
        } finally {
            stub.stop();
        }
        assertEquals("[0, 0]", codes.toString());
        // The game folder is gone, a.txt is deleted, c.txt is added, b.txt is kept, extra is
        // added, and no tasks remain.
        assertEquals("[extra/e.txt, widget/c.txt, widget/dir/b.txt]", files(projectPath("proj1")).toString());
        assertTrue(ConfigManager.getNodeTaskStore().getTasks(projects.getCurrentProject(false)).isEmpty());
        // 6 matches the three remaining files, each two bytes long: c2, b1 and e1.
        assertEquals(6, GlobalVars.context.getSharedPreferences(UpdateTimeStore.PREFS_NAME, 0)
                .getLong(UpdateTimeStore.KEY_PROJECT_SIZE, 0));
    }

    @Test
    public void withoutAWaitingProjectTheCallbackAnswersAtOnce() {
        // With no project waiting, startUpdate answers 0 at once on the calling thread, so no
        // await is needed.
        RexUnzipUpdater.startUpdate();
        assertEquals("[0]", codes.toString());
        listen();
        // Attaching while nothing is unzipping answers 0 immediately, and the static callback is
        // null afterwards.
        RexUnzipUpdater.attachCallback(false, RexUnzipUpdater.callback);
        assertFalse(RexUnzipUpdater.isUnzipping());
        assertEquals("[0, 0]", codes.toString());
        assertNull(RexUnzipUpdater.callback);
        RexUnzipUpdater.startUpdate();
    }

    @Test
    public void callbackAttachedAfterTheStartHearsTheResult() throws Exception {
        RexProject fresh = pending("p", false, "A", "widget", "x.txt", "x");
        // Truncating the task's temp file to zero bytes leaves a package that cannot be read.
        new FileOutputStream(ConfigManager.getNodeTaskStore().getTasks(fresh).get(0).getTempFilePath()).close();
        // The callback is detached before the start and attached again after it, to test late
        // attachment.
        UCCallbackListener<String> late = RexUnzipUpdater.callback;
        RexUnzipUpdater.callback = null;
        // Reflection reaches BaseDao's private static lock; holding it across startUpdate and
        // attachCallback makes the attach happen before any result can be delivered.
        Field dbLock = BaseDao.class.getDeclaredField("dbLock");
        dbLock.setAccessible(true);
        synchronized (dbLock.get(null)) { // the unzip thread waits for its first query
            RexUnzipUpdater.startUpdate();
            RexUnzipUpdater.attachCallback(false, late);
        }
        assertTrue(called.await(20, TimeUnit.SECONDS));
        // The empty package fails, and the callback attached late still hears -2.
        assertEquals("[-2]", codes.toString());
    }

    @Test
    public void missingDownloadEndsTheUpdateWithoutUnpacking() throws IOException {
        // No entries, so no temp file exists. syncCheckUpdate still returns true, drops the
        // project and its tasks, and creates no folder.
        RexProject project = pending("p", false, "A", "widget");
        assertTrue(RexUnzipUpdater.syncCheckUpdate(false));
        assertNull(projects.getPendingProject());
        assertTrue(ConfigManager.getNodeTaskStore().getTasks(project).isEmpty());
        assertFalse(new File(projectPath("p")).exists());
        assertNull(projects.getCurrentProject(false));
    }

    @Test
    public void badPackageDeletesANewProjectAndKeepsAnAppliedOne() throws IOException {
        // An empty package for a new project returns false and removes the pending project and its
        // tasks.
        RexProject fresh = pending("p", false, "A", "widget", "x.txt", "x");
        new FileOutputStream(ConfigManager.getNodeTaskStore().getTasks(fresh).get(0).getTempFilePath()).close();
        assertFalse(RexUnzipUpdater.syncCheckUpdate(false));
        assertNull(projects.getPendingProject());
        assertTrue(ConfigManager.getNodeTaskStore().getTasks(fresh).isEmpty());

        listen();
        // The same failure for an applied project with an update task also returns false, but the
        // project stays current at status 1.
        RexProject applied = pending("q", true, "U", "widget", "x.txt", "x");
        new FileOutputStream(ConfigManager.getNodeTaskStore().getTasks(applied).get(0).getTempFilePath()).close();
        assertFalse(RexUnzipUpdater.syncCheckUpdate(false));
        assertEquals("[-2, -2]", codes.toString());
        RexProject kept = projects.getCurrentProject(false);
        assertEquals(applied.getId(), kept.getId());
        assertEquals(1, kept.getStatus());
    }

    @Test
    public void nodeJsonDeletesOnlyRecordedFilesInsideTheNode() throws IOException {
        // Installs a.txt and keep.txt, then adds a file inside the node that has no record and a
        // file in a sibling folder.
        RexProject project = pending("p", false, "A", "widget", "a.txt", "a", "keep.txt", "k");
        assertTrue(RexUnzipUpdater.syncCheckUpdate(false));
        String node = projectPath("p") + "/widget/";
        new FileOutputStream(node + "unrecorded.txt").close();
        new File(projectPath("p") + "/other").mkdirs();
        new FileOutputStream(projectPath("p") + "/other/b.txt").close();

        // node.json asks to delete a.txt, a path outside the node, and the file with no record,
        // and lists keep.txt as an add; only a.txt is removed.
        pending(project, "U", "widget", "node.json", "{\"files\":["
                + "{\"file\":\"./a.txt\",\"action\":\"D\"},{\"file\":\"../other/b.txt\",\"action\":\"D\"},"
                + "{\"file\":\"unrecorded.txt\",\"action\":\"D\"},{\"file\":\"keep.txt\",\"action\":\"A\"}]}");
        assertTrue(RexUnzipUpdater.syncCheckUpdate(false));
        assertEquals("[other/b.txt, widget/keep.txt, widget/unrecorded.txt]", files(projectPath("p")).toString());
    }

    @Test
    public void deleteNodeRemovesItsFolderAndTheOldProjectGoes() throws IOException {
        pending("old", false, "A", "widget", "o.txt", "o");
        assertTrue(RexUnzipUpdater.syncCheckUpdate(false));

        // Applying a second new project removes the first project's folder and makes the second
        // current.
        RexProject next = pending("new", false, "A", "widget", "n.txt", "n");
        assertTrue(RexUnzipUpdater.syncCheckUpdate(false));
        assertFalse(new File(projectPath("old")).exists());
        assertEquals(next.getId(), projects.getCurrentProject(false).getId());

        // The node record and its file record exist before the delete task runs.
        long nodeId = ConfigManager.getRexNodeStore().find(next.getId(), "widget").getId();
        assertNotNull(ConfigManager.getRexFileStore().find(nodeId, projectPath("new") + "/widget/n.txt"));
        // A D task with no package removes the node's folder and both its node and file records.
        pending(next, "D", "widget");
        assertTrue(RexUnzipUpdater.syncCheckUpdate(false));
        assertFalse(new File(projectPath("new") + "/widget").exists());
        assertNull(ConfigManager.getRexNodeStore().find(next.getId(), "widget"));
        assertNull(ConfigManager.getRexFileStore().find(nodeId, projectPath("new") + "/widget/n.txt"));
    }
}
