package com.mivebex.attendance.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mivebex.attendance.inter.OnTimeChangeListener;

import custom.android.util.Config;

import java.util.TimerTask;

/**显示首页时间*/
public class ShowTime {
	private static MyHandler handler;
	/**
	 * Offset of the server clock from the local clock, taken at start. If the server reads
	 * 10:00:05 while the local clock reads 10:00:00, INTERVAL is 5000 and every tick shows the
	 * server-aligned time.
	 */
	private static long INTERVAL = 0;//服务器时间与本地的时间差
	public static long now =  System.currentTimeMillis();
	private static OnTimeChangeListener listener;
	public ShowTime(Context act, String date,long server_time , OnTimeChangeListener listener){
		if (handler == null) {
			handler = new MyHandler();
		}
		startTime(act,  date,server_time ,listener);
	}
	public  void startTime(Context act, String date,long server_time , OnTimeChangeListener listener ){
		handler.removeMessages(0);
		handler.sendEmptyMessageAtTime(0, 1000);
		INTERVAL = server_time - System.currentTimeMillis();
		ShowTime.listener = listener;
	}

	/**
	 * Reschedules itself every second. The handler and the listener are static and a start drops
	 * the pending tick, so one loop runs and only the listener from the last start receives ticks.
	 */
	static class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			now = System.currentTimeMillis() + INTERVAL;
			String hhmm = AppUtils.getDateTosimpleDateFormat_HH_mm(now+"");
			String st = AppUtils.getDateTosimpleDateFormat_HH_mm_ss(now+"");
			String date = AppUtils.getDateToSimpleDateFormat_YYYY_MM_DD(now+"");

			if (listener!=null)
				listener.onTimeChangListener(date,st, hhmm);
			//一秒后再次触发，以刷新时间
			sendEmptyMessageDelayed(0, 1000);
		}
	}
	class MyTask extends TimerTask {
		@Override
		public void run() {
			String dateTime = AppUtils.getDateToSDF_DATA(String.valueOf(System.currentTimeMillis()));
			Config.e(dateTime);
			handler.sendMessage(new Message());
		}
	}
}
