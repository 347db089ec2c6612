/*
 * Upload result: the server's parsed file name and status, plus the HTTP code, reason text or
 * failure.
 */
package eu.torvaza.http;

public class HttpUploadResponseObject {
	public boolean Status;
	public Exception Ex;
	public int StatusCode;
	public String StatusText;
	public String FileName;
}
