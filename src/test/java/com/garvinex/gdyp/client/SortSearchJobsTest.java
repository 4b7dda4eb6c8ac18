/*
 * Robolectric tests that drive MainActivity's sort and search tabs, and the company-list
 * activities they open, against the local HTTP server that setUp starts, checking adapter
 * contents, row colours, visibility, the search-history cache and the intents each tap fires.
 * Network answers only arrive while TestSupport.waitUntil idles the main looper, so every check on
 * loaded data is wrapped in it. Search history is shared through CacheManager under the key
 * "swarchHistory": saveHistory seeds it before startMain, and cachedHistory reads what the app
 * wrote back. Intents taken with nextStarted are fed into a freshly built activity by results,
 * which waits for its first page. The last two tests check the two-column pairing and paging rules
 * directly.
 */
package com.garvinex.gdyp.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvinex.gdyp.client.activity.CompanyActivity;
import com.garvinex.gdyp.client.activity.CompanyListActivity;
import com.garvinex.gdyp.client.activity.CompanyListNearActivity;
import com.garvinex.gdyp.client.activity.MainActivity;
import com.garvinex.gdyp.client.adapter.CompanyDoubleGridListAdapter;
import com.garvinex.gdyp.client.fragment.SearchKeyListFragment;
import com.garvinex.gdyp.client.fragment.main.SearchFragment;
import com.garvinex.gdyp.client.fragment.main.SortFragment;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.Json_City;
import com.garvinex.gdyp.client.model.Json_Company;
import com.garvinex.gdyp.client.model.Json_SearchKey;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.garvinex.gdyp.client.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Sort and Search tabs and the company lists, from MainActivity against the server stand-in
 * (Guangzhou, the default city).
 */
