/*
 * Checks a context and a URL and, only when the URL contains a fixed short-link prefix, submits a
 * task to the default executor from the shared thread-pool factory. Any other URL, a null context
 * or an empty URL returns at once with no effect.
 */
package com.mivebex.attendance.model;

import android.content.Context;
import android.text.TextUtils;

import custom.android.threadpool.CommonThreadPoolFactory;

public class JumpModel{
	public static void url(final Context context,  final String url) {
		
		// Both guards return silently, so callers get no signal that the URL was ignored.
		if(context==null){
			return;
		}
		if(TextUtils.isEmpty(url)){
			return;
		}
		if(url.contains("http://t.cn/")){
			
			CommonThreadPoolFactory.getDefaultExecutor().execute(new Runnable() {
				
				@Override
				public void run() {
					String marker = url;
					if(19 < url.length()) {
						marker = url.substring(0, 19);
					}
					
				}
			});
			return;
		}
	}	
}
