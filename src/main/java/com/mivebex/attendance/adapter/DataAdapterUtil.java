/*
 * Static helpers that bind attendance data into view holders for list rows: title rows, table
 * rows, a per-day summary with a pie chart, and per-department rows. The holder factories look up
 * child views once and store the holder as the row view's tag, so later binds can reuse it. The
 * summary binders clear the chart container, fill the counts and the split date, then build a pie
 * chart from the same counts and centre it in a square sized from the screen width. Each summary
 * and department binder has a "today" variant that shows the not-signed count and leaves out the
 * absent and unusual figures.
 */
package com.mivebex.attendance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mivebex.attendance.R;
import com.mivebex.attendance.adapter.holder.DepartRecordHolder;
import com.mivebex.attendance.adapter.holder.RecordHolder;
import com.mivebex.attendance.adapter.holder.TableHolder;
import com.mivebex.attendance.adapter.holder.TitleHolder;
import com.mivebex.attendance.app.AttendanceApp;
import com.mivebex.attendance.client.RecordItem;
import com.mivebex.attendance.table.Table;
import com.mivebex.attendance.table.TableUtil;
import com.mivebex.attendance.widget.PieChart02View;

import java.text.DecimalFormat;

public class DataAdapterUtil {
    /**
     * One shared one-decimal format, used by getPercentage and by the pie slice labels.
     */
    private static final DecimalFormat df = new DecimalFormat("0.0");
    /**
     * Turns a fraction into a percentage string, e.g. 0.256 becomes "25.6%".
     */
    protected static String getPercentage(float numerator)
    {
    	return df.format(numerator*100)+"%";
    }
	
	/**
	 * The holder is stored as the view's tag so an adapter can fetch it again from a recycled view
	 * instead of repeating findViewById.
	 */
	public static TitleHolder getTitleHolder(View view) {
		TitleHolder holder=new TitleHolder();
		holder.title=(TextView) view.findViewById(R.id.tv_title);
		view.setTag(holder);
		return holder;
	}
	
	
	public static void setTitleView(Table item, TitleHolder holder) {
		holder.title.setText(item.getTitle());
		
	}

	/**
	 * Returns nothing, so the new holder can only be reached through the view's tag.
	 */
	public static void getTableHolder(View view) {
		TableHolder holder=new TableHolder();
		holder.table1=(TableLayout) view.findViewById(R.id.table1);
		view.setTag(holder);
	}

	public static void setTableContent(Table data,TableHolder holder) {
		// Rows are appended, so clearing first keeps a recycled table from piling the old rows
		// under the new ones.
		holder.table1.removeAllViews();
		boolean hasHeader=(data.getHeader()!=null);
		if(hasHeader){
			// The header, when present, is added first with the flag set to true; the body rows
			// follow in order with the flag false.
			TableUtil.addRow(holder.table1, true, data.getHeader());
		}
		for(String[] row:data.getRows()){
			TableUtil.addRow(holder.table1, false, row);
		}
	}

	/**
	 *  每日考勤详情主页内容设置
	 * @param holder
	 * @param item
	 */
	public static void setRecordTotalItem(RecordHolder holder,RecordItem item) {
    	Context mContext=holder.lay_table.getContext();
		// Cleared because each bind adds a fresh chart wrapper to this container.
		holder.lay_table.removeAllViews();
		
		// This variant shows the absent and unusual blocks and hides the not-signed block; the
		// today variant does the reverse.
		holder.layout_absent.setVisibility(View.VISIBLE);
		holder.layout_unsign.setVisibility(View.GONE);
		holder.layout_unusual.setVisibility(View.VISIBLE);
		
		
		holder.tv_late.setText(item.getLaterNum());//迟到
		holder.tv_early.setText(item.getEarlyNum());//早退
		holder.tv_normal.setText(item.getClockNum());//正常
		
    	// The work day must contain a dash: the text before the first dash goes to the year view
    	// and the rest to the date view, e.g. "A-B-C" gives "A" and "B-C".
    	int dash=item.getWorkDay().indexOf("-");
		String year=item.getWorkDay().substring(0,dash);
		String date=item.getWorkDay().substring(dash+1, item.getWorkDay().length());
		holder.tv_date.setText(date);//日期月日
		holder.tv_date.setTypeface(AttendanceApp.getBoldScoreFace());
		holder.tv_date_year.setText(year);//日期年
		holder.tv_date_year.setTypeface(AttendanceApp.getBoldScoreFace());
		
		holder.tv_unusual.setText(item.getUnusualNum());//异常
		holder.tv_absent.setText(item.getNotClockNum());//缺勤
		
		//扇形图
		View view=setRecordData(mContext,item);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// The chart is a square 80% of the screen width, e.g. 1080 px gives 864 by 864, centred
		// inside a new RelativeLayout wrapper.
		int scrWidth = (int) (dm.widthPixels*0.8);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				scrWidth,
				scrWidth
		);
		
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout rl=new RelativeLayout(mContext);
		rl.addView(view,layoutParams);
		
