/*
 * Drives the home tab of MainActivity under Robolectric against the test server started by
 * TestSupport.startServer. It checks what the tab shows and where its taps lead. Two shadows,
 * registered in @Config, replace the analytics agent and the geocoder. The agent's onEvent maps
 * are collected in the static events list, and the geocoder answers any coordinate with one
 * address in 深圳市. Most tests call startMain first, which fills main and home and waits for the
 * three home adapters. They then tap through v, pager and click, and read each started screen with
 * next. Results also land in CacheManager keys such as showWhichAD, companyHistory and
 * companyHeart, which the tests read back.
 */
package com.garvinex.gdyp.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.*;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garvinex.gdyp.client.activity.*;
import com.garvinex.gdyp.client.adapter.CirclesViewPagerAdapter;
import com.garvinex.gdyp.client.fragment.main.HomeFragment;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.http.GDYPRequestOfArray;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.*;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home tab jobs, through MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HomeJobsTest.ShadowUMeng.class, HomeJobsTest.ShadowCityGeocoder.class})
public class HomeJobsTest {
    // Static because the shadow's onEvent is static. It keeps only the attribute maps, in call
    // order, so a test that counts events clears it after startup first.
    static List<Map<String, String>> events = new ArrayList<>();
    // Set by startMain, or directly by networkErrorShowsToast, which never needs the home
    // fragment.
    MainActivity main;
    // Found by startMain among the tab host's fragments. v and every helper built on it
    // dereference this, so they work only after startMain has run.
    HomeFragment home;

    // Every analytics event the app sends during these tests ends up in events instead of going to
    // the agent.
    @Implements(MobclickAgent.class)
    public static class ShadowUMeng {
        @Implementation
        public static void onEvent(android.content.Context c, String id, Map<String, String> map) {
            // The context and event id are dropped, so assertions read keys of the map such as
            // module_click.
            events.add(map);
        }
    }

