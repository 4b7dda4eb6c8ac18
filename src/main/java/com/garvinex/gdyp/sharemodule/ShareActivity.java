/*
 * The JSON arrives in the "shareContent" extra and is parsed once in onCreate. Each type number
 * becomes a label from the share_types array, and the labels are listed. Tapping a row sends a
 * plain-text ACTION_SEND through a system chooser titled with that label and closes the screen;
 * the back button also just closes it.
 */
package com.garvinex.gdyp.sharemodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.sharemodule.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the share types offered by a ShareContent; a pick hands its title, text and link to
 * Android's share intent.
 */
public class ShareActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View title_left_back_btn;
    private TextView title_center_title_tv;
    private ListView shareTypeLV;

    private ShareContent shareContent;
    private List<String> typeNames = new ArrayList<>();

    /**
     * Puts the JSON under the same "shareContent" key that onCreate reads back.
     */
    public static void startActivity(Context context, String jsonShareContent, boolean directShare) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("shareContent", jsonShareContent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Must be parsed before the list is built, because the loop below reads its types.
        shareContent = new Gson().fromJson(getIntent().getStringExtra("shareContent"), ShareContent.class);
        title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("分享到");

        String[] names = getResources().getStringArray(R.array.share_types);
        // Each type is an index into share_types, so type 0 shows the array's first label. An
        // index past the array's end throws, and a repeated type gives a repeated row.
        for (int type : shareContent.getTypes()) {
            typeNames.add(names[type]);
        }
        shareTypeLV = (ListView) findViewById(R.id.shareTypeLV);
        shareTypeLV.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, typeNames));
        shareTypeLV.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows and typeNames are in the same order, so position picks the label. Only the label,
        // used as the chooser title, reaches share.
        share(typeNames.get(position));
    }

    private void share(String chooserTitle) {
        String text = shareContent.getContent();
        if (!text.contains(shareContent.getUrl())) {
            text = text + shareContent.getUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, chooserTitle));
        // Closing right after launching the chooser means that coming back from it does not show
        // this list again.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_back_btn) {
            finish();
        }
    }
}
