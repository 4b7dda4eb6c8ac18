/*
 * Reuses the paged company list, but asks for companies near the device's last known position
 * instead of searching by keyword or category, and sets its own title.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.android.volley.Response;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.model.Json_Company;

import java.util.List;

/**
 * CompanyListNearActivity
 *
 * @desc 附近企业：离设备最后已知位置最近的企业排在最前
 */
public class CompanyListNearActivity extends CompanyListActivity {
    private Location location;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CompanyListNearActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which already calls loadNextPage and so reaches
        // getCompanyList.
        location = getLastKnownLocation();
        super.onCreate(savedInstanceState);
        // Replaces the title that super.onCreate took from the intent, since this intent carries
        // no title extra.
        title_center_title_tv.setText("附近企业");
    }

    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            // 取各定位方式中最新的一个位置
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                // Keeps the fix with the latest time across the enabled providers; the result
                // stays null if none has a fix.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
        } catch (SecurityException e) {
        }
        // Also null when location permission is denied, because the SecurityException is caught
        // and ignored.
        return last;
    }

    @Override
    protected boolean getCompanyList(int page, Response.Listener<List<Json_Company>> listener, Response.ErrorListener errorListener) {
        // Without a position no request is sent and false is returned, so the parent does not mark
        // loading and shows no dialog.
        if (location == null) {
            Util.Toast(MyApp.getInstance(), "无法获取当前位置");
            return false;
        }
        GDYPApi.getInstance().getNearCompany(location.getLatitude(), location.getLongitude(), page, PAGESIZE, listener, errorListener);
        return true;
    }
}
