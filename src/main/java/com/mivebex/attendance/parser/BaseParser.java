/*
 * Base of every response parser: it reads a JSON reply shaped as {"status":{"code","msg"},...}
 * into a code, a message and the root object. Subclasses override parse, call super first, and
 * then read "data" from getObj only when getCode is SUCCESS. When a file name is set, a successful
 * fresh parse writes the raw JSON to app storage. readCache reads that file back and marks the
 * parser as using the cache, so parsing the cached text does not save it again. isCacheValid and
 * getLastModified check that same file's age.
 */
package com.mivebex.attendance.parser;

import android.text.TextUtils;

import com.mivebex.attendance.app.AttendanceApp;

import custom.android.util.Config;
import custom.android.util.FileUtil;

import java.io.File;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseParser {

	protected HttpUriRequest httpUriRequest;

	//成功
	public static final int SUCCESS = 0;
	
	//空数据
	public static final int EMPTY = -3;

	//未知错误
	public static final int ERROR = -1;

	//解析失败
	public static final int FAILED = -2;
	
	/**
	 * Starting at ERROR means an unparsed parser, or a reply without "status", reports ERROR.
	 */
	private int code = ERROR;
	private String msg;
	private JSONObject obj;

	/** 缓存文件的名称，如果没有缓存文件名，则不进行缓存处理 */
	private String fileName;

	/** 是否使用上次使用缓存 */
	private boolean isUseCache;

	public BaseParser() {

	}

	public BaseParser(String json) {
		parse(json);
	}

	/**
	 * 解析数据
	 *
	 * @param json
	 */
	public void parse(String json) {
		tryParse(json);

		//有配置保存文件和解析成功的情况下进行保存，非缓存数据时
		if (isSave() && getCode() == BaseParser.SUCCESS && !isUseCache) {
			Config.e("save" + getFileName()+"/"+json.getBytes());
			FileUtil.saveFile(AttendanceApp.getContext(), getFileName(),
					json.getBytes());
		}

	}

	public String readCache() {
		String jsonStr = null;
		if (isSave()) {
			// The flag is set even when the file is missing, and it stays set until
			// setUseCache(false), which blocks later saves.
			isUseCache = true;
			byte[] bb = FileUtil.readFile(AttendanceApp.getContext(), getFileName());
			if (bb != null) {
				jsonStr = new String(bb);
			}
		}

		return jsonStr;
	}

	/**
	 *
	 * @param maxSecond 最大缓存（<=0表示结果可用就行），单位：秒
	 * @return
	 */
	public boolean isCacheValid(long maxSecond) {
		boolean bResult = false;
		if (isSave()) {
			File stateFile = new File(AttendanceApp.getContext().getFilesDir(), getFileName());
			if (stateFile.exists()) {
				if(maxSecond > 0) {
					long cha = System.currentTimeMillis() - stateFile.lastModified();
					if(cha/1000 <= maxSecond) {
						bResult = true;
					}
				} else {
					bResult = true;
				}

				if (bResult) {
					byte[] bb = FileUtil.readFile(AttendanceApp.getContext(), getFileName());
					if (bb == null) {
						bResult = false;
					}
				}
			}
		}
		return bResult;
	}

	public long getLastModified() {
		// Returns 0 when no cache name is set or the file does not exist.
		long lastModified = 0;
		if (isSave()) {
			File stateFile = new File(AttendanceApp.getContext().getFilesDir(), getFileName());
			if (stateFile.exists()) {
				lastModified = stateFile.lastModified();
			}
		}
		return lastModified;
	}

	public boolean isUseCache() {
		return isUseCache;
	}

	protected void setUseCache(boolean isUseCache) {
		this.isUseCache = isUseCache;
	}

	private void tryParse(String json) {
		// Null or empty text gives ERROR and leaves obj as it was.
		if (TextUtils.isEmpty(json)) {
			setCode(ERROR);
			return;
		}

		try {
			obj = new JSONObject(json);
			parseResult(obj);
		} catch (JSONException e) {
			// Malformed JSON gives FAILED, and obj keeps its previous value because the assignment
			// never completed.
			setCode(FAILED);
			e.printStackTrace();
		}
	}

	protected void parseResult(JSONObject obj) {
		this.obj = obj;

		// Without a "status" key the code keeps its current value.
		if (obj.has("status")) {
			parseStatus(obj.optJSONObject("status"));
		}
	}

	protected void parseStatus(JSONObject obj) {
		msg = obj.optString("msg");
		// optInt yields 0 when "code" is absent, so a status object without a code counts as
		// SUCCESS.
		code = obj.optInt("code");
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public HttpUriRequest getHttpUriRequest() {
		return httpUriRequest;
	}

	public void setHttpUriRequest(HttpUriRequest mHttpUriRequest) {
		httpUriRequest = mHttpUriRequest;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isSave() {
		return !TextUtils.isEmpty(fileName);
	}

	public JSONObject getObj() {
		return obj;
	}
}
