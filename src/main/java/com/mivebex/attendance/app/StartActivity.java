package com.mivebex.attendance.app;

import android.app.Activity;
import android.os.Bundle;

import com.mivebex.attendance.utils.JumpUtils;
import com.mivebex.attendance.utils.Variable;

/**
 * 启动页：首次运行（或换了版本）进入引导页，已登录且未退出（isSessionValid 查看退出标志）进入主页，否则进入登录页。
 * The window shows R.drawable.start (Theme_Start) while it routes; it has no layout.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Variable.getInstance().isUserGuide()) {
			JumpUtils.jumpGuide(this);
		} else if (AttendanceApp.isSessionValid(this, true)) {
			JumpUtils.jumpMain(this, false);
		} else {
			JumpUtils.jumpLogin(this);
		}
	}
}
