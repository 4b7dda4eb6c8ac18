/*
 * Shows today's weather and a short forecast for the city chosen in the app, and lets the user
 * pick another city. getWeather turns the selected city name into the name sent to the server.
 * getWeatherInfo makes two chained requests, name to city id and then id to weather.
 * setWeatherModel fills the header and rebuilds the forecast strip from the second response. The
 * cityline and cityname fields are shared state: onCreate seeds them from MyApp, the city picker
 * result replaces them, and the first response overwrites cityline with the server's id. Failures
 * go to NoDataLayout, whose retry calls getWeather again.
 */
package com.garvinex.gdyp.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.designView.NoDataLayout;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.model.weather.CurrentWeatherModel;
import com.garvinex.gdyp.client.model.weather.LifeWeatherImageKVP;
import com.garvinex.gdyp.client.model.weather.LifeWeatherModel;
import com.garvinex.gdyp.client.model.weather.WeatherResultModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherActivity extends BaseActivity implements View.OnClickListener, NoDataLayout.OnNoDataListener {

	private TextView title_center_title_tv;
	private View title_left_back_btn;
	private TextView selectCity;
	private View weather_layout;

	/**
	 * Numeric city code; after a successful name lookup it holds the id the server returned, not
	 * the value from MyApp or the picker.
	 */
	private long cityline;
	private String cityname;
	private static final String TAG = "WeatherActivity";
	/**
	 * Extra keys read in onActivityResult; the city picker must put its result under these same
	 * names.
	 */
	private static final String CITYLINE = "cityline";
	private static final String CITYNAME = "cityname";

	public static final int REQUEST_SWITCH_CITY = 100;
	/**
	 * Degree sign appended to each split temperature, so 25 shows as 25°.
	 */
	public static final String DU = "°";

	private NoDataLayout noDataLayout;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, WeatherActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);

		this.title_left_back_btn = this.findViewById(R.id.title_left_back_btn);
		title_left_back_btn.setVisibility(View.VISIBLE);
		title_left_back_btn.setOnClickListener(this);

		this.title_center_title_tv = (TextView) this.findViewById(R.id.title_center_title_tv);
		title_center_title_tv.setVisibility(View.VISIBLE);
		title_center_title_tv.setText("天气");

		selectCity = (TextView) this.findViewById(R.id.area_location_tv);
		selectCity.setVisibility(View.VISIBLE);
		selectCity.setOnClickListener(this);

		this.weather_layout = this.findViewById(R.id.weather_layout);

		cityline = MyApp.getInstance().getSelectedCityline();
		cityname = MyApp.getInstance().getSelectedCityName();
		selectCity.setText(cityname);
		// Kept invisible until setWeatherModel reaches its last line, so a half-filled layout is
		// not revealed.
		weather_layout.setVisibility(View.INVISIBLE);

		this.noDataLayout = (NoDataLayout) findViewById(R.id.noDataLayout);
		this.noDataLayout.setOnNoDataListener(this);

		getWeather();
	}

	// County-level cities are queried under the weather of their prefecture-level city
	private void getWeather() {
		// Only the name sent to the server changes; the cityname field and the label keep the
		// county-level name, e.g. 台山市 still shows while 江门市 is requested.
		if ("增城市".equals(cityname)) {
			getWeatherInfo("广州市");
		} else if ("从化市".equals(cityname)) {
			getWeatherInfo("广州市");
		} else if ("乐昌市".equals(cityname)) {
			getWeatherInfo("韶关市");
		} else if ("南雄市".equals(cityname)) {
			getWeatherInfo("韶关市");
		} else if ("台山市".equals(cityname)) {
			getWeatherInfo("江门市");
		} else if ("开平市".equals(cityname)) {
			getWeatherInfo("江门市");
		} else if ("鹤山市".equals(cityname)) {
			getWeatherInfo("江门市");
		} else if ("恩平市".equals(cityname)) {
			getWeatherInfo("江门市");
		} else if ("廉江市".equals(cityname)) {
			getWeatherInfo("湛江市");
		} else if ("雷州市".equals(cityname)) {
			getWeatherInfo("湛江市");
		} else if ("吴川市".equals(cityname)) {
			getWeatherInfo("湛江市");
		} else if ("高州市".equals(cityname)) {
			getWeatherInfo("茂名市");
		} else if ("化州市".equals(cityname)) {
			getWeatherInfo("茂名市");
		} else if ("信宜市".equals(cityname)) {
			getWeatherInfo("茂名市");
		} else if ("高要市".equals(cityname)) {
			getWeatherInfo("肇庆市");
		} else if ("四会市".equals(cityname)) {
			getWeatherInfo("肇庆市");
		} else if ("兴宁市".equals(cityname)) {
			getWeatherInfo("梅州市");
		} else if ("陆丰市".equals(cityname)) {
			getWeatherInfo("汕尾市");
		} else if ("阳春市".equals(cityname)) {
			getWeatherInfo("阳江市");
		} else if ("英德市".equals(cityname)) {
			getWeatherInfo("清远市");
		} else if ("连州市".equals(cityname)) {
			getWeatherInfo("清远市");
		} else if ("普宁市".equals(cityname)) {
			getWeatherInfo("揭阳市");
		} else if ("罗定市".equals(cityname)) {
			getWeatherInfo("云浮市");
		} else if ("广东省".equals(cityname)) {// 如果获取到城市为广东省，则自动定位广州市
			// Unlike the county cases, this branch rewrites both fields, but the label set in
			// onCreate is not refreshed here.
			cityline = 440100;
			cityname = "广州市";
			getWeatherInfo(cityname);
		} else {
			// Any other name goes to the server unchanged.
			getWeatherInfo(cityname);
		}
	}

	/**
	 * The parameter shadows the cityname field, so the field is untouched by the request. The
	 * loading dialog shown here is dismissed on each exit: the inner success and error callbacks,
	 * the outer error callback, and the outer fall-through when no city id comes back.
	 */
	private void getWeatherInfo(String cityname) {
		showLoadingDialog();
		GDYPApi.getInstance().getWeatherByCityname(cityname, new Response.Listener<WeatherResultModel>() {
			@Override
			public void onResponse(WeatherResultModel response) {
				if (response != null) {
					CurrentWeatherModel todayInfo = response.getTodayInfo();
					// The second request needs the numeric id from todayInfo; without one, control
					// falls through to the toast below and the no-data layout is left as it was.
					if (todayInfo != null && !TextUtils.isEmpty(todayInfo.getCityId())) {
						// Parsed as a decimal int and then widened to long when stored in
						// cityline.
						int cityId = Integer.parseInt(todayInfo.getCityId());
						cityline = cityId;
						GDYPApi.getInstance().getWeatherByCityline(cityline,
								new Response.Listener<WeatherResultModel>() {
									@Override
									public void onResponse(WeatherResultModel response) {
										// setWeatherModel declares throws Exception; anything it
										// throws, such as a ParseException or a null field in the
										// response, lands in the catch and shows reason 1 instead
										// of the weather.
										try {
											dismissLoadingDialog();
											setWeatherModel(response);

											noDataLayout.setVisibility(View.GONE);
										} catch (Exception ex) {
											noDataLayout.showNoDataReason(1);
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										dismissLoadingDialog();

										// Connectivity failures, NetworkError and its subclasses,
										// map to reason 0; any other Volley error maps to reason
										// 1.
										if (error instanceof NetworkError) {
											noDataLayout.showNoDataReason(0);
										} else {
											noDataLayout.showNoDataReason(1);
										}
									}
								});
						// Returning here keeps the toast below for the case where the name lookup
						// gave no usable id.
						return;
					}
				}
				dismissLoadingDialog();
				Util.Toast(MyApp.getContext(), "获取天气失败");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();

				if (error instanceof NetworkError) {
					noDataLayout.showNoDataReason(0);
				} else {
					noDataLayout.showNoDataReason(1);
				}
			}
		});
	}

	/**
	 * Copies the response into a LifeWeatherModel and then draws from it. Index 0 of the model's
	 * image and temperature lists is today, and each otherinfo entry adds one more, so three
	 * forecast entries give four items in the strip.
	 */
	private void setWeatherModel(WeatherResultModel response) throws Exception {
		LifeWeatherModel weatherModel = new LifeWeatherModel();
		weatherModel.setDateToday(response.getTodayInfo().getWeatherDate());
		weatherModel.setUVIToday(response.getTodayInfo().getUvIdx()); // 紫外线
		String weekToday = response.getTodayInfo().getWeek();
		// Turns a short weekday such as 周三 into 星期三.
		weekToday = weekToday.replace("周", "星期");
		weatherModel.setWeekToday(weekToday);
		weatherModel.addWeatherImage(response.getTodayInfo().getWeatherDesc());
		// Temperatures are joined as min~max, e.g. 18 and 25 become "18~25"; the same format is
		// split apart again further down.
		weatherModel.addTemp(String.format("%s~%s", response.getTodayInfo().getcTempMin(), response.getTodayInfo().getcTempMax()));
		String wind = response.getTodayInfo().getWindPower();
		// isEmpty also covers null, so the model never holds a null wind value.
		if (TextUtils.isEmpty(wind)) {
			wind = "";
		}
		weatherModel.setWindToday(wind);

		weatherModel.setAir(response.getTodayInfo().getAirQulityDesc()); // 空气质量

		if (response.getOtherinfo() != null && response.getOtherinfo().size() > 0) {
			for (int i = 0; i < response.getOtherinfo().size(); i++) {
				weatherModel.addWeatherImage(response.getOtherinfo().get(i).getWeatherDesc());

				String tmp = String.format("%s~%s", response.getOtherinfo().get(i).getcTempMin(),
						response.getOtherinfo().get(i).getcTempMax());
				weatherModel.addTemp(tmp);

			}
		}

		weatherModel.setWeatherToday(response.getTodayInfo().getWeatherDesc());// 天气

		weatherModel.setTemp(String.format("%s~%s", response.getTodayInfo().getcTempMin(), response
				.getTodayInfo().getcTempMax()));

		LinearLayout mGallery = (LinearLayout) this.findViewById(R.id.life_weather_feture);
		// Cleared first so that a refresh or a city switch replaces the forecast items instead of
		// adding to the old ones.
		mGallery.removeAllViews();
		LayoutInflater inflaterWeather = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		ImageView image = (ImageView) this.findViewById(R.id.life_weather_current);
		// The large icon uses today's description, weather index 0.
		image.setImageResource(LifeWeatherImageKVP.getImageResource(weatherModel.getWeather(0)));
		TextView week = (TextView) this.findViewById(R.id.life_weather_weekday);

		// The weekday and date labels come from the device clock, not from the date in the
		// response.
		Date date_current = new Date(System.currentTimeMillis());
		String weekDay = getWeekDay(date_current);
		week.setText(weekDay);
		TextView date_now = (TextView) this.findViewById(R.id.life_weather_date);
		final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		String now = sdf.format(date_current);
		date_now.setText(now);
		TextView weather_now = (TextView) this.findViewById(R.id.life_weather_now);
		weather_now.setText(response.getTodayInfo().getWeatherDesc());
		TextView temperature_now = (TextView) this.findViewById(R.id.life_weather_temperature);
		TextView tv_temp_max = (TextView) this.findViewById(R.id.tv_temp_max);
		TextView tv_temp_min = (TextView) this.findViewById(R.id.tv_temp_min);
		// Split only when a ~ is present and there are exactly two parts: "18~25" gives 18° and
		// 25°; anything else leaves both labels as they were.
		if (TextUtils.isEmpty(weatherModel.getTemp()) || !weatherModel.getTemp().contains("~")) {

		} else {
			String temps[] = weatherModel.getTemp().split("~");
			if (temps.length == 2) {
				tv_temp_min.setText(temps[0] + DU);
				tv_temp_max.setText(temps[1] + DU);
			}
		}

		temperature_now.setText(weatherModel.getTemp());
		TextView weather_detail = (TextView) findViewById(R.id.life_weather_temperature_detail);
		TextView tv_airQualityDesc = (TextView) findViewById(R.id.airQualityDesc);
		TextView tv_air = (TextView) findViewById(R.id.tv_air);
		TextView tv_wind = (TextView) findViewById(R.id.tv_wind);
		// An empty air value is replaced by a default label; only a real value makes tv_air
		// visible, so the default shows only if the layout already has tv_air visible.
		if (TextUtils.isEmpty(weatherModel.getAir())) {
			weatherModel.setAir("良");
		} else {
			tv_air.setVisibility(View.VISIBLE);
		}
		tv_air.setText("空气质量：" + weatherModel.getAir());
		// INVISIBLE rather than GONE, so the wind label keeps its space in the layout.
		if (TextUtils.isEmpty(weatherModel.getWindToday())) {
			tv_wind.setVisibility(View.INVISIBLE);
		} else {
			tv_wind.setVisibility(View.VISIBLE);
		}
		tv_wind.setText("风力：" + weatherModel.getWindToday());
		// The detail line starts with the wind text and adds humidity and UV only when they are
		// non-empty, each after four spaces.
		String text = weatherModel.getWindToday();
		String textAir = weatherModel.getAir();

		if (!TextUtils.isEmpty(weatherModel.getHumidityToday())) {
			text = text + "    湿度：" + weatherModel.getHumidityToday();
		}

		if (!TextUtils.isEmpty(weatherModel.getUVIToday())) {
			text = text + "    紫外线：" + weatherModel.getUVIToday();
		}
		weather_detail.setText(text);
		tv_airQualityDesc.setText(textAir);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
		Date today = sdf2.parse("2008年08月08日");
		if (date_current != null)
			today = date_current;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
		Calendar calendar = Calendar.getInstance(Locale.CHINESE);
		calendar.setTime(today);

		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		if (weatherModel.getWeatherSize() != 0) {
			for (int i = 0; i < weatherModel.getWeatherSize(); i++) {
				LinearLayout layout = (LinearLayout) inflaterWeather.inflate(
						R.layout.life_weather_item, null);

				layout.setLayoutParams(p);
				ImageView feature = (ImageView) layout.findViewById(R.id.weather_item_now);

				TextView tv_now_max = (TextView) layout.findViewById(R.id.tv_max);
				TextView tv_now_min = (TextView) layout.findViewById(R.id.tv_min);
				View line = layout.findViewById(R.id.line_line);
				// The divider on the last item is hidden but keeps its space.
				if (i == weatherModel.getWeatherSize() - 1) {
					line.setVisibility(View.INVISIBLE);
				}

				feature.setImageResource(LifeWeatherImageKVP.getImageSmallResource(weatherModel
						.getWeather(i)));
				TextView feature_date = (TextView) layout.findViewById(R.id.weather_item_date);
				// Wraps the weekday index: with dayOfWeek 4 and five items, i = 0..4 gives 4, 5,
				// 6, 0, 1, so weeks must have at least seven entries.
				int weekPosition = (dayOfWeek + i) % 7;
				feature_date.setText(LifeWeatherImageKVP.weeks[weekPosition]);
				TextView temperature = (TextView) layout
						.findViewById(R.id.weather_item_temperature);
				temperature.setText(weatherModel.getTemp(i));
				if (TextUtils.isEmpty(weatherModel.getTemp(i)) || !weatherModel.getTemp(i).contains("~")) {

				} else {
					String temps[] = weatherModel.getTemp(i).split("~");
					if (temps.length == 2) {
						tv_now_min.setText(temps[0] + DU);
						tv_now_max.setText(temps[1] + DU);
					}
				}
				// p2, passed to addView, replaces the p set on the item above, so items fill the
				// strip's height and share its width by weight 1.
				LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				p2.gravity = Gravity.CENTER_VERTICAL;
				mGallery.addView(layout, p2);
			}

		}

		// Revealed only here, after every view has been filled.
		weather_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Formats the weekday with the E pattern in Chinese. If that yields a single digit from 1 to
	 * 7, it is mapped through the week_days array, e.g. "3" becomes week[2]. Any other result is
	 * returned unchanged.
	 */
	private String getWeekDay(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("E", Locale.CHINESE);
		String weekDay = formatter.format(date);
		if (weekDay.length() == 1) {
			String[] week = getResources().getStringArray(R.array.week_days);
			int chr = weekDay.charAt(0);
			if (chr >= '1' && chr <= '7') {
				weekDay = week[chr - '1'];
			}
		}

		return weekDay;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back_btn:
			onBackPressed();
			break;
		case R.id.area_location_tv:
			// The picker's answer comes back in onActivityResult under REQUEST_SWITCH_CITY.
			CityListActivity.startActivityFromWeather(this, MyApp.getInstance().getRootCity(),
					REQUEST_SWITCH_CITY);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker, or one that returns no data, leaves the current city and display
		// untouched.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}

		switch (requestCode) {
		case REQUEST_SWITCH_CITY:
			Log.d(TAG, "REQUEST_SWITCH_CITY");
			Bundle extras = data.getExtras();
			// Both fields are replaced before getWeather, so its name mapping and later retries
			// use the new city.
			cityline = extras.getLong(CITYLINE);
			cityname = extras.getString(CITYNAME);
			selectCity.setText(cityname);
			getWeather();
			break;
		}
	}

	@Override
	public void onNoDataClick() {
		// Retries with the current cityname field, so the county-to-prefecture mapping runs again.
		getWeather();
	}

}
