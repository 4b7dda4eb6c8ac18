/*
 * Shows push messages held in an internal list that callers fill through getPushMsgList, styling
 * each row by its read flag. Rows reuse a ViewHolder kept in the view tag, and getItemId is the
 * row position.
 */
package com.garvinex.gdyp.client.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.model.PushMsg;
import com.roamer.slidelistview.SlideListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息列表Adapter，未读消息标题加粗并显示"未读"
 */
public class PushMsgAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private SlideListView slideListView;
    /**
     * Created once and handed out by reference, so callers change the rows by editing this list
     * and must then notify the adapter to redraw.
     */
    private List<PushMsg> pushMsgList = new ArrayList<PushMsg>();

    public PushMsgAdapter(Context context, SlideListView slideListView) {
        this.inflater = LayoutInflater.from(context);
        this.slideListView = slideListView;
    }

    public List<PushMsg> getPushMsgList() {
        return pushMsgList;
    }

    @Override
    public int getCount() {
        return pushMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return pushMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so they shift when messages are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its four views are looked up once; recycled rows get them
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_msg_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleTV = (TextView) convertView.findViewById(R.id.msgTitleTV);
            viewHolder.contentTV = (TextView) convertView.findViewById(R.id.msgContentTV);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.msgTimeTV);
            viewHolder.unreadTV = (TextView) convertView.findViewById(R.id.msgUnreadTV);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PushMsg pushMsg = pushMsgList.get(position);
        viewHolder.titleTV.setText(pushMsg.getMsgtitle());
        viewHolder.contentTV.setText(pushMsg.getMsgcontent());
        viewHolder.timeTV.setText(pushMsg.getMsgendtime());
        // Both branches set the typeface, colour and badge, because a recycled row may come from a
        // message in the other state.
        if (pushMsg.isHasRead()) {
            viewHolder.titleTV.setTypeface(Typeface.DEFAULT);
            // A read title turns plain light grey, while an unread one stays bold in dark grey
            // with the unread badge shown.
            viewHolder.titleTV.setTextColor(0xff999999);
            viewHolder.unreadTV.setVisibility(View.GONE);
        } else {
            viewHolder.titleTV.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.titleTV.setTextColor(0xff333333);
            viewHolder.unreadTV.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView titleTV;
        private TextView contentTV;
        private TextView timeTV;
        private TextView unreadTV;
    }
}
