/*
 * Decides on launch whether to show a three-page guide pager or only a one-second splash, and then
 * opens MainActivity. isShowGuide compares the installed version code with the one stored in
 * CacheManager. When the stored code is below 31000, it first copies the login account and search
 * history from OldLocalData into CacheManager. It then stores the current version code in both
 * branches, so the guide appears once per version increase. Guide pages are inflated from the
 * parallel pics and docs arrays and handed to the inner ViewPagerAdapter, and the last page
 * carries the button that leaves the guide.
 */
package com.garvinex.gdyp.client.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.manager.OldLocalData;
import com.garvinex.gdyp.client.model.JsonLoginAccount;

import java.util.ArrayList;

/**
 * 欢迎页面,包括启动页和引导页
 */
public class WelcomeActivity extends Activity {
    
    /**
     * Posts the delayed splash jump; onDestroy clears every pending post on it.
     */
    private Handler handler = new Handler();
    
    private ImageView welcomeIV;//启动页ImageView
    
    /**
     * Looked up only in initViewPager, so it stays null when just the splash is shown.
     */
    private ViewPager viewPager;
    private ArrayList<View> views;
    /**页面图片id**/
    private static final int[] pics = {R.drawable.pre_01, R.drawable.pre_02, R.drawable.pre_03 };
    /**圆点图片id**/
    private static final int[] docs = {R.drawable.doc_01, R.drawable.doc_02, R.drawable.doc_03 };
    /** 底部小点图片 标识当前引导页位置*/  
    private ImageView[] points;  
    /** 记录当前页位置*/  
    private int currentIndex;
    private ViewPagerAdapter vpAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        welcomeIV = (ImageView) findViewById(R.id.welcomeIV);
        //判断是否显示引导页
        if (isShowGuide()) {//显示引导页
            //不显示启动页
            welcomeIV.setVisibility(View.GONE);
            //初始化viewPager
            initViewPager();
        } else {//只显示启动页
            //延迟1秒执行
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 1000 ms after onCreate unless onDestroy removed it first; finish()
                    // takes the splash off the back stack so Back from MainActivity doesn't return
                    // here.
                    MainActivity.startActivity(WelcomeActivity.this);
                    WelcomeActivity.this.finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null to removeCallbacksAndMessages drops every pending post, so leaving within
        // the 1 s delay doesn't still open MainActivity from a destroyed activity.
        super.onDestroy();
        //退出时不再延迟进入主界面
        handler.removeCallbacksAndMessages(null);
    }

    /**
    * 初始化ViewPager
    */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // This local list shadows the views field; the adapter receives this list and the field is
        // not assigned.
        ArrayList<View> views = new ArrayList<View>();
        
