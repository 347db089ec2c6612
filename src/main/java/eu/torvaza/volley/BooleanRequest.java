/*
 * Turns an HTTP response body into a Boolean for a Volley request, decoding the bytes with the
 * charset from the response headers and keeping the response's cache headers.
 */
package eu.torvaza.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

public class BooleanRequest extends JsonRequest<Boolean> {

	public BooleanRequest(int method, String url, String requestBody, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		try {
			String json;
			json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Only text equal to "true" in any case gives true, so "false", "1" or a quoted
			// "\"true\"" all give false.
			return Response.success(Boolean.valueOf(json.toLowerCase()), HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}
}