    /** The device's geocoder: every place lies in 深圳市. */
    @Implements(Geocoder.class)
    public static class ShadowCityGeocoder {
        /**
         * Ignores the coordinates and max and always returns a one-element list whose locality is
         * 深圳市; lastKnownLocationBecomesTheLocatedCity relies on this.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    // Searches only inside the home fragment's view, so ids that live on other tabs come back null
    // here.
    View v(int id) {
        return home.getView().findViewById(id);
    }

    // Throws ClassCastException if the id does not belong to a ViewPager.
    ViewPager pager(int id) {
        return (ViewPager) v(id);
    }

    // The server is started before MainActivity so the home requests get answers. The wait covers
    // the company pager, the tool grid and the top ad pager, because the tests tap all three.
    void startMain() {
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If no fragment is a HomeFragment, home keeps its old value and v fails on the next call.
        for (Fragment f : TestSupport.tabs(main).getFragments()) {
            if (f instanceof HomeFragment) home = (HomeFragment) f;
        }
        assertTrue(TestSupport.waitUntil(() -> pager(R.id.company_pager).getAdapter() != null
                && ((RecyclerView) v(R.id.toolRecyclerView)).getAdapter() != null && pager(R.id.topAdViewPager).getAdapter() != null));
    }

    // Each call consumes one recorded start on the application, and Robolectric returns null once
    // none are left, which the assertNull checks depend on.
    Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
    // throws instead of tapping nothing.
    void click(int recyclerId, int position) {
        ((RecyclerView) v(recyclerId)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void homeShowsCityAdsModulesCompaniesAndBottomAds() {
        startMain();
        // With no last known location set, the city text stays 广州市.
        assertEquals("广州市", ((TextView) v(R.id.area_location_tv)).getText().toString());
        assertEquals(5, ((RecyclerView) v(R.id.sortRecyclerView)).getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) v(R.id.toolRecyclerView)).getLayoutManager()).getSpanCount());
        // Ten companies fill five pages here, so the pager holds two per page. This matches
        // pickedCityIsShownAndReloaded, where 3 lose one to give 2, which is 1 page.
        assertEquals(5, pager(R.id.company_pager).getAdapter().getCount()); // 12 companies cut to 10
        assertEquals(0, pager(R.id.topAdViewPager).getCurrentItem());
        // Idling 3.1 s moves the top ads from item 0 to exactly item 1, so one auto-advance fits
        // in that time and a second does not.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, pager(R.id.topAdViewPager).getCurrentItem());
        // 广州市 is not a banner city: the app's own ads of position 46
        assertTrue(TestSupport.waitUntil(() -> v(R.id.bottomAdLayout).getVisibility() == View.VISIBLE));
        // showWhichAD is cached as the string false when the app's own ads are used and true when
        // the SDK banner is asked for.
        assertEquals("false", CacheManager.queryCache("showWhichAD"));
        assertEquals(View.GONE, v(R.id.banner).getVisibility());
    }

    @Test
    public void networkErrorShowsToast() {
        TestSupport.startServer();
        // Port 1 on the loopback address is reached through the private serverAddress field; every
        // request then fails, and the app answers with the 网络异常 toast.
        ReflectionHelpers.setField(GDYPApi.getInstance(), "serverAddress", "http://127.0.0.1:1/");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestSupport.waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void moduleTapsOpenTheirScreensAndAreCounted() {
        startMain();
        // Cleared after startup so that loading events do not count toward the four asserted at
        // the end.
        events.clear();
        click(R.id.sortRecyclerView, 0);
        Intent intent = next();
        assertEquals(CompanyListActivity.class.getName(), intent.getComponent().getClassName());
        // -1 as the default makes a missing sortid extra fail the check instead of passing as 0.
        assertEquals(1, intent.getLongExtra("sortid", -1));
        click(R.id.toolRecyclerView, 0);
        assertEquals("http://tickets.directory.example/", next().getStringExtra("url"));
        // Without the package installed, the tap starts nothing and shows an alert dialog instead.
        click(R.id.toolRecyclerView, 4); // alipay, not installed
        assertNull(next());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.versionCode = 38;
        // Installing a PackageInfo with that package name through the package manager shadow makes
        // the same tap start the app-scheme intent checked next.
        shadowOf(main.getPackageManager()).installPackage(alipay);
        click(R.id.toolRecyclerView, 4);
        assertTrue(next().getDataString().startsWith("alipays://platformapi/startapp"));
        // The sort tap, the tickets tap and both taps at position 4 each add one event, even the
        // one that only showed a dialog, which gives the total of 4.
        assertEquals("餐饮美食", events.get(0).get("module_click"));
        assertEquals("tickets", events.get(1).get("module_click"));
        assertEquals(4, events.size());
    }

    @Test
    public void adTapOpensTheCompany() {
        startMain();
        // The company id comes from the ad's param as a long extra; -1 would show that it is
        // missing.
        pager(R.id.topAdViewPager).getChildAt(0).performClick(); // action 1, param 1001
        assertEquals(1001, next().getLongExtra("companyid", -1));
    }

    @Test
    public void recommendedCompanyOpensDetailsThatAreRemembered() {
        startMain();
        ((ViewGroup) pager(R.id.company_pager).getChildAt(0)).getChildAt(0).performClick();
        Intent intent = next();
        assertEquals(CompanyActivity.class.getName(), intent.getComponent().getClassName());
        // The company screen is built from the captured intent. Loading it writes companyHistory,
        // which the following wait waits for.
        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class, intent).setup().get();
        assertTrue(TestSupport.waitUntil(() -> CacheManager.queryCache("companyHistory") != null));
        assertEquals("020-83330001", ((TextView) company.findViewById(R.id.companyPhoneTV)).getText().toString());
        assertTrue(CacheManager.queryCache("companyHistory").contains("\"id\":1001"));
        // The title's right control toggles the favourite: the first tap adds company 1001 to
        // companyHeart, and the second tap leaves the empty JSON array [] rather than removing the
        // key.
        company.findViewById(R.id.title_right_tv).performClick();
        assertTrue(CacheManager.queryCache("companyHeart").contains("\"id\":1001"));
        company.findViewById(R.id.title_right_tv).performClick();
        assertEquals("[]", CacheManager.queryCache("companyHeart"));
    }

    /** Opens the city list from Home and returns it once its province tree is shown. */
    CityListActivity openCityList(Intent[] started) {
        // The caller passes a one-element array so the start intent comes back beside the return
        // value; pickedCityIsShownAndReloaded needs it to deliver the result to main.
        v(R.id.area_location_tv).performClick();
        started[0] = next();
        assertEquals(CityListActivity.class.getName(), started[0].getComponent().getClassName());
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, started[0]).setup().get();
        ExpandableListView list = cities.findViewById(R.id.expand_listview);
        // Waits for rows to be laid out as well as for the adapter, because callers tap rows by
        // child index.
        assertTrue(TestSupport.waitUntil(() -> list.getExpandableListAdapter() != null && list.getChildCount() > 0));
        return cities;
    }

