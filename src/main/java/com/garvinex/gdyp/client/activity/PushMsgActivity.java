/*
 * Lists stored push messages page by page in a swipeable list and opens web-type messages when
 * tapped. getPushMessage pulls pages of PAGESIZE rows from LitePalManager into the adapter's own
 * list. It moves pageindex forward only after a page that had messages, and shows the no-data view
 * otherwise. A tap marks the message read both in memory and in storage before any navigation. The
 * add and delete buttons write to, or clear, the same store that getPushMessage reads from.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.roamer.slidelistview.SlideListView;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.adapter.PushMsgAdapter;
import com.garvinex.gdyp.client.designView.NoDataLayout;
import com.garvinex.gdyp.client.manager.LitePalManager;
import com.garvinex.gdyp.client.model.PushMsg;

import java.util.List;

public class PushMsgActivity extends BaseActivity implements View.OnClickListener, NoDataLayout.OnNoDataListener {

	private PushMsgAdapter pushMsgAdapter;
	private TextView title_center_title_tv;
	private View title_left_back_btn;
	private SlideListView slideListView;
	private NoDataLayout noDataLayout;

	/**
	 * Static, so the counter carries over between instances of this screen within one process; it
	 * supplies the id and the title suffix of each message the add button creates.
	 */
	private static int id = 0;
	private Button add, delete;
	private final int PAGESIZE = 20;
	/**
	 * Counts pages, not rows; it is passed with PAGESIZE to LitePalManager.queryPushMsgs as the
	 * next page to request.
	 */
	private int pageindex = 0;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, PushMsgActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_msg);

		this.title_left_back_btn = this.findViewById(R.id.title_left_back_btn);
		title_left_back_btn.setVisibility(View.VISIBLE);
		title_left_back_btn.setOnClickListener(this);

		this.title_center_title_tv = (TextView) this.findViewById(R.id.title_center_title_tv);
		title_center_title_tv.setVisibility(View.VISIBLE);
		title_center_title_tv.setText("推送消息");

		add = (Button) findViewById(R.id.add);
		add.setOnClickListener(this);

		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(this);

		this.noDataLayout = (NoDataLayout) findViewById(R.id.noDataLayout);
		this.noDataLayout.setOnNoDataListener(this);

		this.slideListView = (SlideListView) findViewById(R.id.slideListView);
		slideListView.setOnItemClickListener(mListClickListener);

		// The adapter owns the list that getPushMessage appends to, and it is given the list view
		// as well.
		this.pushMsgAdapter = new PushMsgAdapter(this, slideListView);
		slideListView.setAdapter(this.pushMsgAdapter);
		getPushMessage();
	}

	private void getPushMessage() {
		List<PushMsg> pushMsgList = LitePalManager.queryPushMsgs(pageindex, PAGESIZE);
		// A null result and an empty page are treated alike: the list is hidden and the no-data
		// layout shows reason 2.
		if (pushMsgList == null || pushMsgList.size() == 0) {
			slideListView.setVisibility(View.GONE);
			noDataLayout.showNoDataReason(2);
		} else {
			slideListView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			// pageindex advances only past a page that had messages, so an empty page is asked
			// for again.
			pageindex++;
		}

		// Appends rather than replaces, so each call extends what is shown; an empty page adds
		// nothing but still triggers a redraw.
		if (pushMsgList != null) {
			pushMsgAdapter.getPushMsgList().addAll(pushMsgList);
			pushMsgAdapter.notifyDataSetChanged();
		}

	}

	AdapterView.OnItemClickListener mListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
			PushMsg pushMsgModel = (PushMsg) pushMsgAdapter.getItem(position);

			// Only the first tap on an unread message writes to storage; later taps on the same
			// message skip the update.
			if (!pushMsgModel.isHasRead()) {
				pushMsgModel.setHasRead(true);
				pushMsgAdapter.notifyDataSetChanged();

				LitePalManager.updatePushMsgRead(pushMsgModel);
			}

			// Messages of any other type stay on this screen after being marked read.
			if (pushMsgModel != null && "wap".equals(pushMsgModel.getMsgtype())) {
				Intent intent = new Intent();
				// The target is named by package and class strings; the URL goes in the url extra
				// and fromNotification is set to false.
				intent.setClassName("com.garvinex.gdyp.client", "com.garvinex.gdyp.client.activity.WebActivity");
				intent.putExtra("url", pushMsgModel.getMsgurl());
				intent.putExtra("fromNotification", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				PushMsgActivity.this.startActivity(intent);
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add:
			PushMsg pushMsgModel = new PushMsg();
			pushMsgModel.setMsgcontent("\ufffd\ufffd\u04bb\ufffd\ufffd\u04bb\ufffd\ufffd\u04bb\ufffd\ufffd\u04bb\ufffd\ufffd\u04bb" + id);
			pushMsgModel.setMsgendtime("2015-05-30");
			pushMsgModel.setMsgid("" + id);
			pushMsgModel.setMsgtitle("\ufffd\ufffd\u04bb" + id);
			pushMsgModel.setMsgtype("wap");
			pushMsgModel.setMsgurl("www.baidu.com");

			// The message is only stored here; the adapter list is not touched, so it appears once
			// getPushMessage reads its page.
			LitePalManager.savePushMsg(pushMsgModel);
			id++;
			break;

		case R.id.delete:
			// Clears the store only; rows already held by the adapter stay on screen.
			LitePalManager.deleteAllPushMsg();
			break;

		case R.id.title_left_back_btn:
			PushMsgActivity.this.finish();
			break;
		}
	}

	/**
	 * Retrying from the empty view asks for the page that was empty again.
	 */
	@Override
	public void onNoDataClick() {
		getPushMessage();
	}
}
