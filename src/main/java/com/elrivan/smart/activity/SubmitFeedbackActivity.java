/*
 * Feedback form: submit sends the typed text with FeedbackTask, or shows a toast when the box is
 * empty.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.smart.task.FeedbackTask;
import com.elrivan.smart.util.ResourceUtil;

/**
 * 意见反馈
 */
public class SubmitFeedbackActivity extends Activity {

	private EditText contentEdit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResId(this, "layout", "submit_feedback"));
		contentEdit = (EditText) findViewById(ResourceUtil.getResId(this, "id", "content"));
	}

	public void back(View v) {
		finish();
	}

	public void submit(View v) {
		String content = contentEdit.getText().toString();
		// Only zero-length text is refused; text made of spaces alone is still sent.
		if (content.equals("")) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
		} else {
			new FeedbackTask(this, content).execute();
		}
	}
}
