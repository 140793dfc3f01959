/*
 * Drives the app from SpaActivity through LaunchActivity to MainActivity, and from the launch
 * screen into the guide, stepping Robolectric's paused main looper to move time. follow is used to
 * move on to the activity that the previous screen started, so each step needs the one before it
 * to have started the expected activity. The splash tests place the splash delay between 1.9 and
 * 2.1 seconds and check that pausing and resuming the splash does not start the launch screen
 * twice. The guide test reads which dot is highlighted on the page actually on screen, not on just
 * any loaded page.
 */
package com.cn.ralravex.dashcam.mobile.ui;

import static com.cn.ralravex.dashcam.mobile.AppTestSupport.follow;
import static com.cn.ralravex.dashcam.mobile.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.cn.ralravex.dashcam.mobile.R;
import com.cn.ralravex.dashcam.mobile.ui.guidlist.GuidListActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The splash, the launch screen, the dashboard and the connection guide, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensLaunchScreenAfterTwoSecondsThenDashboard() {
        SpaActivity splash = Robolectric.buildActivity(SpaActivity.class).setup().get();
        // At 1900 ms, just under two seconds, nothing may have been started yet. The next 200 ms
        // take the clock to 2100 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LaunchActivity launch = follow(splash, LaunchActivity.class);
        // The splash finishes once it has opened the launch screen.
        assertTrue(splash.isFinishing());

        launch.findViewById(R.id.dashboard).performClick();
        MainActivity main = follow(launch, MainActivity.class);

        BottomNavigationView tabs = main.findViewById(R.id.nav_view);
        // The dashboard has four bottom tabs, opens on home, and titles itself with
        // video_thumbnail.
        assertEquals(4, tabs.getMenu().size());
        assertEquals(R.id.navigation_home, tabs.getSelectedItemId());
        assertEquals(main.getString(R.string.video_thumbnail), ((TextView) main.findViewById(R.id.title)).getText().toString());
        main.findViewById(R.id.filter).performClick();
        settle(main);
        // settle runs before the check so the drawer has time to open. Filter must open the drawer
        // from the right edge.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.RIGHT));
        StringBuilder shown = new StringBuilder("started: SpaActivity -> LaunchActivity -> MainActivity, tabs:");
        // Home comes last so the loop ends on the tab it started from. Idling after each selection
        // lets the tab's screen and title update before the title is read.
        for (int tab : new int[]{R.id.navigation_cam_video, R.id.navigation_cam_view, R.id.navigation_about_app, R.id.navigation_home}) {
            tabs.setSelectedItemId(tab);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, tabs.getSelectedItemId());
            shown.append(' ').append(tabs.getMenu().findItem(tab).getTitle()).append(" (\"")
                    .append(((TextView) main.findViewById(R.id.title)).getText()).append("\")");
        }
        // Prints the screens and, for each tab, its menu title and screen title, for reading in
        // the test output. Nothing is asserted on this text.
        System.out.println(shown);
    }

    @Test
    public void splashPausedAndResumedOpensLaunchScreenOnce() {
        ActivityController<SpaActivity> splash = Robolectric.buildActivity(SpaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Pausing and resuming 1000 ms in must not add a second timer. After 3100 ms in all, one
        // LaunchActivity has been started and no other start is queued behind it.
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        follow(splash.get(), LaunchActivity.class);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }

    @Test
    public void guideShowsFourPagesWithDotsThenBackAndClose() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // lik_dash_camera opens GuidActivity, whose guide button opens GuidListActivity with the
        // four pages.
        launch.findViewById(R.id.lik_dash_camera).performClick();
        GuidActivity intro = follow(launch, GuidActivity.class);
        intro.findViewById(R.id.button_guide).performClick();
        GuidListActivity guide = follow(intro, GuidListActivity.class);

        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            // Each page is shown without animation and the looper is idled. On the page that sits
            // at the scroll offset, the highlighted dot must equal the page index.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("page " + page, page, selectedDot(currentPage(pager)));
        }
        View back = guide.findViewById(R.id.back_button);
        // The loop left the pager on page 3. Back steps it to 2, and on page 0 Back finishes the
        // guide instead.
        back.performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        back.performClick();
        assertTrue(guide.isFinishing());
    }

    /**
     * Finds the shown page as the child whose left edge equals the pager's scroll offset. Without
     * animation, the current page sits exactly there. Throws if no child lines up.
     */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The index of the highlighted one of a guide page's four dots. */
    private static int selectedDot(View page) {
        android.view.ViewGroup dots = page.findViewById(R.id.linear_content);
        int selected = -1;
        // Checks all four dots and keeps the last one drawn from sp_dot_guide_selected. If none
        // is, it returns -1, which fails the page check.
        for (int i = 0; i < 4; i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.sp_dot_guide_selected) {
                selected = i;
            }
        }
        return selected;
    }
}
