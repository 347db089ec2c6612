/*
 * Wraps the base HTTP helper so that requests to a T4C service go to the configured server and
 * carry app, device, licence and user headers. The constructor resolves the url once through
 * refreshUrl before handing it to the base class. The overridden execute adds the headers just
 * before the base class sends. Each public call can fill an optional performance log with the url
 * and with wall-clock start and end times around the blocking request.
 */
package nl.ralvetec.mobile.library.http;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import eu.torvaza.http.HttpResponseObject;
import eu.torvaza.network.ConnectionHelper;

import java.util.Locale;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.device.DeviceData;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.models.HttpRequestPerformanceLogModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Http client of the T4C services: resolves "_IPADDRESS_" to the configured server, sends the T4C headers
 * (as BaseVolleyData does) and fills the performance log of a request.
 */
public class HttpHelper extends eu.torvaza.http.HttpHelper {

    public HttpHelper(String url) {
        super(refreshUrl(url));
    }

    /**
     * @return the url this helper calls, with the server address in place of "_IPADDRESS_"
     */
    public String refreshUrl() {
        return mUrl;
    }

    /**
     * The log times bracket the whole blocking call, so RequestEndTime minus RequestStartTime is
     * the request's duration in milliseconds.
     */
    public HttpResponseObject get(HttpRequestPerformanceLogModel log) {
        startLog(log);
        HttpResponseObject responseObject = get();
        endLog(log);
        return responseObject;
    }

    public HttpResponseObject post(HttpRequestPerformanceLogModel log) {
        startLog(log);
        HttpResponseObject responseObject = post();
        endLog(log);
        return responseObject;
    }

    public HttpResponseObject post(String jsonString, HttpRequestPerformanceLogModel log) {
        startLog(log);
        HttpResponseObject responseObject = post(jsonString);
        endLog(log);
        return responseObject;
    }

    /**
     * A null or empty file name becomes "FileName"; the bytes go as one multipart part named
     * "FileUpload", and the request is sent through execute so it gets the same headers.
     */
    public HttpResponseObject upload(String fileName, byte[] fileData, HttpRequestPerformanceLogModel log) {
        if (TextUtils.isEmpty(fileName))
            fileName = "FileName";

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart("FileUpload", new ByteArrayBody(fileData, fileName));

        HttpPost postRequest = new HttpPost();
        postRequest.setHeader("Accept", "application/json");
        postRequest.setEntity(entity);

        startLog(log);
        HttpResponseObject responseObject = execute(postRequest);
        endLog(log);
        return responseObject;
    }

    @Override
    protected HttpResponseObject execute(HttpRequestBase httpRequest) {
        T4CBaseApplication application = T4CBaseApplication.getInstance();

        // Values are read from the application and the shared settings on every request, so a
        // changed licence key or demo flag applies to the next call.
        httpRequest.setHeader("appid", application.getAppIdentifier());
        httpRequest.setHeader("version", application.getApplicationVersionName());
        httpRequest.setHeader("udid", DeviceData.getDeviceId());
        httpRequest.setHeader("os", "2");
        httpRequest.setHeader("licensekey", T4CSettingsManager.getLicenseKey());
        httpRequest.setHeader("demo", T4CSettingsManager.isDemo() ? "true" : "false");

        // The platform connection type is reduced to three codes: Wi-Fi or WiMAX gives 0, any of
        // the listed mobile variants gives 1, and every other value gives 2.
        int connectionType = ConnectionHelper.getConnectionType(application);
        if (connectionType == ConnectivityManager.TYPE_WIFI || connectionType == ConnectivityManager.TYPE_WIMAX) {
            connectionType = 0;
        } else if (connectionType == ConnectivityManager.TYPE_MOBILE || connectionType == ConnectivityManager.TYPE_MOBILE_MMS || connectionType == ConnectivityManager.TYPE_MOBILE_SUPL || connectionType == ConnectivityManager.TYPE_MOBILE_DUN || connectionType == ConnectivityManager.TYPE_MOBILE_HIPRI) {
            connectionType = 1;
        } else {
            connectionType = 2;
        }
        httpRequest.setHeader("connectiontype", String.valueOf(connectionType));

        AuthenticatedUserModel user = application.getAuthenticatedUser();
        // User headers are added only while someone is logged in; they carry the user's id and the
        // ids of the role, language, country and culture.
        if (user != null) {
            httpRequest.setHeader("userid", String.valueOf(user.UserId));
            httpRequest.setHeader("roleid", String.valueOf(user.Role.Id));
            httpRequest.setHeader("languageid", String.valueOf(user.Language.Id));
            httpRequest.setHeader("languagecode", user.Language.Code);
            httpRequest.setHeader("countryid", String.valueOf(user.Country.Id));
            httpRequest.setHeader("cultureid", String.valueOf(user.Culture.Id));
        }

        return super.execute(httpRequest);
    }

    private void startLog(HttpRequestPerformanceLogModel log) {
        // A null log skips timing, so callers that keep no log can pass null.
        if (log != null) {
            log.Url = mUrl;
            log.RequestStartTime = System.currentTimeMillis();
        }
    }

    private void endLog(HttpRequestPerformanceLogModel log) {
        if (log != null) {
            log.RequestEndTime = System.currentTimeMillis();
        }
    }

    private static String refreshUrl(String url) {
        if (url.contains("_IPADDRESS_")) {
            url = url.replace("_IPADDRESS_", TextUtils.isEmpty(T4CSettingsManager.getIp()) ? "" : T4CSettingsManager.getIp());
        }

        if (!url.toLowerCase(Locale.ENGLISH).startsWith("http")) {
            url = "http://" + url;
        }
        return url;
    }
}