    @Test
    public void pickedCityIsShownAndReloaded() {
        startMain();
        Intent[] started = new Intent[1];
        CityListActivity cities = openCityList(started);
        ExpandableListView list = cities.findViewById(R.id.expand_listview);
        // A group that holds only itself is picked by one tap, so the list finishes at once
        // without expanding.
        list.getChildAt(2).performClick(); // 深圳市: a group with only itself
        assertTrue(cities.isFinishing());
        Intent result = shadowOf(cities).getResultIntent();
        // The pick is both put in the result as cityline and stored in MyApp before Home receives
        // it.
        assertEquals(440300, result.getLongExtra("cityline", 0));
        assertEquals(440300, MyApp.getInstance().getSelectedCityline());
        // Answering with the saved start intent lets main route the result as a return from the
        // city list.
        shadowOf(main).receiveResult(started[0], Activity.RESULT_OK, result);
        assertEquals("深圳市", ((TextView) v(R.id.area_location_tv)).getText().toString());
        // 3 companies lose the odd one; 深圳市 asks the ad SDK for a banner
        assertTrue(TestSupport.waitUntil(() -> pager(R.id.company_pager).getAdapter().getCount() == 1
                && "true".equals(CacheManager.queryCache("showWhichAD"))));
        assertEquals(View.GONE, v(R.id.bottomAdLayout).getVisibility());
        // After the reload the tool grid carries exactly one item decoration.
        assertEquals(1, ((RecyclerView) v(R.id.toolRecyclerView)).getItemDecorationCount());
    }

