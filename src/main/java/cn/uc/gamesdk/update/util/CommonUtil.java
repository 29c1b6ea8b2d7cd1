/*
 * Loads images from streams or assets, enlarges them by screen density times a factor, and wraps
 * them in drawables. It also offers helpers for process exit, external storage, intents and
 * permissions. Stream decoding goes through decodeBitmapScaled, and asset loading goes
 * loadAssetBitmapRaw, then loadAssetDrawable, then decodeAssetBitmapScaled. Both paths end in
 * scaleByDensityFactor, and DEFAULT_SCALE applies where callers give no factor. The crash handler
 * and showMessageAndExitTimed both show a message, wait, bring the home screen forward and end the
 * process. openUri backs both URL openers, which turn a thrown exception into false.
 */
package cn.uc.gamesdk.update.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.config.BuildConfig;
import cn.uc.gamesdk.update.common.ContextHolder;
import cn.uc.gamesdk.update.database.ErrorLogger;
import cn.uc.gamesdk.update.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class CommonUtil {
	
	private static final String TAG = "CommonUtil";
	/**
	 * Used by decodeBitmap, loadScaledAssetDrawable and loadAssetBitmap; at density 2.0 a 100 px
	 * side becomes 100 * 2.0 * 1.1 = 220 px.
	 */
	private static final float DEFAULT_SCALE = 1.1F; // 默认的图片缩放系数
	
	
	 /**
     * 将图片根据屏幕密度放大
     * 
     * @param src
     *            目标图片
     * @param context
     *            用于获取应用程序信息
     * @return 缩放后的图片
     */
    private static Bitmap scaleByDensity(Bitmap src, Context context) {
    	// Each side is multiplied by density and rounded by adding 0.5 before truncating: a 30x20
    	// image at density 1.5 gives 45x30, and 30 at density 1.33 gives 39.9 + 0.5, truncated to
    	// 40.
    	int srcWidth = src.getWidth();
    	int srcHeight = src.getHeight();
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	float factor = dm.density;
    	float scaleWidth = srcWidth * factor;
    	float scaleHeight = srcHeight * factor;
    	return Bitmap.createScaledBitmap(src, (int) (scaleWidth + 0.5f), (int) (scaleHeight + 0.5f), true);
    }

    /**
     * 将图片根据屏幕密度提高一个比例
     * 
     * @param src
     *            目标图片
     * @param factor
     *            图片放大的比例
     * @param context
     *            用于获取应用程序信息
     * @return 缩放后的图片
     */
    private static Bitmap scaleByDensityFactor(Bitmap src, Context context, float factor) {
        // Same rounding as scaleByDensity with the extra factor on both sides, so a 40x40 image at
        // density 2.0 and factor 1.1 becomes 88x88.
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float densityFactor = dm.density;
        float scaleWidth = srcWidth * densityFactor * factor;
        float scaleHeight = srcHeight * densityFactor * factor;
        return Bitmap.createScaledBitmap(src, (int) (scaleWidth + 0.5f), (int) (scaleHeight + 0.5f), true);
    }
	
    /**
     * bitmap输入缓冲转换成drawable，保证在任何机型的显示效果下较为统一
     * 
     * @param context
     *            程序内容信息
     * @param is
     *            图片输入缓冲
     * @return 用于绘制在View上的Drawable
     */
    public static BitmapDrawable loadDrawableFromStream(Context context, InputStream is) {
        // decodeBitmap returns null for a null or undecodable stream, and that null is passed to
        // the constructor unchanged.
        Bitmap bitmap = decodeBitmap(context, is);
        return new BitmapDrawable(bitmap);
    }
    
    /**
     * bitmap输入缓冲转换成drawable，保证在任何机型的显示效果下较为统一
     * 
     * @param context
     *            程序内容信息
     * @param is
     *            图片输入缓冲
     * @return 用于绘制在View上的Drawable
     */
    public static BitmapDrawable loadDrawableFromStreamScaled(Context context, InputStream is, float factor) {
    	Bitmap bitmap = decodeBitmapScaled(context, is, factor);
    	return new BitmapDrawable(bitmap);
    }
    
    /**
     * 根据assets路径获取图片输入缓冲，并转换成drawable，保证在任何机型的显示效果下较为统一
     * 
     * @param context
     *            程序内容信息
     * @param assetpath
     *            图片存放在asset下的路径
     * @return 用于绘制在View上的Drawable
     */
    public static BitmapDrawable loadDrawableFromPath(Context context, String assetpath, float factor) {
        // A null assetpath or a failed asset load hands null to the drawable constructor.
        Bitmap bitmap = decodeAssetBitmapScaled(context, assetpath, factor);
        return new BitmapDrawable(bitmap);
    }
	
	/**
	 * 通过图片生成带边框圆角矩形的Drawable
	 * 
	 * @param src
	 *            待放入的图标
	 * @return 用于绘制在View上的Drawable
	 */
	public static Drawable createBorderedDrawable(Bitmap src) {
		// Takes its context from ContextHolder instead of a parameter, so that holder has to hold
		// a context before this runs or getResources fails.
		Context context = ContextHolder.getContext();

		src = scaleByDensity(src, context);
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();

		int margin = 2;
		// The canvas is a square: the larger scaled side plus 2 px on each side, so a 48x36 image
		// at density 1.0 gives a 52x52 canvas.
		int maxWidth = (srcWidth > srcHeight) ? srcWidth : srcHeight;
		maxWidth = maxWidth + margin * 2;

		// draw bitmap
		Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxWidth, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);

		// border paint
		Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		// A stroke width of 0 draws a one-pixel hairline and makes rectInset below 0.
		borderPaint.setStrokeWidth(0f);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setPathEffect(null);

		// draw background
		canvas.drawColor(Color.WHITE);

		// draw border
		Rect bounds = new Rect(0, 0, maxWidth, maxWidth);
		RectF borderRect = new RectF(bounds);
		float rectInset = borderPaint.getStrokeWidth() * 0.5F;
		// With a zero inset the border rectangle covers the whole canvas, and the 0.5 corner radii
		// make the rounding barely visible.
		borderRect.set(bounds.left + rectInset, bounds.top + rectInset, maxWidth - rectInset, maxWidth - rectInset);
		canvas.drawRoundRect(borderRect, 0.5F, 0.5F, borderPaint);

		// draw foreground
		canvas.drawBitmap(src, (maxWidth - srcWidth) / 2, (maxWidth - srcHeight) / 2, paint);
		canvas.save();

		return new BitmapDrawable(bitmap);
	}

	/**
	 * 安装崩溃事件处理器: 记录日志, 提示后退回桌面并结束进程
	 * 
	 * @param context
	 */
	public static void installCrashRestartHandler(final Context context) {
		// Replaces the default handler for every thread of the process; no previously set handler
		// is kept or called.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					ex.printStackTrace(pw);
					pw.close();
					sw.close();
					// Wrapping ex lets any Throwable, including an Error, be logged as the cause
					// of an Exception.
					Logger.error(TAG, "uncaughtException", "unknown", null, new Exception(ex), 1,
							BuildConfig.LOG_FLAG);
					ErrorLogger.flush();

					// message
					String message = "很抱歉，程序出现异常，即将退出。";
					ContextHolder.showMessage(message);
					// The 3 second sleep runs on the crashing thread and gives the message time to
					// appear before the home screen is shown and the process ends.
					Thread.sleep(3000);

					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					// NEW_TASK is needed because the context may not be an activity; the home
					// intent brings the launcher forward before the process stops.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);

					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					Logger.error(TAG, "uncaughtException", "unknown", null, e, 1, BuildConfig.LOG_FLAG);
				}
			}
		});
	}

	/**
	 * 崩溃信息提示并退出
	 * 
	 * @param message
	 * @param sleep
	 */
	public static void showMessageAndExit(String message, int sleep) {
		// Always shows the toast, then waits sleep ms and exits.
		showMessageAndExitTimed(message, sleep, true);
	}

	/**
	 * @param message
	 *            需要提示的信息
	 * @param sleep
	 *            时间间隔（ms）
	 * @param showToast
	 *            是否需要弹出提示
	 */
	public static void showMessageAndExitTimed(final String message, int sleep, boolean showToast) {
		if (showToast) {
			// Toast needs a thread with a Looper, so a new thread prepares one; Looper.loop keeps
			// that thread running so the toast can display until the process ends.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					Toast.makeText(GlobalVars.context, message, Toast.LENGTH_LONG).show();
					Looper.loop();
				}

			}).start();
		}
		try {
			// The wait runs on the caller's thread, so a call from the main thread blocks the UI
			// for sleep ms; a negative value throws IllegalArgumentException, which is not caught
			// here.
			Thread.sleep(sleep);
		} catch (InterruptedException e1) {
			// An interrupt only cuts the wait short; the exit steps still run.
			e1.printStackTrace();
		}
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Uses GlobalVars.context, not a parameter, so that context has to be set before this
		// call.
		GlobalVars.context.startActivity(i);
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * 检测是否SDCard已经挂在到了手机上
	 * 
	 * @return SDCard是否可写
	 */
	public static boolean isExternalStorageWritable() {
		boolean writable = false;
		// Needs both a mounted state and a writable root, so a card mounted read-only gives false.
		boolean mount = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		writable = mount && Environment.getExternalStorageDirectory().canWrite();
		return writable;
	}
	
	/** 打开apk的下载地址 */
	public static boolean startDownloadApk(Context context, String downloadUrl) {
		boolean returnValue = false;
		try {
			// When no app handles the URI or parsing fails, the exception is logged at level 2 and
			// false is returned.
			returnValue = openUri(context, downloadUrl);
		} catch (Exception e) {
			Logger.error(TAG, "startDownloadApk", "download", null, e, 2, BuildConfig.LOG_FLAG);
		}
		return returnValue;
	}

	/**
	 * 将塞在assets中的文件写到其他路径。
	 * 
	 * @param am
	 *            资源管理器
	 * @param resPath
	 *            本地资源路径
	 * @param targetPath
	 *            目标拷贝路径
	 * @param listener 对拷贝后生成的文件的处理
	 * @return 是否拷贝成功
	 * 
	 */
	public static boolean copyAssetsToPath(AssetManager am, String resPath,
			String targetPath, FileCallback<java.io.File> listener) {
		boolean result = true;

		try {
			// Runs at every level of recursion, before that folder's entries are listed.
			FileUtil.mkdirs(targetPath);
			String[] fileNames = am.list(resPath);
			for (String fileName : fileNames) {
				String fileInPath = resPath + File.separator + fileName;
				String fileOutPath = targetPath + File.separator + fileName;
				
				// An asset folder lists its entries; a file lists none. Folders are copied
				// recursively.
				boolean isFile = (am.list(fileInPath).length == 0);
				if (!isFile) {
					// A failed nested copy ends this one too, as an IOException at this level does.
					if (!copyAssetsToPath(am, fileInPath, fileOutPath, listener)) {
						return false;
					}
				} else {
					InputStream assetsIn = am.open(fileInPath);

					// The listener sees only files for which writeToFile returned a File; a null
					// result is skipped and does not fail the copy.
					File dstFile = FileUtil.writeToFile(assetsIn, fileOutPath, true);
					if (listener != null && dstFile != null) {
						listener.onFile(dstFile);
					}
				}
			}
		} catch (IOException e) {
			// An IOException from listing, opening or writing ends the whole copy; files already
			// copied stay where they are.
			result = false;
			Logger.error(TAG, "copyAssetsFile2OtherPath", "file copy error");
		}

		return result;
	}
	
	/**
	 * 从输入流中获取位图并按屏幕密度缩放
	 * 
	 * @param inputStream
	 *            对应图片资源的输入流
	 * @return 图片的Bitmap
	 */
	public static Bitmap decodeBitmap(Context context, InputStream inputStream) {
		// With the default factor the result is density × 1.1 times the source size.
		return decodeBitmapScaled(context, inputStream, DEFAULT_SCALE);
	}
	
	/**
	 * 从输入流中获取位图并按屏幕密度和指定比例缩放
	 * 
	 * @param inputStream
	 *            对应图片资源的输入流
	 * @param factor
	 *            图片放大的比例
	 * @return 图片的Bitmap，输入流为空或无法解码时返回null
	 */
	public static Bitmap decodeBitmapScaled(Context context, InputStream inputStream, float factor) {
		Bitmap bitmap = null;

		if (inputStream == null) {
			bitmap = null;
		} else {
			// A stream that does not decode gives null, and null is returned without scaling.
			Drawable d = BitmapDrawable.createFromStream(inputStream, null);
			if (d == null) {
				bitmap = null;
			} else {
				bitmap = scaleByDensityFactor(((BitmapDrawable) d).getBitmap(), context, factor);
			}
		}

		return bitmap;
	}
	
	/**
	 * 从assets中读取图片并按屏幕密度和指定比例缩放
	 * 
	 * @param path
	 *            资源文件路径。
	 * @param factor
	 *            图片放大的比例
	 * @return 如果对应路径的文件为空，则返回的是null
	 */
	public static Bitmap decodeAssetBitmapScaled(Context context, String path, float factor) {
		// A null path or a failed open returns null before any scaling.
		Bitmap bitmap = loadAssetBitmapRaw(context, path);
		if (bitmap == null) {
			return null;
		} else {
			bitmap = scaleByDensityFactor(bitmap, context, factor);
		}
		return bitmap;
	}
	
	/**
     * 获取SDCARD的路径
     * 
     * @return SDCARD路径
     */
	public static String getExternalStoragePath() {
		boolean mount = false;
		File ext = null;
		// Returns an empty string, not null, when the card is unmounted or its root is not
		// writable, so callers test for emptiness.
		String mExternalStoragePath = "";
		mount = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (mount) {
			ext = Environment.getExternalStorageDirectory();
			if (ext.canWrite()) {
				mExternalStoragePath = ext.getAbsolutePath();
			}
		}
		return mExternalStoragePath;
	}
	
	/**
	 * 用外部应用打开指定地址
	 * 
	 * @param context
	 *            调用活动
	 * @param url
	 *            要打开的地址
	 * @return 是否打开成功
	 */
	public static boolean openExternalBrowser(Context context, String url) {
		boolean returnValue = false;
		try {
			// Same handling as startDownloadApk: an exception from openUri is logged and gives
			// false.
			returnValue = openUri(context, url);
		} catch (Exception e) {
			Logger.error(TAG, "openExternalBroswer", "download", null, e, 2, BuildConfig.LOG_FLAG);
		}
		return returnValue;
	}
	
	/**
	 * 启动手机安装的第三方应用
	 * 
	 * @param context
	 *            程序的内容信息
	 * @param packageName
	 *            要启动的程序包名
	 * @return 是否启动成功
	 */
	public static boolean launchApp(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo pi = null;
		try {
			// An uninstalled package raises NameNotFoundException and returns false before any
			// intent is built.
			pi = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		// Lists the package's MAIN/LAUNCHER activities; only the first one returned is started.
		List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String activityPackage = ri.activityInfo.packageName;
			String activityName = ri.activityInfo.name;

			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(activityPackage, activityName);
			i.setComponent(cn);
			context.startActivity(i);
		}
		// False when the package has no launcher activity and nothing was started.
		return ri != null;
	}
	
	/**
	 * 从assets path中加载drawable
	 * @param context
	 * @param assetPath
	 * @return 加载失败时返回null
	 */
	public static BitmapDrawable loadAssetDrawable(Context context, String assetPath) {
        BitmapDrawable bmpDrawable = null;
        InputStream inputStream = null;
        try {
            AssetManager assetsManager = context.getAssets();
            inputStream = assetsManager.open(assetPath);
            // Decodes the stream without scaling; an exception, such as a missing asset, is
            // printed and leaves the result null.
            bmpDrawable = new BitmapDrawable(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not decoding worked.
            IoUtil.closeQuietly(inputStream);
        }
        return bmpDrawable;
    }
	
	/**
	 * 通过assetPath方式创建一个drawable
	 * 
	 * @param context
	 *            应用程序内容信息
	 * @param assetPath
	 *            图片在assets下的路径
	 * @return 对应图片的Drawable
	 */
	public static BitmapDrawable loadScaledAssetDrawable(Context context, String assetPath) {
		// A null bitmap from decodeAssetBitmapScaled is still wrapped, so this never returns null.
		return new BitmapDrawable(decodeAssetBitmapScaled(context, assetPath, DEFAULT_SCALE));
	}
	
	/**
	 * 通过assetPath方式创建一个bitmap
	 * 
	 * @param context
	 *            应用程序内容信息
	 * @param assetPath
	 *            图片在assets下的路径
	 * @return 对应图片的Bitmap
	 */
	public static Bitmap loadAssetBitmap(Context context, String assetPath) {
		return decodeAssetBitmapScaled(context, assetPath, DEFAULT_SCALE);
	}
	
	
	/**
	 * 从assets中加载未缩放的原始位图
	 * 
	 * @param context
	 * @param assetPath
	 * @return 路径为空或加载失败时返回null
	 */
	public static Bitmap loadAssetBitmapRaw(Context context, String assetPath) {
		Bitmap bitmap = null;
		// A null path returns null without touching the asset manager.
		if (assetPath != null) {
			BitmapDrawable drawable = CommonUtil.loadAssetDrawable(context, assetPath);
			if (drawable != null) {
				// The bitmap is returned as decoded, with no density scaling.
				bitmap = drawable.getBitmap();
			}
		}
		return bitmap;
	}
	
	/**
	 * 检查app是否具备某种权限
	 * 
	 * @param context
	 *            程序内容信息
	 * @param permission
	 *            权限
	 * @return 是否具备改权限
	 */
	public static boolean hasPermission(Context context, String permission) {
		boolean hasPermission = false;
		// An empty permission is logged and gives false; a null context also gives false, but
		// without a log.
		if (StringUtil.isEmpty(permission)) {
			Logger.info(TAG, "hasPermission", "输入的permission为空");
		} else if (context != null) {
			int permissionResult = context.getPackageManager().checkPermission(permission, context.getPackageName());
			// Checks against this app's own package name, so the result says whether the running
			// app holds the permission.
			if (permissionResult == PackageManager.PERMISSION_GRANTED) {
				hasPermission = true;
			}
		}
		return hasPermission;
	}
	
	/**
	 * @param context
	 *            调用活动
	 * @param uri
	 *            要打开的uri
	 */
	private static boolean openUri(Context context, String uri) throws Exception {
		// Returns true whenever startActivity does not throw, so true means an activity was
		// started; failures reach the callers' catch blocks.
		android.net.Uri u = android.net.Uri.parse(uri);
		context.startActivity(new Intent(Intent.ACTION_VIEW, u));
		return true;
	}

}
