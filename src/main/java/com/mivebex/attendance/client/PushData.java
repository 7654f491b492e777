/*
 * Carries the fields of a push message read from a JSON object: delivery flags, title, content,
 * type, address and image, exposed through getters only.
 */
package com.mivebex.attendance.client;

import org.json.JSONObject;

public class PushData {

	/**
	 * Int constants 0 and 1; handle_by_app is kept as a string, so comparing it with these needs a
	 * parse by the caller.
	 */
	public final static int PUSH_CLOSE = 0;
	public final static int PUSH_OPEN = 1;
	
	private String handle_by_app;
	private String sound;
	private String title;
	private String content;
	private String type;
	private String url;
	private String image;
	public PushData(){};
	/**
	 * Missing keys give empty strings via optString; a null obj leaves every field null.
	 */
	public PushData(JSONObject obj){
		if(obj != null){
			handle_by_app = obj.optString("handle_by_app");
			sound = obj.optString("sound");
			title = obj.optString("title");
			content = obj.optString("content");
			type = obj.optString("type");
			url = obj.optString("url");
			image = obj.optString("image");
		}
	}
	public String getHandle_by_app() {
		return handle_by_app;
	}
	public String getSound() {
		return sound;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public String getImage() {
		return image;
	}
	
}
