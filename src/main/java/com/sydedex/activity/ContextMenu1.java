/*
 * Shows a menu for a long-pressed chat message as an activity. Each action finishes it with its
 * own result code and returns the position it was started with, so the caller can switch on the
 * code.
 */
package com.sydedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.mivebex.attendance.R;

/**
 * 长按消息的菜单：extras "position" and "type" (the EMMessage.Type ordinal). The chosen action comes
 * back as the result code with "position"; copy is offered for text only.
 */
public class ContextMenu1 extends Activity {
	/**
	 * The codes start at 1, apart from RESULT_OK (-1) and RESULT_CANCELED (0), so a back press
	 * never looks like an action.
	 */
	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	public static final int RESULT_CODE_FORWARD = 3;

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.context_menu_for_text);
		position = getIntent().getIntExtra("position", -1);
		// A missing type gives -1, which matches no ordinal, so copy is hidden then too.
		int type = getIntent().getIntExtra("type", -1);
		if (type != EMMessage.Type.TXT.ordinal()) {
			getWindow().getDecorView().findViewWithTag("copy").setVisibility(View.GONE);
		}
	}

	public void copy(View view) {
		setResult(RESULT_CODE_COPY, new Intent().putExtra("position", position));
		finish();
	}

	public void delete(View view) {
		setResult(RESULT_CODE_DELETE, new Intent().putExtra("position", position));
		finish();
	}

	public void forward(View view) {
		setResult(RESULT_CODE_FORWARD, new Intent().putExtra("position", position));
		finish();
	}
}
