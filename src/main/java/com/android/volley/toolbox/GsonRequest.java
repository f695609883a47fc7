/*
 * Volley request that sends a string map as form parameters and turns the JSON reply into an
 * instance of the given class with Gson. Volley reads getParams for the body and runs
 * parseNetworkResponse off the main thread. It then passes a success value through deliverResponse
 * to the listener, or a ParseError to the error listener.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以表单提交params, 用Gson把返回的JSON解析成clazz的请求
 */
public class GsonRequest<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Map<String, String> params;
	private final Class<T> clazz;
	private final Response.Listener<T> listener;

	public GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.params = params;
		this.clazz = clazz;
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header and falls back to UTF-8 when the
			// header names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// The response's cache headers are attached to the result so that Volley can cache the
			// parsed value.
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
