package com.mivebex.attendance.parser;

/**
 * One row of a list: the row type the adapter draws it with, the object it shows and, for
 * conversations, the time used to sort them. data may be null (the "add member" cell).
 */
public class DisplayItem {

	private final int type;
	private final long time;
	private final Object data;

	public DisplayItem(int type, Object data) {
		this(type, 0, data);
	}

	public DisplayItem(int type, long time, Object data) {
		this.type = type;
		this.time = time;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}

	public Object getData() {
		return data;
	}
}
