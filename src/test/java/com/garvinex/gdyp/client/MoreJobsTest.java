/*
 * Drives the more tab of MainActivity and the screens it opens under Robolectric, against the test
 * server. The @Before method starts the server and MainActivity for every test. tap finds a grid
 * cell by the drawable id used as its item id, and next checks and builds the started screen so a
 * test can follow a chain of screens. Tests cover cache clearing, the update check, weather, push
 * messages stored through LitePalManager, the leave-message and feedback forms, about, history,
 * favourites and share. Some tests change GDYPApi's private serverAddress or the installed
 * versionCode to reach the failure and up-to-date paths.
 */
package com.garvinex.gdyp.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvinex.gdyp.client.activity.AboutActivity;
import com.garvinex.gdyp.client.activity.CityListActivity;
import com.garvinex.gdyp.client.activity.CompanyActivity;
import com.garvinex.gdyp.client.activity.FeedbackActivity;
import com.garvinex.gdyp.client.activity.LeaveMessageActivity;
import com.garvinex.gdyp.client.activity.MainActivity;
import com.garvinex.gdyp.client.activity.MyHeartActivity;
import com.garvinex.gdyp.client.activity.MyHistoryActivity;
import com.garvinex.gdyp.client.activity.PushMsgActivity;
import com.garvinex.gdyp.client.activity.WeatherActivity;
import com.garvinex.gdyp.client.activity.WebActivity;
import com.garvinex.gdyp.client.fragment.dialog.CacheDialogFragment;
import com.garvinex.gdyp.client.fragment.main.MoreFragment;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.manager.LitePalManager;
import com.garvinex.gdyp.client.model.Json_Account_Person;
import com.garvinex.gdyp.client.model.Json_City;
import com.garvinex.gdyp.client.model.PushMsg;
import com.garvinex.gdyp.sharemodule.ShareActivity;
import com.garvinex.gdyp.sharemodule.model.ShareContent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    private MainActivity main;

    @Before
    public void startMain() {
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the more grid, since every test taps or reads it.
        assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.grid_life) != null));
    }

    /**
     * The grid's item ids are drawable resource ids, so a cell is found by its icon rather than
     * its position. performItemClick gets a null view, and if no id matches, nothing is tapped.
     */
    private void tap(int icon) {
        GridView grid = (GridView) main.findViewById(R.id.grid_life);
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemIdAtPosition(i) == icon) {
                grid.performItemClick(null, i, icon);
            }
        }
    }

    /**
     * Consumes from's next start, checks its target class, and builds that screen with the intent
     * so its extras reach it. It throws NullPointerException if nothing was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the latest toast right after the click, so it fits only toasts that the click handler
     * shows before returning.
     */
    private static void assertToastAfter(String toast, View button) {
        button.performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreGridShowsNineLabelledIconsAndTheAdsOfPosition49() {
        GridView grid = (GridView) main.findViewById(R.id.grid_life);
        // Nine cells. Cell 8 carries the more_message icon and the label 推送消息, and the ad layout
        // turns visible once its reply arrives.
        assertEquals(9, grid.getCount());
        View cell = grid.getAdapter().getView(8, null, grid);
        assertEquals(R.drawable.more_message, grid.getItemIdAtPosition(8));
        assertEquals("推送消息", ((TextView) cell.findViewById(R.id.more_item_tv)).getText().toString());
        assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.moreAdLayout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void clearCacheAsksOnceAndConfirmingEmptiesTheImageCaches() {
        // A 1x1 bitmap under key m gives the clear a visible effect.
        ImageLoader.getInstance().getMemoryCache().put("m", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        tap(R.drawable.more_clear_cache);
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A second tap while the dialog is up must not add a second dialog fragment, which the
        // size check of 1 below confirms.
        tap(R.drawable.more_clear_cache);
        // The condition already holds, so this only gives waitUntil one pass before the child
        // fragments are read.
        TestSupport.waitUntil(() -> true);
        CacheDialogFragment dialog = null;
        for (Fragment fragment : TestSupport.tabs(main).getFragments()) {
            if (fragment instanceof MoreFragment) {
                List<Fragment> children = fragment.getChildFragmentManager().getFragments();
                assertEquals(1, children.size());
                dialog = (CacheDialogFragment) children.get(0);
            }
        }
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the m entry from the memory cache.
        assertTrue(TestSupport.waitUntil(() -> ImageLoader.getInstance().getMemoryCache().get("m") == null));
    }

    @Test
    public void checkUpdateOffersTheServersNewerApk() {
        tap(R.drawable.more_update);
        // At the installed version, the server offers a newer build, and the dialog asks whether
        // to get it.
        assertTrue(TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "软件版本有更新，是否获取最新版本?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void checkUpdateAtTheServersLatestVersionSaysSo() {
        // Raising the installed versionCode to 31200 makes the check answer 已是最新版本.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 31200;
        tap(R.drawable.more_update);
        assertTrue(TestSupport.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void weatherMapsCountiesAlsoOnRetryAndTheProvinceAndSplitsTheForecastTemperatures() {
        Json_City county = new Json_City();
        county.setName("增城市");
        county.setLine(440183);
        MyApp.getInstance().setSelectedCity(county);
        String server = ReflectionHelpers.getField(GDYPApi.getInstance(), "serverAddress");
        // The unreachable port makes the first weather load fail and show noDataLayout. Restoring
        // the address and tapping that layout retries.
        ReflectionHelpers.setField(GDYPApi.getInstance(), "serverAddress", "http://127.0.0.1:1/");
        tap(R.drawable.more_weather);
        WeatherActivity weather = next(main, WeatherActivity.class);
        View noData = weather.findViewById(R.id.noDataLayout);
        assertTrue(TestSupport.waitUntil(() -> noData.getVisibility() == View.VISIBLE));
        ReflectionHelpers.setField(GDYPApi.getInstance(), "serverAddress", server);
        noData.performClick();
        assertTrue(TestSupport.waitUntil(() -> weather.findViewById(R.id.weather_layout).getVisibility() == View.VISIBLE));
        assertEquals("多云", text(weather, R.id.life_weather_now));
        // Today's temperature range is split into a min of 20° and a max of 28°.
        assertEquals("20°", text(weather, R.id.tv_temp_min));
        assertEquals("28°", text(weather, R.id.tv_temp_max));
        LinearLayout strip = (LinearLayout) weather.findViewById(R.id.life_weather_feture);
        // Five forecast days; day 0 shows a min of 20° and day 3 a max of 30°.
        assertEquals(5, strip.getChildCount());
        assertEquals("20°", ((TextView) strip.getChildAt(0).findViewById(R.id.tv_min)).getText().toString());
        assertEquals("30°", ((TextView) strip.getChildAt(3).findViewById(R.id.tv_max)).getText().toString());

        String[][] picks = {{"乐昌市", "小雨"}, {"广东省", "多云"}, {"火星市", null}};
        for (final String[] pick : picks) {
            weather.findViewById(R.id.area_location_tv).performClick();
            Intent cityList = shadowOf(weather).getNextStartedActivity();
            assertEquals(CityListActivity.class.getName(), cityList.getComponent().getClassName());
            shadowOf(weather).receiveResult(cityList, Activity.RESULT_OK,
                    new Intent().putExtra("cityline", 1L).putExtra("cityname", pick[0]));
            if (pick[1] == null) {
                assertTrue(TestSupport.waitUntil(() -> "获取天气失败".equals(ShadowToast.getTextOfLatestToast())));
            } else {
                ((TextView) weather.findViewById(R.id.life_weather_now)).setText("");
                // The text was cleared just before, so this wait sees the new reply and not the
                // previous city's text.
                assertTrue(TestSupport.waitUntil(() -> pick[1].equals(text(weather, R.id.life_weather_now))));
            }
        }
    }

    @Test
    public void pushMessagesPageByTwentyAndATapMarksReadAndOpensTheLink() {
        tap(R.drawable.more_message);
        PushMsgActivity first = next(main, PushMsgActivity.class);
        View noData = first.findViewById(R.id.noDataLayout);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // Adds 21 messages through the add control. Tapping noData afterwards reloads only the
        // first page of 20.
        for (int i = 0; i < 21; i++) {
            first.findViewById(R.id.add).performClick();
        }
        noData.performClick();
        ListView list = (ListView) first.findViewById(R.id.slideListView);
        assertEquals(20, list.getAdapter().getCount()); // the first page, asked for again

        // A fresh screen loads the same first page of 20 from storage.
        PushMsgActivity again = Robolectric.buildActivity(PushMsgActivity.class).setup().get();
        ListView page = (ListView) again.findViewById(R.id.slideListView);
        assertEquals(20, page.getAdapter().getCount());
        // Tapping position 1 marks only that message read, in its row and in LitePal, and opens
        // its link in WebActivity.
        page.performItemClick(null, 1, 1);
        assertEquals(View.GONE, page.getAdapter().getView(1, null, page).findViewById(R.id.msgUnreadTV).getVisibility());
        assertEquals(View.VISIBLE, page.getAdapter().getView(0, null, page).findViewById(R.id.msgUnreadTV).getVisibility());
        List<PushMsg> stored = LitePalManager.queryPushMsgs(0, 20);
        assertFalse(stored.get(0).isHasRead());
        assertTrue(stored.get(1).isHasRead());
        Intent web = shadowOf(again).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("www.baidu.com", web.getStringExtra("url"));

        again.findViewById(R.id.delete).performClick();
        // After delete, the first page of stored messages comes back empty.
        assertTrue(LitePalManager.queryPushMsgs(0, 20).isEmpty());
    }

    @Test
    public void leaveMessageChecksEachFieldThenTheServerStoresItForTheCompany() {
        // The static helper starts the company screen from main, so the start is read from main.
        CompanyActivity.startActivity(main, 1001L);
        CompanyActivity company = next(main, CompanyActivity.class);
        company.findViewById(R.id.leaveMessageBtn).performClick();
        LeaveMessageActivity leave = next(company, LeaveMessageActivity.class);
        EditText name = (EditText) leave.findViewById(R.id.nameET);
        EditText message = (EditText) leave.findViewById(R.id.messageET);
        View save = leave.findViewById(R.id.title_right_tv);
        message.setText("锅底很香");
        // The counter shows used/limit: 锅底很香 is 4 characters of 500.
        assertEquals("4/500", text(leave, R.id.leftCountTV));
        assertToastAfter("昵称不能为空", save);
        // 21 characters, one over the 20 allowed.
        name.setText("一二三四五六七八九十一二三四五六七八九十一");
        assertToastAfter("昵称不能超过20个字符", save);
        name.setText("老王");
        // A message of only spaces counts as empty.
        message.setText("  ");
        assertToastAfter("留言内容不能为空", save);
        // None of the three rejected saves closes the screen.
        assertFalse(leave.isFinishing());
        message.setText("锅底很香");
        save.performClick();
        // The save goes to the server; finishing and a toast beginning 留言成功 mark success.
        assertTrue(TestSupport.waitUntil(leave::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("留言成功"));
    }

    @Test
    public void feedbackNeedsContentAndClosesWithTheServersAnswer() {
        tap(R.drawable.more_feedback);
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        View send = feedback.findViewById(R.id.title_right_tv);
        // An empty field is rejected with a toast before anything is sent.
        assertToastAfter("反馈内容不能为空", send);
        ((EditText) feedback.findViewById(R.id.feedbackET)).setText("希望增加夜间模式");
        send.performClick();
        // The screen closes only after the server answers, with a toast beginning 感谢您的反馈.
        assertTrue(TestSupport.waitUntil(feedback::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("感谢您的反馈"));
    }

    @Test
    public void aboutShowsTheTextAndTheServiceNumber() {
        tap(R.drawable.more_about_us);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals(main.getString(R.string.about_content_long), text(about, R.id.aboutContentTV));
        // The phone line only has to contain the about_telephone string, so extra text around it
        // is allowed.
        assertTrue(text(about, R.id.aboutTelTV).contains(main.getString(R.string.about_telephone)));
    }

    @Test
    public void historyListsViewedCompaniesNewestFirstAndFavouritesShowNoData() {
        // Viewing 1001, then 1002, and waiting for each name to load records both in the history,
        // the newest last viewed.
        for (long id : new long[]{1001L, 1002L}) {
            CompanyActivity.startActivity(main, id);
            CompanyActivity company = next(main, CompanyActivity.class);
            assertTrue(TestSupport.waitUntil(() -> text(company, R.id.companyNameTV).length() > 0));
        }
        tap(R.drawable.more_history);
        MyHistoryActivity history = next(main, MyHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.companyLV);
        // Row 0 pairs two companies: companyOne is 珠江粤菜馆, which opens id 1002, and companyTwo is
        // 老城火锅店.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("珠江粤菜馆", ((TextView) row.findViewById(R.id.companyOneName)).getText().toString());
        assertEquals("老城火锅店", ((TextView) row.findViewById(R.id.companyTwoName)).getText().toString());
        row.findViewById(R.id.companyOneLY).performClick();
        assertEquals(1002L, shadowOf(history).getNextStartedActivity().getLongExtra("companyid", 0));

        tap(R.drawable.more_heart);
        MyHeartActivity heart = next(main, MyHeartActivity.class);
        // No favourite was saved in this test, so the heart screen shows its no-data layout.
        assertEquals(View.VISIBLE, heart.findViewById(R.id.noDataLayout).getVisibility());
    }

    @Test
    public void shareCarriesTheAboutTextAndTheLinkWithTheReferralCode() {
        // A person account with recdcode R88 is set, and the share link must carry recdcode=R88 as
        // its query.
        MyApp.getInstance().setJsonAccountPerson(new Gson().fromJson("{\"recdcode\":\"R88\"}", Json_Account_Person.class));
        tap(R.drawable.more_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share content reaches ShareActivity as JSON in the shareContent extra.
        ShareContent content = new Gson().fromJson(share.getStringExtra("shareContent"), ShareContent.class);
        assertEquals("http://share.example?recdcode=R88", content.getUrl());
        // The share text begins with the about_content_long string.
        assertTrue(content.getContent().startsWith(main.getString(R.string.about_content_long)));
    }
}
