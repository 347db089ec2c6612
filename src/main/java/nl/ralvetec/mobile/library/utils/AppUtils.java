package nl.ralvetec.mobile.library.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.io.FileHelper;
import eu.torvaza.log.LogHelper;
import eu.torvaza.utils.Version;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.enums.UnitTypes;
import nl.ralvetec.mobile.library.menu.AppMenuDataItemModel;
import nl.ralvetec.mobile.library.menu.AppMenuDataSectionModel;
import nl.ralvetec.mobile.library.models.AnimalModel;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;

/**
 * Helpers on top of the base AppUtils for launching linked apps, handing extras between apps
 * through a file, and choosing locale and weight units from the signed-in user.
 */
public class AppUtils extends eu.torvaza.utils.AppUtils {


    /********************************************************************************************
     *
     * LINKED APPS
     *
     ********************************************************************************************/

    /**
     * Called overload of the method below with the showDialog param to true
     */
    public static void openApp( final Context context, final String packageName, String className, final Bundle bundle, final String msgDialog )
    {
        // Always shows the install dialog when the target app has no launch intent.
        openApp( context, packageName, className, bundle, msgDialog, true );
    }


    /**
     * Tries to open another application by using the android built in way.
     * If the app is not installed a dialog is shown that links to the store, unless showDialog is false.
     *
     * @param context       -   the context in which the app is running and should be returned to
     * @param packageName   -   the package name of the app to open
     * @param className     -   the className of the activity we want to start, relative to the package name i.e. activities.MainActivity
     */
    public static void openApp( final Context context, final String packageName, String className, final Bundle bundle, final String msgDialog, boolean showDialog )
    {
        // check if app returns null based the input packageName
        PackageManager manager = context.getPackageManager();
        // An app counts as installed only if it has a launcher activity, so an installed package
        // without one is treated as missing.
        boolean bIsInst = manager.getLaunchIntentForPackage(packageName) != null;

        if ( !bIsInst )
        {
            // With showDialog false a missing app is a silent no-op: nothing is launched and
            // nothing is shown.
            if ( !showDialog )
            {
                return;
            }

            String strMsg = msgDialog;

            // Without a caller-supplied message, the app title is looked up in the cached menu and
            // used in the default warning.
            if ( TextUtils.isEmpty( strMsg ) )
            {
                String title = "";

                List<AppMenuDataSectionModel> lSections = Caching.getAppMenuDataSections();

                if ( lSections != null )
                {
                    // The break only leaves the inner loop, so a matching item in a later section
                    // replaces a title found in an earlier one.
                    for ( AppMenuDataSectionModel section : lSections )
                    {
                        if ( section.Data != null )
                        {
                            for ( AppMenuDataItemModel item : section.Data )
                            {
                                if ( item.AndroidHandler != null )
                                {
                                    if ( item.AndroidHandler.equals( packageName ) )
                                    {
                                        title = item.Name;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // The title fills both format arguments and stays an empty string when no menu
                // item matched.
                strMsg = context.getString( R.string.Library_Warning_NoApp, title, title );
            }

            // app is not installed, show dialog
            Dialogs.ShowMessage( context, context.getString( R.string.Library_LelyAppStore ), strMsg, context.getString( R.string.Library_Install ),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            // Tries the store app's market scheme first and falls back to the web
                            // store page when no activity handles it.
                            try
                            {
                                // android market
                                context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName ) ) );
                            }
                            catch (ActivityNotFoundException anfe)
                            {
                                // browser
                                context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=" + packageName ) ) );
                            }
                        }
                    }, null, null, context.getString( R.string.Common_Cancel ), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {

                        }
                    } );
        }
        else
        {
            // When a bundle is passed it is the caller's own object, so the keys added below are
            // also visible to the caller afterwards.
            Bundle extras = bundle;

            if ( extras == null )
            {
                extras = new Bundle();
            }

            // The target app reads AppExtra_AuthUser in getApplicationExtras to take over the
            // signed-in user, so this session carries across apps.
            extras.putSerializable( "AppExtra_AuthUser", T4CBaseApplication.getInstance().getAuthenticatedUser() );

            extras.putSerializable( "AppExtra_CallerAppNamespace", context.getPackageName() );

            extras.putSerializable( "AppExtra_CallerAppDirectoryName", Directories.getAppDirectoryName() );

            extras.putSerializable( "AppExtra_CallerAppTitle", T4CBaseApplication.getInstance().getAppTitle() );

            if ( !TextUtils.isEmpty( className ) )
            {
                // Builds the fully qualified class name, e.g. "nl.ralvetec.mobile.sop" and
                // "activities.PreviewActivity" give
                // "nl.ralvetec.mobile.sop.activities.PreviewActivity".
                extras.putString( "AppExtra_ClassName", String.format( "%s.%s", packageName, className ) );
            }

            String appName = "";
            // The last package segment names the target's folder, e.g.
            // "nl.ralvetec.mobile.infocard" gives "infocard"; a name without dots is used whole.
            String [] parts = packageName.split( "\\." );
            if ( parts.length > 0 )
            {
                appName = parts[ parts.length - 1 ];
            }

            // Extras travel through the target's extras.dat file, not the Intent, and the file
            // must be written before the target starts and reads it.
            saveApplicationExtras( appName, extras );
            Intent intent = manager.getLaunchIntentForPackage( packageName );
            // NEW_TASK lets this start from a non-Activity context; the MAIN action and LAUNCHER
            // category make it behave like a home-screen launch.
            intent.addCategory( Intent.CATEGORY_LAUNCHER );
            intent.setAction( Intent.ACTION_MAIN );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            context.startActivity( intent );
        }
    }


