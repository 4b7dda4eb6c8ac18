/*
 * Compound view that inflates its own layout into itself and exposes the inner EditText, so
 * callers read and change the search text on it directly.
 */
package com.garvinex.gdyp.client.designView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garvinex.gdyp.client.R;

/**
 * 搜索输入框：包着一个EditText，getTextContent()取得它
 */
public class VoiceSearchEditText extends LinearLayout {
    private EditText textContent;

    public VoiceSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true places the layout's views inside this LinearLayout, which is why
        // findViewById on this view finds the edit text.
        LayoutInflater.from(context).inflate(R.layout.voice_search_edit_text, this, true);
        textContent = (EditText) findViewById(R.id.voiceSearchContentET);
    }

    public EditText getTextContent() {
        return textContent;
    }
}
