/*
 * Holds the running Application in a static field, set in onCreate, so code without a Context can
 * reach it; getInstance returns null before then.
 */
package eu.torvaza;

import android.app.Application;
import android.content.pm.PackageManager;

public class BaseApplication extends Application {

    private static BaseApplication mInstance;

    public static BaseApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public String getApplicationName() {
        return getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
    }

    public String getApplicationVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version name.
            return "";
        }
    }
}