        // One page per pics entry; docs is indexed with the same i, so it needs at least as many
        // entries as pics.
        for (int i = 0; i < pics.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.welcome_item, null);
            ImageView guideIV = (ImageView) view.findViewById(R.id.guideIV);
            guideIV.setImageResource(pics[i]);
            ImageView numberIV = (ImageView)view.findViewById(R.id.numberIV);
            numberIV.setImageResource(docs[i]);
            // Only the last page makes guideStartIV visible; its click opens MainActivity and
            // finishes this activity, the same exit the splash timer takes.
            if (i == (pics.length - 1)) {
                ImageView guideStartIV = (ImageView) view.findViewById(R.id.guideStartIV);
                guideStartIV.setVisibility(View.VISIBLE);
                guideStartIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.startActivity(WelcomeActivity.this);
                        WelcomeActivity.this.finish();
                    }
                });
            }
            views.add(view);
        }
        
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewPagerAdapter);
    }
    /**
     * 判断引导页是否显示
     * @return true 表示显示引导页
     */
    private boolean isShowGuide() {
        // getVersionCode falls back to 31000 if the package lookup fails.
        int versionCode = getVersionCode();//获取当前应用版本号
        int cacheCode = getCacheVersionCode();//得到缓存版本号
        // The migrations must run before the saveCache calls below, because those overwrite the
        // stored code that tells them whether the data is from an older install.
        copyOldLoginCache(cacheCode);//复制以往的登陆账号缓存
        copySearchHistoryCache(cacheCode);//复制以往的搜索历史缓存
        boolean hasGuided = false;
        // Example: installed 31200 and stored 31000 gives the guide; installed 31200 and stored
        // 31200 gives only the splash. An unparsable stored value reads as 30100, which also gives
        // the guide for any installed code above it.
        if (versionCode > cacheCode) {
            //显示引导页
            hasGuided = true;
            // Saved in both branches so the next launch compares against this version and doesn't
            // show the guide again.
            CacheManager.saveCache("savedVersionCode", versionCode + "");
        } else {
            //不显示引导页
            hasGuided = false;
            CacheManager.saveCache("savedVersionCode", versionCode + "");
        }
        return hasGuided;
    }
    
    /**
     * 复制以往的搜索历史缓存
     * @param cacheCode 缓存版本号
     */
    private void copySearchHistoryCache(int cacheCode) {
        // Copies only when the stored version is below 31000; because isShowGuide then saves the
        // current code, a later launch skips the copy once the installed code is 31000 or higher.
        if (cacheCode < 31000) {//旧版搜索历史存在的情况
            // The old string is copied as is from file "searchlist", key "searchhistorylist", to
            // the "swarchHistory" cache key.
            String oldSearchHistory = OldLocalData.readString(MyApp.getInstance(), "searchlist", "searchhistorylist");//读取旧搜索缓存
            CacheManager.saveCache("swarchHistory", oldSearchHistory);
        }
    }
    
    /**
     * 复制以往的登陆账号缓存
     * @param cacheCode 缓存的版本号
     */
    private void copyOldLoginCache(int cacheCode) {
        if (cacheCode < 31000) {//之前的版本
            JsonLoginAccount jsonLoginAccount = new JsonLoginAccount();
            // Per the case comments, 0 is company login and 1 is personal login. Any other value
            // leaves the default type and the auto-login flag unset on the new object, while the
            // credentials below are still copied.
            int oldDefaultLoginType = OldLocalData.readInt(MyApp.getInstance(), "En_Login", "defaultLoginAccount");//读取旧默认登陆账号
            switch (oldDefaultLoginType) {
            case 0://旧单位登陆
                jsonLoginAccount.setDefaultLoginType(oldDefaultLoginType);
                int isCheckedCompany = OldLocalData.readInt(MyApp.getInstance(), "En_Login", "ischeckedCompany");
                // Only a stored 1 means auto-login; any other value sets it false.
                if (isCheckedCompany == 1) {//旧单位登陆是自动登陆
                    jsonLoginAccount.setIsAutoLogin(true);
                } else {//旧单位登陆不是自动登陆
                    jsonLoginAccount.setIsAutoLogin(false);
                }
                break;
            case 1://旧个人登陆
                jsonLoginAccount.setDefaultLoginType(oldDefaultLoginType);
                int isCheckedPerson = OldLocalData.readInt(MyApp.getInstance(), "En_Login", "ischeckedPerson");
                if (isCheckedPerson == 1) {//旧个人登陆是自动登陆
                    jsonLoginAccount.setIsAutoLogin(true);
                } else {//旧个人登陆不是自动登陆
                    jsonLoginAccount.setIsAutoLogin(false);
                }
                break;
            default:
                break;
            }
            // Credentials for both account kinds are copied whatever the default login type was.
            String oldCompanyLoginname = OldLocalData.readString(MyApp.getInstance(), "En_Login", "usernameCompany");//单位登陆账号
            jsonLoginAccount.setCompanyLoginname(oldCompanyLoginname);
            String oldCompanyPassword = OldLocalData.readString(MyApp.getInstance(), "En_Login", "userpswdCompany");//单位登陆密码
            jsonLoginAccount.setCompanyPassword(oldCompanyPassword);
            String oldPersonLoginname = OldLocalData.readString(MyApp.getInstance(), "En_Login", "usernamePerson");//个人登陆账号
            jsonLoginAccount.setPersonLoginname(oldPersonLoginname);
            String oldPersonPassword = OldLocalData.readString(MyApp.getInstance(), "En_Login", "userpswdPerson");//个人登陆密码
            jsonLoginAccount.setPersonPassword(oldPersonPassword);
            // Gson serializes the whole account into one JSON string under "loginAccount".
            CacheManager.saveCache("loginAccount", new Gson().toJson(jsonLoginAccount));//缓存登陆账号
        }
    }

    /**
     * 获取当前应用版本号
     * @return 当前应用版本号
     */
    private int getVersionCode() {
        // Returned unchanged if getPackageInfo throws NameNotFoundException.
        int versionCode = 31000;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        return versionCode;
    }
    /**
     * 得到缓存的版本号
     * @return 缓存的版本号
     */
    private int getCacheVersionCode() {
        // Kept when the stored text can't be parsed; Integer.parseInt also throws
        // NumberFormatException for null. Since 30100 is below 31000, this case also triggers both
        // migrations.
        int cacheVersionCode = 30100;
        try {
            String versionCode = CacheManager.queryCache("savedVersionCode");
            cacheVersionCode = Integer.parseInt(versionCode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return cacheVersionCode;
    }
    /**
     * ViewPager的数据填充器
     *
     */
    public class ViewPagerAdapter extends PagerAdapter {

    /**
     * The list passed in by the activity is kept by reference; position indexes into it directly.
     */
    private ArrayList<View> views;
    
        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }
        
        @Override
        public int getCount() {
            // A null list reports zero pages instead of throwing.
            int count = 0;
            if (views != null) {
                count = views.size();
            }
            return count;
        }

        /**
         * 判断是否由对象生成界面      
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own key objects, so identity matches what instantiateItem returns.
            return view == object;
        }
      
        /**
         * 初始化position位置的界面      
         */
        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(views.get(position), 0);
            // The page view is added at child index 0 and returned as its own key for
            // isViewFromObject.
            return views.get(position);
        }
        
        /**
         * 销毁position位置的界面
         */
        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(views.get(position));
        }
    }     
}
