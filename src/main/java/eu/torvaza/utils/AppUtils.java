package eu.torvaza.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * Checks if the version of the running app is at least the requested version
     *
     * @param context
     * @param requestedversion
     * @return true if the app version is greater than or equal to the requested version
     */
    public static boolean isVersionGreaterThanOrEqualTo( final Context context, String requestedversion)
    {
        boolean bCompatible = false;
        
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            Version currentVersion = new Version( info.versionName );

            Version requestedVersion = new Version( requestedversion );
            
            if ( currentVersion.compareTo( requestedVersion ) >= 0 )
            {
                bCompatible = true;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            
        }
        
        return bCompatible;
    }
}
