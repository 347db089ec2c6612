/*
 * Acts as the application object and a holder for state across the whole process. onCreate
 * publishes the instance for static access, clears the performance log data and gets a Firebase
 * Analytics handle. Other code reads and sets the signed-in user, home activity class, app
 * identifier and three screen flags here. logout clears cached data and the user manager, restores
 * the saved system language and then notifies the listener. The tracking methods send events only
 * while a license key is set.
 */
package nl.ralvetec.mobile.library;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import eu.torvaza.BaseApplication;
import eu.torvaza.log.LogHelper;

import java.util.Locale;

import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.data.ImageCache;
import nl.ralvetec.mobile.library.data.PerformanceLogData;
import nl.ralvetec.mobile.library.listeners.OnLogoutListener;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.library.user.T4CUserManager;

public class T4CBaseApplication extends eu.torvaza.BaseApplication {
	private String mAppIdentifier = "";
	/**
	 * Static, so every part of the process sees one user; in this class only setAuthenticatedUser
	 * assigns it.
	 */
	private static AuthenticatedUserModel mAuthenticatedUser;
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static T4CBaseApplication mInstance;
	private Class<?> mHomeActivityClass;

	private OnLogoutListener mOnLogoutListener;

	private ImageCache mImageCache;
	private boolean mIsAppBillingOpen;
	private boolean mIsReScanOpen;
	private boolean mIsPaymentConfirm;
	private FirebaseAnalytics mFirebaseAnalytics;

	public static T4CBaseApplication getInstance() {
		return mInstance;
	}

	/**
	 * Builds the cache on the first call and returns that same object on every later call.
	 */
	public ImageCache getImageCache() {
		if (mImageCache == null)
			mImageCache = new ImageCache();
		return mImageCache;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any code calls getInstance, such as the FailedCowModel constructor,
		// which reads its strings through it.
		mInstance = this;
		PerformanceLogData.clear();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	public AuthenticatedUserModel getAuthenticatedUser() {
		return mAuthenticatedUser;
	}

	public void setAuthenticatedUser(AuthenticatedUserModel authenticatedUser) {
		mAuthenticatedUser = authenticatedUser;
	}

	public Class<?> getHomeActivityClass() {
		return mHomeActivityClass;
	}

	public void setHomeActivityClass(Class<?> homeActivityClass) {
		mHomeActivityClass = homeActivityClass;
	}

	public String getAppTitle() {
		return getApplicationContext().getPackageManager().getApplicationLabel(getApplicationContext().getApplicationInfo()).toString();
	}

	public String getAppIdentifier() {
		return mAppIdentifier;
	}

	public void setAppIdentifier(String appIdentifier) {
		mAppIdentifier = appIdentifier;
	}

	public void setOnLogoutListener(OnLogoutListener listener) {
		mOnLogoutListener = listener;
	}

	/**
	 * The suppression covers the deprecated Configuration.locale field and the updateConfiguration
	 * call below.
	 */
	@SuppressWarnings("deprecation")
	public void logout() {
		AuthenticatedUserModel user = getAuthenticatedUser();

		// Read before Caching.clear runs, so the locale step uses the value that was stored before
		// clearing.
		String language = Caching.getSystemLanguage();

		Caching.clear();
		T4CUserManager.clearUser();

		// A null or empty language leaves the locale as it is; a value such as "nl" switches both
		// the default Locale and the app resources to it.
		if (!TextUtils.isEmpty(language)) {
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			// This assumes the application context is a ContextWrapper; the base configuration is
			// changed in place and then applied again with its display metrics.
			Configuration config = ((ContextWrapper) getApplicationContext()).getBaseContext().getResources().getConfiguration();
			config.locale = locale;
			getApplicationContext().getResources().updateConfiguration(config, ((ContextWrapper) getApplicationContext()).getBaseContext().getResources()
					.getDisplayMetrics());
		}

		// With no listener set, logout only clears state; the user captured at the start goes to
		// the listener only after every clearing step.
		if (mOnLogoutListener != null)
			mOnLogoutListener.onLogout(user);
	}

	public boolean isInAppBillingOpen() {
		return mIsAppBillingOpen;
	}

	public void setInAppBillingOpen(boolean isInAppBillingOpen) {
		mIsAppBillingOpen = isInAppBillingOpen;
	}

	public boolean isReScanOpen() {
		return mIsReScanOpen;
	}

	public void setReScanOpen(boolean isReScanOpen) {
		mIsReScanOpen = isReScanOpen;
	}

	public boolean isPaymentConfirmation() {
		return mIsPaymentConfirm;
	}

	public void setPaymentConfirmation(boolean isPaymentConfirm) {
		mIsPaymentConfirm = isPaymentConfirm;
	}

	/**
	 * Sends nothing when no license key is set; for appIdentifier "milk" and key "ab1", the item
	 * id is "milk::AB1".
	 */
	public void trackApp(String appIdentifier) {
		if (!TextUtils.isEmpty(T4CSettingsManager.getLicenseKey())) {
			Bundle bundle = new Bundle();
			// Upper-casing with Locale.ENGLISH gives the same result on devices whose default
			// locale has different case rules.
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, appIdentifier + "::" + T4CSettingsManager.getLicenseKey().toUpperCase(Locale.ENGLISH));
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Open");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Application");
			// Uses the handle from onCreate, so this method must not run before onCreate.
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

			LogHelper.e("FB", "trackEvent : Application " + " - action: open -new label: " + appIdentifier);
		}
	}

	public void trackScreenView(final String screenName) {
	}

	/**
	 * The label is KEY::deviceId, then ::UserId (or ::0 if that is null) and ::RoleId when a user
	 * exists, then ::value when value is above 0. Key "ab1", device "d7", user 5, role 2 and value
	 * 3 give "AB1::d7::5::2::3"; with no user and value 0 the label is "AB1::d7".
	 */
	public void trackEvent(String category, String action, int value) {
		if (!TextUtils.isEmpty(T4CSettingsManager.getLicenseKey())) {
			String label = T4CSettingsManager.getLicenseKey().toUpperCase(Locale.ENGLISH) + "::" + T4CSettingsManager.getDeviceId();
			if (T4CUserManager.getUser() != null) {
				if (T4CUserManager.getUser().UserId != null)
					label += "::" + T4CUserManager.getUser().UserId;
				else
					label += "::0";
				// Requires every user to have a non-null Role.
				label += "::" + T4CUserManager.getUser().Role.Id;
			}
			if (value > 0)
				label += "::" + value;

			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

			// The label holds the license key, so it is not written to the log
			LogHelper.e("FB", "trackEvent : " + category + " - action: " + action);
		}
	}

}
