/*
 * Request body for logging in: user name, password, the remember flag and a nested Metrics block
 * describing the device. Gson serializes them under the keys given. The constructor fills in every
 * metric, so the values reflect the device and locale at construction time.
 */
package nl.ralvetec.mobile.library.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.device.DeviceData;
import eu.torvaza.models.BaseModel;

import java.util.Locale;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.data.Caching;

public class LoginModel extends BaseModel
{
	private static final long serialVersionUID = -6839402869316512647L;

	@SerializedName("username")
	public String UserName;

	@SerializedName("password")
	public String Password;

	@SerializedName("remember")
	public boolean Remember;

	@SerializedName("metrics")//devicename device os osversion udid carrier resolution locale language appversion
	private Metrics Metrics;

	/**
	 * Needs T4CBaseApplication's instance to exist, because the app version is read from it.
	 */
	public LoginModel(String userName, String password, boolean remember)
	{
		UserName = userName;
		Password = password;
		Remember = remember;

		DeviceData deviceData = new DeviceData();

		this.Metrics = new Metrics();

		Metrics.DeviceName = deviceData.getDeviceName();
		Metrics.Device = deviceData.getDeviceModel();
		Metrics.Os = "Android";
		Metrics.OsVersion = deviceData.getOSVersion();
		// The device id comes from this library's own DeviceData class, not from the eu.torvaza
		// one used for the other metrics.
		Metrics.DeviceId = nl.ralvetec.mobile.library.device.DeviceData.getDeviceId();
		Metrics.Carrier = deviceData.getNetworkOperatorName();

		int[] resolution = deviceData.getScreenResolution();
		// For example, [1080, 1920] becomes "1080X1920". The array needs at least two entries.
		Metrics.Resolution = String.format("%sX%s", resolution[0], resolution[1]);

		Metrics.Locale = Locale.getDefault().getCountry();

		Metrics.AppVersion = T4CBaseApplication.getInstance().getApplicationVersionName();

		// Use the cached system language, otherwise fall back
		// to the language of the default locale
		String language = Caching.getSystemLanguage();
		// TextUtils.isEmpty treats null and "" alike, so either one falls back to the locale
		// language, such as "en".
		Metrics.Language = TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
	}

	/**
	 * Non-static inner class, so each Metrics instance belongs to its LoginModel.
	 */
	private class Metrics
	{
		@SerializedName("devicename")
		public String DeviceName;

		@SerializedName("device")
		public String Device;

		@SerializedName("os")
		public String Os;

		@SerializedName("osversion")
		public String OsVersion;

		@SerializedName("udid")
		public String DeviceId;

		@SerializedName("carrier")
		public String Carrier;

		@SerializedName("resolution")
		public String Resolution;

		@SerializedName("locale")
		public String Locale;

		@SerializedName("language")
		public String Language;

		@SerializedName("appversion")
		public String AppVersion;
	}
}
