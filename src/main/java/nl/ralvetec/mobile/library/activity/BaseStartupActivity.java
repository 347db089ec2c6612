/*
 * Startup screen that decides where the app goes next. onResume first checks the external-storage
 * write permission, then applies the saved language and checks connectivity. It then routes in
 * this order: launch extras, first-run configuration, the "what's new" login, auto-login with push
 * or assistant data for a stored user, or the login list. A small JSON version cache on disk
 * records the last app version (major.minor) and language seen. The version check both reads and
 * rewrites that cache, so calling it changes what the next call returns.
 */
package nl.ralvetec.mobile.library.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.io.FileHelper;
import eu.torvaza.log.LogHelper;
import eu.torvaza.network.ConnectionHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Locale;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.constants.Urls;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.interfaces.DontNeedAuthenticatedUser;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.models.VersionCacheModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.mobile.library.user.T4CUserManager;
import nl.ralvetec.mobile.library.utils.AppUtils;

public class BaseStartupActivity extends Activity implements DontNeedAuthenticatedUser {
    /**
     * Static, so it is shared by every instance. It is set only by the permission callback and is
     * not reset in this class, so a later onResume can get past the permission check.
     */
    public static boolean writePermissionGranted;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Removes the title bar; requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, 1);
        this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        setContentView( R.layout.base_startup_activity );
        getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * Builds a readable dump for logging. For a bundle holding mid=7 the result is "Bundle { mid
     * => 7; }", an empty bundle gives "Bundle { }", and a null bundle returns null rather than a
     * string.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        String string = "Bundle {";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }";
        return string;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Until write access is granted, no settings or cache are touched and no routing happens;
        // the request or rationale dialog is shown instead.
        if (!checkAndRequestPermissions()) {
            return;
        }


        Caching.saveSystemLanguage();
        AppUtils.changeLanguage(this);

        if (checkRequirements()) {
            if (!ConnectionHelper.isConnected()) {

                // With no connection, the only way out is the error dialog, whose button closes
                // the startup screen.
                Dialogs.ShowError(
                        this,
                        this.getString(R.string.no_internet_connection_exception),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                );
            } else {
                // Launch extras take priority over every stored-settings route below.
                Bundle extra = AppUtils.getApplicationExtras();
                if (extra != null) {
                    openActivity(extra);
                } else {

                    String ip = T4CSettingsManager.getIp();
                    String key = T4CSettingsManager.getLicenseKey();
                    LogHelper.e("DBG", "settings: ip: " + T4CSettingsManager.getIp() + " -- key set: " + !TextUtils.isEmpty(key));
                    // No licence key outside demo mode counts as a first run and sends the user to
                    // configuration with FIRST_RUN set.
                    if (TextUtils.isEmpty(key) && !T4CSettingsManager.isDemo()) {
                        // Called only for its side effect of writing the current version into the
                        // cache, so the first real start does not show "what's new"; its result is
                        // ignored here.
                        notifyUserOfANewerVersion();
                        Intent intent = new Intent(BaseStartupActivity.this, ConfigurationActivity.class);
                        intent.putExtra("FIRST_RUN", true);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // True only on the first start after the major.minor version rises, and the
                    // cache has already been rewritten by then.
                    if (notifyUserOfANewerVersion()) {

                        Intent intent = new Intent(BaseStartupActivity.this, BaseLoginActivity.class);
                        intent.putExtra("SHOW_WHAT_IS_NEW", true);
                        // Read after notifyUserOfANewerVersion has rewritten the cache, so the
                        // login screen receives the new version number and language.
                        intent.putExtra("VERSION_CACHE_INFO", getVersionCacheModel());
                        startActivity(intent);
                    } else {
                        if (TextUtils.isEmpty(ip)) {
                            // With no stored server address, the default is written both to
                            // settings and to the static Urls field used for requests.
                            T4CSettingsManager.setIp("https://mobileconnect.example");
                            Urls.CURRENT_SERVER_IP_ADDRESS = "https://mobileconnect.example";
                        }


                        AuthenticatedUserModel user = T4CUserManager.getUser();

                        if (user != null) {
                            // Keeps the cached version number but replaces its language with the
                            // stored user's language code.
                            saveVersionLanguage(user.Language.Code);

                            Intent intent = new Intent(BaseStartupActivity.this, BaseLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("AUTO_LOGIN", true);

                            LogHelper.e("DBG", "bundle: " + bundleToString(getIntent().getExtras()));

                            // Extras from a push notification are copied onto the auto-login
                            // intent. Badge defaults to "1" when absent.
                            if (getIntent().hasExtra("mid")) {
                                Bundle data = getIntent().getExtras();

                                intent.putExtra("fromNotification", true);
                                intent.putExtra("mid", data.getString("mid"));
                                intent.putExtra("PushOn", true);
                                intent.putExtra("Badge", data.getString("Badge", "1"));
                                intent.putExtra("fromNotification", true);

                                String alarmType = data.getString("alarmType", "");
                                // Only alarmType values "8", "11", "12" and "14" set IsRobotAlarm
                                // to true. Any other value, including a missing one that defaults
                                // to "", sets it to false.
                                if (alarmType.equals("8") || alarmType.equals("11") || alarmType.equals("12") || alarmType.equals("14")) {
                                    intent.putExtra("IsRobotAlarm", true);
                                } else {
                                    intent.putExtra("IsRobotAlarm", false);
                                }
                                LogHelper.e("DBG", "coming from push notification. Setting values mid: " + data.getString("mid") + " - pushon: " + data.getBoolean("PushOn") + " robotalarm: " + data.getBoolean("IsRobotAlarm") + " alarmType: " + alarmType);
                            }
                            if (getIntent().hasExtra("assistant")) {
                                try {

                                    // The assistant extra is Base64 text that is decoded to a
                                    // UTF-8 string. If decoding fails for any reason, the
                                    // exception is printed and login still starts without
                                    // assistant_cowlocator.
                                    byte[] serializedId = Base64.decode(getIntent().getExtras().getString("assistant"), Base64.DEFAULT);

                                    String value = new String(serializedId, "UTF-8");
                                    LogHelper.e("DBG", "assistant decoded: " + value);
                                    intent.putExtra("assistant_cowlocator", value);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            startActivity(new Intent(BaseStartupActivity.this, BaseLoginListActivity.class));
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Always true here, so the connectivity and routing branch in onResume always runs.
     */
    private boolean checkRequirements() {
        return true;
    }

    /**
     * Starts the activity named by AppExtra_ClassName, or the application's home activity when
     * that key is absent. The remaining extras are forwarded to it, and the startup screen closes.
     * A null bundle opens the login list instead.
     */
    private void openActivity(Bundle extra) {
        if (extra == null) {
            startActivity(new Intent(BaseStartupActivity.this, BaseLoginListActivity.class));
            finish();
        } else {
            Intent intent;

            if (extra.containsKey("AppExtra_ClassName")) {
                String className = extra.getString("AppExtra_ClassName");

                try {
                    intent = new Intent(BaseStartupActivity.this, Class.forName(className));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    intent = new Intent(BaseStartupActivity.this, T4CBaseApplication.getInstance().getHomeActivityClass());
                }

                // Removed so the target activity does not receive the routing key among its
                // extras.
                extra.remove("AppExtra_ClassName");
            } else {
                intent = new Intent(BaseStartupActivity.this, T4CBaseApplication.getInstance().getHomeActivityClass());
            }

            intent.putExtras(extra);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Compares the running version's major.minor number with the cached one. For example, version
     * name "2.5.3" becomes 2.5; against a cached 2.4, the cache is rewritten as 2.5 and true is
     * returned. With no cache file the cached value is 0, so any version counts as newer. If the
     * cache cannot be parsed it is null, and the method returns false.
     */
    protected boolean notifyUserOfANewerVersion() {
        VersionCacheModel cachedVersion = getVersionCacheModel();
        if (cachedVersion == null)
            return false;
        T4CBaseApplication application = (T4CBaseApplication) getApplication();

        float current = getAsMajorAndMinorVersion(application.getApplicationVersionName());

        LogHelper.e("TEST", "getApplicationName() : " + application.getApplicationName());
        LogHelper.e("TEST", "getApplicationVersionName() : " + application.getApplicationVersionName());
        LogHelper.e("TEST", "current : " + current);
        LogHelper.e("TEST", "cachedVersion.LatestCachedVersionName : " + cachedVersion.LatestCachedVersionName);

        if (current > cachedVersion.LatestCachedVersionName) {
            // The language stored with the new version is the device locale's language, or the
            // authenticated user's language name when a user is signed in.
            String language = getResources().getConfiguration().locale.getLanguage();

            if (application.getAuthenticatedUser() != null) {
                language = application.getAuthenticatedUser().Language.Name;
            }

            setVersionCacheModel(new VersionCacheModel(current, language));
        }

        return current > cachedVersion.LatestCachedVersionName;
    }

    /**
     * Keeps only the first two dot-separated parts: "3.12.1" gives "3.12" and so parses as 3.12f.
     * A version name with fewer than two parts throws.
     */
    private float getAsMajorAndMinorVersion(String version) {
        String[] split = version.split("\\.");
        return Float.parseFloat(split[0] + "." + split[1]);
    }

    private Type getVersionCacheModelType() {
        return new TypeToken<VersionCacheModel>() {
        }.getType();
    }

    /**
     * Returns the parsed cache file, or null if Gson throws. When the file does not exist, it
     * returns an unsaved model with version 0 and the device language, which makes the first run
     * look like an upgrade.
     */
    private VersionCacheModel getVersionCacheModel() {
        VersionCacheModel cachedVersion;
        if (new File(Directories.VERSION_CACHE_PATH).exists()) {
            String fileContent = FileHelper.getFileContent(Directories.VERSION_CACHE_PATH);
            Gson gson = new Gson();
            try {
                cachedVersion = gson.fromJson(fileContent, getVersionCacheModelType());
            } catch (Exception e) {
                e.printStackTrace();
                cachedVersion = null;
            }
        } else {
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            cachedVersion = new VersionCacheModel(0, language);
        }
        return cachedVersion;
    }

    /**
     * Overwrites the whole cache file with the model serialised to JSON.
     */
    private void setVersionCacheModel(VersionCacheModel cacheModel) {
        String json = new Gson().toJson(cacheModel, getVersionCacheModelType());
        FileHelper.setFileContent(Directories.VERSION_CACHE_PATH, json);
    }

    private void saveVersionLanguage(String language) {
        VersionCacheModel cache = getVersionCacheModel();

        if (cache != null) {
            setVersionCacheModel(new VersionCacheModel(cache.LatestCachedVersionName, language));
        }
    }

    /**
     * Returns true at once when write access is already held. Otherwise it starts a request,
     * either directly or after a rationale dialog, and returns the shared flag, which is false
     * until the permission callback has recorded a grant.
     */
    private boolean checkAndRequestPermissions() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int result = ActivityCompat.checkSelfPermission(this, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showDialogOK("You did not grant access to write to external storage. InHerd uses this permission to store application data.",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(BaseStartupActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_ID_MULTIPLE_PERMISSIONS);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        finish();
                                        break;
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
            return writePermissionGranted;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        LogHelper.d("DBG", "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Only the first result is checked because exactly one permission is requested
                // with this code. A denied or empty result shows an error that closes the
                // activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    writePermissionGranted = true;
                } else {
                    Dialogs.ShowError(this, "You did not grant access to write to external storage. InHerd uses this permission to store application data.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the button id: positive requests
     * the permission again and negative finishes.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }
}
