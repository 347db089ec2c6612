/*
 * Builds process-wide value lists for the date and time wheels. Each list is created on its first
 * request and then shared by every later caller. Calling get() builds all seven lists at once.
 * Each getter is synchronized on the class, so concurrent first calls build a list only once.
 */
package eu.torvaza.components.picker;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PickerCaching {

    /**
     * These are static, mutable ArrayLists handed out by reference, so a caller that changes a
     * returned list changes it for every later caller.
     */
    private static List<Integer> mHour24List, mHour12List, mMinuteList, mDayList, mMonthList, mYearList;

    private static List<String> mAMPMList;
    
    public static void get() {
        getHour24List();
        getHour12List();
        getAMPMList();
        getMinuteList();
        getDayList();
        getMonthList();
        getYearList();
    }
    
    static synchronized List<Integer> getHour24List() {
        if (mHour24List == null) {
            mHour24List = new ArrayList<Integer>(24); 
            for (int i = 0; i <= 23; i++) {
                mHour24List.add(i);
            }
        }
        
        return mHour24List;
    }
    
    static synchronized List<Integer> getHour12List() {
        if (mHour12List == null) {
            // Holds 0 through 12, which is thirteen values.
            mHour12List = new ArrayList<Integer>(13);
            for (int i = 0; i <= 12; i++) {
                mHour12List.add(i);
            }
        }

        return mHour12List;
    }
    
    static synchronized List<String> getAMPMList() {
        if (mAMPMList == null) {
            mAMPMList = new ArrayList<String>(2);
            // Labels come from the platform's locale AM/PM strings in upper case. Index 0 is AM
            // and index 1 is PM.
            mAMPMList.add(DateUtils.getAMPMString(Calendar.AM).toUpperCase());
            mAMPMList.add(DateUtils.getAMPMString(Calendar.PM).toUpperCase());
        }
        
        return mAMPMList;
    }
    
    static synchronized List<Integer> getMinuteList() {
        if (mMinuteList == null) {
            mMinuteList = new ArrayList<Integer>(60);
            for (int i = 0; i <= 59; i++) {
                mMinuteList.add(i);
            }
        }

        return mMinuteList;
    }
    
    static synchronized List<Integer> getDayList() {
        if (mDayList == null) {
            mDayList = new ArrayList<Integer>(31);
            for (int i = 1; i <= 31; i++) {
                mDayList.add(i);
            }
        }

        return mDayList;
    }

    static synchronized List<Integer> getMonthList() {
        if (mMonthList == null) {
            mMonthList = new ArrayList<Integer>(12);
            // Months are zero-based, 0 through 11, as in Calendar. A month's value therefore
            // equals its position, and PickerMonthAdapter relies on that when it names rows by
            // position.
            for (int i = 0; i <= 11; i++) {
                mMonthList.add(i);
            }
        }

        return mMonthList;
    }
    
    static synchronized List<Integer> getYearList() {
        if (mYearList == null) {
            // Holds years 1 through 99999, so the first call allocates and boxes 99999 Integers.
            mYearList = new ArrayList<Integer>(99999);
            for (int i = 1; i <= 99999; i++) {
                mYearList.add(i);
            }
        }

        return mYearList;
    }

    
}
