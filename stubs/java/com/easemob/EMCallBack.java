/*
 * Stand-in for the Easemob chat SDK (com.easemob.EMCallBack), which can't be had: the callback of
 * the chat calls that finish later (login, logout, send, download).
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
