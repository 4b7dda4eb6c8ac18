/*
 * Shows a scan result string passed in by startActivity under the scanResult extra, below a title
 * bar with a back button. onCreate reads the extra once and puts it into scanResultTV. onClick
 * sends the back button to onBackPressed and ignores other views.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;

public class TextViewActivity extends BaseActivity implements View.OnClickListener {

	private View title_left_back_btn;
	private TextView title_center_title_tv;
	private TextView scanResultTV;
	private String scanResult;

	public static void startActivity(Context context, String scanResult) {
		Intent intent = new Intent(context, TextViewActivity.class);
		// The key must match the one read in onCreate, or the screen shows no text.
		intent.putExtra("scanResult", scanResult);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_view);

		this.title_left_back_btn = this.findViewById(R.id.title_left_back_btn);
		title_left_back_btn.setVisibility(View.VISIBLE);
		title_left_back_btn.setOnClickListener(this);

		this.title_center_title_tv = (TextView) this.findViewById(R.id.title_center_title_tv);
		title_center_title_tv.setVisibility(View.VISIBLE);
		title_center_title_tv.setText("二维码结果");

		scanResultTV = (TextView) findViewById(R.id.scanResultTV);
		// Read once at creation; the field keeps the value for the life of the activity.
		scanResult = getIntent().getStringExtra("scanResult");
		scanResultTV.setText(scanResult);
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
