/*
 * Keeps one Volley request queue in StaticVariable that every caller shares, creates it with the
 * application context on first use, and adds requests to it. Cancelling everything stops and
 * discards that queue, so the next add builds a fresh one. Cancelling by tag leaves the queue
 * running.
 */
package com.mivebex.attendance.request;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.utils.StaticVariable;

public class HttpUtil {

	public static void addRequest(Request<BaseParser> request) {
		if (null != request) {

			// The queue is created lazily, so requests can be added without any setup call. A null
			// request is ignored and creates no queue.
			if (StaticVariable.getRequestQueue() == null) {
				RequestQueue mRequestQueue = Volley
						.newRequestQueue(AttendanceApp.getContext());
				StaticVariable.setRequestQueue(mRequestQueue);
			}
			StaticVariable.getRequestQueue().add(request);
		}
	}
	

	public static void cancelAllRequest() {
		RequestQueue requestQueue = StaticVariable.getRequestQueue();
		if (requestQueue != null) {
			// A filter that accepts every request cancels all of them regardless of tag. The queue
			// is then stopped and dropped, so the next request starts a new one.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			requestQueue.stop();
			StaticVariable.setRequestQueue(null);
		}
	}

	public static void cancelRequestByTag(String tag) {

		// A null or empty tag does nothing, and so does a call made before any queue exists.
		if (!TextUtils.isEmpty(tag)) {
			RequestQueue requestQueue = StaticVariable.getRequestQueue();
			if (requestQueue != null) {
				StaticVariable.getRequestQueue().cancelAll(tag);
			}
		}
	}
	
	/**
	 * Behaves like addRequest but takes a raw Request, so requests with other result types can
	 * share the same queue.
	 */
	public static void add(Request request) {
		if (null != request) {

			if (StaticVariable.getRequestQueue() == null) {
				RequestQueue mRequestQueue = Volley
						.newRequestQueue(AttendanceApp.getContext());
				StaticVariable.setRequestQueue(mRequestQueue);
			}
			StaticVariable.getRequestQueue().add(request);
		}
	}
}
