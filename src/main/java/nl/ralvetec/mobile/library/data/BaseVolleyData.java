/*
 * Wraps Volley so callers can send GET and POST calls to a configurable server and get back either
 * the payload of a JSON envelope or a bitmap through a listener. Each public request method first
 * rewrites its URL with refreshUrl. It then hands the request to execute, or straight to the
 * queue, and attaches a header map that getT4CHeaders builds fresh for every request. Parsed
 * envelopes pass through CheckResponseModel, which turns a non-success meta code into a
 * ResponseException and may show dialogs, restart the app flow, start background calls or end the
 * process. Transport failures go through CheckVolleyError instead, which only shows a message, and
 * the caller's listener then receives null.
 */
package nl.ralvetec.mobile.library.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.vending.billing.InAppBillingActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.components.progressdialog.ProgressDialogComponent;
import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.gson.GsonHelper;
import eu.torvaza.io.FileHelper;
import eu.torvaza.log.LogHelper;
import eu.torvaza.network.ConnectionHelper;
import eu.torvaza.utils.Version;
import eu.torvaza.volley.BooleanRequest;

import java.io.File;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseLoginListActivity;
import nl.ralvetec.mobile.library.activity.BaseStartupActivity;
import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.constants.T4CErrorCodes;
import nl.ralvetec.mobile.library.constants.Urls;
import nl.ralvetec.mobile.library.device.DeviceData;
import nl.ralvetec.mobile.library.enums.TraceTypes;
import nl.ralvetec.mobile.library.exceptions.ResponseException;
import nl.ralvetec.mobile.library.models.InAppBillingProductModel;
import nl.ralvetec.mobile.library.models.ResponseBaseModel;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.ResponseModel;
import nl.ralvetec.mobile.library.models.TraceModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.library.utils.AppUtils;
import nl.ralvetec.mobile.library.utils.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold a Context that must stay usable while requests are pending, because response
 * callbacks build dialogs with it and, for several error codes, cast it to Activity.
 */
public class BaseVolleyData {
    /**
     * Static, so it is shared by every instance: only one sendTraceData scan can run at a time,
     * whichever object starts it.
     */
    private static Object mLogLockObject = new Object();
    /**
     * Static, so the in-app billing check in CheckResponseModel is serialized across all
     * instances, not just within one.
     */
    private static Object mInAppBillingLockObject = new Object();

    /**
     * These strings are the HTTP header names that getT4CHeaders sends with each request, so
     * changing one changes the name the server receives.
     */
    private final String APP_IDENTIFIER_KEY = "appid";
    private final String AUTH_HEADER_VERSION_KEY = "version";
    private final String AUTH_HEADER_UDID_KEY = "udid";
    private final String AUTH_HEADER_OS_KEY = "os";
    private final String LICENCE_KEY = "licensekey";
    private final String DEMO_HEADER_KEY = "demo";
    private final String USER_ID_KEY = "userid";
    private final String ROLE_ID_KEY = "roleid";
    private final String LANGUAGE_CODE_KEY = "languagecode";
    private final String LANGUAGE_ID_KEY = "languageid";
    private final String COUNTRY_ID_KEY = "countryid";
    private final String CULTURE_ID_KEY = "cultureid";
    /**
     * Carries the 0, 1 or 2 code that getT4CHeaders computes from the current network type.
     */
    private final String CONNECTION_KEY = "connectiontype";


    /**
     * Used from response callbacks to read strings, show dialogs and start activities. Error codes
     * 1003, 1106 with type 0, 1107 and 1108 cast it to Activity, so those paths need an Activity
     * context.
     */
    private Context mContext;

    /**
     * Created on first use by getRequestQueue and kept for the life of this instance; cancelAll
     * only reaches requests that were added to this queue.
     */
    private RequestQueue mRequestQueue;

    /**
     * Only stores the context. No queue is created and no network work happens until a request
     * method is called.
     */
    public BaseVolleyData(Context context) {
        super();
        this.mContext = context;
    }

    // ---------------------------------------------------------------------------------------------
    // MARK: - Get TYPES
    // ---------------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------------
    // MARK: - GET TYPE
    // ---------------------------------------------------------------------------------------------
    public <T> void get(final String requestUrl, final Type responseType, final Response.Listener<T> responseListener) {
        get(requestUrl, null, responseType, responseListener, null);
    }

    /**
     * All the shorter get overloads end up in the five-argument version, passing null for
     * whichever of the request body and error listener they do not take.
     */
    public <T> void get(final String requestUrl, final Type responseType, final Response.Listener<T> responseListener, final OnResponseErrorListener errorListener) {
        get(requestUrl, null, responseType, responseListener, errorListener);
    }

    // ---------------------------------------------------------------------------------------------
    // GET TYPE WITH REQUEST BODY
    // ---------------------------------------------------------------------------------------------
    public <T> void get(final String requestUrl, final String requestBody, final Type responseType, final Response.Listener<T> responseListener) {
        get(requestUrl, requestBody, responseType, responseListener, null);
    }

