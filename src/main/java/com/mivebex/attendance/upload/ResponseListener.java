package com.mivebex.attendance.upload;

import com.android.volley.Response;

/**
 * 回调泛型接口
 */
public interface ResponseListener<T> extends Response.ErrorListener, Response.Listener<T> {

}
