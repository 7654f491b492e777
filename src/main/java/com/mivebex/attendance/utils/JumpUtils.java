/*
 * Builds the intents that move between the app's screens. Generic host activities are told which
 * fragment to show through its class name in the "key_fragment_type" extra, alongside title, URL,
 * account and group extras. The main, login and guide jumps use FLAG_ACTIVITY_CLEAR_TOP and finish
 * the calling activity. The web and chat jumps leave the caller on the back stack.
 */
package com.mivebex.attendance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydedex.fragment.WorkGroupChatFragment;
import com.mivebex.attendance.app.LoginActivity;
import com.mivebex.attendance.app.MainActivity;
import com.mivebex.attendance.app.SubActivity;
import com.mivebex.attendance.app.SubActivityChat;
import com.mivebex.attendance.app.SubActivityWeb;
import com.mivebex.attendance.app.SubTitleActivity;
import com.mivebex.attendance.app.UserGuideActivity;
import com.mivebex.attendance.fragment.BaseWebFragment;
import com.mivebex.attendance.fragment.ChatSetFragment;

import custom.android.util.Config;

public class JumpUtils {

	
	public static Intent getIntentMain(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
		// closed instead of a second copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Without a title the fragment is hosted by SubActivity; the overload below, which takes a
	 * title, uses SubTitleActivity instead.
	 */
	private static Intent getIntentSub(Context context, Class<?> type) {
		Intent intent = new Intent(context, SubActivity.class);
		intent.putExtra("key_fragment_type", type.getName());
		return intent;
	}

	private static Intent getIntentSub(Context context, Class<?> type, String title) {
		Intent intent = new Intent(context, SubTitleActivity.class);
		intent.putExtra("key_title", title);
		intent.putExtra("key_fragment_type", type.getName());
		return intent;
	}
	
	/**
	 * Carries the same extras as the titled overload but is hosted by SubActivityWeb; getWebIntent
	 * adds the URL for BaseWebFragment.
	 */
	private static Intent getIntentSubWeb(Context context, Class<?> type, String title) {
		Intent intent = new Intent(context, SubActivityWeb.class);
		intent.putExtra("key_title", title);
		intent.putExtra("key_fragment_type", type.getName());
		return intent;
	}

	public static Intent getWebIntent(Context context , String url , String title){
		Intent intent = getIntentSubWeb(context, BaseWebFragment.class, title);
		intent.putExtra("key_url", url);
		return intent;
		
		
	}

	public static void jumpMain(Activity context, final Boolean from) {
		Intent intent = getIntentMain(context);
		intent.putExtra("key_main_from", from);
		context.startActivity(intent);
		// Finishing the caller right after starting the new screen removes it, so Back does not
		// return to it.
		context.finish();
	}

	public static void jumpLogin(final Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
	}

	public static void jumpGuide(final Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, UserGuideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		context.finish();
	}
	
	/**
	 * 跳转到web页面
	 * @param context
	 * @param url
	 * @param title
	 */
	public static void jumpWebView(final Activity context , String url ,String title){
		Intent intent = getWebIntent(context, url, title);
		context.startActivity(intent);
	}
	
	public static void jumpChat(final Activity context , final String mUserName,final String targetName, final String targetId ,final String type){
		Config.e("2==="+mUserName+"====="+targetName+"===="+targetId+"-----"+type);
		Intent intent = new Intent(context, SubActivityChat.class);
		// Chat is hosted by SubActivityChat. Here the register name, title and chat target all
		// carry targetName, and targetId goes in as the group id.
		intent.putExtra("key_fragment_type", WorkGroupChatFragment.class.getName());
		intent.putExtra("register_name", targetName);
		intent.putExtra("key_account", mUserName);
		intent.putExtra("key_title", targetName);
		intent.putExtra("tochat_name", targetName);
		intent.putExtra("key_group_id", targetId);
		intent.putExtra("key_type", type);
		context.startActivity(intent);
	
	}
	
	public static void jumpChatShowTrueName(final Activity context ,final String employeeName, final String mUserName,final String targetName, final String targetId ,final String type){
		Config.e("2==="+"employeeName=="+employeeName+"==="+mUserName+"====="+targetName+"===="+targetId+"-----"+type);
		Intent intent = new Intent(context, SubActivityChat.class);
		intent.putExtra("key_fragment_type", WorkGroupChatFragment.class.getName());
		intent.putExtra("register_name", employeeName);
		intent.putExtra("key_account", mUserName);
		// type must be non-null. For "users" the title shows the employee name, otherwise the
		// target name, while the register name is always employeeName.
		if (type.equals("users")) {
			intent.putExtra("key_title", employeeName);

		}else{
			intent.putExtra("key_title", targetName);
		}
		intent.putExtra("tochat_name", targetName);
		intent.putExtra("key_group_id", targetId);
		intent.putExtra("key_type", type);

		context.startActivity(intent);
	
	}
	public static void jumpChatSet(final Activity context , final String companyKey , final String  targetId){
		Intent intent = new Intent(context , SubTitleActivity.class);
		// The chat settings screen reuses the titled host without a key_title extra, and the
		// company key travels under the account key.
		intent.putExtra("key_fragment_type", ChatSetFragment.class.getName());
		intent.putExtra("key_account", companyKey);
		intent.putExtra("key_group_id", targetId);
		context.startActivity(intent);
	
	}
	
}