    @Test
    public void scannedCompanyOpensWithProvinceLine() {
        startMain();
        v(R.id.title_qcode).performClick();
        Intent scan = next();
        // The scan control starts the zxing capture screen, whose result is faked with a qr_code
        // extra.
        assertEquals("com.wsh.base.lib.zxing.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("qr_code", "http://www.directory.example/company/1002"));
        Intent[] opened = new Intent[1];
        // Assigning inside the lambda keeps the first non-null start, because next consumes each
        // start once.
        assertTrue(TestSupport.waitUntil(() -> (opened[0] = next()) != null));
        assertEquals(CompanyActivity.class.getName(), opened[0].getComponent().getClassName());
        // The company travels as JSON in the company extra, and that JSON holds a line field of
        // 440000.
        assertTrue(opened[0].getStringExtra("company").contains("\"line\":440000"));
    }

    @Test
    public void searchTapSwitchesToSearchTab() {
        startMain();
        v(R.id.voice_search_tv).performClick();
        // Index 2 of the main pager is the search tab, matching rdsearch's place among the five
        // tab buttons.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.mainPager)).getCurrentItem());
    }

    @Test
    public void lastKnownLocationBecomesTheLocatedCity() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.54);
        location.setLongitude(114.05);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The fix is set before MainActivity starts, so startup reads it. The geocoder shadow
        // turns it into 深圳市 whatever the coordinates.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        startMain();
        assertTrue(TestSupport.waitUntil(() -> MyApp.getInstance().getSelectedCityline() == 440300));
        assertEquals("深圳市", MyApp.getInstance().getSelectedCityName());
        assertTrue(TestSupport.waitUntil(() -> "深圳市".equals(((TextView) v(R.id.area_location_tv)).getText().toString())));
    }

    // ---- the rules the jobs rest on ----

    void scan(String text) {
        // Needs startMain first. The scanner start is answered at once with the text under
        // qr_code.
        v(R.id.title_qcode).performClick();
        shadowOf(main).receiveResult(next(), Activity.RESULT_OK, new Intent().putExtra("qr_code", text));
    }

    @Test
    public void scanResultTypesPickTheirScreens() {
        startMain();
        String[] texts = {"product/2001", "picture/3001", "article/4001", "hello"};
        String[] screens = {"ImagePagerActivity", "ImagePagerActivity", "CompanyNewsActivity", "TextViewActivity"};
        Intent[] opened = new Intent[1];
        for (int i = 0; i < texts.length; i++) {
            // The first three texts get the directory host prefixed, and hello stays bare text.
            // Product and picture links open ImagePagerActivity, article links
            // CompanyNewsActivity, and plain text TextViewActivity.
            scan(i < 3 ? "http://www.directory.example/" + texts[i] : texts[i]);
            assertTrue(TestSupport.waitUntil(() -> (opened[0] = next()) != null));
            assertTrue(opened[0].getComponent().getClassName().endsWith(screens[i]));
        }
        // opened[0] still holds the last intent, the TextViewActivity started for hello.
        Activity text = Robolectric.buildActivity(TextViewActivity.class, opened[0]).setup().get();
        assertEquals("hello", ((TextView) text.findViewById(R.id.scanResultTV)).getText().toString());
        text.findViewById(R.id.title_left_back_btn).performClick();
        assertTrue(text.isFinishing());
        // A link the server has no record for shows a dialog tagged scanResultDialog in home's
        // child fragment manager, and its positive button opens the link as url.
        scan("https://unknown.example/x"); // no record: a link is offered
        assertTrue(TestSupport.waitUntil(() -> home.getChildFragmentManager().findFragmentByTag("scanResultDialog") != null));
        ((AlertDialog) ((DialogFragment) home.getChildFragmentManager().findFragmentByTag("scanResultDialog")).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitUntil(() -> (opened[0] = next()) != null));
        assertEquals("https://unknown.example/x", opened[0].getStringExtra("url"));
    }

    @Test
    public void adActionsAndModuleUrlsAreChecked() {
        startMain();
        // Four ads: action 1 with a non-numeric param, action 2 with an ftp link, action 2 with an
        // https link, and action 0.
        Group<Json_Advertise> ads = new Gson().fromJson("[{action:1,param:'x'},{action:2,param:'ftp://a'},{action:2,param:'https://a'},{action:0}]",
                new TypeToken<Group<Json_Advertise>>() {}.getType());
        CirclesViewPagerAdapter adapter = new CirclesViewPagerAdapter(main, ads);
        // Each page is built into a throwaway ViewPager and clicked, in order 0 to 3.
        for (int i = 0; i < 4; i++) {
            ((View) adapter.instantiateItem(new ViewPager(main), i)).performClick();
        }
        // Only two of the four clicks start anything, as the null after two reads shows. Action 0
        // opens WebActivity at the fixed address asserted below, and the https ad opens its own
        // link. Action 1 with param x and the ftp link start nothing.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next()).setup().get(); // last started first
        assertEquals("https://a", next().getStringExtra("url"));
        assertEquals("http://i.gdyp.com.cn", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertNull(next());
        click(R.id.toolRecyclerView, 6); // unlisted key, url without http: nothing
        assertNull(next());
        // A listed key with a url that starts with http opens the url in a web screen.
        click(R.id.toolRecyclerView, 5);
        assertEquals("http://lottery.directory.example/", next().getStringExtra("url"));
        // The listed key taxi opens even its bare url taxi, unlike position 6, so the http check
        // does not stop listed keys.
        home.onHomeItemClick(new Gson().fromJson("{mKey:'taxi',url:'taxi'}", Json_ConfiguredModuleItem.class));
        assertEquals("taxi", next().getStringExtra("url"));
    }

    @Test
    public void bottomAdChoiceNeedsTheIsWbKeyAndAKnownFlag() {
        startMain();
        // Neither a wrong key with flag 1 nor is_wb with flag 2 changes showWhichAD from the false
        // set at startup.
        home.showResourcesData(new Gson().fromJson("{data1300:[{mKey:'other',dealFlag:1}]}", Json_ConfiguredModule.class));
        home.showResourcesData(new Gson().fromJson("{data1300:[{mKey:'is_wb',dealFlag:2}]}", Json_ConfiguredModule.class));
        assertEquals("false", CacheManager.queryCache("showWhichAD"));
    }

    @Test
    public void listRepliesThatNameNoCharsetAreReadAsUtf8() {
        // The null arguments are not used, because the request is never queued and only its
        // parsing is called.
        GDYPRequestOfArray<List<Json_Company>> request = new GDYPRequestOfArray<>(Request.Method.GET, "http://127.0.0.1/", null,
                new TypeToken<List<Json_Company>>() {}.getType(), null, null);
        // A NetworkResponse built from bytes alone carries no Content-Type header, so no charset
        // is named. Volley's default of ISO-8859-1 would garble these UTF-8 Chinese bytes.
        NetworkResponse reply = new NetworkResponse("[{\"companyName\":\"老字号\"}]".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // parseNetworkResponse is protected in Volley's Request, hence the reflective call.
        Response<List<Json_Company>> parsed = ReflectionHelpers.callInstanceMethod(request, "parseNetworkResponse",
                ReflectionHelpers.ClassParameter.from(NetworkResponse.class, reply));
        assertEquals("老字号", parsed.result.get(0).getCompanyName());
    }

    @Test
    public void cityGroupListsItselfFirstThenItsCities() {
        startMain();
        CityListActivity cities = openCityList(new Intent[1]);
        ExpandableListView list = cities.findViewById(R.id.expand_listview);
        // Expanding group 0 lays out its children as rows below the group row. Row 0 is the group,
        // row 1 its first child (the group's own city, 广州市), and row 2 the next child, which the
        // click picks and returns as cityline 440183.
        list.expandGroup(0);
        assertTrue(TestSupport.waitUntil(() -> list.getChildCount() > 6));
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("广州市", ((TextView) list.getChildAt(1).findViewById(R.id.cityNameTV)).getText().toString());
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(440183, shadowOf(cities).getResultIntent().getLongExtra("cityline", 0));
    }
}
