/*
 * Lazily creates one shared single-thread executor, so tasks submitted through either getter run
 * one at a time in submission order.
 */
package com.mivebex.attendance.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ExecutorUtil {
	
	private static ExecutorService mSingleExecutor;
	
	public static ExecutorService getSingle(){
		if (mSingleExecutor == null) {
			mSingleExecutor = Executors.newSingleThreadExecutor();
		}
		return mSingleExecutor;
	}
	
	public static ExecutorService getSingle(ThreadFactory f){
		// The factory takes effect only when no executor has been created yet.
		if (mSingleExecutor == null) {
			mSingleExecutor = Executors.newSingleThreadExecutor(f);
		}
		return mSingleExecutor;
	}

}
