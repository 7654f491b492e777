/*
 * Groups StaffItemData rows under one work date, taking that date from the row added most
 * recently.
 */
package com.mivebex.attendance.client;

import com.mivebex.attendance.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ 描述：  员工排班
 */
public class StaffWorkDateItem  {
	 private String workDate;
	 private int num;
	 private List<StaffItemData>  staffItemDatas = new ArrayList<StaffItemData>() ; //打卡记录

	 public String getWorkDate() {
		 return workDate;
	 }

	 /**
	  * Derived from the row count, so three addList calls give 3.
	  */
	 public int getNum() {
		 return staffItemDatas.size();
	 }

	 public List<StaffItemData> getStaffItemDatas() {
		 return staffItemDatas;
	 }

	 //添加记录，并以其工作日期作为当前日期
	 public void addList(StaffItemData staffItemData) {
		 staffItemDatas.add(staffItemData);
		 this.workDate = staffItemData.getWorkDate();
	 }

	 public Long getWorkDateLong() {
		 // Before any addList, workDate is null and the text passed for parsing is "null
		 // 06:00:00".
		 return AppUtils.getStringToDate(this.workDate+" "+"06:00:00");
	 }
}
