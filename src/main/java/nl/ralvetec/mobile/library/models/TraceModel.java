/*
 * Builds a diagnostic report for an exception or a message, filled entirely at construction from
 * the running application. It records the signed-in user and license when someone is
 * authenticated, the app identifier and version, and the device id, name, model and OS version. It
 * also stores the reason text, a local timestamp and a caller-given type. Gson serialises the
 * public fields under short lowercase keys. The Throwable constructor turns the stack trace into
 * text and delegates to the String constructor, so both paths gather the same data.
 */
package nl.ralvetec.mobile.library.models;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import eu.torvaza.models.BaseModel;
import eu.torvaza.utils.ExceptionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ralvetec.mobile.library.T4CBaseApplication;

public class TraceModel extends BaseModel {
	private static final long serialVersionUID = -6927633066945268396L;
	/**
	 * UserId
	 */
	@SerializedName("userid")
	public int UserId;
	
	/**
	 * License
	 */
	@SerializedName("license")
	public String License;
	
	/**
	 * App Identifier
	 */
	@SerializedName("bundleid")
	public String AppIdentifier;

	/**
	 * App Version
	 */
	@SerializedName("appversion")
	public String AppVersion;

	/**
	 * UDID
	 */
	@SerializedName("udid")
	public String UDID;
	

	/**
	 * Device Name
	 */
	@SerializedName("devname")
	public String DeviceName;
	
	/**
	 * Device Model
	 */
	@SerializedName("model")
	public String DeviceModel;

	/**
	 * OS Version
	 */
	@SerializedName("osversion")
	public String OSVersion;
	
	/**
	 * Memory Usage
	 */
	@SerializedName("memusage")
	public String MemoryUsage;

	/**
	 * Exception Reason or String
	 */
	@SerializedName("reason")
	public String Reason;

	/**
	 * Process Date
	 */
	@SerializedName("processdate")
	public String ProcessDate;
	
	/**
	 * Type
	 */
	@SerializedName("type")
	public Integer Type;

	public TraceModel (Throwable ex, int pType) {
		this (ExceptionUtils.stackTraceToString(ex), pType);
	}

	@SuppressWarnings("deprecation")
	public TraceModel(String reason, int pType)  {
		// With no signed-in user, UserId stays 0 and License stays null.
		if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null) {
			AuthenticatedUserModel authUser = T4CBaseApplication.getInstance().getAuthenticatedUser();
			UserId = authUser.UserId;
			License = authUser.ActiveLicense;
		}

		Context context = T4CBaseApplication.getInstance().getApplicationContext();
		eu.torvaza.device.DeviceData systemInformationHelper = new eu.torvaza.device.DeviceData();

		AppIdentifier = T4CBaseApplication.getInstance().getAppIdentifier();

		// If the package lookup fails, the stack trace is printed, AppVersion stays null, and the
		// rest of the report is still filled.
		try {
			AppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// The device id comes from this library's own DeviceData class, while name, model and OS
		// version come from the eu.torvaza DeviceData instance created above.
		UDID			= nl.ralvetec.mobile.library.device.DeviceData.getDeviceId();
		DeviceName		= systemInformationHelper.getDeviceName();
		DeviceModel		= systemInformationHelper.getDeviceModel();
		OSVersion		= systemInformationHelper.getOSVersion();
		// Memory usage is always sent as an empty string.
		MemoryUsage		= "";
		Reason			= reason;
		// Formatted in the device's default time zone as year-month-day followed by 24-hour time
		// to the second.
		ProcessDate 	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		Type = pType;
	}
}
