/*
 * Wraps Apache HttpClient for one fixed URL per instance. The constructor picks the client from
 * the URL scheme and sets connect and read timeouts. get, post, put, delete, download and upload
 * all build a request and pass it to execute. execute checks connectivity, sets the URI, and
 * returns every outcome inside an HttpResponseObject instead of throwing. upload also parses the
 * server's JSON reply into an HttpUploadResponseObject. After the last request and after reading
 * the response stream, closeConnection releases the client.
 */
package eu.torvaza.http;

import android.text.TextUtils;

import eu.torvaza.exceptions.DeserializationException;
import eu.torvaza.exceptions.NoInternetConnectionException;
import eu.torvaza.exceptions.NotRespondingException;
import eu.torvaza.gson.GsonHelper;
import eu.torvaza.log.LogHelper;
import eu.torvaza.network.ConnectionHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpHelper {
	protected HttpClient mClient;
	protected String mUrl;
	/**
	 * Timeout presets in milliseconds, 8 s and 60 s, available for the three-argument constructor.
	 */
	public static final int SHORT_CONNECTION_TIMEOUT = 8000;
	public static final int LONG_CONNECTION_TIMEOUT = 60000;

	/**
	 * Defaults used by the one-argument constructor: 60 s for connecting and 60 s between socket
	 * reads.
	 */
	private static final int CONNECTION_TIMEOUT_IN_MILISECONDS = 60000;
	private static final int SOCKET_TIMEOUT_IN_MILISECONDS = 60000;

	public HttpHelper(String url) {
		this(url, CONNECTION_TIMEOUT_IN_MILISECONDS, SOCKET_TIMEOUT_IN_MILISECONDS);
	}

	public HttpHelper(String url, int connectionTimeout, int socketTimeout) {
		mUrl = url;

		// Lowercasing with the ENGLISH locale keeps the scheme test independent of the device
		// locale, for example Turkish dotted and dotless i.
		if (url.toLowerCase(Locale.ENGLISH).startsWith("https")) {
			try {
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null, null) initialises an empty keystore of the default type without
				// reading any file, before it is passed to TrustedSSLSocketFactory.
				keyStore.load(null, null);

				TrustedSSLSocketFactory sf = new TrustedSSLSocketFactory(keyStore);
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				// Both schemes are registered with ports 80 and 443, so the connection manager can
				// open either kind of socket.
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", sf, 443));

				BasicHttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
				HttpConnectionParams.setSoTimeout(params, socketTimeout);

				// ThreadSafeClientConnManager pools connections and lets one client serve requests
				// from several threads.
				ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, schemeRegistry);
				mClient = new DefaultHttpClient(mgr, params);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {								
				e.printStackTrace();
			} catch (IOException e) {							
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			}
		} else {
			// For plain http, DefaultHttpClient uses its own connection manager with the same two
			// timeouts.
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
			HttpConnectionParams.setSoTimeout(params, socketTimeout);
			mClient = new DefaultHttpClient(params);
		}

	}

	/**
	 * Shuts down the connection manager and clears mClient. A second call does nothing. Call it
	 * only after reading Data, because that stream belongs to an open connection.
	 */
	public void closeConnection() {
		if (mClient != null) {
			mClient.getConnectionManager().shutdown();
			mClient = null;
		}
	}

	/**
	 * The request is built without a URI. execute fills it in from mUrl.
	 */
	public HttpResponseObject get() {
		return execute(new HttpGet());
	}

	public HttpResponseObject post() {
		return post("");
	}

	/**
	 * The body is sent as UTF-8 JSON. An encoding failure comes back in Ex rather than being
	 * thrown.
	 */
	public HttpResponseObject post(String jsonString) {
		try {
			StringEntity entity = new StringEntity(jsonString, "application/json", "UTF-8");
			return post(entity);
		} catch (UnsupportedEncodingException e) {
			HttpResponseObject responseObject = new HttpResponseObject();
			responseObject.Ex = e;
			return responseObject;
		}

	}

	private HttpResponseObject post(HttpEntity entity) {
		HttpPost postRequest = new HttpPost();
		addJsonHeaders(postRequest);
		// This must come after addJsonHeaders: setHeader replaces a header of the same name, so
		// the multipart type overrides the JSON Content-type.
		if (entity instanceof MultipartEntity)
			postRequest.setHeader(entity.getContentType()); // multipart/form-data with its boundary

		postRequest.setEntity(entity);
		return execute(postRequest);
	}

	public HttpResponseObject put() {
		return put("");
	}

	/**
	 * Mirrors post(String) but builds the entity itself. An encoding failure returns before any
	 * request is sent.
	 */
	public HttpResponseObject put(String jsonString) {
		HttpResponseObject responseObject = new HttpResponseObject();

		HttpPut putRequest = new HttpPut();
		addJsonHeaders(putRequest);

		try {
			StringEntity entity = new StringEntity(jsonString, "application/json", "UTF-8");
			putRequest.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			responseObject.Ex = e;
			return responseObject;
		}

		return execute(putRequest);
	}

	public HttpResponseObject delete() {
		return execute(new HttpDelete());
	}

	public HttpUploadResponseObject upload(byte[] fileData) {
		return upload("", fileData);
	}

	/**
	 * Sends fileData as the multipart part "FileUpload". An empty name becomes "FileName", so
	 * upload(bytes) always sends a named part.
	 */
	public HttpUploadResponseObject upload(String fileName, byte[] fileData) {
		HttpUploadResponseObject httpUploadResponseObject = new HttpUploadResponseObject();

		if (TextUtils.isEmpty(fileName))
			fileName = "FileName";

		ByteArrayBody fileBody = new ByteArrayBody(fileData, fileName);

		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		entity.addPart("FileUpload", fileBody);

		HttpResponseObject httpResponse = post(entity);

		// Parsing is skipped on a transport error or an empty body. In the empty-body case Ex may
		// stay null, and Status stays false.
		if (httpResponse.Ex != null || httpResponse.Data == null) {
			httpUploadResponseObject.Ex = httpResponse.Ex;
		} else {
			// The reply is read as JSON through getDataReader. Any parse or copy failure is stored
			// as a DeserializationException carrying the original message.
			try {
				GsonHelper gsonHelper = new GsonHelper();
				FileUploadResponseObject uploadResponse = gsonHelper.Create().fromJson(httpResponse.getDataReader(), FileUploadResponseObject.class);
				httpUploadResponseObject.FileName = uploadResponse.FileName;
				httpUploadResponseObject.Status = uploadResponse.Status;

			} catch (Exception ex) {
				ex.printStackTrace();
				httpUploadResponseObject.Ex = new DeserializationException(ex.getMessage());
			}
		}

		// The status is copied on every path, so a caller can see, for example, 500 together with
		// a parse error.
		httpUploadResponseObject.StatusCode = httpResponse.StatusCode;
		httpUploadResponseObject.StatusText = httpResponse.StatusText;

		return httpUploadResponseObject;
	}

	public HttpResponseObject download() {
		return get();
	}

	/**
	 * Shared by every HTTP verb. Outcomes are recorded in the returned object: Data and the status
	 * on a reply, Ex on failure, with StatusCode left at 0.
	 */
	protected HttpResponseObject execute(HttpRequestBase httpRequest) {
		HttpResponseObject httpResponseObject = new HttpResponseObject();

		// The connectivity check comes first, so no request is attempted while the device is
		// offline.
		if (!ConnectionHelper.isConnected()) // If device is not connected to any network.
			httpResponseObject.Ex = new NoInternetConnectionException();
		else if (!TextUtils.isEmpty(mUrl))
			try {
				
				// The URI is set on each request from mUrl. With an empty mUrl nothing is sent,
				// and the result has StatusCode 0, null Data and null Ex.
				httpRequest.setURI(new URI(mUrl));
				
				HttpResponse response = null;
				
				response = mClient.execute(httpRequest);

				if (response != null) {
					// Data is the raw entity stream, not a buffered copy. It must be read while
					// the connection is open.
					HttpEntity entity = response.getEntity();
					if (entity != null)
						httpResponseObject.Data = entity.getContent();

					httpResponseObject.StatusCode = response.getStatusLine().getStatusCode();
					httpResponseObject.StatusText = response.getStatusLine().getReasonPhrase();
				}
			} catch (URISyntaxException e) {
				LogHelper.e("URISyntaxException - ex : " + e.toString());
				e.printStackTrace();
				httpResponseObject.Ex = e;
			} catch (ClientProtocolException e) {
				LogHelper.e("ClientProtocolException - ex : " + e.toString());
				e.printStackTrace();
				httpResponseObject.Ex = e;
			} catch (HttpHostConnectException e) {
				// A refused host, a connect timeout and a read timeout all become one localized
				// NotRespondingException. All three are IOException subclasses, so their clauses
				// must come before the broader SocketException and IOException catches.
				LogHelper.e("HttpHostConnectException - ex : " + e.toString());
				
				LogHelper.e("NotRespondingException", true);
				
				httpResponseObject.Ex = new NotRespondingException();
			} catch (ConnectTimeoutException e) {
				LogHelper.e("ConnectTimeoutException - ex : " + e.toString());
				
				LogHelper.e("NotRespondingException", true);
				
				httpResponseObject.Ex = new NotRespondingException();
			} catch (SocketTimeoutException e) {
				LogHelper.e("SocketTimeoutException - ex : " + e.toString());
				
				LogHelper.e("NotRespondingException", true);
				
				httpResponseObject.Ex = new NotRespondingException();
			} catch (SocketException e) {
				// Other socket failures, and the later IOException and Exception cases, are stored
				// unchanged in Ex.
				LogHelper.e("SocketException - ex : " + e.toString());
				e.printStackTrace();
				httpResponseObject.Ex = e;
			} catch (IOException e) {
				LogHelper.e("IOException - ex : " + e.toString());
				e.printStackTrace();
				httpResponseObject.Ex = e;
			} catch (Exception e) {
				LogHelper.e("Exception - ex : " + e.toString());
				e.printStackTrace();
				httpResponseObject.Ex = e;
			}

		return httpResponseObject;
	}

	/**
	 * Used by post and put: Accept asks for a JSON reply, and Content-type describes the JSON
	 * body.
	 */
	private void addJsonHeaders(HttpRequestBase requestBase) {
		requestBase.setHeader("Accept", "application/json");
		requestBase.setHeader("Content-type", "application/json");
	}
}