    /**
     * Use this when linking to SOP. Opens the SOP app on its preview activity.
     *
     * @param context   -   the context in which the app is running and should be returned to
     * @param preset    -   the SOP id to pass
     */
    public static void openSOP( final Context context, final int preset )
    {
        Bundle bundle = new Bundle();

        // The SOP app reads its id under APP_EXTRA_SOP_ID.
        bundle.putInt( "APP_EXTRA_SOP_ID", preset );

        openApp( context, "nl.ralvetec.mobile.sop", "activities.PreviewActivity", bundle, null, true );
    }


    /**
     * Opens the InfoCard app in single animal mode with the default infocard tab.
     *
     * @param context       -   the context in which the app is running and should be returned to
     * @param animalModel   -   the animalmodel to show in the infocard
     */
    public static void openInfoCard( final Context context, final AnimalModel animalModel )
    {
        LogHelper.e("DBG", "Open info card: " + animalModel.name + " id: " + animalModel.Id + " - usernumber: " + animalModel.UserNumber);

        // -1 means no task type, so no APP_EXTRA_TASK_TYPE key is sent and the target opens its
        // default tab.
        openInfoCard( context, animalModel, -1, null );
    }


    /**
     * Opens the InfoCard app in single animal mode.
     *
     * @param context       The context in which the app is running and should be returned to
     * @param animalModel   The animalmodel to show in the infocard
     * @param taskType      The TaskType to open
     */
    public static void openInfoCard( final Context context, final AnimalModel animalModel, final int taskType )
    {
        LogHelper.e("DBG", "2: " + animalModel.name);

        openInfoCard( context, animalModel, taskType, null );
    }


    /**
     * Opens the InfoCard app in single animal mode.
     *
     * @param context       The context in which the app is running and should be returned to
     * @param animalModel   The animalmodel to show in the infocard
     * @param anyValue      Bundle with additional extras to pass
     */
    public static void openInfoCard( final Context context, final AnimalModel animalModel, Bundle anyValue )
    {
        LogHelper.e("DBG", "3: " + animalModel.name + " id: " + animalModel.Id + " - usernumber: " + animalModel.UserNumber);

        openInfoCard( context, animalModel, -1, anyValue );
    }


