/*
 * A Volley request that decodes the response body to text and hands it to a BaseParser, which
 * fills itself and is then delivered as the result. A caller gets the outcome through
 * RequestFuture objects or through an OnProtocolTaskListener, and the listener receives the parser
 * on both success and error. Every constructor turns caching off. A string body, when present, is
 * sent form-encoded as UTF-8 bytes.
 */
package com.mivebex.attendance.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.mivebex.attendance.inter.OnProtocolTaskListener;
import com.mivebex.attendance.parser.BaseParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class MiveBexRequest extends Request<BaseParser> {

	/** Charset for request. */
	protected final String PROTOCOL_CHARSET = "utf-8";

	private final Response.Listener<BaseParser> mListener;
	private final String mRequestBody;
	private Map<String, String> headers;

	private BaseParser parser;

	/**
	 * This is the future-based form, where the caller supplies the method and body. futureError
	 * receives Volley errors and futureSuc receives the filled parser.
	 */
	public MiveBexRequest(int method, String url, String requestBody,
			BaseParser parser, RequestFuture<BaseParser> futureSuc,
			RequestFuture<BaseParser> futureError) {
		super(method, url, futureError);
		this.mListener = futureSuc;
		this.parser = parser;
		mRequestBody = requestBody;
		setShouldCache(false);
	}

	public MiveBexRequest(String url, BaseParser parser,
			final OnProtocolTaskListener callBack) {
		// On failure the callback still receives the parser passed to the constructor, in whatever
		// state it holds, and the VolleyError is not passed along. Nothing is delivered when
		// either parser or callBack is null.
		super(Method.GET, url, new Response.ErrorListener() {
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
		this.parser = parser;
		this.mRequestBody = null;
		setShouldCache(false);
	}

	/**
	 * Works like the GET constructor, with the same listener behaviour, but sends a POST with a
	 * request body.
	 */
	public MiveBexRequest(String url, String requestBody, BaseParser parser,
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
		this.parser = parser;
		this.mRequestBody = requestBody;
		setShouldCache(false);
	}

	/**
	 * Replaces the headers sent with this request.
	 * @param header
	 */
	public void setHeader(Map<String, String> header) {
		this.headers = header;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Headers given to setHeader replace Volley's defaults entirely, and setting null restores
		// them.
		return headers == null ? super.getHeaders() : headers;
	}

	@Override
	protected Response<BaseParser> parseNetworkResponse(NetworkResponse response) {
		Response<BaseParser> result;
		try {
			// The charset comes from the response headers, and Volley's default is used when none
			// is named. The parser is filled in place and returned as the success value, so
			// success delivers the same instance the constructor received.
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

	/**
	 * The older Volley POST-body hooks delegate to the newer ones, so both paths send the same
	 * content type and body.
	 */
	@Override
	public String getPostBodyContentType() {
		return getBodyContentType();
	}

	@Override
	public byte[] getPostBody() {
		return getBody();
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}

	@Override
	public byte[] getBody() {
		try {
			// A null body means no body is sent, which is what the GET constructor sets up.
			return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException uee) {
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
			return null;
		}
	}
}
