/*
 * Result of one HttpHelper request: the body stream, a status code and reason text, or the
 * exception that stopped it.
 */
package eu.torvaza.http;

import java.io.InputStream;
import java.io.InputStreamReader;

public class HttpResponseObject {
	public InputStream Data;
	public Exception Ex;
	public int StatusCode;
	public String StatusText;

	public InputStreamReader getDataReader() {
		return new InputStreamReader(Data);
	}
}
