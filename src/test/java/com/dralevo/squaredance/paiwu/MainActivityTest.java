/*
 * Robolectric tests of MainActivity. The first checks that the package's launcher intent opens it
 * with its tab host, fragment container and application instance in place. The second expects the
 * activity to drop a second press arriving within 200 ms of the one before.
 */
package com.dralevo.squaredance.paiwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentOpensMainActivityWithTabBar() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher must be exactly MainActivity, not a subclass or another
        // activity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        FragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertNotNull(tabHost);
        assertNotNull(activity.findViewById(R.id.fl_fragment_container));
        // The application object Robolectric builds must be the one MyApplication.getInstance
        // returns.
        assertTrue(MyApplication.getInstance() == RuntimeEnvironment.getApplication());
    }

    @Test
    public void secondPressWithin200msIsDropped() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final int[] downs = {0};
        // Counts only ACTION_DOWN events that reach the root view after passing the activity's own
        // dispatch.
        activity.findViewById(R.id.root_activity).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downs[0]++;
                }
                return true;
            }
        });
        activity.dispatchTouchEvent(down()); // the first touch loads what dispatching needs
        // Waiting 250 ms, longer than the 200 ms window, keeps the warm-up press from affecting
        // the count, which is then reset.
        Thread.sleep(250);
        downs[0] = 0;
        // Two presses back to back: only the first should reach the root.
        activity.dispatchTouchEvent(down());
        activity.dispatchTouchEvent(down());
        assertEquals("the second press within 200 ms is dropped", 1, downs[0]);
        // After another 250 ms the next press falls outside the window, so the count rises to 2.
        Thread.sleep(250);
        activity.dispatchTouchEvent(down());
        assertEquals("a press after 200 ms passes", 2, downs[0]);
    }

    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        // A down at (10,10) with down and event time both now, so each press is a new gesture
        // timed on the uptime clock.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }
}