		holder.lay_table.addView(rl);
	}

	/**
	 * 设置每日考勤详情主页内容设置：今天
	 * @param holder
	 * @param item
	 */
	public static void setRecordTotalItemToday(RecordHolder holder,RecordItem item) {
    	Context mContext=holder.lay_table.getContext();
		holder.lay_table.removeAllViews();
		
		// In today mode the absent and unusual views are hidden and are not filled below.
		holder.layout_absent.setVisibility(View.GONE);
		holder.layout_unsign.setVisibility(View.VISIBLE);
		holder.layout_unusual.setVisibility(View.GONE);
		
		
		holder.tv_late.setText(item.getLaterNum());//迟到
		holder.tv_early.setText(item.getEarlyNum());//早退
		holder.tv_normal.setText(item.getClockNum());//正常
		
    	int dash=item.getWorkDay().indexOf("-");
		String year=item.getWorkDay().substring(0,dash);
		String date=item.getWorkDay().substring(dash+1, item.getWorkDay().length());
		holder.tv_date.setText(date);//日期月日
		holder.tv_date.setTypeface(AttendanceApp.getBoldScoreFace());
		holder.tv_date_year.setText(year);//日期年
		holder.tv_date_year.setTypeface(AttendanceApp.getBoldScoreFace());
		
		// The not-clocked count goes to the not-signed view here, whereas the full-day binder puts
		// it in the absent view.
		holder.tv_unsign.setText(item.getNotClockNum());//未签到
		
		//扇形图
		View view=setRecordDataToday(mContext,item);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int scrWidth = (int) (dm.widthPixels*0.8);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				scrWidth,
				scrWidth
		);
		
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout rl=new RelativeLayout(mContext);
		rl.addView(view,layoutParams);
		
		holder.lay_table.addView(rl);
	}
	
	/**
	 * 每日考勤子界面设置
	 * @param holder
	 * @param item
	 */
	public static void setRecordDepartMentItem(DepartRecordHolder holder,RecordItem item){
		// Daily department rows put the unusual count in tv_unsign and the not-clocked count in
		// tv_absent.
		holder.tv_title.setText(item.getDeptName());
		holder.tv_late.setText(item.getLaterNum());
		holder.tv_early.setText(item.getEarlyNum());
		holder.tv_unsign.setText(item.getUnusualNum());
		holder.tv_absent.setText(item.getNotClockNum());
		holder.tv_normal.setText(item.getClockNum());
		
	}
	/**
	 * 每日考勤子部门设置：今天
	 * @param holder
	 * @param item
	 */
	public static void setRecordDepartMentItemToday(DepartRecordHolder holder,RecordItem item){
		holder.tv_title.setText(item.getDeptName());
		
		holder.tv_late.setText(item.getLaterNum());
		holder.tv_early.setText(item.getEarlyNum());
		// Today's department rows leave tv_absent untouched and show the not-clocked count in
		// tv_unsign.
		holder.tv_unsign.setText(item.getNotClockNum());
		holder.tv_normal.setText(item.getClockNum());
	}
	
	/**
	 * 今日饼图：数据为0的时候文字不显示
	 * @param mContext
	 * @param item
	 * @return
	 */
	
	private static View setRecordDataToday(Context mContext,RecordItem item) {
		// The four titles line up by index with pieData and colors.
		String[] title=new String []{"迟到：","早退：","未签到：","正常："};
		// Each count string must parse as a number; otherwise parseDouble throws
		// NumberFormatException.
		Double late=Double.parseDouble(item.getLaterNum());//迟到
		Double early=Double.parseDouble(item.getEarlyNum());//早退
		Double unsign=Double.parseDouble(item.getNotClockNum());//未签到
		Double normal=Double.parseDouble(item.getClockNum());//正常
		Double sum=late+early+unsign+normal;
		
		// Each slice is its share of the total in percent, e.g. counts 1, 1, 0, 2 give a sum of 4
		// and shares 25, 25, 0, 50.
		Double[] pieData=new Double[] { late/sum*100, early/sum*100,unsign/sum*100,normal/sum*100 };
		
		String[] pieLabels=new String[4];
		for(int i=0;i<4;i++){
			// A zero share gets an empty label, so in that example the third slice is unlabeled
			// while the others read their title plus "25.0%" or "50.0%".
			if(pieData[i]==0){
				pieLabels[i]="";
			}else{
				pieLabels[i]=title[i]+df.format(pieData[i])+"%";
			}
		}
		
		int[] colors={Color.rgb(255, 226, 108), Color.rgb(0, 182, 222),Color.rgb(242, 109, 126) , Color.rgb(0, 188, 126)};
		
		return new PieChart02View(mContext, pieLabels, pieData, colors);// 饼图二
	}
	
	
private static View setRecordData(Context mContext,RecordItem item) {
		// Five slices here: the unusual count sits between absent and normal, and the titles, data
		// and colors all follow that index order.
		String[] title=new String []{"迟到：","早退：","旷工：","异常：","正常:"};
		Double late=Double.parseDouble(item.getLaterNum());//迟到
		Double early=Double.parseDouble(item.getEarlyNum());//早退
		Double unsign=Double.parseDouble(item.getNotClockNum());//旷工
		Double unusual=Double.parseDouble(item.getUnusualNum());//异常
		Double normal=Double.parseDouble(item.getClockNum());//正常
		// The sum includes the unusual count, so each share is taken of all five counts.
		Double sum=late+early+unsign+normal+unusual;
		
		Double[] pieData=new Double[] { late/sum*100, early/sum*100,unsign/sum*100,unusual/sum*100,normal/sum*100 };
		
		String[] pieLabels=new String[5];
		for(int i=0;i<5;i++){
			if(pieData[i]==0){
				pieLabels[i]="";
			}else{
				pieLabels[i]=title[i]+df.format(pieData[i])+"%";
			}
		}
		int[] colors;
		colors = new int[]{Color.rgb(255, 226, 108), Color.rgb(0, 182, 222),Color.rgb(242, 109, 126) , Color.rgb(250,167,1),Color.rgb(0, 188, 126)};
		 
		return new PieChart02View(mContext, pieLabels, pieData, colors);// 饼图二
	}
}