    /**
     * Opens the InfoCard app.
     *
     * @param context       The context in which the app is running and should be returned to
     * @param animalModel   The animalmodel to show in the infocard
     * @param taskType      The TaskType to open
     * @param anyValue      Bundle with additional extras to pass
     */
    public static void openInfoCard( final Context context, final AnimalModel animalModel, final int taskType, Bundle anyValue )
    {
        // A fresh bundle is used here, so the caller's anyValue bundle is never modified.
        Bundle extras = new Bundle();

        LogHelper.e("DBG", "4: " + animalModel.name + " id: " + animalModel.Id + " - usernumber: " + animalModel.UserNumber);

        extras.putSerializable( "APP_EXTRA_ANIMAL", animalModel );

        // Any negative task type leaves the key out.
        if ( taskType > -1 )
        {
            extras.putInt( "APP_EXTRA_TASK_TYPE", taskType );
        }

        if ( anyValue != null )
        {
            // Added last, so keys in anyValue with the same name replace APP_EXTRA_ANIMAL or
            // APP_EXTRA_TASK_TYPE.
            extras.putAll( anyValue );
        }

        LogHelper.e("DBG", "openapp 4 appextras : " + bundleToString( extras ) );

        openApp( context, "nl.ralvetec.mobile.infocard", "MainActivity", extras, null, true );
    }


    /**
     * Opens the InfoCard app in multi animal mode or in single animal mode with the default infocard tab
     *
     * @param context       -   the context in which the app is running and should be returned to
     * @param animals       -   the animals to show in the infocard
     */
    public static void openInfoCard( final Context context, final ArrayList<AnimalModel> animals, final int taskType, Bundle anyValue )
    {
        LogHelper.e("DBG", "OpenInfoCard TaskType : " +taskType);

        Bundle extras = new Bundle();

        // The ArrayList is stored as a Serializable, so every AnimalModel in it has to serialize
        // through the Parcel written to extras.dat.
        extras.putSerializable( "APP_EXTRA_ANIMAL_LIST", animals );

        if ( taskType > -1 )
        {
            extras.putInt( "APP_EXTRA_TASK_TYPE", taskType );
        }

        if ( anyValue != null )
        {
            extras.putAll( anyValue );
        }

        openApp( context, "nl.ralvetec.mobile.infocard", "MainActivity", extras, null, true );
    }


    /**
     * Open the CowLocator app.
     *
     * @param context       -   the context in which the app is running and should be returned to
     * @param animals       -   the animals to pass to the CowLocator
     */
    public static void openCowLocator( final Context context, final ArrayList<AnimalModel> animals )
    {
        Bundle extras = new Bundle();
        extras.putSerializable( "APP_EXTRA_ANIMAL_LIST", animals );
        openApp( context, "nl.ralvetec.mobile.cowlocator", "MainActivity", extras, null, true );
    }


    /********************************************************************************************
     *
     * BUNDLES
     *
     ********************************************************************************************/


