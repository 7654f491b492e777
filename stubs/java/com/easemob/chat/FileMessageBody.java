/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.FileMessageBody), which can't be had: a body
 * whose file sits on the chat server (remoteUrl) and on this device (localUrl).
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class FileMessageBody extends MessageBody {

	String localUrl;
	String remoteUrl;
	String secret;

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	/**
	 * The chat server keeps its files on this device, so a file is there as soon as the message is:
	 * the callback hears of the finished download at once.
	 */
	public void setDownloadCallback(EMCallBack callback) {
		if (callback != null && localUrl != null) {
			callback.onProgress(100, null);
			callback.onSuccess();
		}
	}
}
