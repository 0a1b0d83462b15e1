/*
 * A two-button message dialog built on BDG. The constructor only stores the title, the message and
 * the listener. onCreate inflates the layout, finds the views and then fills them. OK dismisses
 * and then calls the listener with the OK view, and Cancel only dismisses.
 */
package com.bigdata.medical.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigdata.medical.R;

/**
 * 自定义警告框(点击确定按钮时会回调 )
 */
public class DefaultDialogByClickListener extends BDG implements View.OnClickListener {

    protected TextView textMsg;
    protected TextView buttonOk;
    protected TextView buttonCancel;
    protected TextView textTitle;

    protected String title;
    protected String msg;

    /**
     * Called on OK only, without a null check, so a listener has to be passed in.
     */
    private View.OnClickListener clicklistner;

    public DefaultDialogByClickListener(Context context, String title, String msg, View.OnClickListener clicklistner) {

        super(context);
        this.title = title;
        this.msg = msg;
        this.clicklistner = clicklistner;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_default);
        // findViews has to run before init, because init writes into the views it looks up.
        findViews();
        init();
    }

  

    private void init() {
        /**  标题设置(默认)*/
        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        } else {
            textTitle.setText("");
        }
        /**  警告信息设置 */
        if (!TextUtils.isEmpty(msg)) {
            textMsg.setVisibility(View.VISIBLE);
            textMsg.setText(msg);
        } else {
            // INVISIBLE hides an empty message but keeps its space, so the dialog keeps the same
            // height.
            textMsg.setVisibility(View.INVISIBLE);

        }

    }

    private void findViews() {
        textMsg = (TextView) findViewById(R.id.text_content);
        buttonOk = (TextView) findViewById(R.id.button_ok);
        buttonCancel = (TextView) findViewById(R.id.button_cancel);
        textTitle = (TextView) findViewById(R.id.text_title);
        buttonOk.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == buttonOk) {
            // Dismissing first means the dialog is already closing when the listener runs.
            dismiss();
            clicklistner.onClick(v);

        } else if (v == buttonCancel) {
            dismiss();
        }
    }
}
