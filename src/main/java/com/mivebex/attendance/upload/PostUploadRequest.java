/*
 * POSTs a list of images as multipart/form-data. getBodyContentType announces the boundary, and
 * getBody writes one part per non-null FormImage, holding its PNG bytes, followed by the closing
 * boundary. Everything not overridden here is inherited from MiveBexRequest.
 */
package com.mivebex.attendance.upload;

import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.request.MiveBexRequest;

import custom.android.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 上传图片的Volley请求：把图片放进multipart/form-data请求体POST出去，
 * 返回结果如MiveBexRequest一样解析进调用者的BaseParser，成功和失败都回调同一个parser。
 */
public class PostUploadRequest extends MiveBexRequest {

	/**
	 * Must match in getBodyContentType and getBody, and must not occur inside any image bytes.
	 */
	private static final String BOUNDARY = "----MiveBexUploadBoundary";
	private static final String LINE_END = "\r\n";

	// UploadApi.UPLOAD_HEADER_IMG 或 UploadApi.UPLOAD_CHAT_IMG
	private final int mType;
	private final List<FormImage> mImages;

	public PostUploadRequest(int type, String url, List<FormImage> images, BaseParser parser,
			OnProtocolTaskListener callBack) {
		super(url, null, parser, callBack);
		this.mType = type;
		this.mImages = images;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	/**
	 * One part per image: form field name, file name, type and the picture bytes.
	 */
	@Override
	public byte[] getBody() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (mImages != null) {
				for (FormImage image : mImages) {
					// Null entries get no part, so the body can hold fewer parts than the list has
					// entries.
					if (image == null) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(image.getName())
							.append("\"; filename=\"").append(image.getFileName()).append("\"").append(LINE_END);
					sb.append("Content-Type: ").append(image.getMime()).append(LINE_END);
					// The empty line ends the part headers; the image bytes follow directly.
					sb.append(LINE_END);
					bos.write(sb.toString().getBytes(PROTOCOL_CHARSET));
					// A missing or recycled bitmap gives zero bytes, so its part is still sent,
					// just empty.
					bos.write(image.getValue());
					bos.write(LINE_END.getBytes(PROTOCOL_CHARSET));
				}
			}
			// The closing boundary is written even for a null or empty list, which gives a body
			// holding only the terminator.
			bos.write(("--" + BOUNDARY + "--" + LINE_END).getBytes(PROTOCOL_CHARSET));
		} catch (IOException e) {
			// If a write fails, the bytes written so far are still returned.
			Config.e(e);
		}
		return bos.toByteArray();
	}

	@Override
	public String toString() {
		return "type=" + mType + " " + super.toString();
	}
}
