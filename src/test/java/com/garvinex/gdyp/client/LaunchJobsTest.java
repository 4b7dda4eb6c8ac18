/*
 * Checks WelcomeActivity's two start paths and MainActivity's tab handling under Robolectric. The
 * welcome screen chooses between a three-page guide and a splash of about a second using the
 * savedVersionCode cache entry. On the way it copies old SharedPreferences login and search
 * entries into CacheManager when that entry is older or missing. oldPrefs writes such entries
 * before the activity is built, and both paths end in assertOpensMain. The last two tests start
 * the test server and check that tab buttons and pager follow each other, and that home and sort
 * reload on a city change. They also check that recreating MainActivity while requests are held
 * back still ends with working tabs.
 */
package com.garvinex.gdyp.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.garvinex.gdyp.client.activity.MainActivity;
import com.garvinex.gdyp.client.activity.WelcomeActivity;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.JsonLoginAccount;
import com.garvinex.gdyp.client.model.Json_City;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    /**
     * Reads the arguments as key, value pairs. Integer values are stored as ints and any other
     * value is cast to String, so an odd count or a non-String key throws. commit writes at once,
     * so the entries exist before WelcomeActivity reads them.
     */
    private static void oldPrefs(String name, Object... keyValues) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Integer) {
                editor.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
            } else {
                editor.putString((String) keyValues[i], (String) keyValues[i + 1]);
            }
        }
        editor.commit();
    }

    /**
     * Consumes welcome's next start, checks that it targets MainActivity, and checks that welcome
     * finished itself.
     */
    private static void assertOpensMain(Activity welcome) {
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void firstRunShowsThreeGuidePagesWithDotsAndStartOpensMain() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With no savedVersionCode, the splash image is hidden and the guide shows.
        assertEquals(View.GONE, welcome.findViewById(R.id.welcomeIV).getVisibility());
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Pages are recognised by their dots image resource rather than by child index, since the
        // pager keeps more than one page as a child.
        int[] docs = {R.drawable.doc_01, R.drawable.doc_02, R.drawable.doc_03};
        View start = null;
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            View shown = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                ImageView dots = (ImageView) child.findViewById(R.id.numberIV);
                if (shadowOf(dots.getDrawable()).getCreatedFromResId() == docs[page]) {
                    shown = child;
                }
            }
            assertTrue("page " + page, shown != null);
            start = shown.findViewById(R.id.guideStartIV);
            // Only page 2, the third, shows the start control.
            assertEquals(page == 2, start.getVisibility() == View.VISIBLE);
        }
        // Paging through the guide starts nothing by itself; only the tap leaves it.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        start.performClick();
        assertOpensMain(welcome);
        // Leaving the guide stores savedVersionCode 31000. laterRunShowsSplash... seeds the same
        // value to get the splash path.
        assertEquals("31000", CacheManager.queryCache("savedVersionCode"));
    }

    @Test
    public void laterRunShowsSplashThenMainAfterASecondWithoutMigrating() {
        CacheManager.saveCache("savedVersionCode", "31000");
        // The old login prefs are present but must stay uncopied because the saved version is
        // already 31000.
        oldPrefs("En_Login", "defaultLoginAccount", 1, "usernamePerson", "13800138000");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcomeIV).getVisibility());
        assertNull(((ViewPager) welcome.findViewById(R.id.viewPager)).getAdapter());
        // 900 ms of idle starts nothing, and another 100 ms does, so the splash moves on after
        // more than 900 ms and by 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertOpensMain(welcome);
        // A missing loginAccount shows that no migration ran.
        assertNull(CacheManager.queryCache("loginAccount"));
    }

    @Test
    public void olderVersionCopiesPersonLoginAndSearchHistory() {
        // 30100 is lower than the 31000 a guide run stores, so migration runs and the guide shows
        // again.
        CacheManager.saveCache("savedVersionCode", "30100");
        String history = "[{\"name\":\"酒店\"}]";
        oldPrefs("searchlist", "searchhistorylist", history);
        oldPrefs("En_Login", "defaultLoginAccount", 1, "ischeckedPerson", 1,
                "usernamePerson", "13800138000", "userpswdPerson", "abc123");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The migrated account is stored as JSON under loginAccount. defaultLoginAccount 1 becomes
        // login type 1 and ischeckedPerson 1 auto login, and the person name and password carry
        // over.
        JsonLoginAccount account = new Gson().fromJson(CacheManager.queryCache("loginAccount"), JsonLoginAccount.class);
        assertEquals(1, account.getDefaultLoginType());
        assertTrue(account.isAutoLogin());
        assertEquals("13800138000", account.getPersonLoginname());
        assertEquals("abc123", account.getPersonPassword());
        // The old history string is copied unchanged under the swarchHistory key.
        assertEquals(history, CacheManager.queryCache("swarchHistory"));
        // an older version also sees the guide
        assertEquals(3, ((ViewPager) welcome.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void olderVersionCopiesCompanyLoginWithoutAutoLogin() {
        // No savedVersionCode is seeded, yet migration still runs. Type 0 with ischeckedCompany 0
        // gives a company account without auto login.
        oldPrefs("En_Login", "defaultLoginAccount", 0, "ischeckedCompany", 0,
                "usernameCompany", "gdyp", "userpswdCompany", "pw");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        JsonLoginAccount account = new Gson().fromJson(CacheManager.queryCache("loginAccount"), JsonLoginAccount.class);
        assertEquals(0, account.getDefaultLoginType());
        assertFalse(account.isAutoLogin());
        assertEquals("gdyp", account.getCompanyLoginname());
        assertEquals("pw", account.getCompanyPassword());
    }

    @Test
    public void tabsAndPagerStayInStepAndHomeAndSortRefreshOnCityChange() {
        TestSupport.startServer();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainPager);
        int[] tabs = {R.id.rdhome, R.id.rdsort, R.id.rdsearch, R.id.rdmyep, R.id.rdmore};
        // Tab clicks move the pager, and pager moves, including a swipe, move the selection, so
        // both directions are checked.
        assertSelected(main, tabs, 0);
        main.findViewById(R.id.rdmore).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertSelected(main, tabs, 4);
        pager.setCurrentItem(1, false); // a swipe
        assertSelected(main, tabs, 1);
        ListView sorts = (ListView) main.findViewById(R.id.sortListView);
        assertTrue(TestSupport.waitUntil(() -> sorts.getAdapter() != null));
        // Kept by reference so a reload shows up as a different adapter instance.
        ListAdapter before = sorts.getAdapter();

        Json_City city = new Json_City();
        city.setName("深圳市");
        city.setLine(440300);
        // Changing the city in MyApp alone, with no city list screen, is enough. Home shows it
        // once its tab is clicked, and sort swaps its adapter when re-entered.
        MyApp.getInstance().setSelectedCity(city);
        main.findViewById(R.id.rdhome).performClick();
        assertSelected(main, tabs, 0);
        View home = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        assertEquals("深圳市", ((TextView) home.findViewById(R.id.area_location_tv)).getText().toString());
        main.findViewById(R.id.rdsort).performClick();
        assertTrue(TestSupport.waitUntil(() -> sorts.getAdapter() != before));
    }

    @Test
    public void turningTheMainScreenMidLoadRebuildsLiveTabsAndDropsTheOldTabsReplies() {
        TestSupport.startServer();
        // Seeding false sends the My tab's login path to the app's own ads.
        CacheManager.saveCache("showWhichAD", "false"); // the My tab's login shows the app's own ads
        // The Volley queue and its mCurrentRequests set are read by reflection. Stopping the queue
        // keeps the requests from setup, the update check and the scan pending across recreate.
        RequestQueue queue = ReflectionHelpers.getField(GDYPApi.getInstance(), "requestQueue");
        Set<?> inFlight = ReflectionHelpers.getField(queue, "mCurrentRequests");
        queue.stop();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GridView more = (GridView) controller.get().findViewById(R.id.grid_life);
        // Item id more_update at position 2 is the update check, which adds one more held request.
        more.performItemClick(null, 2, R.drawable.more_update);
        controller.get().findViewById(R.id.title_qcode).performClick();
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().putExtra("qr_code", "http://www.directory.example/company/1002"));
        // The activity is rebuilt while those requests wait. Starting the queue afterwards lets
        // replies meant for the old tabs arrive after the new ones exist.
        controller.recreate();
        queue.start();
        Activity main = controller.get();
        // Waits until every request, old and new, has finished before checking the rebuilt views.
        assertTrue(TestSupport.waitUntil(() -> inFlight.isEmpty()));
        TextView city = (TextView) main.findViewById(R.id.area_location_tv);
        assertEquals("广州市", city.getText().toString());
        assertTrue(((ViewPager) main.findViewById(R.id.company_pager)).getAdapter() != null);
        assertTrue(((ListView) main.findViewById(R.id.sortListView)).getAdapter() != null);
    }

    /**
     * Passes only when tabs[index] is the one selected button; the message names the failing tab.
     */
    private static void assertSelected(Activity main, int[] tabs, int index) {
        for (int i = 0; i < tabs.length; i++) {
            assertEquals("tab " + i, i == index, main.findViewById(tabs[i]).isSelected());
        }
    }
}