@RunWith(RobolectricTestRunner.class)
public class SortSearchJobsTest {
    /**
     * Set only by startMain; tab, keyList and nextStarted read it, so they must run after
     * startMain.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before every test so the activity's requests reach the local server, and GDYPApi's
        // static instance fields are cleared for the new Application.
        TestSupport.startServer();
    }

    private void startMain() {
        // setup() takes the activity through create, start and resume, so the tab fragments exist
        // and have sent their first requests; the answers are applied only when waitUntil idles
        // the looper.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Keeps the fragment manager's order and casts each match; keyList relies on that order, and
     * an empty result makes the callers' get(index) throw.
     */
    private <T extends Fragment> List<T> fragments(FragmentManager fm, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                found.add(type.cast(f));
            }
        }
        return found;
    }

    private View tab(Class<? extends Fragment> type) {
        // Takes the first fragment of that type, so it is unsuited to a type that has several
        // instances (use keyList for those).
        return fragments(TestSupport.tabs(main), type).get(0).getView();
    }

    /** index 0 = hot keys, 1 = history, in the order SearchFragment adds them */
    private ListView keyList(int index) {
        // The lookup is scoped to that fragment's own view, since both key-list fragments use the
        // same view id.
        return (ListView) fragments(TestSupport.tabs(main), SearchKeyListFragment.class).get(index)
                .getView().findViewById(R.id.searchKeyListView);
    }

    private static List<String> keys(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only Json_SearchKey items are counted, so any other entry the adapter returns adds
            // no name.
            if (list.getAdapter().getItem(i) instanceof Json_SearchKey) {
                names.add(((Json_SearchKey) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    private static List<String> cachedHistory() {
        // When nothing is cached, Gson gives null for a null string, and the saved != null guard
        // then yields an empty list.
        Json_SearchKey[] saved = new Gson().fromJson(CacheManager.queryCache("swarchHistory"), Json_SearchKey[].class);
        List<String> names = new ArrayList<String>();
        for (int i = 0; saved != null && i < saved.length; i++) {
            names.add(saved[i].getName());
        }
        return names;
    }

    private static void saveHistory(String... names) {
        List<Json_SearchKey> keys = new ArrayList<Json_SearchKey>();
        for (String name : names) {
            Json_SearchKey key = new Json_SearchKey();
            key.setName(name);
            keys.add(key);
        }
        // Array order is the order the history list shows (checked at 239), so seed it before
        // startMain for the fragment to read it at creation.
        CacheManager.saveCache("swarchHistory", new Gson().toJson(keys));
    }

    private Intent nextStarted() {
        // Robolectric removes the intent from its queue, so each call returns the next started
        // activity, or null when none was started since the last call.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the company names of a two-column list, row by row, "-" where a cell is left empty */
    private static List<String> companyCells(ListView list) {
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row, so the values come from its
            // current data without any layout of the list.
            View row = list.getAdapter().getView(i, null, list);
            cells.add(text(row, R.id.companyOneName));
            // Only VISIBLE counts as a filled right cell; an INVISIBLE or GONE cell is recorded as
            // "-".
            cells.add(row.findViewById(R.id.companyTwoLY).getVisibility() == View.VISIBLE ? text(row, R.id.companyTwoName) : "-");
        }
        return cells;
    }

    private static int rowColor(ListView list, int position) {
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    private ListView results(Intent intent) {
        // The intent captured from the tab starts a second activity; the assertion fails if no row
        // arrives within the 1000 rounds of about 20 ms that waitUntil allows.
        ListView list = (ListView) Robolectric.buildActivity(CompanyListActivity.class, intent).setup().get()
                .findViewById(R.id.companyListLV);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() > 0));
        return list;
    }

    @Test
    public void sortTabShowsSortsSubSortsAndCompaniesOfTheCityAndStartsOverOnANewCity() {
        startMain();
        SortFragment sortFragment = fragments(TestSupport.tabs(main), SortFragment.class).get(0);
        View sort = sortFragment.getView();
        ListView sortList = (ListView) sort.findViewById(R.id.sortListView);
        GridView grid = (GridView) sort.findViewById(R.id.gridSortGV);
        // Both the top-level sorts and the first sort's three sub-sorts load over the network, so
        // the check waits for the list adapter to exist and the grid count to reach 3.
        assertTrue(waitUntil(() -> sortList.getAdapter() != null && grid.getAdapter().getCount() == 3));
        assertEquals(5, sortList.getAdapter().getCount());
        int selected = main.getResources().getColor(R.color.sort_item_selected);
        int normal = main.getResources().getColor(R.color.sort_item_normal);
        // Before any tap, the first sort row carries the selected colour.
        assertEquals(selected, rowColor(sortList, 0));
        assertEquals("火锅", grid.getAdapter().getItem(0));
        assertTrue(waitUntil(() -> sort.findViewById(R.id.sortAdLayout).getVisibility() == View.VISIBLE));

        // The view argument is null and only the position matters; selecting row 1 must move the
        // selected colour off row 0.
        sortList.performItemClick(null, 1, 1);
        assertEquals(normal, rowColor(sortList, 0));
        assertEquals(selected, rowColor(sortList, 1));
        // The grid reloads with the second sort's sub-sorts, whose first is 家政.
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 3 && "家政".equals(grid.getAdapter().getItem(0))));

        // Tapping a sub-sort swaps the grid fragment for the company list inside SortFragment's
        // child manager.
        grid.performItemClick(null, 0, 0);
        ListView companies = (ListView) sort.findViewById(R.id.companyGridLV);
        assertTrue(waitUntil(() -> companies.getAdapter().getCount() == 1));
        Fragment gridFragment = sortFragment.getChildFragmentManager().findFragmentById(R.id.gridSortFragment);
        Fragment listFragment = sortFragment.getChildFragmentManager().findFragmentById(R.id.companyGridListFragment);
        assertTrue(gridFragment.isHidden() && !listFragment.isHidden());
        View row = companies.getAdapter().getView(0, null, companies);
        assertEquals("好帮手家政", text(row, R.id.companyOneName));
        assertEquals("广州市天河区体育西路56号", text(row, R.id.companyOneAddress));
        assertEquals("020-87650004", text(row, R.id.companyOnePhone));
        assertEquals(View.VISIBLE, row.findViewById(R.id.companyOneLevel).getVisibility());
        // With a single company, the right cell is INVISIBLE rather than GONE, so the row keeps
        // its width.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.companyTwoLY).getVisibility());
        row.findViewById(R.id.companyOneLY).performClick();
        assertEquals(CompanyActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The back text returns to the sub-sort grid and hides the company list again.
        sort.findViewById(R.id.companyGridBackTV).performClick();
        assertTrue(waitUntil(() -> !gridFragment.isHidden() && listFragment.isHidden()));

        sort.findViewById(R.id.voice_search_tv).performClick();
        // The voice-search text jumps the main pager to page 2.
        assertTrue(waitUntil(() -> ((ViewPager) main.findViewById(R.id.mainPager)).getCurrentItem() == 2));

        // The company list is opened again so that the city change below must also reset it to the
        // grid.
        grid.performItemClick(null, 0, 0);
        assertTrue(waitUntil(() -> !listFragment.isHidden()));
        Json_City city = new Json_City();
        city.setName("深圳市");
        city.setLine(440300);
        // Changing the selected city and re-tapping the sort tab makes it reload: 深圳 has 3 sorts,
        // and the first has one sub-sort, 火锅.
        MyApp.getInstance().setSelectedCity(city);
        main.findViewById(R.id.rdsort).performClick();
        assertTrue(waitUntil(() -> sortList.getAdapter().getCount() == 3 && grid.getAdapter().getCount() == 1
                && "火锅".equals(grid.getAdapter().getItem(0)) && !gridFragment.isHidden() && listFragment.isHidden()));
        // The reload also puts the selection back on the first sort row.
        assertEquals(selected, rowColor(sortList, 0));
    }

    @Test
    public void searchByKeywordSavesHistoryAndListsTheCompaniesOfTheCity() {
        saveHistory("粤菜", "火锅");
        startMain();
        View search = tab(SearchFragment.class);
        EditText edit = (EditText) search.findViewById(R.id.voice_search_edit);
        // Input of only spaces counts as empty: a toast is shown, no activity starts and the
        // seeded history stays as it was.
        edit.setText("   ");
        search.findViewById(R.id.title_search_tv).performClick();
        assertEquals("请输入搜索内容!", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals(Arrays.asList("粤菜", "火锅"), cachedHistory());

        // The padded input is trimmed, and because 火锅 is already in the history it moves to the
        // front instead of being added twice: [粤菜, 火锅] becomes [火锅, 粤菜].
        edit.setText(" 火锅 ");
        search.findViewById(R.id.title_search_tv).performClick();
        assertEquals(Arrays.asList("火锅", "粤菜"), cachedHistory());
        // The history list on screen shows the same order at once, without a reload.
        assertEquals(Arrays.asList("火锅", "粤菜"), keys(keyList(1)));
        Intent intent = nextStarted();
        assertEquals(CompanyListActivity.class.getName(), intent.getComponent().getClassName());
        // One match gives one row whose right cell is empty.
        assertEquals(Arrays.asList("老城火锅店", "-"), companyCells(results(intent)));
    }

    @Test
    public void hotKeysListTheFirstTenAndATapSearchesIt() {
        startMain();
        ListView hot = keyList(0);
        // The hot-key list shows exactly ten keys.
        assertTrue(waitUntil(() -> hot.getAdapter().getCount() == 10));
        assertEquals(Arrays.asList("火锅", "粤菜", "家政", "搬家", "医院", "药店", "驾校", "培训", "维修", "洗车"), keys(hot));

        // Tapping 粤菜 (position 1) puts it into the empty history and starts a search for it.
        hot.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("粤菜"), cachedHistory());
        assertEquals(Arrays.asList("粤菜"), keys(keyList(1)));
        // members first: 珠江粤菜馆 (paid), 增城荔枝山庄 (free), 东山粤菜酒家 alone in the last row
        assertEquals(Arrays.asList("珠江粤菜馆", "增城荔枝山庄", "东山粤菜酒家", "-"), companyCells(results(nextStarted())));
    }

    @Test
    public void historyListsNewestFirstATapMovesItUpAndTheFooterClearsIt() {
        saveHistory("药店", "驾校", "洗车");
        startMain();
        ListView history = keyList(1);
        assertEquals(Arrays.asList("药店", "驾校", "洗车"), keys(history));
        // The footer is the adapter's last position and is shown while the history has entries.
        View footer = history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // Tapping 驾校 (position 1) moves it to the front of both the list and the cache: [药店, 驾校,
        // 洗车] becomes [驾校, 药店, 洗车]; it is also sent as the "keyword" extra.
        history.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("驾校", "药店", "洗车"), keys(history));
        assertEquals(Arrays.asList("驾校", "药店", "洗车"), cachedHistory());
        assertEquals("驾校", nextStarted().getStringExtra("keyword"));

        // The footer clears the shown list and the cache, and hides itself.
        footer.performClick();
        assertEquals(0, keys(history).size());
        assertEquals(0, cachedHistory().size());
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void nearSearchListsTheCompaniesNearestTheDeviceFirst() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.137);
        here.setLongitude(113.321);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and given a fix before MainActivity starts, so the near
        // search has a location to send.
        shadowOf(locationManager).simulateLocation(here);
        startMain();
        tab(SearchFragment.class).findViewById(R.id.nearSearch).performClick();
        Intent intent = nextStarted();
        assertEquals(CompanyListNearActivity.class.getName(), intent.getComponent().getClassName());
        ListView list = (ListView) Robolectric.buildActivity(CompanyListNearActivity.class, intent).setup().get()
                .findViewById(R.id.companyListLV);
        // The near list must fill at least five rows before its order is checked.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() >= 5));
        // The first row holds the two companies nearest the simulated point, left cell first.
        assertEquals(Arrays.asList("好帮手家政", "天河快餐"), companyCells(list).subList(0, 2));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void twoColumnsPairCompaniesInOrderAndAnOddLastOneStandsAlone() {
        // The adapter is tested without any network, fed Json_Company objects parsed from JSON
        // that holds only companyName.
        CompanyDoubleGridListAdapter adapter = new CompanyDoubleGridListAdapter(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        List<Json_Company> three = new ArrayList<Json_Company>();
        for (String name : new String[]{"a", "b", "c"}) {
            three.add(gson.fromJson("{\"companyName\":\"" + name + "\"}", Json_Company.class));
        }
        adapter.addDatas(three);
        // Each addDatas call pairs its own batch: a, b, c give (a,b) and (c,-), then a, b give
        // (a,b), 3 rows in all; the second batch does not fill c's empty cell.
        adapter.addDatas(three.subList(0, 2));
        assertEquals(3, adapter.getCount());
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CompanyDoubleGridListAdapter.DoubleCompany pair = (CompanyDoubleGridListAdapter.DoubleCompany) adapter.getItem(i);
            cells.add(pair.getCompanyOne().getCompanyName());
            cells.add(pair.getCompanyTwo() == null ? "-" : pair.getCompanyTwo().getCompanyName());
        }
        assertEquals(Arrays.asList("a", "b", "c", "-", "a", "b"), cells);
    }

    @Test
    public void resultsLoadTheNextPageAtTheEndAndStopAfterTheLast() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyListActivity.class).putExtra("keyword", "广州市");
        ListView list = results(intent);
        // Counts are rows of two companies: the first page gives 5 rows, and the next page raises
        // that to 7.
        assertEquals(5, list.getAdapter().getCount());
        scrollToEnd(list);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 7));
        scrollToEnd(list);
        int[] rounds = {0};
        // The condition turns true only on round 26, so this just idles the looper 26 times (about
        // half a second) to give a further request time to be answered; the count must stay at 7.
        waitUntil(() -> ++rounds[0] > 25);
        assertEquals(7, list.getAdapter().getCount());
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row alone is not enough; the measure and layout pass at 320×400
        // positions the rows so the list can report the end as reached and the next page can be
        // requested.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
    }
}
