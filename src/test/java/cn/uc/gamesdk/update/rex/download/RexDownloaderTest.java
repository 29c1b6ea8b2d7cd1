/*
 * Tests the check-and-download step for rex projects against an UpdateServerStub that serves node
 * zips named node-version.zip from a temporary proj1 folder. setUp creates widget-1 and game-1,
 * points ServerUrls at the stub, clears RexDownloader.checking and installs a listener that
 * records each result code and releases a latch; tearDown stops the stub and resets the URL and
 * the timeout. Results are read back from the node task store, the download folder listing and the
 * pending project. applied() stores a project that is already applied, with chosen nodes, so a
 * check can compare the server's nodes against it.
 */
package cn.uc.gamesdk.update.rex.download;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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
import cn.uc.gamesdk.update.data.store.NodeTaskStore;
import cn.uc.gamesdk.update.database.ConfigManager;
import cn.uc.gamesdk.update.model.entity.NodeTask;
import cn.uc.gamesdk.update.model.entity.RexNode;
import cn.uc.gamesdk.update.model.entity.RexProject;
import cn.uc.gamesdk.update.net.ServerUrls;
import cn.uc.gamesdk.update.prefs.UpdateTimeStore;
import cn.uc.gamesdk.update.stub.UpdateServerStub;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RexDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File serverDir;
    private UpdateServerStub stub;
    /**
     * Listener codes in call order; the tests expect 0 for success and -2 for failure.
     */
    private final ArrayList<Integer> codes = new ArrayList<Integer>();
    /**
     * Only the asynchronous RexProjects.startCheck test waits on this latch; the other calls are
     * synchronous.
     */
    private final CountDownLatch called = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        TestEnv.setUp(true);
        serverDir = tmp.newFolder("proj1");
        TestEnv.zip(new File(serverDir, "widget-1.zip"), "w.txt", "w1");
        TestEnv.zip(new File(serverDir, "game-1.zip"), "g.txt", "g1");
        stub = new UpdateServerStub(serverDir, 0);
        ServerUrls.setServerUrl(stub.getUrl());
        // checking is static and would otherwise carry over from an earlier test and block the
        // first check.
        RexDownloader.checking = false;
        RexDownloader.listener = new UCCallbackListener<String>() {
            public void callback(int code, String data) {
                codes.add(code);
                called.countDown();
            }
        };
    }

    @After
    public void tearDown() {
        stub.stop();
        ServerUrls.setServerUrl(null);
        // Resets the static timeout field so a value set during one test does not reach the next.
        RexDownloadConfig.timeout = -1;
    }

    private static String tasks(RexProject project) {
        // A TreeSet gives a sorted, stable string such as "[A:game, A:widget]" whatever order the
        // store returns.
        TreeSet<String> tasks = new TreeSet<String>();
        for (NodeTask task : ConfigManager.getNodeTaskStore().getTasks(project)) {
            tasks.add(task.getAction() + ":" + task.getNodeNbr());
        }
        return tasks.toString();
    }

    private static String[] downloads() {
        // list() returns null while the folder does not exist yet, which counts as no downloads.
        String[] names = new File(GlobalVars.context.getFilesDir(), "ucgamesdk/rex/download").list();
        return names == null ? new String[0] : names;
    }

    /** An applied project proj1 whose nodes are NBR, VER pairs. */
    private static RexProject applied(String... nodes) {
        RexProject project = new RexProject();
        project.setNumber("proj1");
        project.setApplied(true);
        project.setStatus(1);
        ConfigManager.getProjectStore().save(project);
        // Arguments are read in pairs, number at i and version at i + 1, so an odd count would run
        // past the end.
        for (int i = 0; i < nodes.length; i += 2) {
            RexNode node = new RexNode();
            node.setProjectId(project.getId());
            node.setNumber(nodes[i]);
            node.setVersion(nodes[i + 1]);
            ConfigManager.getRexNodeStore().save(node);
        }
        return project;
    }

    @Test
    public void checkDownloadsEveryNodeOfANewProject() throws Exception {
        RexProjects.startCheck(false);
        assertTrue(called.await(20, TimeUnit.SECONDS));
        assertEquals("[0]", codes.toString());

        RexProject project = ConfigManager.getProjectStore().getPendingProject();
        assertEquals("proj1", project.getPackName());
        assertEquals("[A:game, A:widget]", tasks(project));
        // Each task's temp file must be byte-for-byte the zip the server holds for that node.
        for (NodeTask task : ConfigManager.getNodeTaskStore().getTasks(project)) {
            File zip = new File(serverDir, task.getNodeNbr() + "-1.zip");
            assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(new File(task.getTempFilePath()).toPath()));
        }
    }

    @Test
    public void checkIsSkippedWhileAProjectWaitsToBeUnzipped() {
        // The first call leaves a project waiting to be unzipped, so the second returns false
        // without calling the listener.
        assertTrue(RexDownloader.startCheckAndDownload(false, null));
        codes.clear();
        assertFalse(RexDownloader.startCheckAndDownload(false, null));
        assertTrue(codes.isEmpty());
    }

    @Test
    public void changedNodesOfTheAppliedProjectAreDownloaded() throws IOException {
        // Stored nodes are widget 1, game 1 and old 1; the server then offers widget 1, game 2 and
        // extra 1. The expected tasks are add extra, delete old and update game, with none for the
        // unchanged widget.
        RexProject project = applied("widget", "1", "game", "1", "old", "1");
        new File(serverDir, "game-1.zip").delete();
        TestEnv.zip(new File(serverDir, "game-2.zip"), "g.txt", "g2");
        TestEnv.zip(new File(serverDir, "extra-1.zip"), "e.txt", "e1");

        assertTrue(RexDownloader.startCheckAndDownload(false, project));
        assertEquals("[0]", codes.toString());
        assertEquals("[A:extra, D:old, U:game]", tasks(project));
        // Only extra and game are downloaded; the delete task has no file.
        assertEquals(2, downloads().length);
        // After the download the pending project is at status 2, and a last-check time has been
        // written to preferences.
        assertEquals(2, ConfigManager.getProjectStore().getPendingProject().getStatus());
        assertTrue(GlobalVars.context.getSharedPreferences(UpdateTimeStore.PREFS_NAME, 0)
                .getLong(UpdateTimeStore.KEY_LAST_CHECK_TIME, 0) > 0);
    }

    @Test
    public void checkThatThrowsDoesNotBlockTheNext() {
        try {
            // A null node version makes the check throw NullPointerException; the next call still
            // returns true, so a thrown check does not block the following one.
            RexDownloader.startCheckAndDownload(false, applied("widget", null));
            fail();
        } catch (NullPointerException e) {
        }
        assertTrue(RexDownloader.startCheckAndDownload(false, null));
    }

    @Test
    public void unchangedNodesGiveFailureAndNoDownload() {
        // The server's nodes match the applied ones, so there is nothing to fetch and the listener
        // gets -2.
        RexProject project = applied("widget", "1", "game", "1");
        assertFalse(RexDownloader.startCheckAndDownload(false, project));
        assertEquals("[-2]", codes.toString());
        assertEquals(0, downloads().length);
    }

    @Test
    public void nodesWithoutTheWidgetAreRefusedBeforeDownload() {
        // Without widget-1.zip the check is refused before anything downloads, both for a new
        // project and against an applied one.
        new File(serverDir, "widget-1.zip").delete();
        assertFalse(RexDownloader.startCheckAndDownload(false, null));
        assertEquals("[-2]", codes.toString());
        assertEquals(0, downloads().length);

        RexProject project = applied("widget", "1", "game", "1");
        assertFalse(RexDownloader.startCheckAndDownload(false, project));
        assertEquals(0, downloads().length);
    }

    @Test
    public void failedNodeDownloadClearsTheTasks() {
        // A directory with the zip's name makes game's download fail while widget's still exists.
        new File(serverDir, "game-1.zip").delete();
        new File(serverDir, "game-1.zip").mkdir();
        NodeTaskStore taskStore = ConfigManager.getNodeTaskStore();
        // A task for another project, id 99, is saved first to show that a failed download clears
        // it as well.
        NodeTask earlier = new NodeTask();
        earlier.setProjectId(99);
        taskStore.save(earlier);
        RexProject other = new RexProject();
        other.setId(99L);

        assertFalse(RexDownloader.startCheckAndDownload(false, null));
        assertEquals("[-2]", codes.toString());
        assertEquals("[]", tasks(other));
        assertNull(ConfigManager.getProjectStore().getPendingProject());
    }

    @Test
    public void unreachableServerOrBadReplyGivesFailure() throws IOException {
        // Binds a free loopback port and then closes it, so the URL points at a port with nothing
        // listening.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        ServerUrls.setServerUrl("http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        assertFalse(RexDownloader.startCheckAndDownload(false, null));

        // fake(0) answers at once with a body that is not JSON.
        HttpServer bad = fake(0);
        assertFalse(RexDownloader.startCheckAndDownload(false, null));
        bad.stop(0);
        assertEquals("[-2, -2]", codes.toString());
    }

    @Test
    public void timeoutReachesTheNetworkCalls() throws IOException {
        // The server waits 5000 ms, so with a 300 ms timeout the call must fail well within 4000
        // ms.
        HttpServer slow = fake(5000);
        long start = System.currentTimeMillis();
        assertFalse(RexDownloader.checkAndDownload(false, null, 300));
        assertTrue(System.currentTimeMillis() - start < 4000);
        assertEquals("[-2]", codes.toString());
        slow.stop(0);
    }

    /** A server on 127.0.0.1 that answers "not json" after a delay; ServerUrls points at it. */
    private static HttpServer fake(final int delayMs) throws IOException {
        // Port 0 picks any free port; a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    // If interrupted while sleeping, the handler returns without sending a reply.
                    return;
                }
                byte[] body = "not json".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // Repoints ServerUrls as a side effect, so callers need no separate setServerUrl.
        ServerUrls.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}
