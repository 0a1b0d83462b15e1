/*
 * Sends one piece of feedback and closes. The whole exchange happens on the submit button's click.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.umeng.fb.FeedbackAgent;

/**
 * Feedback: the text typed is added as a user reply to the Umeng conversation whose id comes in
 * the extra "conversation_id".
 */
public class FeedbackActivity extends BaseActivity {
	EditText content;

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		setContentViewWithActionBar(R.layout.activity_feedback);
		mTitleBar.setTitleText("意见反馈");
		mTitleBar.setLeftBack();
		content = (EditText) findViewById(R.id.feedback_content);
	}

	@Override
	protected void onSetEvent() {
		findViewById(R.id.feedback_submit).setOnClickListener(this);
	}

	@Override
	protected void onInitData() {
	}

	@Override
	public void onClick(View v) {
		String text = content.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces is refused as well.
		if (text.equals("")) {
			Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The reply is added to the conversation named in the intent. The thanks toast and finish
		// follow right away, without waiting for any answer.
		new FeedbackAgent(this).getConversationById(getIntent().getStringExtra("conversation_id")).addUserReply(text);
		Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		finish();
	}
}