    /**
     * The response listener is given both to execute, which calls it with null on a transport
     * failure, and to the local listener, which parses the envelope. responseType must describe a
     * ResponseModel subtype, such as a TypeToken of ResponseModel<Foo>, because the Gson result is
     * assigned to a ResponseModel.
     */
    public <T> void get(final String requestUrl, final String requestBody, final Type responseType, final Response.Listener<T> responseListener, final OnResponseErrorListener errorListener) {
        // The URL is resolved before queuing, so a placeholder host is replaced with the server
        // address stored at call time, not at send time.
        execute(Request.Method.GET, refreshUrl(requestUrl), requestBody, responseListener, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // HANDLE RESPONSE HERE
                ResponseModel responseModel = new GsonHelper().Create().fromJson(jsonObject.toString(), responseType);

                // check for error
                ResponseException eResponseException = CheckResponseModel(responseModel);

                // informing interested parties
                if (eResponseException != null) {
                    // On a server-reported error the response listener is still called first, with
                    // whatever Data the envelope carried, so callers must not read a non-null
                    // value as success. The error listener is called afterwards.
                    if (responseListener != null) {
                        if (responseModel.Data != null) {
                            responseListener.onResponse((T) responseModel.Data);
                        } else {
                            responseListener.onResponse(null);
                        }
                    }

                    // Only envelopes with a non-success meta code reach errorListener. Transport
                    // failures never do; they show up only as a null response.
                    if (errorListener != null) {
                        // Any partial payload from the failing envelope is attached to the
                        // exception, so the error handler can use it without keeping the earlier
                        // response.
                        eResponseException.setData(responseModel.Data);
                        errorListener.onError(eResponseException);
                    }
                } else {
                    // Success path: Data is passed through unchanged and can itself be null if the
                    // server sent none.
                    if (responseListener != null) {
                        responseListener.onResponse((T) responseModel.Data);
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // MARK: - GET LIST TYPES
    // ---------------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------------
    // GET LIST TYPE
    // ---------------------------------------------------------------------------------------------
    public <T> void getList(final String requestUrl, final Type responseType, final Response.Listener<List<T>> responseListener) {
        // The list overloads mirror the single-object ones and chain to the five-argument getList
        // with null body and/or null error listener.
        getList(requestUrl, null, responseType, responseListener, null);
    }

    public <T> void getList(final String requestUrl, final Type responseType, final Response.Listener<List<T>> responseListener, final OnResponseErrorListener errorListener) {
        getList(requestUrl, null, responseType, responseListener, errorListener);
    }

    // ---------------------------------------------------------------------------------------------
    // GET LIST TYPE WITH REQUEST BODY
    // ---------------------------------------------------------------------------------------------
    public <T> void getList(final String requestUrl, final String requestBody, final Type responseType, final Response.Listener<List<T>> responseListener) {
        getList(requestUrl, requestBody, responseType, responseListener, null);
    }

    /**
     * Same flow as get, except that responseType must describe a ResponseListModel and Data is
     * cast to List<T>. The cast is unchecked, so an element type that does not match only fails
     * later, where an element is read.
     */
    public <T> void getList(final String requestUrl, final String requestBody, final Type responseType, final Response.Listener<List<T>> responseListener, final OnResponseErrorListener errorListener) {

        execute(Request.Method.GET, refreshUrl(requestUrl), requestBody, responseListener, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // HANDLE RESPONSE HERE
                ResponseListModel responseListModel = new GsonHelper().Create().fromJson(jsonObject.toString(), responseType);

                // check for error
                ResponseException responseException = CheckResponseModel(responseListModel);

                // informing interested parties
                if (responseException != null) {
                    if (responseListener != null) {
                        if (responseListModel.Data != null) {
                            responseListener.onResponse((List<T>) responseListModel.Data);
                        } else {
                            responseListener.onResponse(null);
                        }
                    }

                    if (errorListener != null) {
                        responseException.setData(responseListModel.Data);
                        errorListener.onError(responseException);
                    }
                } else {
                    if (responseListener != null) {
                        responseListener.onResponse((List<T>) responseListModel.Data);
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // MARK: - GET IMAGE
    // ---------------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------------
    // GET IMAGE
    // ---------------------------------------------------------------------------------------------
    public void getImage(final String requestUrl, final Response.Listener<Bitmap> responseListener) {
        // Zero width and height are Volley's way of saying no size limit, so the bitmap is decoded
        // at its full size.
        getImage(requestUrl, 0, 0, responseListener);
    }

    // ---------------------------------------------------------------------------------------------
    // GET IMAGE WITH MAX SIZE
    // ---------------------------------------------------------------------------------------------
    public void getImage(final String requestUrl, int maxWidth, int maxHeight, final Response.Listener<Bitmap> responseListener) {
        // Resolved once, so the request and any later retries use the same address even if
        // settings change meanwhile.
        final String url = refreshUrl(requestUrl);
        // Image failures bypass CheckVolleyError, so no dialog appears; the listener simply
        // receives null, the same signal execute uses for a failed JSON call.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (responseListener != null) {
                    responseListener.onResponse(null);
                }
            }
        };

        // The max width and height bound the decoded size, which lets callers limit memory for
        // large images.
        ImageRequest imageRequest = new ImageRequest(url, responseListener, maxWidth, maxHeight, null, errorListener) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Image requests carry the same header set as JSON calls, built when Volley asks
                // for them.
                return getT4CHeaders();
            }
        };

        /*
		 * Add request to request queue.
		 */
        getRequestQueue().add(imageRequest);
    }

    // ---------------------------------------------------------------------------------------------
    // MARK: - POST TYPES
    // ---------------------------------------------------------------------------------------------

    // ---------------------------------------------------------------------------------------------
    // POST
    // ---------------------------------------------------------------------------------------------
    public void post(final String requestUrl, final String requestBody) {
        // Fire and forget: with a null responseType the local listener ignores the reply, so a
        // server-reported error shows no dialog. Only a transport failure has a visible effect,
        // through CheckVolleyError.
        post(requestUrl, requestBody, null, null);
    }

    // ---------------------------------------------------------------------------------------------
    // POST TYPE
    // ---------------------------------------------------------------------------------------------
    public <T> void post(final String requestUrl, final String requestBody, final Type responseType, final Response.Listener<T> responseListener) {
        // Chains with no error listener, so server errors reach the caller only as the Data passed
        // to responseListener.
        post(requestUrl, requestBody, responseType, responseListener, null);
    }

    // ---------------------------------------------------------------------------------------------
    // POST TYPE WITH ERROR LISTENER
    // ---------------------------------------------------------------------------------------------
    public <T> void post(final String requestUrl, final String requestBody, final Type responseType, final Response.Listener<T> responseListener, final OnResponseErrorListener errorListener) {
        // Full POST variant. The body string is parsed into a JSONObject in execute before
        // sending.
        execute(Request.Method.POST, refreshUrl(requestUrl), requestBody, responseListener, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null responseType skips parsing and CheckResponseModel altogether, so neither
                // listener is called on success and no error dialog is raised for a non-success
                // envelope.
                if (responseType != null) {

                    // HANDLE RESPONSE HERE
                    ResponseModel responseModel = new GsonHelper().Create().fromJson(jsonObject.toString(), responseType);

                    // check for error
                    ResponseException eResponseException = CheckResponseModel(responseModel);

                    // informing interested parties
                    if (eResponseException != null) {
                        // As in get, the response listener runs before the error listener and
                        // receives the partial Data on an error.
                        if (responseListener != null) {
                            if (responseModel.Data != null) {
                                responseListener.onResponse((T) responseModel.Data);
                            } else {
                                responseListener.onResponse(null);
                            }
                        }

                        if (errorListener != null) {
                            eResponseException.setData(responseModel.Data);
                            errorListener.onError(eResponseException);
                        }
                    } else {
                        if (responseListener != null) {
                            responseListener.onResponse((T) responseModel.Data);
                        }
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // POST LIST TYPE
    // ---------------------------------------------------------------------------------------------
    public <T> void postList(final String requestUrl, final String requestBody, final Type responseType, final Response.Listener<List<T>> responseListener) {
        // There is no error-listener parameter. A non-success envelope still triggers
        // CheckResponseModel's dialogs, and the caller only sees the Data or null.
        execute(Request.Method.POST, refreshUrl(requestUrl), requestBody, responseListener, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (responseType != null) {

                    // HANDLE RESPONSE HERE
                    ResponseListModel responseListModel = new GsonHelper().Create().fromJson(jsonObject.toString(), responseType);

                    // check for error
                    ResponseException eResponseException = CheckResponseModel(responseListModel);

                    // informing interested parties
                    if (eResponseException != null) {
                        // The exception is built and its dialogs shown, but it is not handed on;
                        // only the list payload reaches the caller.
                        if (responseListener != null) {
                            if (responseListModel.Data != null) {
                                responseListener.onResponse((List<T>) responseListModel.Data);
                            } else {
                                responseListener.onResponse(null);
                            }
                        }

                    } else {
                        if (responseListener != null) {
                            responseListener.onResponse((List<T>) responseListModel.Data);
                        }
                    }
                }
            }
        });
    }

    //***********************************************************************************************
    //-----------------------------------------------------------------------------------------------
    // 	********************************************************************************* FUNCTIONS !
    //-----------------------------------------------------------------------------------------------
    //***********************************************************************************************
    // ACTIONS
    // ---------------------------------------------------------------------------------------------
    public void cancelAll() {

        // Before the first request there is no queue and so nothing to cancel, so the method
        // returns without creating one.
        if (mRequestQueue == null) return;
        // The filter accepts every request. Volley does not deliver results for cancelled
        // requests, so none of their listeners run and CheckResponseModel or CheckVolleyError
        // shows no dialog for them.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });

    }

    //***********************************************************************************************
    //-----------------------------------------------------------------------------------------------
    // 	*********************************************************************************   PRIVATE !
    //-----------------------------------------------------------------------------------------------
    //***********************************************************************************************

    // ---------------------------------------------------------------------------------------------
    // MAIN ACTION TASK
    // ---------------------------------------------------------------------------------------------
    private void execute(int method, final String requestUrl, String requestBody, final Response.Listener<?> responseListener, final Response.Listener<JSONObject> localListener) {
        // One transport-error handler serves every JSON request: CheckVolleyError shows a message,
        // then the caller gets null.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // CHECK FOR VOLLEY ERROR
                CheckVolleyError(volleyError, requestUrl);

                // informing the interested party
                if (responseListener != null) {
                    // Null is the only failure signal the caller's response listener receives for
                    // transport errors; OnResponseErrorListener is never called here.
                    responseListener.onResponse(null);
                }
            }
        };

        // A null or empty body sends the request without a JSON body. A body that is not valid
        // JSON prints the stack trace, and the request is still sent, with no body, instead of
        // failing.
        JSONObject jsonRequestBody = null;
        if (!TextUtils.isEmpty(requestBody)) {
            try {
                jsonRequestBody = new JSONObject(requestBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // getHeaders is called by Volley when the request is performed, so the license key, demo
        // flag and user fields reflect their values at send time.
        JsonObjectRequest postRequest = new JsonObjectRequest(method, requestUrl, jsonRequestBody, localListener, errorListener) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getT4CHeaders();
            }
        };

        // Only GET requests get this policy, and only when the installed app version is at least
        // 2.3. POSTs and older versions keep Volley's default timeout and retry count.
        if (method == Request.Method.GET && AppUtils.isVersionGreaterThanOrEqualTo(T4CBaseApplication.getInstance().getApplicationContext(), "2.3")) {
            // Volley grows the timeout by timeout times the multiplier after each failed try. With
            // 8000 ms, 2 retries and a multiplier of 1.0, the tries wait 8000, 16000 and then
            // 32000 ms.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(8 * 1000, 2, 1.0F));
        }

        // Volley delivers the result on the main thread, which lets CheckResponseModel and
        // CheckVolleyError show dialogs directly from the callbacks.
        getRequestQueue().add(postRequest);
    }

    // ---------------------------------------------------------------------------------------------
    // CHECK FOR RESPONSE ERROR
    // ---------------------------------------------------------------------------------------------
    private ResponseException CheckResponseModel(ResponseBaseModel responseBaseModel) {
        // Returns null on success and a ResponseException otherwise. It also shows dialogs and
        // takes actions by error code before returning, so calling it twice for one response would
        // show everything twice.
        ResponseException responseException = null;

        // CHECK FOR RESPONSEBASE MODEL
        if (responseBaseModel == null)
            responseException = new ResponseException(0, "", T4CBaseApplication.getInstance().getResources().getString(R.string.Common_Library_ConnectionAlert) + "\n[ResponseIsNull]", null);
        else {
            // Once the model is non-null, Meta must be present. Any code other than SUCCESS
            // becomes an exception that carries the code, the type and the detail text from the
            // server.
            if (responseBaseModel != null && responseBaseModel.Meta.Code != T4CErrorCodes.SUCCESS) {
                responseException = new ResponseException(responseBaseModel.Meta.Code, responseBaseModel.Meta.ErrorType, responseBaseModel.Meta.ErrorDetail, null);
            }
        }
        if (responseException != null) {
            int errorCode = responseException.getErrorCode();
            // If the server sent no detail text, the exception's own string form is shown instead,
            // so the dialog is never empty.
            String errorDetail = (!TextUtils.isEmpty(responseException.getErrorDetail())) ? responseException.getErrorDetail() : responseException.toString();
            // errorType means different things by code. For the two update codes it holds the URL
            // to open; for 1106 it holds an integer flag as text.
            final String errorType = responseException.getErrorType();
            // The plain error codes only show the detail with a dismiss button. The exception is
            // still returned, so the caller's error listener also runs.
            if (errorCode == T4CErrorCodes.ERROR) {

                Dialogs.ShowMessage(mContext, "", errorDetail, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            } else if (errorCode == T4CErrorCodes.VALIDATION_ERROR) {
                Dialogs.ShowMessage(mContext, "", errorDetail, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            } else if (errorCode == T4CErrorCodes.INFORMATION_ERROR) {
                Dialogs.ShowMessage(mContext, "", errorDetail, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            } else if (errorCode == T4CErrorCodes.UNHANDLED_ERROR) {
                Dialogs.ShowMessage(mContext, "", errorDetail, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            } else if (errorCode == T4CErrorCodes.INFORMATION_ERROR) {
                Dialogs.ShowMessage(mContext, "", errorDetail, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            } else if (errorCode == T4CErrorCodes.FORCE_UPDATE_ERROR) {

                // Tapping the button opens errorType as a URL with ACTION_VIEW and then ends the
                // process with exit status 0, so the app does not continue after the redirect.
                Dialogs.ShowMessage(mContext, "", errorDetail, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = errorType;
                        // When the URL contains this host marker, a ?t= parameter with the current
                        // epoch milliseconds is appended, so each launch uses a URL it has not
                        // used before.
                        if (url.contains("vendor.example"))
                            url += "?t=" + System.currentTimeMillis();

                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        System.runFinalizersOnExit(true);
                        System.exit(0);
                    }
                });

            } else if (errorCode == T4CErrorCodes.CONDITIONAL_UPDATE_ERROR) {

                // Two buttons: the first opens the update URL and exits like the forced update;
                // the second only dismisses, and the app continues normally.
                Dialogs.ShowMessage(mContext, "", errorDetail, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String url = errorType;
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        System.runFinalizersOnExit(true);
                        System.exit(0);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            } else if (errorCode == T4CErrorCodes.FAULT_ERROR) {
                // The only option ends the process with exit status 1, after the user has read the
                // message.
                Dialogs.ShowMessage(mContext, "", errorDetail, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.runFinalizersOnExit(true);
                        System.exit(1);
                    }
                });

            } else if (errorCode == 1003) {
                // After confirmation the stored settings and the in-memory server address and
                // license are wiped, and the app returns to the startup screen.
                Dialogs.ShowMessage(mContext, "", errorDetail, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing comes before the startup activity is launched, so it finds no
                        // saved server or license and starts from scratch. The same reset block
                        // repeats for 1106 with type 0 and for 1107.
                        CommonPreferences.clear();
                        T4CSettingsManager.clear();
                        Urls.CURRENT_SERVER_IP_ADDRESS = "";
                        Urls.CURRENT_LICENSE_KEY = "";

                        Intent intent = new Intent(mContext, BaseStartupActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    }
                });

            } else if (errorCode == 1106) {
                // If IN_APP_BILLING_OPEN is true, can not open activity

                synchronized (mInAppBillingLockObject) {
                    // Reads the application's in-app-billing-open flag while holding the lock.
                    // This block itself never sets or clears that flag.
                    if (!T4CBaseApplication.getInstance().isInAppBillingOpen()) {
                        // An empty errorType counts as 1 and is tested first, so parseInt never
                        // sees it. A non-numeric value throws NumberFormatException here.
                        if (TextUtils.isEmpty(errorType) || Integer.parseInt(errorType) == 1) {

                            (new AsyncTask<Void, Void, List<InAppBillingProductModel>>() {
                                private ProgressDialogComponent mProgressDialog;
                                private Exception mException;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    // onPreExecute runs on the UI thread, so the progress dialog
                                    // is shown before the background fetch starts.
                                    mProgressDialog = new ProgressDialogComponent(mContext);
                                    mProgressDialog.show();
                                }

                                @Override
                                protected List<InAppBillingProductModel> doInBackground(Void... params) {
                                    List<InAppBillingProductModel> models = null;
                                    try {
                                        // Runs synchronously on the AsyncTask worker thread. Any
                                        // exception is kept rather than thrown, so onPostExecute
                                        // can report it on the UI thread.
                                        models = new BaseData().getModelList("_IPADDRESS_/common.service/user.svc/product/list", new TypeToken<ResponseListModel<InAppBillingProductModel>>() {
                                        }.getType());
                                    } catch (Exception exception) {
                                        mException = exception;
                                    }
                                    return models;
                                }

                                @Override
                                protected void onPostExecute(List<InAppBillingProductModel> models) {
                                    // The progress dialog is closed before either outcome, so it
                                    // never stays open after an error.
                                    mProgressDialog.dismiss();
                                    if (mException != null) {
                                        Dialogs.ShowError(mContext, mException.getMessage());
                                    } else {
                                        Intent inAppBillingIntent = new Intent(mContext, InAppBillingActivity.class);
                                        // The product list is passed to the billing screen as one
                                        // JSON string extra. NEW_TASK lets the activity start even
                                        // from a non-Activity context.
                                        String json = new Gson().toJson(models);
                                        inAppBillingIntent.putExtra("IN_APP_BILLING_PRODUCT_LIST", json);
                                        inAppBillingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.startActivity(inAppBillingIntent);
                                    }
                                }
                            }).execute();
                        } else if (Integer.parseInt(errorType) == 0) {
                            Dialogs.ShowMessage(mContext, "", errorDetail, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonPreferences.clear();
                                    T4CSettingsManager.clear();
                                    Urls.CURRENT_SERVER_IP_ADDRESS = "";
                                    Urls.CURRENT_LICENSE_KEY = "";

                                    Intent intent = new Intent(mContext, BaseStartupActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mContext.startActivity(intent);
                                    ((Activity) mContext).finish();
                                }
                            });
                        }
                    }
                }

            } else if (errorCode == 1107) {

                // Guard flag on the application object, so only one re-scan dialog is shown even
                // if several responses return this code.
                if (!T4CBaseApplication.getInstance().isReScanOpen()) {

                    // Set before the dialog is shown, so a second 1107 arriving while it is open
                    // is ignored. Both buttons clear it again.
                    T4CBaseApplication.getInstance().setReScanOpen(true);

                    Dialogs.ShowMessage(mContext, "", errorDetail, mContext.getResources().getString(R.string.Common_ScanNow), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleared first, so the reset below leaves no stale guard for the next
                            // session.
                            T4CBaseApplication.getInstance().setReScanOpen(false);

                            CommonPreferences.clear();
                            T4CSettingsManager.clear();
                            Urls.CURRENT_SERVER_IP_ADDRESS = "";
                            Urls.CURRENT_LICENSE_KEY = "";

                            Intent intent = new Intent(mContext, BaseStartupActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                        }
                    }, mContext.getResources().getString(R.string.Common_ScanLater), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Cleared before the background call, so a new 1107 during that call
                            // can show the dialog again.
                            T4CBaseApplication.getInstance().setReScanOpen(false);

                            dialog.dismiss();
                            (new AsyncTask<Void, Void, Void>() {
                                private ProgressDialogComponent mProgressDialog;
                                private Exception mException;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    mProgressDialog = new ProgressDialogComponent(mContext);
                                    mProgressDialog.show();
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        // Blocking GET run on the worker thread; only a thrown
                                        // exception counts as failure here, and it is shown once
                                        // the call returns.
                                        new BaseData().get("_IPADDRESS_/common.service/analysis.svc/scanlater");
                                    } catch (Exception exception) {
                                        mException = exception;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void Void) {
                                    mProgressDialog.dismiss();
                                    if (mException != null) {
                                        Dialogs.ShowError(mContext, mException.getMessage());
                                    }
                                }
                            }).execute();
                        }
                    }, null, null);
                }

            } else if (errorCode == 1108) {

                // Guard against stacked payment dialogs. Unlike 1107, it is cleared only in
                // onPostExecute, after the background call finishes.
                if (!T4CBaseApplication.getInstance().isPaymentConfirmation()) {

                    // Set before the dialog opens; it stays set while the confirmation call runs,
                    // so repeated 1108 responses in that window are ignored.
                    T4CBaseApplication.getInstance().setPaymentConfirmation(true);

                    Dialogs.ShowMessage(mContext, "", errorDetail, mContext.getResources().getString(R.string.dialog_yes_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            (new AsyncTask<Void, Void, Void>() {
                                private ProgressDialogComponent mProgressDialog;
                                private Exception mException;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    mProgressDialog = new ProgressDialogComponent(mContext);
                                    mProgressDialog.show();
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        // The yes button confirms with the value 1 in the path;
                                        // the user stays signed in whichever way the call ends.
                                        new BaseData().get("_IPADDRESS_/common.service/analysis.svc/paymentconfirm/1");
                                    } catch (Exception exception) {
                                        mException = exception;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void Void) {
                                    mProgressDialog.dismiss();
                                    // Cleared only after the call completes, so another 1108 can
                                    // show the dialog again from this point on.
                                    T4CBaseApplication.getInstance().setPaymentConfirmation(false);
                                    if (mException != null) {
                                        Dialogs.ShowError(mContext, mException.getMessage());
                                    }
                                }
                            }).execute();
                        }
                    }, mContext.getResources().getString(R.string.dialog_no_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            (new AsyncTask<Void, Void, Void>() {
                                private ProgressDialogComponent mProgressDialog;
                                private Exception mException;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    mProgressDialog = new ProgressDialogComponent(mContext);
                                    mProgressDialog.show();
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        // The no button sends the value 0 in the path. Its
                                        // onPostExecute then logs the user out.
                                        new BaseData().get("_IPADDRESS_/common.service/analysis.svc/paymentconfirm/0");
                                    } catch (Exception exception) {
                                        mException = exception;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void Void) {
                                    mProgressDialog.dismiss();
                                    T4CBaseApplication.getInstance().setPaymentConfirmation(false);
                                    if (mException != null) {
                                        Dialogs.ShowError(mContext, mException.getMessage());
                                    }

                                    // Logout and the return to the login list run even when the
                                    // call failed, right after the error dialog is shown.
                                    T4CBaseApplication.getInstance().logout();
                                    Activity activity = (Activity) mContext;
                                    Intent intent = new Intent(activity, BaseLoginListActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }).execute();
                        }
                    }, null, null);
                }

            } else if (errorCode == 1109) {
                // Uses a ShowMessage overload with two labelled buttons and no guard flag, so each
                // 1109 response shows another dialog.
                Dialogs.ShowMessage(mContext, "", errorDetail, null, null, mContext.getResources().getString(R.string.dialog_ok_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        (new AsyncTask<Void, Void, Void>() {
                            private ProgressDialogComponent mProgressDialog;
                            private Exception mException;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                mProgressDialog = new ProgressDialogComponent(mContext);
                                mProgressDialog.show();
                                mProgressDialog.setText(null);
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    // The OK button sends paymentconfirm/0, the same request as
                                    // the no button of 1108, but does not log out.
                                    new BaseData().get("_IPADDRESS_/common.service/analysis.svc/paymentconfirm/0");
                                } catch (Exception exception) {
                                    mException = exception;
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void Void) {
                                // Only closes the progress dialog; the outcome of the call is not
                                // reported to the user on this path.
                                mProgressDialog.dismiss();
                            }
                        }).execute();
                    }
                }, mContext.getResources().getString(R.string.remindMeLater), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        (new AsyncTask<Void, Void, Void>() {
                            private ProgressDialogComponent mProgressDialog;
                            private Exception mException;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                mProgressDialog = new ProgressDialogComponent(mContext);
                                mProgressDialog.show();
                                mProgressDialog.setText(null);
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {
                                    // The remind-later button sends the value 2 in the path
                                    // instead.
                                    new BaseData().get("_IPADDRESS_/common.service/analysis.svc/paymentconfirm/2");
                                } catch (Exception exception) {
                                    mException = exception;
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void Void) {
                                mProgressDialog.dismiss();
                            }
                        }).execute();
                    }
                });
            }
        }

        // Returned after the dialog and background work are scheduled. The dialogs are
        // asynchronous, so callers go on before the user responds.
        return responseException;
    }

    /**
     * Turns a transport-level Volley error into one user-facing message; when no message is
     * chosen, nothing is shown.
     */
    private void CheckVolleyError(VolleyError volleyError, String requestUrl) {

// Set the right error-message
        String errorMessage = null;

        // Parse and auth failures show the bare class-name text rather than a localized string.
        if (volleyError instanceof ParseError) {
            errorMessage = "ParseError";
        } else if (volleyError instanceof AuthFailureError) {
            errorMessage = "AuthFailureError";
        } else if (volleyError instanceof NoConnectionError) {
            // The raw connection error is logged only for no-connection failures.
            LogHelper.d("TEST", "BaseVolley: " + volleyError.getLocalizedMessage());
            errorMessage = mContext.getString(R.string.Common_Library_NoWirelessConnection);
        } else if (volleyError instanceof TimeoutError) {
            errorMessage = mContext.getString(R.string.Common_Library_ConnectionTimeoutMessage);
        } else {
//Response içeriğine göre ilgili hata mesajları gösterilecek
            int httpCode = 0;
            // With no network response the code stays 0, which falls into the default case and
            // shows the generic service error.
            if (volleyError.networkResponse != null) {
                httpCode = volleyError.networkResponse.statusCode;
            }


            switch (httpCode) {
//503 Service Unavailable
//Sunucu bakıma alındı ? bakıma alındı mesajı
// Sunucu bakıma alınmadı ? sunucuya şu an erişilemiyor mesajı
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    ResponseModel errorModel = null;
                    try {
                        // The 503 body is decoded as an envelope. Any decode or parse failure is
                        // swallowed and leaves errorModel null.
                        String responseBody = new String(volleyError.networkResponse.data);
                        errorModel = new GsonHelper().Create().fromJson(responseBody, new TypeToken<ResponseModel<Object>>() {
                        }.getType());
                    } catch (Exception exception) {

                    }

                    // Three outcomes for 503: a parsed maintenance code shows the end time, a body
                    // that cannot be parsed shows the unavailable message, and a parsed body with
                    // any other code leaves the message null, so no dialog appears.
                    if (errorModel != null) {
                        if (errorModel.Meta.Code == T4CErrorCodes.MAINTENANCE_ERROR) {
                            Calendar serverBreakdownClearCal = Calendar.getInstance();
                            // ErrorDetail must be an epoch-millisecond count; the parse sits
                            // outside the try, so non-numeric text throws here.
                            serverBreakdownClearCal.setTimeInMillis(Long.parseLong(errorModel.Meta.ErrorDetail));
                            errorMessage = String.format(mContext.getString(R.string.Common_Library_ServerInMaintenanceMessage), DateTimeUtils.getFormatedDateTime(serverBreakdownClearCal.getTime()));
                        }
                    } else {
                        errorMessage = mContext.getString(R.string.Common_Library_ServerUnavailableMessage);
                    }
                    break;

//500 httpCode
//Sunucuda bir hata oluştu ? mesajı göster
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    // Status 500 shows the same generic message as the default case.
                    errorMessage = mContext.getString(R.string.Common_Library_UnhandledServiceError);
                    break;

                // A 200 that still reached the error path sets no message, so the user sees
                // nothing.
                case HttpURLConnection.HTTP_OK:
                    break;
                default:
//hata sunucudan geliyor
                    errorMessage = mContext.getString(R.string.Common_Library_UnhandledServiceError);


            }
        }


//Hata mesajı yaratan bir durum varsa mesajı göster
        if (!TextUtils.isEmpty(errorMessage))
            Dialogs.ShowError(mContext, errorMessage);
    }

    /**
     * Appends one formatted entry with the URL and the message to the HTTP error trace file, so it
     * can later be picked up by sendTraceData.
     */
    private void saveTraceData(String url, String errorMessage) {
        // Bir istek/hata yönetilemediği zaman bu hata device üzerinde kaypolmasın diye response serverdan
        // başarılı dönmediğinde onu cihazda saklatıyoruz ki daha sonra gönderilebilsin
        String logContent = String.format("VolleyError : \nURL : %s\nError : %s", url, errorMessage);
        // addFileContent adds to the trace-type file chosen by Directories, so repeated errors
        // pile up in one file.
        FileHelper.addFileContent(Directories.getApplicationExceptionFile(TraceTypes.HTTP_ERROR), logContent);
    }

    /**
     * Scans the exception folder and posts each non-empty file as a trace, under the shared static
     * lock.
     */
    private void sendTraceData() {
        synchronized (mLogLockObject) {
            // Gönderilecek log yok ?
            File path = new File(Directories.getApplicationExceptionFolder());
            File[] exceptionFiles = path.listFiles();
            // listFiles returns null when the folder is missing or unreadable, so that case and an
            // empty folder both skip sending.
            if (exceptionFiles != null && exceptionFiles.length > 0) {
                String fileName = null;
                for (int i = 0; i < exceptionFiles.length; i++) {
                    fileName = exceptionFiles[i].getName();
                    String[] tokens = fileName.split("_");
                    // The file name prefix before the first underscore must be an integer: a file
                    // named 3_x.log is sent with trace type 3, and a non-numeric prefix throws
                    // NumberFormatException.
                    int traceType = Integer.parseInt(tokens[0]);

                    String logContent = FileHelper.getFileContent(String.format("%s/%s", path, fileName));
                    // Empty files are skipped and produce no request.
                    if (logContent.length() > 0) {
                        Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
                            @Override
                            public void onResponse(Boolean result) {
                                // The server's boolean result is only logged.
                                LogHelper.d("DBG", "sendTraceData: " + result);
                            }
                        };

                        // Each file becomes its own POST with the standard headers and no error
                        // listener. The files are not deleted or changed here, and the lock covers
                        // only queuing, not the asynchronous sends.
                        getRequestQueue().add(new BooleanRequest(Request.Method.POST, refreshUrl("_IPADDRESS_/mobile.trace/trace.svc/trace/save"), new TraceModel(logContent, traceType).toJson().toString(), listener, null) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                return getT4CHeaders();
                            }
                        });
                    }
                }
            }
        }
    }

