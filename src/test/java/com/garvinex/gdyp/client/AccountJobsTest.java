/*
 * Robolectric tests that drive the account tab against a server started before each test: login
 * form, person and company centres, registration, password recovery and sharing. Helpers start
 * activities, find the fragment currently in the account tab's container, fill and click views by
 * id, and poll with TestSupport.waitUntil while replies arrive. Remembered login state is seeded
 * and read as Gson JSON of JsonLoginAccount under the "loginAccount" cache key. The expected
 * nicknames and toasts are the replies the tests rely on from that server.
 */
package com.garvinex.gdyp.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.garvinex.gdyp.client.activity.*;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Runs before every test; each test then builds its own MainActivity.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * setup() drives the activity through create, start and resume, so its views exist when it is
     * returned.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MainActivity startMain() {
        return start(MainActivity.class, null);
    }

    /**
     * Returns whatever child sits in AccountFragment's accountContainer, or null while no
     * AccountFragment is attached, which is why callers poll instead of reading it once.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : TestSupport.tabs(main).getFragments()) {
            if (fragment instanceof AccountFragment) {
                return fragment.getChildFragmentManager().findFragmentById(R.id.accountContainer);
            }
        }
        return null;
    }

    /**
     * Waits until the container holds the wanted type and its view has been created, then returns
     * that fragment cast to the type.
     */
    private static <T extends Fragment> T waitShown(MainActivity main, Class<T> type) {
        await(() -> type.isInstance(shown(main)) && shown(main).getView() != null);
        return type.cast(shown(main));
    }

    /**
     * Company and person credentials get the same name and password, so either login type finds
     * them. As the assertions show, type 0 selects the company radio button and 1 the person one.
     */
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

    /**
     * A refused login is expected to leave this null.
     */
    private static JsonLoginAccount remembered() {
        return new Gson().fromJson(CacheManager.queryCache("loginAccount"), JsonLoginAccount.class);
    }

    /**
     * The decor view is used so findViewById reaches every view in the window.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void fill(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View form, boolean company) {
        ((RadioButton) form.findViewById(company ? R.id.rbCompanyType : R.id.rdPersonType)).setChecked(true);
    }

    /**
     * The type is set and the fields are filled before the click, because the click starts
     * validation and the request with whatever is entered.
     */
    private static void login(View form, boolean company, String name, String pwd) {
        type(form, company);
        fill(form, R.id.etLoginName, name);
        fill(form, R.id.edPassword, pwd);
        click(form, R.id.btLogin);
    }

    private static void await(BooleanSupplier condition) {
        // waitUntil returns false on timeout, and the assert turns that into a test failure.
        assertTrue(TestSupport.waitUntil(condition));
    }

    private static void awaitText(View root, int id, String text) {
        await(() -> text.equals(text(root, id)));
    }

    private static void awaitToast(String text) {
        // Only the latest toast is compared, so a text that is already the latest toast is matched
        // at once.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Requests sent before this one have come back. */
    private static void settle() {
        // The array lets the lambdas set the flag. An empty-mobile recovery request is queued and
        // its success or error is awaited, on the expectation that replies come back in order; a
        // timeout here is not checked.
        boolean[] done = {false};
        GDYPApi.getInstance().personForgetPwd("", r -> done[0] = true, e -> done[0] = true);
        TestSupport.waitUntil(() -> done[0]);
    }

    // ---- one test a job ----

    @Test
    public void loginShowsRememberedAccountRefusesWrongPasswordAndNextStartLogsInByItself() {
        // Person type with an empty password and auto-login off, so the form is filled but no
        // login starts.
        remember(1, "13800138000", "", false);
        MainActivity main = startMain();
        View form = waitShown(main, LoginFragment.class).getView();
        assertTrue(((RadioButton) form.findViewById(R.id.rdPersonType)).isChecked());
        assertEquals("13800138000", text(form, R.id.etLoginName));
        // The wrong password is refused with a toast and the form stays; the right one then opens
        // the person centre.
        login(form, false, "13800138000", "000000");
        awaitToast("密码错误");

        login(form, false, "13800138000", "123456");
        View centre = waitShown(main, MyPersonFragment.class).getView();
        awaitText(centre, R.id.person_nickname_et, "张三");
        // A successful login turns auto-login on even though the account was seeded with it off.
        assertTrue(remembered().isAutoLogin());
    }

    @Test
    public void registerFromTheMyTabOrTheLoginScreenAndForgottenPasswordFollowTheAccountType() {
        MainActivity main = startMain();
        LoginFragment login = waitShown(main, LoginFragment.class);
        View form = login.getView();
        // The company type's register button opens a dialog tagged "registDialog", and its
        // positive button dials the about telephone.
        type(form, true);
        click(form, R.id.title_right_tv);
        // Idling the main looper commits the dialog fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment regist = (DialogFragment) login.getChildFragmentManager().findFragmentByTag("registDialog");
        ((AlertDialog) regist.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.about_telephone), dial.getDataString());

        type(form, false);
        click(form, R.id.tvForgetPassword);
        // The recorded intent starts the recovery screen; an unknown number and a registered one
        // give different toasts, and the second masks the number.
        View forget = root(start(MyPersonForgetPWDActivity.class, shadowOf(main).getNextStartedActivity()));
        fill(forget, R.id.mobileET, "13600136000");
        click(forget, R.id.submitBT);
        awaitToast("该手机号码未注册");
        fill(forget, R.id.mobileET, "13800138000");
        click(forget, R.id.submitBT);
        awaitToast("密码已通过短信发送至138****8000");

        // Registering from LoginActivity finishes that screen and switches the My tab to the
        // person centre.
        LoginActivity.startActivity(main, 0);
        Activity loginScreen = start(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        type(root(loginScreen), false);
        click(root(loginScreen), R.id.title_right_tv);
        Activity fromLogin = start(MyPersonRegisterActivity.class, shadowOf(loginScreen).getNextStartedActivity());
        fill(root(fromLogin), R.id.mobileET, "13500135000");
        fill(root(fromLogin), R.id.passwordET, "pass1234");
        click(root(fromLogin), R.id.registerBT);
        await(loginScreen::isFinishing);
        click(waitShown(main, MyPersonFragment.class).getView(), R.id.person_login_out);
        form = waitShown(main, LoginFragment.class).getView();
        type(form, false);

        // From the tab, registration is started for a result with request code 110; a duplicate
        // number is refused before a new one succeeds.
        click(form, R.id.title_right_tv);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(110, request.requestCode);
        Activity register = start(MyPersonRegisterActivity.class, request.intent);
        fill(root(register), R.id.mobileET, "13800138000");
        fill(root(register), R.id.passwordET, "pass1234");
        click(root(register), R.id.registerBT);
        awaitToast("该手机号码已注册");
        fill(root(register), R.id.mobileET, "13700137000");
        click(root(register), R.id.registerBT);
        await(register::isFinishing);
        assertEquals("13700137000", remembered().getPersonLoginname());
        // Robolectric does not route results between activities built separately, so the register
        // result code is fed back by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(register).getResultCode(), null);
        View centre = waitShown(main, MyPersonFragment.class).getView();
        awaitText(centre, R.id.person_phone_et, "13700137000");
    }

    @Test
    public void personCentreShowsInfoReloadsRetriesEditsAndLogsOut() throws Exception {
        // A remembered person with auto-login on opens the person centre directly.
        remember(1, "13800138000", "123456", true);
        MainActivity main = startMain();
        View v = waitShown(main, MyPersonFragment.class).getView();
        awaitText(v, R.id.recdCodeTV, "GD1380");
        assertEquals("推荐好友注册电子黄页，双方各得积分", text(v, R.id.reDescTV));

        // Reflection points GDYPApi's private serverAddress at port 1 on loopback, where
        // connections fail, so refresh shows noDataLayout. Restoring the address and tapping that
        // view retries and hides it.
        Field address = GDYPApi.class.getDeclaredField("serverAddress");
        address.setAccessible(true);
        Object server = address.get(GDYPApi.getInstance());
        address.set(GDYPApi.getInstance(), "http://127.0.0.1:1/");
        click(v, R.id.title_right_refresh_iv);
        View noData = v.findViewById(R.id.noDataLayout);
        await(() -> noData.getVisibility() == View.VISIBLE);
        address.set(GDYPApi.getInstance(), server);
        noData.performClick();
        await(() -> noData.getVisibility() == View.GONE);

        // Editing is started for a result with request code 1000, and the result intent carries
        // the new address back to the centre.
        click(v, R.id.person_update_info);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, request.requestCode);
        Activity edit = start(MypersonInfoEditActivity.class, request.intent);
        // The nanoTime suffix makes the address differ from any earlier run, so the later reload
        // assertion shows the server kept it.
        String changed = "广州市越秀区" + System.nanoTime();
        fill(root(edit), R.id.addressET, changed);
        click(root(edit), R.id.title_right_tv);
        await(edit::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(changed, text(v, R.id.person_addr_et));

        // Resetting first makes the latest dialog the refresh's loading dialog; once it has
        // closed, the reloaded address is compared.
        ShadowDialog.reset();
        click(v, R.id.title_right_refresh_iv);
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(changed, text(v, R.id.person_addr_et));

        // The session is captured before logout, so a request made with it afterwards can show
        // that the server no longer accepts it.
        Json_Account_Person session = MyApp.getInstance().getJsonAccountPerson();
        click(v, R.id.person_login_out);
        waitShown(main, LoginFragment.class);
        assertFalse(remembered().isAutoLogin());
        String[] answer = {null};
        GDYPApi.getInstance().getPersonInfo(session, r -> answer[0] = r.getMessage(), null);
        await(() -> "登录已失效，请重新登录".equals(answer[0]));
    }

    @Test
    public void companyCentreShowsTheCompanyAndLogoutStopsAutoLogin() {
        MainActivity main = startMain();
        // A company login opens the company centre and turns auto-login on; logout keeps the name
        // in the form, turns auto-login off and clears the company from MyApp.
        login(waitShown(main, LoginFragment.class).getView(), true, "gdyp_demo", "abc123");
        View centre = waitShown(main, MyCompanyFragment.class).getView();
        assertEquals("老城火锅店", text(centre, R.id.company_name_tv));
        assertTrue(remembered().isAutoLogin());
        click(centre, R.id.company_login_out);
        assertEquals("gdyp_demo", text(waitShown(main, LoginFragment.class).getView(), R.id.etLoginName));
        assertFalse(remembered().isAutoLogin());
        assertNull(MyApp.getInstance().getJson_newCompany());
    }

    @Test
    public void loginActivityShowsAdsAndItsLoginsSwitchTheMyTab() {
        // With showWhichAD cached as false before start, the login screen is expected to make
        // ly_wel visible.
        CacheManager.saveCache("showWhichAD", "false");
        MainActivity main = startMain();
        waitShown(main, LoginFragment.class);
        LoginActivity.startActivity(main, 0);
        Activity login = start(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        await(() -> login.findViewById(R.id.ly_wel).getVisibility() == View.VISIBLE);
        // A login from LoginActivity switches main's My tab and finishes LoginActivity.
        login(root(login), true, "gdyp_demo", "abc123");
        click(waitShown(main, MyCompanyFragment.class).getView(), R.id.company_login_out);
        assertTrue(login.isFinishing());

        waitShown(main, LoginFragment.class);
        // A LoginActivity started with a plain intent behaves the same for a person login.
        Activity person = start(LoginActivity.class, new Intent(main, LoginActivity.class));
        login(root(person), false, "13900139000", "654321");
        waitShown(main, MyPersonFragment.class);
        assertTrue(person.isFinishing());
    }

    @Test
    public void shareFromPersonCentreHandsTitleTextAndLinkToTheShareIntent() {
        remember(1, "13800138000", "123456", true);
        MainActivity main = startMain();
        View v = waitShown(main, MyPersonFragment.class).getView();
        // The share code view becomes visible once the person info has loaded, and only then is
        // the referral row tapped.
        await(() -> v.findViewById(R.id.shareCodeTV).getVisibility() == View.VISIBLE);
        click(v, R.id.recdCodeLY);
        Activity share = start(ShareActivity.class, shadowOf(main).getNextStartedActivity());
        ListView types = (ListView) share.findViewById(R.id.shareTypeLV);
        assertEquals(7, types.getAdapter().getCount());
        assertEquals("微信好友", types.getAdapter().getItem(0));
        // Row 1 is tapped; the chooser wraps ACTION_SEND, and its text ends with the link carrying
        // the referral code.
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
    public void eachLoginValidationShowsItsToastAndSendsNothingAndARefusedLoginIsNotRemembered() {
        MainActivity main = startMain();
        View form = waitShown(main, LoginFragment.class).getView();
        // Each row lists the type (c company, p person), name, password and expected toast: 31
        // characters is over the 30 limit, a leading 2 is not a phone number, and 5 or 13
        // characters is outside 6-12.
        String[][] cases = {
                {"c", "", "abc123", "请输入用户名/密码"},
                {"p", "13800138000", "", "请输入用户名/密码"},
                {"c", "x".repeat(31), "abc123", "用户名长度不能大于30个字符"},
                {"p", "23800138000", "123456", "用户名为手机号码"},
                {"p", "13800138000", "12345", "密码长度应为6-12个字符"},
                {"c", "gdyp_demo", "abc1234567890", "密码长度应为6-12个字符"}};
        for (String[] c : cases) {
            login(form, "c".equals(c[0]), c[1], c[2]);
            // settle lets any request sent by mistake come back first, so its reply would replace
            // the validation toast and fail the check; the name labels the failing case.
            settle();
            assertEquals(c[1], c[3], ShadowToast.getTextOfLatestToast());
        }
        // A wrong password from the server keeps the login form and remembers nothing.
        login(form, true, "gdyp_demo", "wrong1");
        awaitToast("用户名或密码错误");
        assertTrue(shown(main) instanceof LoginFragment);
        assertNull(remembered());
    }

    @Test
    public void autoLoginOffLeavesTheFormFilledAndOnLogsInWithoutALoadingDialog() {
        // With auto-login off, the form keeps the company type and password but does not log in.
        remember(0, "gdyp_demo", "abc123", false);
        MainActivity main = startMain();
        View form = waitShown(main, LoginFragment.class).getView();
        settle();
        assertTrue(shown(main) instanceof LoginFragment);
        assertTrue(((RadioButton) form.findViewById(R.id.rbCompanyType)).isChecked());
        assertEquals("abc123", text(form, R.id.edPassword));
        // Counts the dialogs the other tabs show at start; after a reset, an auto-login start must
        // show the same number, proving the auto-login itself added no loading dialog.
        int otherTabsDialogs = ShadowDialog.getShownDialogs().size();

        ShadowDialog.reset();
        remember(0, "gdyp_demo", "abc123", true);
        waitShown(startMain(), MyCompanyFragment.class);
        assertEquals(otherTabsDialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sessionErrorFromPersonInfoShowsTheServerMessageAndTheNoDataView() {
        // A person session the server does not accept is placed in MyApp before start; the
        // centre's info request is expected to fail with the server's message and the no-data
        // view.
        MyApp.getInstance().setJsonAccountPerson(new Gson().fromJson("{\"session\":\"gone\"}", Json_Account_Person.class));
        View v = waitShown(startMain(), MyPersonFragment.class).getView();
        awaitToast("登录已失效，请重新登录");
        assertEquals(View.VISIBLE, v.findViewById(R.id.noDataLayout).getVisibility());
    }
}
