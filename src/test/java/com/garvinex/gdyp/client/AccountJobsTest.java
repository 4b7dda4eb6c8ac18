package com.garvinex.gdyp.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvinex.gdyp.client.activity.LoginActivity;
import com.garvinex.gdyp.client.activity.MainActivity;
import com.garvinex.gdyp.client.activity.MyPersonForgetPWDActivity;
import com.garvinex.gdyp.client.activity.MyPersonRegisterActivity;
import com.garvinex.gdyp.client.activity.MypersonInfoEditActivity;
import com.garvinex.gdyp.client.fragment.MyCompanyFragment;
import com.garvinex.gdyp.client.fragment.MyPersonFragment;
import com.garvinex.gdyp.client.fragment.main.AccountFragment;
import com.garvinex.gdyp.client.fragment.main.LoginFragment;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.JsonLoginAccount;
import com.garvinex.gdyp.client.model.Json_Account_Person;
import com.garvinex.gdyp.sharemodule.ShareActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccountFragment) {
                return fragment.getChildFragmentManager().findFragmentById(R.id.accountContainer);
            }
        }
        return null;
    }

    private static <T extends Fragment> T waitShown(MainActivity main, Class<T> type) {
        TestSupport.waitUntil(() -> type.isInstance(shown(main)) && shown(main).getView() != null);
        System.err.println("DBG shown " + shown(main) + " toast " + ShadowToast.getTextOfLatestToast());
        assertTrue(type.getSimpleName(), TestSupport.waitUntil(() -> type.isInstance(shown(main)) && shown(main).getView() != null));
        return type.cast(shown(main));
    }

    private static void remember(int type, String name, String pwd, boolean auto) {
        JsonLoginAccount account = new JsonLoginAccount();
        account.setDefaultLoginType(type);
        account.setCompanyLoginname(name);
        account.setCompanyPassword(pwd);
        account.setPersonLoginname(name);
        account.setPersonPassword(pwd);
        account.setIsAutoLogin(auto);
        CacheManager.saveCache("loginAccount", new Gson().toJson(account));
    }

    private static JsonLoginAccount remembered() {
        return new Gson().fromJson(CacheManager.queryCache("loginAccount"), JsonLoginAccount.class);
    }

    private static void fill(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void login(View form, boolean company, String name, String pwd) {
        ((RadioButton) form.findViewById(company ? R.id.rbCompanyType : R.id.rdPersonType)).setChecked(true);
        fill(form, R.id.etLoginName, name);
        fill(form, R.id.edPassword, pwd);
        form.findViewById(R.id.btLogin).performClick();
    }

    private static boolean toastSays(String text) {
        return TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the answer to a request sent now, so that any sent before have come back too. */
    private static void settle() {
        boolean[] done = {false};
        GDYPApi.getInstance().personForgetPwd("", r -> done[0] = true, e -> done[0] = true);
        TestSupport.waitUntil(() -> done[0]);
    }

    // ---- one test a job ----

    @Test
    public void loginShowsRememberedAccountRefusesWrongPasswordAndNextStartLogsInByItself() {
        remember(1, "13800138000", "", false);
        MainActivity main = startMain();
        View form = waitShown(main, LoginFragment.class).getView();
        assertTrue(((RadioButton) form.findViewById(R.id.rdPersonType)).isChecked());
        assertEquals("13800138000", text(form, R.id.etLoginName));
        login(form, false, "13800138000", "000000");
        assertTrue(toastSays("密码错误"));
        assertTrue(shown(main) instanceof LoginFragment);

        login(form, false, "13800138000", "123456");
        View centre = waitShown(main, MyPersonFragment.class).getView();
        assertTrue(TestSupport.waitUntil(() -> "张三".equals(text(centre, R.id.person_nickname_et))));
        assertTrue(remembered().isAutoLogin());

        MyApp.getInstance().setJsonAccountPerson(null);
        System.err.println("DBG cache " + CacheManager.queryCache("loginAccount"));
        MainActivity next = startMain();
        View again = waitShown(next, MyPersonFragment.class).getView();
        assertTrue(TestSupport.waitUntil(() -> "13800138000".equals(text(again, R.id.person_phone_et))));
    }

    @Test
    public void registerAndForgottenPasswordFollowTheAccountType() {
        MainActivity main = startMain();
        LoginFragment login = waitShown(main, LoginFragment.class);
        View form = login.getView();
        ((RadioButton) form.findViewById(R.id.rbCompanyType)).setChecked(true);
        form.findViewById(R.id.tvForgetPassword).performClick();
        form.findViewById(R.id.title_right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.getChildFragmentManager().findFragmentByTag("forgetDialog") != null);
        DialogFragment regist = (DialogFragment) login.getChildFragmentManager().findFragmentByTag("registDialog");
        ((AlertDialog) regist.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.about_telephone), dial.getDataString());

        ((RadioButton) form.findViewById(R.id.rdPersonType)).setChecked(true);
        form.findViewById(R.id.tvForgetPassword).performClick();
        Activity forget = start(MyPersonForgetPWDActivity.class, shadowOf(main).getNextStartedActivity());
        fill(forget.getWindow().getDecorView(), R.id.mobileET, "13600136000");
        forget.findViewById(R.id.submitBT).performClick();
        assertTrue(toastSays("该手机号码未注册"));
        fill(forget.getWindow().getDecorView(), R.id.mobileET, "13800138000");
        forget.findViewById(R.id.submitBT).performClick();
        assertTrue(toastSays("密码已通过短信发送至138****8000"));
        assertTrue(forget.isFinishing());

        form.findViewById(R.id.title_right_tv).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(110, request.requestCode);
        Activity register = start(MyPersonRegisterActivity.class, request.intent);
        View screen = register.getWindow().getDecorView();
        fill(screen, R.id.mobileET, "13800138000");
        fill(screen, R.id.passwordET, "pass1234");
        register.findViewById(R.id.registerBT).performClick();
        assertTrue(toastSays("该手机号码已注册"));
        fill(screen, R.id.mobileET, "13700137000");
        register.findViewById(R.id.registerBT).performClick();
        assertTrue(TestSupport.waitUntil(register::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("13700137000", remembered().getPersonLoginname());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        View centre = waitShown(main, MyPersonFragment.class).getView();
        assertTrue(TestSupport.waitUntil(() -> "13700137000".equals(text(centre, R.id.person_phone_et))));
    }

    @Test
    public void personCentreShowsInfoReloadsRetriesEditsAndLogsOut() throws Exception {
        remember(1, "13800138000", "123456", true);
        MainActivity main = startMain();
        View v = waitShown(main, MyPersonFragment.class).getView();
        assertTrue(TestSupport.waitUntil(() -> "GD1380".equals(text(v, R.id.recdCodeTV))));
        assertEquals("13800138000", text(v, R.id.person_phone_et));
        assertEquals("3", text(v, R.id.recdSuccessCountTV));
        assertEquals("推荐好友注册电子黄页，双方各得积分", text(v, R.id.reDescTV));

        Field address = GDYPApi.class.getDeclaredField("serverAddress");
        address.setAccessible(true);
        Object server = address.get(GDYPApi.getInstance());
        address.set(GDYPApi.getInstance(), "http://127.0.0.1:1/");
        v.findViewById(R.id.title_right_refresh_iv).performClick();
        View noData = v.findViewById(R.id.noDataLayout);
        assertTrue(TestSupport.waitUntil(() -> noData.getVisibility() == View.VISIBLE));
        address.set(GDYPApi.getInstance(), server);
        noData.performClick();
        assertTrue(TestSupport.waitUntil(() -> noData.getVisibility() == View.GONE));

        v.findViewById(R.id.person_update_info).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, request.requestCode);
        Activity edit = start(MypersonInfoEditActivity.class, request.intent);
        assertEquals("张三", text(edit.getWindow().getDecorView(), R.id.nicknameET));
        String newAddress = "广州市越秀区" + System.nanoTime();
        fill(edit.getWindow().getDecorView(), R.id.addressET, newAddress);
        edit.findViewById(R.id.title_right_tv).performClick();
        assertTrue(TestSupport.waitUntil(edit::isFinishing));
        shadowOf(main).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(newAddress, text(v, R.id.person_addr_et));

        ShadowDialog.reset();
        v.findViewById(R.id.title_right_refresh_iv).performClick();
        assertTrue(TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(newAddress, text(v, R.id.person_addr_et));

        Json_Account_Person session = MyApp.getInstance().getJsonAccountPerson();
        v.findViewById(R.id.person_login_out).performClick();
        waitShown(main, LoginFragment.class);
        assertFalse(remembered().isAutoLogin());
        assertNull(MyApp.getInstance().getJsonAccountPerson());
        String[] answer = {null};
        GDYPApi.getInstance().getPersonInfo(session, r -> answer[0] = r.getMessage(), null);
        assertTrue(TestSupport.waitUntil(() -> "登录已失效，请重新登录".equals(answer[0])));
    }

    @Test
    public void companyCentreShowsTheCompanyAndLogoutStopsAutoLogin() {
        MainActivity main = startMain();
        login(waitShown(main, LoginFragment.class).getView(), true, "gdyp_demo", "abc123");
        View centre = waitShown(main, MyCompanyFragment.class).getView();
        assertEquals("老城火锅店", text(centre, R.id.company_name_tv));
        assertTrue(remembered().isAutoLogin());
        centre.findViewById(R.id.company_login_out).performClick();
        View form = waitShown(main, LoginFragment.class).getView();
        assertEquals("gdyp_demo", text(form, R.id.etLoginName));
        assertFalse(remembered().isAutoLogin());
        assertNull(MyApp.getInstance().getJson_newCompany());
    }

    @Test
    public void loginActivityShowsAdsAndItsLoginsSwitchTheMyTab() {
        CacheManager.saveCache("showWhichAD", "false");
        MainActivity main = startMain();
        waitShown(main, LoginFragment.class);
        LoginActivity.startActivity(main, 0);
        Activity login = start(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(TestSupport.waitUntil(() -> login.findViewById(R.id.ly_wel).getVisibility() == View.VISIBLE));
        assertTrue(((ViewPager) login.findViewById(R.id.viewpager_wel)).getAdapter() != null);
        assertEquals(View.GONE, login.findViewById(R.id.adBanner).getVisibility());
        login(login.getWindow().getDecorView(), true, "gdyp_demo", "abc123");
        View company = waitShown(main, MyCompanyFragment.class).getView();
        assertTrue(login.isFinishing());

        company.findViewById(R.id.company_login_out).performClick();
        waitShown(main, LoginFragment.class);
        Activity person = start(LoginActivity.class, new Intent(main, LoginActivity.class));
        login(person.getWindow().getDecorView(), false, "13900139000", "654321");
        waitShown(main, MyPersonFragment.class);
        assertTrue(person.isFinishing());
    }

    @Test
    public void shareFromPersonCentreHandsTitleTextAndLinkToTheShareIntent() {
        remember(1, "13800138000", "123456", true);
        MainActivity main = startMain();
        View v = waitShown(main, MyPersonFragment.class).getView();
        assertTrue(TestSupport.waitUntil(() -> v.findViewById(R.id.shareCodeTV).getVisibility() == View.VISIBLE));
        v.findViewById(R.id.recdCodeLY).performClick();
        Activity share = start(ShareActivity.class, shadowOf(main).getNextStartedActivity());
        ListView types = (ListView) share.findViewById(R.id.shareTypeLV);
        assertEquals(7, types.getAdapter().getCount());
        assertEquals("微信好友", types.getAdapter().getItem(0));
        shadowOf(types).performItemClick(1);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("电子黄页", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("我在用电子黄页查商家电话，推荐给你：http://i.gdyp.com.cn?recdcode=GD1380", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void eachLoginValidationShowsItsToastAndSendsNothingAndARefusedCompanyLoginIsNotRemembered() {
        MainActivity main = startMain();
        View form = waitShown(main, LoginFragment.class).getView();
        String[][] cases = {
                {"c", "", "abc123", "请输入用户名/密码"},
                {"p", "13800138000", "", "请输入用户名/密码"},
                {"c", "gdyp_demo_gdyp_demo_gdyp_demo_x", "abc123", "用户名长度不能大于30个字符"},
                {"p", "23800138000", "123456", "用户名为手机号码"},
                {"p", "13800138000", "12345", "密码长度应为6-12个字符"},
                {"c", "gdyp_demo", "abc1234567890", "密码长度应为6-12个字符"}};
        for (String[] c : cases) {
            ShadowDialog.reset();
            login(form, "c".equals(c[0]), c[1], c[2]);
            settle();
            assertEquals(c[1], c[3], ShadowToast.getTextOfLatestToast());
            assertNull(c[1], ShadowDialog.getLatestDialog());
        }
        login(form, true, "gdyp_demo", "wrong1");
        assertTrue(toastSays("用户名或密码错误"));
        assertTrue(shown(main) instanceof LoginFragment);
        assertNull(remembered());

        Activity register = start(MyPersonRegisterActivity.class, new Intent(main, MyPersonRegisterActivity.class));
        fill(register.getWindow().getDecorView(), R.id.mobileET, "1380013800");
        register.findViewById(R.id.registerBT).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        fill(register.getWindow().getDecorView(), R.id.mobileET, "13500135000");
        fill(register.getWindow().getDecorView(), R.id.passwordET, "12345");
        register.findViewById(R.id.registerBT).performClick();
        settle();
        assertEquals("密码长度应为6-12个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void autoLoginOnLogsInWithoutADialogAndOffLeavesTheFormFilled() {
        remember(0, "gdyp_demo", "abc123", false);
        MainActivity main = startMain();
        View form = waitShown(main, LoginFragment.class).getView();
        settle();
        assertTrue(shown(main) instanceof LoginFragment);
        assertTrue(((RadioButton) form.findViewById(R.id.rbCompanyType)).isChecked());
        assertEquals("abc123", text(form, R.id.edPassword));
        assertNull(MyApp.getInstance().getJson_newCompany());
        int otherTabsDialogs = ShadowDialog.getShownDialogs().size();

        ShadowDialog.reset();
        remember(0, "gdyp_demo", "abc123", true);
        MainActivity next = startMain();
        waitShown(next, MyCompanyFragment.class);
        assertEquals(otherTabsDialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sessionErrorFromPersonInfoShowsTheServerMessageAndTheNoDataView() {
        MyApp.getInstance().setJsonAccountPerson(new Gson().fromJson("{\"session\":\"gone\"}", Json_Account_Person.class));
        MainActivity main = startMain();
        View v = waitShown(main, MyPersonFragment.class).getView();
        assertTrue(toastSays("登录已失效，请重新登录"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.infoLY).getVisibility());
    }
}
