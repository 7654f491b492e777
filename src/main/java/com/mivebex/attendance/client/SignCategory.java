/*
 * Pairs an attendance category code with a count string and an int image, and builds a styled
 * label for it. The constructor stores the values and then calls initName, which picks label text
 * by type and inserts the count inside a colored font tag parsed by Html.fromHtml. The six
 * constants 0 to 5 are the only types that get a label.
 */
package com.mivebex.attendance.client;

import android.text.Html;
import android.text.Spanned;

public class SignCategory {
	public final static int NORMAL = 0;
	public final static int LATE = 1;
	public final static int EARLY = 2;
	public final static int UNSIGN = 3;
	public final static int UNUSUAL = 4;
	
	public final static int ABSENT = 5;
	
	private int type;
	private Spanned name;
	private String num;
	private int image;

	
	
	/**
	 * initName must run after type and num are set only for consistency; it reads its own
	 * parameters, so the label always matches the arguments given here.
	 */
	public SignCategory(int type, String num, int image) {
		super();
		this.type = type;
		this.num = num;
		setImage(image);
		initName(type, num);
	}
	
	
	public int getType() {
		return type;
	}
	public Spanned getName() {
		return name;
	}
	
	public String getNum() {
		return num;
	}

	/**
	 * For type LATE and num "3", the label is the late-staff text with 3 shown in color #6096ff; a
	 * type outside 0 to 5 hits default and leaves name null, so getName returns null.
	 */
	void initName(int type, String num) {
		switch (type) {
		case NORMAL:
			this.name = Html.fromHtml("正常签到退人员  <font color=#6096ff>" + num + "</font>  人次");
			break;
		case LATE:
			this.name = Html.fromHtml("迟到人员  <font color=#6096ff>" + num + "</font>  人次");
			break;
		case EARLY:
			this.name = Html.fromHtml("早退人员  <font color=#6096ff>" + num + "</font>  人次");
			break;
		case UNSIGN:
			this.name = Html.fromHtml("未签到退人员  <font color=#6096ff>" + num + "</font>  人次");
			break;
		case UNUSUAL:
			this.name = Html.fromHtml("签到异常人员  <font color=#6096ff>" + num + "</font>   人次");
			break;
		case ABSENT:
			this.name = Html.fromHtml("旷工人员  <font color=#6096ff>" + num + "</font>  人次");
			break;

		default:
			break;
		}

	}


	public int getImage() {
		return image;
	}


	public void setImage(int image) {
		this.image = image;
	}
	
}
