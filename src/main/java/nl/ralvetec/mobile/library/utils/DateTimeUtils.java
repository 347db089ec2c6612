package nl.ralvetec.mobile.library.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ralvetec.mobile.library.T4CBaseApplication;

/**
 * Helper class to handle dates (get, convert, ...)
 *
 */
public class DateTimeUtils
{


    /********************************************************************************************
     *
     * FIELDS
     *
     ********************************************************************************************/

    private static final String mJsonDateFormat = "yyyy-MM-dd";
    /**
     * Fixed exchange formats, independent of the user's country settings.
     */
    private static final String mJsonDateTimeFormat = "yyyy-MM-dd HH:mm:ss";


    /********************************************************************************************
     *
     * METHODS
     *
     ********************************************************************************************/

    /**
     * Gets the current date based on the users profile
     *
     * @return The formatted date
     */
    public static String getFormatedDate ()
    {
        String format = DateTimeUtils.getUserDateFormat();

        return eu.torvaza.utils.DateTimeUtils.getFormatedDate( format );
    }


    /**
     * Gets a formated date based on the input date and the users profile
     *
     * @param date  The date to format
     * @return      The formatted date
     */
    public static String getFormatedDate ( Date date )
    {
        String format = DateTimeUtils.getUserDateFormat();

        return eu.torvaza.utils.DateTimeUtils.getFormatedDate( date, format );
    }


    /**
     * Gets a JSON formated date (yyyy-MM-dd)
     *
     * @param date  The date to format
     * @return      The formatted date
     */
    public static String getJsonFormatedDate ( Date date )
    {
        return eu.torvaza.utils.DateTimeUtils.getFormatedDate( date, mJsonDateFormat );
    }


    /**
     * Gets a formated date based on the input string
     *
     * @param dateString    The date string in format yyyy-MM-dd
     * @return              The formated date
     */
    public static String getFormatedDate ( String dateString )
    {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat( mJsonDateFormat );
        Date date = null;

        try
        {
            // parse reads only the start of the string, so "2020-01-05 10:00" still parses as that
            // date.
            date = sdf.parse( dateString );
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // On a parse failure the input is returned unchanged, unlike
            // getFormatedDateTime(String), which returns "".
            return dateString;
        }

        return date != null ? getFormatedDate( date ) : "";
    }


    /**
     * Get a date from a date string
     *
     * @param dateString    The date string (yyyy-MM-dd)
     * @return              A Date object
     */
    public static Date getDate( String dateString )
    {
    	// If the string is empty, return null
        if( !TextUtils.isEmpty( dateString ) )
        {
        	// Create a dateformat
		    SimpleDateFormat sdf = new SimpleDateFormat( mJsonDateFormat );
		    Date date = null;
		
		    // Try to parse the date
		    try
		    {
		        date = sdf.parse( dateString );
		    }
		    catch (ParseException e)
		    {
		        e.printStackTrace();
		    }
		    
		    // Return the date
		    return date;
		}
        else
        {
        	// Null for empty input; unparsable text also ends in null.
        	return null;
        }
    }

    /**
     * Gets the current date with the time based on the users profile
     *
     * @return The formatted date
     */
    public static String getFormatedDateTime()
    {
        String format = DateTimeUtils.getUserDateTimeFormat();

        return eu.torvaza.utils.DateTimeUtils.getFormatedDate( format );
    }


    /**
     * Gets a formated date with time based on the input date and the users profile
     *
     * @param date  The date to format
     * @return      The formatted date with the time
     */
    public static String getFormatedDateTime( Date date )
    {
        String format = DateTimeUtils.getUserDateTimeFormat();

        return eu.torvaza.utils.DateTimeUtils.getFormatedDate( date, format );
    }


    /**
     * Gets a JSON formated date with time (yyyy-MM-dd HH:mm:ss)
     *
     * @param date  The date to format
     * @return      The formatted date with the time
     */
    public static String getJsonFormatedDateTime( Date date )
    {
        return eu.torvaza.utils.DateTimeUtils.getFormatedDate( date, mJsonDateTimeFormat );
    }


