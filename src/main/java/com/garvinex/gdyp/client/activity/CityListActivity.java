/*
 * Lets the user drill down through a tree of cities and pick one. The caller passes a starting
 * city's line and name in the intent. Each CityListFragment reports back through the listener
 * interface in one of two ways. Asking for a city's children replaces the fragment in place.
 * Choosing a city saves it in MyApp and returns it to the caller with RESULT_OK.
 */
package com.garvinex.gdyp.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.fragment.CityListFragment;
import com.garvinex.gdyp.client.model.Json_City;

/**
 * 城市选择：选中后设为当前城市，并回传 cityline / cityname
 */
public class CityListActivity extends BaseActivity implements CityListFragment.OnCityListFragmentListener, View.OnClickListener {
    /**
     * The same keys are used for the starting extras and for the result intent.
     */
    private static final String CITYLINE = "cityline";
    private static final String CITYNAME = "cityname";

    /**
     * 从Fragment启动，结果回到该Fragment
     */
    public static void startActivity(Fragment fragment, Activity activity, Json_City city, int requestCode) {
        // The intent is built from the activity, but the fragment starts it, so onActivityResult
        // is delivered to that fragment.
        fragment.startActivityForResult(newIntent(activity, city), requestCode);
    }

    public static void startActivityFromWeather(Activity activity, Json_City city, int requestCode) {
        activity.startActivityForResult(newIntent(activity, city), requestCode);
    }

    /**
     * city must not be null; only its line and name are passed.
     */
    private static Intent newIntent(Activity activity, Json_City city) {
        Intent intent = new Intent(activity, CityListActivity.class);
        intent.putExtra(CITYLINE, city.getLine());
        intent.putExtra(CITYNAME, city.getName());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        View title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        TextView title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("选择城市");
        // On recreation the fragment manager restores the last list itself, so the root list is
        // added only on first creation.
        if (savedInstanceState == null) {
            onGetSubCityList(null);
        }
    }

    /**
     * 显示某个城市的下级列表，city为null时显示传入的根城市
     */
    @Override
    public void onGetSubCityList(Json_City city) {
        // A null city means the root from the intent; line defaults to 0 if the extra is absent.
        long line = city == null ? getIntent().getLongExtra(CITYLINE, 0) : city.getLine();
        String name = city == null ? getIntent().getStringExtra(CITYNAME) : city.getName();
        // The replace is not added to the back stack, so back leaves the screen rather than
        // stepping up one level.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.city_list_container, CityListFragment.newInstance(line, name)).commit();
    }

    @Override
    public void onSelectCity(Json_City city) {
        // Saving here means MyApp.getSelectedCityline reflects the choice even if the caller
        // ignores the result.
        MyApp.getInstance().setSelectedCity(city);
        Intent data = new Intent();
        data.putExtra(CITYLINE, city.getLine());
        data.putExtra(CITYNAME, city.getName());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
