/*
 * Volley request used for the app's POST endpoints. Volley form-encodes getParams into the body,
 * parseNetworkResponse turns the reply bytes into T on a worker thread, and deliverResponse hands
 * the result to the listener on the main thread.
 */
package net.kk.finddoctor.doctor.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POSTs the params as a form and parses the JSON answer into T with Gson; a parse failure reaches the error listener.
 */
public class GsonRequestPost<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;
	private final Map<String, String> params;

	public GsonRequestPost(String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
		this.params = params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Null headers fall back to Volley's default set.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Returned as given; Volley encodes this map as the form body using its params encoding.
		return params;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header; when it names none, HttpHeaderParser
			// supplies its default.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Cache metadata comes from the response headers.
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
