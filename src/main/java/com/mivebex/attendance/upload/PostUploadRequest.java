package com.mivebex.attendance.upload;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;

import custom.android.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 上传图片的Volley请求：把图片放进multipart/form-data请求体POST出去，
 * 返回结果解析进调用者的BaseParser。成功和失败都通过onProgressUpdate回调同一个parser。
 */
public class PostUploadRequest extends Request<BaseParser> {

	private static final String BOUNDARY = "----MiveBexUploadBoundary";
	private static final String LINE_END = "\r\n";

	// UploadApi.UPLOAD_HEADER_IMG 或 UploadApi.UPLOAD_CHAT_IMG
	private final int mType;
	private final List<FormImage> mImages;
	private final BaseParser parser;
	private final Response.Listener<BaseParser> mListener;

	public PostUploadRequest(int type, String url, List<FormImage> images, final BaseParser parser,
			final OnProtocolTaskListener callBack) {
		super(Method.POST, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (parser != null && callBack != null) {
					callBack.onProgressUpdate(parser);
				}
			}
		});
		this.mListener = new Response.Listener<BaseParser>() {

			@Override
			public void onResponse(BaseParser response) {
				if (parser != null && callBack != null) {
					callBack.onProgressUpdate(response);
				}
			}
		};
		this.mType = type;
		this.mImages = images;
		this.parser = parser;
		setShouldCache(false);
	}

	@Override
	protected Response<BaseParser> parseNetworkResponse(NetworkResponse response) {
		Response<BaseParser> result;
		try {
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			parser.parse(parsed);
			result = Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	@Override
	protected void deliverResponse(BaseParser response) {
		mListener.onResponse(response);
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	/**
	 * One part per image: form field name, file name, type and the picture bytes.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (mImages != null) {
				for (FormImage image : mImages) {
					if (image == null) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(image.getName())
							.append("\"; filename=\"").append(image.getFileName()).append("\"").append(LINE_END);
					sb.append("Content-Type: ").append(image.getMime()).append(LINE_END);
					sb.append(LINE_END);
					bos.write(sb.toString().getBytes("utf-8"));
					bos.write(image.getValue());
					bos.write(LINE_END.getBytes("utf-8"));
				}
			}
			bos.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("utf-8"));
		} catch (IOException e) {
			Config.e(e);
		}
		return bos.toByteArray();
	}

	@Override
	public String toString() {
		return "type=" + mType + " " + super.toString();
	}
}
