package com.sydedex.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The views of one chat row (MessageAdapter); a field stays null when the row's layout lacks it.
 */
public class MessageHolder {
	// 文字消息
	public ProgressBar pb;
	public ImageView staus_iv;
	public TextView timestamp;
	public ImageView iv_userhead;
	public TextView tv_chatcontent;
	public TextView tv_userid;
	public LinearLayout ll_receive_msg;
	// 图片消息
	public ImageView iv;
	public ImageView iv_avatar;
	public TextView tv_pic_userid;
	public LinearLayout ll_receive_pic;
	// 单聊中发送的消息：已读/已送达
	public TextView tv_ack;
	public TextView tv_delivered;
	// 下载进度
	public View tv;
}
