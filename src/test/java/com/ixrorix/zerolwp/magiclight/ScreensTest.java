/*
 * Robolectric tests that drive the start screen (DownLoadActivity) and the promotion screen
 * (SalesPromotionActivity) through their views and check which intents they start and how their
 * paged views react to swipes. The start screen opens the promotion on its first creation, which a
 * static flag controls, so that flag is cleared around every test. startScreen also takes the
 * promotion intent off the queue, so that a later getNextStartedActivity returns only what the
 * test itself caused. swipe and promotionPages give the swipe tests a gesture and the pager to
 * send it to.
 */
package com.ixrorix.zerolwp.magiclight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixrorix.zerolwp.magiclight.liverpaper.down.DownLoadActivity;
import com.ixrorix.zerolwp.magiclight.liverpaper.down.SalesPromotionActivity;
import com.ixrorix.zerolwp.magiclight.liverpaper.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs both before and after each test because the flag is static: a new activity does not
     * reset it, and a value left set by one test would stop the promotion in the next.
     */
    @Before
    @After
    public void resetPromotionFlag() {
        DownLoadActivity.salesPromotionShown = false;
    }

    /** Starts the start screen and takes away the promotion it opens. */
    private ActivityController<DownLoadActivity> startScreen() {
        // setup() takes the activity through create, start and resume, so the views are laid out
        // and the promotion has already been started when this returns.
        ActivityController<DownLoadActivity> controller =
                Robolectric.buildActivity(DownLoadActivity.class).setup();
        // Removes the promotion intent from the shadow's queue; otherwise a test's first
        // getNextStartedActivity would return it instead of the intent under test.
        shadowOf(controller.get()).getNextStartedActivity();
        return controller;
    }

    /**
     * Sends a down, five evenly spaced moves 10 ms apart and an up at 60 ms, all at y = 100. For
     * example, a swipe from 500 to 0 moves through 400, 300, 200, 100 and 0.
     */
    private static void swipe(ViewGroup view, float fromX, float toX) {
        // Callers compute their coordinates from the width, so a width of 0 means layout has not
        // run and the gesture would go nowhere.
        assertTrue(view.getWidth() > 0);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 5; i++) {
            float x = fromX + (toX - fromX) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    /**
     * Only the package and class name are filled in, which is what the package manager shadow
     * needs in order to return this entry for a registered intent.
     */
    private static ResolveInfo resolveInfo(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    /**
     * Reads back the drawable resource that a dot's ImageView was given, through the shadow's
     * record of where the drawable came from; each dot child is taken to be an ImageView.
     */
    private static int dotRes(ViewGroup dots, int i) {
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void swipingThePreviewSelectsTheNextDot() {
        Activity activity = startScreen().get();
        ViewGroup pages = activity.findViewById(R.id.download_show_image);
        ViewGroup container = activity.findViewById(R.id.indicator_container);
        // The indicator container holds a single row, and that row holds one dot per preview page,
        // with the first selected at start.
        assertEquals(1, container.getChildCount());
        ViewGroup dots = (ViewGroup) container.getChildAt(0);
        assertEquals(pages.getChildCount(), dots.getChildCount());
        assertEquals(R.drawable.indicator_select, dotRes(dots, 0));
        for (int i = 1; i < dots.getChildCount(); i++) {
            assertEquals(R.drawable.indicator, dotRes(dots, i));
        }

        // Drags right to left across almost the full width, which moves the preview forward one
        // page, so the selection passes from dot 0 to dot 1.
        swipe(pages, pages.getWidth() - 20, 20);

        assertEquals(R.drawable.indicator, dotRes(dots, 0));
        assertEquals(R.drawable.indicator_select, dotRes(dots, 1));
    }

    @Test
    public void withoutLauncherGoButtonOpensBrowserThenStore() {
        Activity activity = startScreen().get();
        Button go = activity.findViewById(R.id.go_to_down_btn);
        // No launcher is registered for the home intent here, so the button shows the download
        // label.
        assertEquals(activity.getString(R.string.down_load_zerolauncher), go.getText().toString());

        go.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // With no store app installed, the click opens a plain https link with no package set, so
        // any browser can take it.
        assertNull(browser.getPackage());
        assertTrue(browser.getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=com.ixrorix.zerolauncher"));

        // Once the shadow package manager knows the store package, the same click targets it
        // directly with a market: link.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        go.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(market.getDataString().startsWith("market://details?id=com.ixrorix.zerolauncher"));
    }

    @Test
    public void afterLauncherInstalledGoButtonSetsWallpaper() {
        ActivityController<DownLoadActivity> controller = startScreen();
        Activity activity = controller.get();
        // The home intent carries both HOME and DEFAULT categories; registering the launcher for
        // exactly this intent makes the screen see it as installed.
        Intent home = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(home,
                resolveInfo("com.ixrorix.zerolauncher", "com.ixrorix.zerolauncher.Launcher"));
        // The stop and restart cycle comes after the registration, and the test expects the button
        // label to have changed once the activity has gone through it.
        controller.pause().stop().restart().start().resume();

        Button go = activity.findViewById(R.id.go_to_down_btn);
        assertEquals(activity.getString(R.string.set_wallpaper), go.getText().toString());
        go.performClick();
        // The wallpaper chooser is started for a result, so it is found with
        // getNextStartedActivityForResult and not getNextStartedActivity.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
        assertEquals(new ComponentName("com.ixrorix.zerolwp.magiclight",
                        "com.ixrorix.zerolwp.magiclight.liverpaper.bulbex.BulbWallpaperService"),
                started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void settingIconOpensSettings() {
        Activity activity = startScreen().get();
        activity.findViewById(R.id.go_to_setting_iv).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promotionOpensOnlyOnce() {
        // setupActivity is used here rather than startScreen because this test needs the promotion
        // intent that startScreen takes away.
        DownLoadActivity first = Robolectric.setupActivity(DownLoadActivity.class);
        assertEquals(SalesPromotionActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The promotion screen is run and finished in between; after that, a second start screen
        // starts no activity at all.
        Robolectric.setupActivity(SalesPromotionActivity.class).finish();

        DownLoadActivity second = Robolectric.setupActivity(DownLoadActivity.class);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    private static ViewGroup promotionPages(Activity activity) {
        // The pager is two levels above the download button: the button's parent is a page, and
        // that page's parent is the pager.
        return (ViewGroup) activity.findViewById(R.id.download_button).getParent().getParent();
    }

    @Test
    public void promotionPagesCycleBackwardFromFirstToLast() {
        Activity activity = Robolectric.setupActivity(SalesPromotionActivity.class);
        ViewGroup pages = promotionPages(activity);

        // Drags from the first page towards the right, a backward move, by a third of the width.
        swipe(pages, 20, pages.getWidth() / 3);
        // Advancing the main looper by two seconds lets the scroll run. computeScroll is called by
        // hand because no drawing pass calls it here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pages.computeScroll();
        pages.computeScroll();

        // The pager ends on the last page, not before the first. With 3 pages 1080 px wide,
        // scrollX is (3 - 1) * 1080 = 2160, and the screen stays open.
        assertEquals((pages.getChildCount() - 1) * pages.getWidth(), pages.getScrollX());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void promotionDownloadOpensStoreOrAsksForIt() {
        Activity activity = Robolectric.setupActivity(SalesPromotionActivity.class);
        Button download = activity.findViewById(R.id.download_button);
        download.performClick();
        // With nothing able to handle the market query, the click only shows the toast asking for
        // Google Play and starts nothing.
        assertEquals(activity.getString(R.string.install_google_play), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The query must match the one the screen resolves, with the market search link for this
        // app's package, the store package and the DEFAULT category, for the registered entry to
        // be returned.
        Intent query = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + activity.getPackageName()))
                .setPackage("com.android.vending").addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(query,
                resolveInfo("com.android.vending", "com.android.vending.AssetBrowserActivity"));
        download.performClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=com.gtp.zerolwp", market.getDataString());
    }

    @Test
    public void forwardSwipePastHalfClosesPromotion() {
        Activity activity = Robolectric.setupActivity(SalesPromotionActivity.class);
        ViewGroup pages = promotionPages(activity);
        // Drags forward from 10 px inside the right edge to 10 px, well past half the width, and
        // the promotion screen then finishes.
        swipe(pages, pages.getWidth() - 10, 10);
        assertTrue(activity.isFinishing());
    }
}
