/*
 * Checks ResolutionUtil's screen metrics, design-to-screen scaling, unit conversions and rounding
 * helpers against a Robolectric screen of 480×800 dp at hdpi (density 1.5).
 */
package cn.uc.gamesdk.update.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.uc.gamesdk.update.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class ResolutionUtilTest {
    private Context context;

    @Before
    public void setUp() {
        // 480 dp × 1.5 = 720 px wide and 800 × 1.5 = 1200 px tall, the values asserted below.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-port-hdpi");
        context = TestEnv.setUp(false);
    }

    @Test
    public void screenSizesAndDesignConversionFollowDensityAndOrientation() {
        assertEquals(1.5f, ResolutionUtil.getDensity(), 0f);
        assertEquals(720, ResolutionUtil.getScreenWidth());
        assertEquals(1200, ResolutionUtil.getScreenHeight());
        assertTrue(ResolutionUtil.isPortrait());
        // 30 × 1.5 = 45; negative input scales symmetrically to -45.
        assertEquals(45, ResolutionUtil.designToScreen(30));
        assertEquals(-45, ResolutionUtil.designToScreen(-30));

        // "+" adds landscape to the current qualifiers, so the width becomes 1200 while design
        // scaling stays at 45.
        RuntimeEnvironment.setQualifiers("+land");
        assertFalse(ResolutionUtil.isPortrait());
        assertEquals(1200, ResolutionUtil.getScreenWidth());
        assertEquals(45, ResolutionUtil.designToScreen(30));
    }

    @Test
    public void unitConversionsRoundHalfAwayFromZero() {
        // 3 × 1.5 = 4.5 rounds to 5, and -4.5 rounds to -5; 5 / 1.5 ≈ 3.33 gives 3; 30 / 1.5 gives
        // 20 sp.
        assertEquals(5, ResolutionUtil.dpToPx(3));
        assertEquals(-5, ResolutionUtil.dpToPx(-3));
        assertEquals(3, ResolutionUtil.pxToDp(context, 5));
        assertEquals(-3, ResolutionUtil.pxToDp(context, -5));
        assertEquals(20, ResolutionUtil.pxToSp(context, 30f));
    }

    @Test
    public void roundingAndCentringHelpers() {
        // 5 / 2 = 2.5 rounds up to 3.
        assertEquals(3, ResolutionUtil.divideRound(5, 2));
        assertEquals(0, ResolutionUtil.divideRound(-1.2f, 1));
        assertEquals(3, ResolutionUtil.multiplyRound(2.5f, 1));
        // (10 - 5) / 2 = 2.5 gives 3, and (5 - 10) / 2 = -2.5 gives -3.
        assertEquals(3, ResolutionUtil.centerOffset(10, 5));
        assertEquals(-3, ResolutionUtil.centerOffset(5, 10));
        // 100 / 1.5 ≈ 66.67 is truncated to 66, not rounded.
        assertEquals(66, ResolutionUtil.hdpiToMdpi(100));
    }
}