    /**
     * Handle getting application 'extras' from the calling activity
     */
    public static Bundle getApplicationExtras()
    {
        // filename
        String fileName = String.format( "%s/%s", Directories.getApplicationFolder(), "extras.dat" );

        String fileContents = null;

        File file = new File( fileName );

        Bundle extras = null;

        if ( file.exists() )
        {
            fileContents = FileHelper.getFileContent( fileName );

            if ( !TextUtils.isEmpty( fileContents ) )
            {
                // parcel pool, use this instead of the constructor
                Parcel parcel = Parcel.obtain();

                try
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[ 1024 ];
                    // The file holds Base64 text of a gzipped marshalled Parcel; this decodes in
                    // the reverse order of saveApplicationExtras.
                    GZIPInputStream gunzip = new GZIPInputStream( new ByteArrayInputStream( Base64.decode( fileContents, Base64.DEFAULT ) ) );
                    int n;

                    while ( ( n = gunzip.read( buf ) ) != -1 )
                    {
                        bos.write( buf, 0, n );
                    }
                    gunzip.close();
                    parcel.unmarshall( bos.toByteArray(), 0, bos.size() );

                    // unmarshall leaves the read position at the end, so it is reset before
                    // readBundle.
                    parcel.setDataPosition( 0 );
                    extras = parcel.readBundle();
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
                finally
                {
                    // return the parcel to the pool
                    parcel.recycle();

                    // delete the intent extras cache file
                    file.delete();
                }
            }
        }

        // take over the authenticated user passed by the calling app
        if ( extras != null )
        {
            // Taken before the handoff overwrites the user, so the check below tells whether
            // anyone was signed in before.
            AuthenticatedUserModel currentUser = T4CBaseApplication.getInstance().getAuthenticatedUser();

            if ( extras.containsKey( "AppExtra_AuthUser" ) )
            {
                AuthenticatedUserModel user = (AuthenticatedUserModel)extras.getSerializable( "AppExtra_AuthUser" );

                // Replaces the current user with the caller's, even when one is already signed in.
                T4CBaseApplication.getInstance().setAuthenticatedUser( user );

                Caching.updateAppMenuUserItem();

                // Removed so callers receive only the app-specific extras.
                extras.remove( "AppExtra_AuthUser" );
            }

            // Only when no user was signed in before are menu items and presets loaded, on
            // background threads that this method does not wait for.
            if ( currentUser == null )
            {
                // get menu items (if needed)
                new Thread( new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Caching.getAppMenuItems();
                    }
                } ).start();

                // get the presets in the background (if needed)
                new Thread( new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Caching.getPresets();
                    }

                } ).start();
            }
        }

        return extras;
    }


    /**
     * Save application 'extras'
     */
    public static void saveApplicationExtras( String appName, Bundle extras )
    {
        // Creates the target app's folder if it does not exist yet.
        String fileName = Directories.getApplicationFolder( appName  );

        File file = new File( fileName );
        if ( !file.exists() )
        {
            file.mkdirs();
        }

        fileName = String.format( "%s/%s", fileName, "extras.dat" );

        String fileContents = null;

        // parcel pool, use this instead of the constructor
        Parcel parcel = Parcel.obtain();

        try
        {
            // Format chain is Parcel bytes, then gzip, then Base64 text; getApplicationExtras
            // reverses it.
            parcel.writeBundle( extras );

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream( new BufferedOutputStream( bos ) );
            gzip.write( parcel.marshall() );
            // close finishes the gzip trailer and flushes the buffered stream; reading bos before
            // this would give truncated data.
            gzip.close();
            fileContents = Base64.encodeToString( bos.toByteArray(), Base64.DEFAULT );
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            // return the parcel to the pool
            parcel.recycle();
        }

        FileHelper.setFileContent( fileName, fileContents );
    }

    /**
     * Delete application 'extras'
     */
    @SuppressWarnings("unused")
	public static void deleteApplicationExtras()
    {
        // Removes pending extras without reading them.
        String fileName = String.format( "%s/%s", Directories.getApplicationFolder(), "extras.dat" );

        File file = new File( fileName );
        if ( file.exists() )
        {
            file.delete();
        }
    }


    /**
     * Global method to change the language. 
     * 
     * The language of the current logged in user is used. If no user is logged in
     * the last used language is used. If neither is available the default locale
     * is kept.
     * 
     * @param context   The context to modify or read the language
     */
    public static void changeLanguage( Context context )
    {
        // Kept when neither a user language nor a last language gives one or two parts; codes with
        // three parts are also ignored.
        Locale locale = Locale.getDefault();

        AuthenticatedUserModel user = T4CBaseApplication.getInstance().getAuthenticatedUser();
        
        String[] parts = null;
        
        if ( user != null )
        {
            parts = user.Language.Code.split( "-" );
        }
        else
        {
            // get the last language
            String lastLanguage = T4CSettingsManager.getLastLanguage();
            
            if ( !TextUtils.isEmpty( lastLanguage ) )
            {
                parts = lastLanguage.split( "-" );
            }
        }
        
        if ( parts != null )
        {
            if ( parts.length == 2 )
            {
                // "nl-NL" gives Locale("nl", "NL"); ENGLISH is used for case changes so the result
                // does not depend on the current default locale.
                locale = new Locale( parts[ 0 ].toLowerCase( Locale.ENGLISH ), parts[ 1 ].toUpperCase( Locale.ENGLISH ) );
            }
            else if ( parts.length == 1 )
            {
                // A bare code such as "en" gives a language-only locale.
                locale = new Locale( parts[ 0 ].toLowerCase( Locale.ENGLISH ) );
            }
        }
            
        // Also changes the process-wide default used by formatters such as SimpleDateFormat.
        Locale.setDefault( locale );
        // The context must be a ContextWrapper, such as an Activity or Application; any other type
        // throws ClassCastException.
        ContextWrapper wrapper = (ContextWrapper)context;

        Configuration config = wrapper.getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration( config, wrapper.getBaseContext().getResources().getDisplayMetrics() );
    }


    /**
     * Check if a specific package name is installed on the device
     *
     * @param context       -   the context in which the app is running and should be returned to
     * @param packageName   -   the package name of the app to check
     * @return              -   installed or not on the device
     */
    public static boolean isApplicationInstalled( Context context, String packageName )
    {
        // Uses the same launch-intent check as openApp, so a package without a launcher activity
        // reports false.
        return context.getPackageManager().getLaunchIntentForPackage( packageName ) != null;
    }


    /**
     * Replaces every "%s" in s with the weight unit for KG; other unit types and null or empty
     * strings come back unchanged.
     */
    public static String changeMetricImperialByCultureId( Context context, String s, UnitTypes type )
    {
        if ( TextUtils.isEmpty( s ) )
        {
            return s;
        }

        // Culture id 1 means kg and any other id means lbs; 1 is also used when no application,
        // user or culture is set.
        int cultureId = 1;

        if ( T4CBaseApplication.getInstance() != null )
        {
            if ( T4CBaseApplication.getInstance().getAuthenticatedUser() != null )
            {
                if ( T4CBaseApplication.getInstance().getAuthenticatedUser().Culture != null )
                {
                    cultureId = T4CBaseApplication.getInstance().getAuthenticatedUser().Culture.Id;
                }
            }
        }

        switch ( type )
        {
            case KG:

                s = s.replace( "%s", context.getString( cultureId == 1 ? R.string.Common_Weight_Unit_Kg : R.string.Common_Weight_Unit_Lbs ) );

                break;

            default:
                break;
        }

        return s;
    }


    /**
     * Returns the weight unit using the same culture rule as changeMetricImperialByCultureId.
     */
    public static String getUnit( Context context )
    {
        // Check for culture =metric
        int cultureId = 1;

        if ( T4CBaseApplication.getInstance() != null )
        {
            if ( T4CBaseApplication.getInstance().getAuthenticatedUser() != null )
            {
                if ( T4CBaseApplication.getInstance().getAuthenticatedUser().Culture != null )
                {
                    cultureId = T4CBaseApplication.getInstance().getAuthenticatedUser().Culture.Id;
                }
            }
        }

        if ( cultureId != 1 )
        {
            return context.getString( R.string.Common_Weight_Unit_Lbs );
        }

        return context.getString( R.string.Common_Weight_Unit_Kg );
    }


	/**
	 * Builds a log string such as "Bundle { key => value; }"; a null bundle gives null, and key
	 * order follows keySet.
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
}