// ---------------------------------------------------------------------------------------------
// GET PRIVATE REQUESTS
// ---------------------------------------------------------------------------------------------

    private RequestQueue getRequestQueue() {
        // Created on first use, so constructing the class costs nothing until a request is made.
        if (mRequestQueue == null) {
            LogHelper.d("TEST", "BaseVolleyData.java : ");

            // HurlStack uses the factory from T4CSSLSocketFactoryFn for HTTPS connections; if that
            // factory is null, it falls back to the platform default.
            mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack(null, T4CSSLSocketFactoryFn()));
        }

        return mRequestQueue;
    }

    private String refreshUrl(String url) {
        if (url.contains("_IPADDRESS_")) {
            url = url.replace("_IPADDRESS_", TextUtils.isEmpty(T4CSettingsManager.getIp()) ? "" : T4CSettingsManager.getIp());
        }

        if (!url.toLowerCase(Locale.ENGLISH).startsWith("http")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * Builds a new map on every call, so headers always reflect the current settings and signed-in
     * user.
     */
    private Map<String, String> getT4CHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(APP_IDENTIFIER_KEY, T4CBaseApplication.getInstance().getAppIdentifier());
        params.put(AUTH_HEADER_VERSION_KEY, T4CBaseApplication.getInstance().getApplicationVersionName());
        params.put(AUTH_HEADER_UDID_KEY, DeviceData.getDeviceId());
        // The OS field is always the fixed value 2, whatever the device.
        params.put(AUTH_HEADER_OS_KEY, "2");
        params.put(LICENCE_KEY, T4CSettingsManager.getLicenseKey());
        params.put(DEMO_HEADER_KEY, T4CSettingsManager.isDemo() ? "true" : "false");

        // Starts at 0, which is also what is sent when the app version cannot be read.
        int connectionType = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            Version version = new Version(pInfo.versionName);

            // Installed versions below 2.2 always send 0 without querying the network state.
            if (version.compareTo(new Version("2.2")) >= 0) {
                // Map the helper's connection type onto the header value
                connectionType = ConnectionHelper.getConnectionType(mContext);
                // Wi-Fi and WiMAX map to 0, the five mobile variants map to 1, and any other type
                // maps to 2. For example, TYPE_MOBILE_HIPRI sends "1".
                if (connectionType == ConnectivityManager.TYPE_WIFI || connectionType == ConnectivityManager.TYPE_WIMAX) {
                    connectionType = 0;
                } else if (connectionType == ConnectivityManager.TYPE_MOBILE ||
                        connectionType == ConnectivityManager.TYPE_MOBILE_DUN ||
                        connectionType == ConnectivityManager.TYPE_MOBILE_HIPRI ||
                        connectionType == ConnectivityManager.TYPE_MOBILE_MMS ||
                        connectionType == ConnectivityManager.TYPE_MOBILE_SUPL) {
                    connectionType = 1;
                } else
                    connectionType = 2;
            } else
                connectionType = 0;
        } catch (PackageManager.NameNotFoundException e1) {
            // A missing package is only printed; connectionType keeps its value and the header is
            // still added.
            e1.printStackTrace();
        } finally {
            // Placed in finally so the connection header is present on every path, including the
            // exception above.
            params.put(CONNECTION_KEY, String.valueOf(connectionType));
        }

        // The six user fields (user, role, language id and code, country and culture) are sent
        // only when a user is authenticated; anonymous requests carry only the base headers.
        if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null) {
            params.put(USER_ID_KEY, String.valueOf(T4CBaseApplication.getInstance().getAuthenticatedUser().UserId));
            params.put(ROLE_ID_KEY, String.valueOf(T4CBaseApplication.getInstance().getAuthenticatedUser().Role.Id));

            params.put(LANGUAGE_ID_KEY, String.valueOf(T4CBaseApplication.getInstance().getAuthenticatedUser().Language.Id));
            params.put(LANGUAGE_CODE_KEY, T4CBaseApplication.getInstance().getAuthenticatedUser().Language.Code);
            params.put(COUNTRY_ID_KEY, String.valueOf(T4CBaseApplication.getInstance().getAuthenticatedUser().Country.Id));
            params.put(CULTURE_ID_KEY, String.valueOf(T4CBaseApplication.getInstance().getAuthenticatedUser().Culture.Id));
        }

        return params;
    }

    /**
     * Builds the socket factory given to HurlStack in getRequestQueue; it is called once, when the
     * queue is created.
     */
    private SSLSocketFactory T4CSSLSocketFactoryFn() {
        SSLSocketFactory sslSocketFactory = null;

        SSLContext sc = null;
        try {

            // Each failure below is printed and leaves the factory null.
            sc = SSLContext.getInstance("SSL");
            // Default trust managers validate the server certificate chain
            sc.init(null, null, new java.security.SecureRandom());
            sslSocketFactory = sc.getSocketFactory();


        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (KeyManagementException e2) {
            e2.printStackTrace();
        }

        // Null on failure, in which case HurlStack keeps the platform's default HTTPS factory.
        return sslSocketFactory;
    }
}
