package com.garvinex.gdyp.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvinex.gdyp.client.activity.MainActivity;
import com.garvinex.gdyp.client.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its host here): `mvn -q test -Dtest=Launch`.
 * Starts the server stand-in, creates MyApp from the manifest, starts the launcher activity
 * WelcomeActivity, goes on to MainActivity and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        TestSupport.startServer();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewPager);
        if (guide.getAdapter() != null) {
            // a first run: the user pages through the guide and taps its start control
            int last = guide.getAdapter().getCount() - 1;
            System.out.println("引导页: " + (last + 1) + " 页");
            guide.setCurrentItem(last, false);
            for (int i = 0; i < guide.getChildCount(); i++) {
                View start = guide.getChildAt(i).findViewById(R.id.guideStartIV);
                if (start.getVisibility() == View.VISIBLE) {
                    start.performClick();
                }
            }
        } else {
            // a later run: the splash moves on after a second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        long end = System.currentTimeMillis() + 4000;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
        System.out.println("=== " + main.getClass().getSimpleName() + " shows:");
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(text.toString().replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