    /**
     * Gets a formated date, with time,  based on the input string
     *
     * @param dateString    The date string in format yyyy-MM-dd HH:mm:ss
     * @return              The formated date with the time
     */
    public static String getFormatedDateTime( String dateString )
    {
        SimpleDateFormat sdf = new SimpleDateFormat( mJsonDateTimeFormat );
        Date date = null;

        try
        {
            date = sdf.parse(dateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return date != null ? getFormatedDateTime( date ) : "";
    }


    /**
     * Gets a formated string based on the input date
     *
     * @param date          The date to format
     * @return              The formatted string
     */
    public static String getMinuteString( java.util.Date date )
    {
        long startDate = date.getTime();

        long endDate = new Date().getTime();

        long diff = endDate - startDate;

        // Elapsed time from date to now, unpadded: 90061000 ms (1 d 1 h 1 min 1 s) gives "1:1:1";
        // seconds are dropped.
        int minutes = (int)((diff / (1000L * 60L)) % 60);

        int hours = (int)((diff / (1000L * 60L * 60L)) % 24);

        int days = (int)( diff / ( 1000L * 60L * 60L * 24L ) );

        String output = String.format( "%s:%s:%s", days, hours, minutes );

        // Leading zero parts are stripped: "0:2:5" becomes "2:5" and "0:0:7" becomes "7"; a date
        // in the future gives negative parts.
        while ( output.length() > 2 && output.substring( 0, 2 ).equals( "0:" ) )
        {
            output = output.substring( 2 );
        }

        return output;
    }


    /**
     * Gets a formated string based on the input date (only the time)
     *
     * @param dateTime      The date which needs to be formated
     * @param showSeconds   Determine if the seconds should also been shown
     * @return              The formated date with only the time
     */
    public static String getHourString(String dateTime, boolean showSeconds)
    {
        if (dateTime == null)
        {
            return "";
        }

        // Expects "yyyy-MM-dd HH:mm:ss": "2020-01-05 08:30:15" gives "08:30:15" or "08:30".
        // Without a space, or with showSeconds but no seconds part, it throws.
        String time = dateTime.split(" ")[1];
        String[] timeParts = time.split(":");
        if (showSeconds)
            return String.format("%s:%s:%s", timeParts[0], timeParts[1], timeParts[2]);
        else
            return String.format("%s:%s", timeParts[0], timeParts[1]);
    }


    /**
     * Converts a date string to a date
     *
     * @param dateTime  The date string format yyyy-MM-dd HH:mm
     * @return          The Date object
     */
    public static Date getStringToDateTime( String dateTime )
    {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
        Date date = null;
        try
        {
            // Minute precision; a string with seconds still parses, with the seconds ignored.
            // Returns null when parsing fails.
            date = sdf.parse(dateTime);
        }
        catch( ParseException e )
        {
            e.printStackTrace();
        }

        return date;
    }
    
    /**
     * Converts a date string to a date
     *
     * @param dateTime  The date string format yyyy-MM-dd HH:mm:ss
     * @return          The Date object
     */
    @SuppressWarnings("unused")
	public static Date getStringToDateTimeWithSeconds( String dateTime )
    {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        Date date = null;
        try
        {
            date = sdf.parse(dateTime);
        }
        catch( ParseException e )
        {
            e.printStackTrace();
        }

        return date;
    }
    

    /**
     * Convert the string date to ISO format
     *
     * @param date  The date to convert
     * @return      The converted date (same as input but ISO format)
     */
    public static String convertDateStrToISO( String date )
    {
        String [] dateParts;

        // The separator is picked in the order "-", ".", "/", and the parts are read as day,
        // month, year: "5.3.2021" gives "2021-03-05".
        if ( date.contains( "-" ) )
        {
            dateParts = date.split( "-" );
        }
        else if ( date.contains( "." ) )
        {
            dateParts = date.split( "\\." );
        }
        else
        {
            dateParts = date.split( "/" );
        }

        int day = Integer.parseInt( dateParts[ 0 ] );
        int month = Integer.parseInt( dateParts[ 1 ] );

        String strDay = day < 10 ? "0" + day : "" + day;
        String strMonth = month < 10 ? "0" + month : "" + month;

        // The year part is passed through unpadded; fewer than three parts or non-numeric day or
        // month throw.
        return String.format( "%s-%s-%s", dateParts[ 2 ], strMonth, strDay );
    }


    /**
     * Gets the date format from the user used in the application
     *
     * @return The date format
     */
    private static String getUserDateFormat()
    {
        String format = null;

        // Null when no user is signed in; otherwise it comes from the user's country.
        if ( T4CBaseApplication.getInstance().getAuthenticatedUser() != null )
        {
            format = T4CBaseApplication.getInstance().getAuthenticatedUser().Country.DateFormat;
        }

        return format;
    }


    /**
     * Gets the date and time format from the user used in the application
     *
     * @return The date and time format
     */
    private static String getUserDateTimeFormat()
    {
        String format = null;

        if ( T4CBaseApplication.getInstance().getAuthenticatedUser() != null )
        {
            format = T4CBaseApplication.getInstance().getAuthenticatedUser().Country.DateTimeFormat;
        }

        return format;
    }
}
