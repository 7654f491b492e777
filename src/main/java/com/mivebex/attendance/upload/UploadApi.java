/*
 * Wraps one image in a list and queues a PostUploadRequest for it through HttpUtil, logging the
 * request first. type picks the upload kind from the constants below (0 avatar, 1 chat picture),
 * and parser and callBack go into the request unchanged.
 */
package com.mivebex.attendance.upload;

import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.request.HttpUtil;

import custom.android.util.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传api
 * 
 */
public class UploadApi {

	/**
	 * 上传头像
	 */
	public static final int UPLOAD_HEADER_IMG = 0;
	/**
	 * 上传图片信息
	 */
	public static final int UPLOAD_CHAT_IMG = 1;

	public static void uploadImg(int type, String url, FormImage image, BaseParser parser,
			OnProtocolTaskListener callBack) {
		List<FormImage> imageList = new ArrayList<FormImage>();
		imageList.add(image);
		PostUploadRequest request = new PostUploadRequest(type, url, imageList, parser, callBack);
		Config.i("请求的路径：" + request);
		HttpUtil.add(request);
	}

}
