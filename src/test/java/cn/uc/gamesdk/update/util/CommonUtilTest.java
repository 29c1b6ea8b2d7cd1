/*
 * Tests CommonUtil's helpers for images, asset copying, intents, permissions, storage and crash
 * handling under Robolectric with native graphics, so bitmaps are really decoded and their pixels
 * can be read. setUp selects the hdpi qualifier before TestEnv.setUp, so the density-scaled
 * loaders work at hdpi. Images come from the img/icon.png asset, asset copying uses a tree folder
 * and a TemporaryFolder target, and intents are checked through the ShadowApplication's
 * started-activity queue and the shadow package manager.
 */
package cn.uc.gamesdk.update.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import cn.uc.gamesdk.update.TestEnv;
import cn.uc.gamesdk.update.common.ContextHolder;
import cn.uc.gamesdk.update.config.BuildConfig;
import cn.uc.gamesdk.update.database.ErrorLogger;
import cn.uc.gamesdk.update.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonUtilTest {
    private static final String ICON = "img/icon.png";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        RuntimeEnvironment.setQualifiers("hdpi");
        context = TestEnv.setUp(true);
    }

    private InputStream icon() throws Exception {
        return context.getAssets().open(ICON);
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void imagesAreScaledByDensityAndFactor() throws Exception {
        // Raw loads keep the asset's 40x20 size and the default scaled loaders give 66x33. An
        // explicit factor of 2f gives 120x60, which is 40x20 times 2 times hdpi's 1.5.
        assertEquals("40x20", size(CommonUtil.loadAssetBitmapRaw(context, ICON)));
        assertEquals("40x20", size(CommonUtil.loadAssetDrawable(context, ICON).getBitmap()));
        assertEquals("66x33", size(CommonUtil.loadAssetBitmap(context, ICON)));
        assertEquals("66x33", size(CommonUtil.loadScaledAssetDrawable(context, ICON).getBitmap()));
        assertEquals("120x60", size(CommonUtil.decodeAssetBitmapScaled(context, ICON, 2f)));
        assertEquals("120x60", size(CommonUtil.loadDrawableFromPath(context, ICON, 2f).getBitmap()));
        // The stream variants give the same sizes as the asset-path ones; icon() opens a new
        // stream for each call.
        assertEquals("66x33", size(CommonUtil.decodeBitmap(context, icon())));
        assertEquals("66x33", size(CommonUtil.loadDrawableFromStream(context, icon()).getBitmap()));
        assertEquals("120x60", size(CommonUtil.decodeBitmapScaled(context, icon(), 2f)));
        assertEquals("120x60", size(CommonUtil.loadDrawableFromStreamScaled(context, icon(), 2f).getBitmap()));
    }

    @Test
    public void missingOrUnreadableImagesGiveNull() {
        // A null stream, bytes that are not an image, a null path and a missing asset each give
        // null rather than throwing.
        assertNull(CommonUtil.decodeBitmapScaled(context, null, 2f));
        assertNull(CommonUtil.decodeBitmap(context, new ByteArrayInputStream("no image".getBytes())));
        assertNull(CommonUtil.loadAssetBitmapRaw(context, null));
        assertNull(CommonUtil.loadAssetDrawable(context, "img/missing.png"));
        assertNull(CommonUtil.loadAssetBitmap(context, "img/missing.png"));
    }

    @Test
    public void borderedDrawableIsASquareWithTheIconCentred() {
        Bitmap src = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        // The red source comes back as a square white canvas. The sampled pixels show the icon
        // centred and reaching close to the left edge, with white bands above and below.
        Bitmap out = ((BitmapDrawable) CommonUtil.createBorderedDrawable(src)).getBitmap();
        assertEquals("94x94", size(out));
        assertEquals(Color.WHITE, out.getPixel(47, 10));
        assertEquals(Color.RED, out.getPixel(47, 47));
        assertEquals(Color.RED, out.getPixel(2, 17));
        assertEquals(Color.WHITE, out.getPixel(47, 78));
        // A source with an odd width of 31 still gives a square, 51x51.
        Bitmap odd = Bitmap.createBitmap(31, 10, Bitmap.Config.ARGB_8888);
        assertEquals("51x51", size(((BitmapDrawable) CommonUtil.createBorderedDrawable(odd)).getBitmap()));
    }

    @Test
    public void assetsFolderTreeIsCopiedAndEachFileReported() throws Exception {
        // Receives one name per copied file, so the tree's two files give two entries.
        final ArrayList<String> written = new ArrayList<String>();
        File target = tmp.newFolder("copy");
        assertTrue(CommonUtil.copyAssetsToPath(context.getAssets(), "tree", target.getPath(), new FileCallback<File>() {
            public void onFile(File file) {
                written.add(file.getName());
            }
        }));
        assertEquals("top", FileUtil.readFile(new File(target, "top.txt")).trim());
        assertEquals("deep", FileUtil.readFile(new File(target, "sub/deep.txt")).trim());
        assertEquals(2, written.size());

        // Using a regular file as a parent folder makes the copy fail and return false; a null
        // callback is accepted.
        File blocked = tmp.newFile("blocked");
        assertFalse(CommonUtil.copyAssetsToPath(context.getAssets(), "tree", blocked.getPath() + "/x", null));
    }

    @Test
    public void intentsAreStartedAndPermissionsAnswered() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(CommonUtil.openExternalBrowser(context, "http://localhost/page"));
        assertEquals("http://localhost/page", app.getNextStartedActivity().getDataString());
        assertTrue(CommonUtil.startDownloadApk(context, "http://localhost/game.apk"));
        assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());
        // A context whose startActivity throws ActivityNotFoundException makes both helpers return
        // false.
        Context failing = new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                throw new android.content.ActivityNotFoundException();
            }
        };
        assertFalse(CommonUtil.openExternalBrowser(failing, "http://localhost/page"));
        assertFalse(CommonUtil.startDownloadApk(failing, "http://localhost/game.apk"));

        // launchApp succeeds only once the package has an activity with a MAIN and LAUNCHER
        // filter. An absent package or an activity without the filter returns false and starts
        // nothing.
        assertFalse(CommonUtil.launchApp(context, "com.example.absent"));
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        assertFalse(CommonUtil.launchApp(context, "com.example.other"));
        assertNull(app.getNextStartedActivity());
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(CommonUtil.launchApp(context, "com.example.other"));
        assertEquals(main, app.getNextStartedActivity().getComponent());

        // The test app holds INTERNET but not CAMERA, and an empty permission name or a null
        // context gives false.
        assertTrue(CommonUtil.hasPermission(context, "android.permission.INTERNET"));
        assertFalse(CommonUtil.hasPermission(context, "android.permission.CAMERA"));
        assertFalse(CommonUtil.hasPermission(context, ""));
        assertFalse(CommonUtil.hasPermission(null, "android.permission.INTERNET"));
    }

    @Test
    public void storageFollowsItsState() {
        // While storage is mounted the path is the external storage directory; after
        // TestEnv.mount(false) it is the empty string.
        assertTrue(CommonUtil.isExternalStorageWritable());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), CommonUtil.getExternalStoragePath());
        TestEnv.mount(false);
        assertFalse(CommonUtil.isExternalStorageWritable());
        assertEquals("", CommonUtil.getExternalStoragePath());
    }

    @Test
    public void crashHandlerIsInstalledAndItsLogAndMessageWork() throws Exception {
        // The previous default handler is saved and put back, so the crash handler does not stay
        // installed for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        CommonUtil.installCrashRestartHandler(context);
        assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(before);

        // flush writes the logged error to ErrorLogger.FILE_NAME in the files folder, and the file
        // must contain both the flag and the exception message.
        Logger.error("Tag", "method", "unknown", null, new Exception("boom"), 1, BuildConfig.LOG_FLAG);
        assertTrue(ErrorLogger.flush());
        String log = FileUtil.readFile(new File(context.getFilesDir(), ErrorLogger.FILE_NAME));
        assertTrue(log.contains(BuildConfig.LOG_FLAG) && log.contains("boom"));

        // showMessage is called from a background thread, and the toast appears only after the
        // main looper is idled.
        Thread toast = new Thread(new Runnable() {
            public void run() {
                ContextHolder.showMessage("bye");
            }
        });
        toast.start();
        toast.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bye", ShadowToast.getTextOfLatestToast());
    }
}
