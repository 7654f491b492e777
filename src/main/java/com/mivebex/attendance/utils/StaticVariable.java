package com.mivebex.attendance.utils;

import com.android.volley.RequestQueue;

/**
 * 进程内共享的静态变量
 */
public class StaticVariable {

	// Volley请求队列，由HttpUtil在第一次请求时创建
	private static RequestQueue mRequestQueue;

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public static void setRequestQueue(RequestQueue requestQueue) {
		mRequestQueue = requestQueue;
	}

	/**
	 * Stops the queue and forgets it, so the next HttpUtil request builds a fresh one.
	 */
	public static void clear() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}
}
