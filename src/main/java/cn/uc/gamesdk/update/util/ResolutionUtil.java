package cn.uc.gamesdk.update.util;

import android.content.Context;
import android.content.res.Configuration;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * 
 * 类ResolutionUtil 为各游戏提供设备适配功能
 * <p/>
 * 注：1.所有参数均为具体分辨率数值或dp数值，不需要加上 "dp"
 * 
 * 
 */
public class ResolutionUtil {
	private static final String TAG = "ResolutionUtil";

	/**
	 * 所用资源图片画布的宽度
	 */
	public static final int DESIGN_WIDTH = 480;

	/**
	 * 所用资源图片画布的高度
	 */
	public static final int DESIGN_HEIGHT = 800;

	/**
	 * 获取当前屏幕密度
	 * 
	 * @return 屏幕密度
	 */
	public static float getDensity() {
		// GlobalVars.context must be set before any method here that uses it.
		android.util.DisplayMetrics dm = GlobalVars.context.getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * 获取当前的屏幕宽度
	 * 
	 * @return 当前的屏幕宽度px
	 */
	public static int getScreenWidth() {
		android.util.DisplayMetrics dm = GlobalVars.context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取当前的屏幕高度
	 * 
	 * @return 当前的屏幕高度px
	 */
	public static int getScreenHeight() {
		android.util.DisplayMetrics dm = GlobalVars.context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 设计图宽度到屏幕尺寸的转换
	 * 
	 * @param designDimension
	 *            设计图中的尺寸
	 * @return 当前屏幕下与设计图中一致的尺寸
	 */
	public static int designToScreen(int designDimension) {
		// 计算伸缩比例
		float scale = isPortrait() ? (DESIGN_WIDTH / (float) getScreenWidth()) : (DESIGN_WIDTH / (float) getScreenHeight());
		// Portrait divides by width and landscape by height, so the 480 design width always maps
		// to the same screen side. For example, 720px wide in portrait gives a scale of 0.667, so
		// 30 becomes 45 and -30 becomes -45.
		return (int) ((designDimension / scale) + 0.5f * (designDimension >= 0 ? 1 : -1));
	}

	/**
	 * 计算屏幕方向
	 * 
	 * @return true = 竖屏; false = 横屏
	 */
	public static boolean isPortrait() {
		int orientation = GlobalVars.context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		}
		return false;
	}

	/**
	 * 四舍五入除法
	 * 
	 * @param dividend
	 *            被除数
	 * @param divisor
	 *            除数
	 * @return 除后四舍五入的值
	 */
	public static int divideRound(float dividend, float divisor) {
		// Adding 0.5 and truncating rounds to nearest only for non-negative quotients. For
		// example, -1.2 becomes 0.
		return (int) (dividend / divisor + 0.5f);
	}

	/**
	 * 四舍五入乘法
	 * 
	 * @param multiplicand
	 *            被乘数
	 * @param multiplier
	 *            乘数
	 * @return 乘后四舍五入的值
	 */
	public static int multiplyRound(float multiplicand, float multiplier) {
		return (int) (multiplicand * multiplier + 0.5f);
	}

	/**
	 * 把一个画布的参数，在另一个画布内居中
	 * 
	 * @param canvasSize
	 *            外围画布的尺寸
	 * @param paintSize
	 *            内部画布的尺寸
	 * @return 内部画布的偏移量
	 */
	public static int centerOffset(int canvasSize, int paintSize) {
		int diff = canvasSize - paintSize;
		int sign = (diff >= 0 ? 1 : -1);
		// Rounds half away from zero. For example, a diff of 5 gives 3 and a diff of -5 gives -3.
		return (int) ((diff / 2.0f) + 0.5f * sign);
	}

	/**
	 * 把 dp 为单位的参数转为 px 为单位的参数
	 * 
	 * @param dp
	 *            dp作为单位的参数
	 * @return 以px为单位的参数
	 */
	public static int dpToPx(int dp) {
		return dpToPxWithContext(GlobalVars.context, dp);
	}

	/**
	 * 把 dp 为单位的参数转为 px 为单位的参数
	 * 
	 * @param dp
	 *            dp作为单位的参数
	 * @return 以px为单位的参数
	 */
	public static int dpToPxWithContext(Context context, int dp) {
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, at density 1.5, 3dp becomes 5px and -3dp becomes -5px.
		return (int) ((dp * dm.density + 0.5f * (dp >= 0 ? 1 : -1)));
	}

	/**
	 * 把 px 为单位的参数转为 sp 为单位的参数
	 * 
	 * @param px
	 *            以px为单位的参数
	 * @return 以sp为单位的参数
	 */
	public static int pxToSp(Context context, float px) {
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// scaledDensity includes the user's font size setting, unlike density.
		return (int) ((px / dm.scaledDensity) + 0.5f);
	}

	/**
	 * 把 px 为单位的参数转为 dp 为单位的参数
	 * 
	 * @param px
	 *            以px为单位的参数
	 * @return 以dp为单位的参数
	 */
	public static int pxToDp(Context context, int px) {
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return ((int) ((px / dm.density) + 0.5f * (px >= 0 ? 1 : -1)));
	}

	/**
	 * 把一个HDPI下的参数转为MDPI下的参数
	 * 
	 * @param hdpiValue
	 *            使用于HDPI下的参数
	 * @return 由HDPI转为理想的MDPI情况下的参数
	 */
	public static int hdpiToMdpi(int hdpiValue) {
		// Multiplying before dividing keeps precision, and the result truncates. For example, 100
		// becomes 66.
		return hdpiValue * android.util.DisplayMetrics.DENSITY_MEDIUM / android.util.DisplayMetrics.DENSITY_HIGH;
	}
}
