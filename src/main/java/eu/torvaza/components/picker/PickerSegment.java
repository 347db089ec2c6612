/*
 * A padded, centered LinearLayout that shows scrolling wheels in one of three modes: a
 * day/month/year date picker, an hour/minute time picker (with an AM/PM wheel in 12-hour locales),
 * or a list picker with one wheel per supplied adapter. The setters only record mode and values in
 * a ViewData. A caller then runs initialize once to build the wheels and refresh to push the
 * stored selection onto them. While the user scrolls, wheel listeners call checkDateValue and
 * checkTimeValue to correct impossible combinations. getSelectedValue reads the wheels back into
 * an Object array whose shape depends on the mode; in list mode, refresh rebuilds the wheels when
 * they are missing or the adapter count changes.
 */
package eu.torvaza.components.picker;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import eu.torvaza.common.R;
import eu.torvaza.components.wheel.OnWheelChangedListener;
import eu.torvaza.components.wheel.OnWheelScrollListener;
import eu.torvaza.components.wheel.WheelView;
import eu.torvaza.interfaces.Selectable;
import eu.torvaza.utils.DateTimeUtils;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PickerSegment extends LinearLayout {
    /**
     * Mode flags, pending values and adapters recorded by the setters; read when the wheels are
     * built, refreshed and read back.
     */
    ViewData mViewData;
    /**
     * Null until initialize runs, which is how initialize tells that the wheels already exist;
     * refresh and getSelectedValue dereference it, so initialize has to be called before them.
     */
    ViewHolder mViewHolder;
    Context mContext;

    //#region Constructor

    public PickerSegment(Context context) {
        super(context);
        this.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        this.setGravity(Gravity.CENTER);
        this.setBackgroundResource(R.drawable.picker_background);
        // Converts 10 dp to pixels for the screen density, so the padding keeps its physical size;
        // at density 2.0 it becomes 20 px, truncated by the int cast.
        int spacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10,
                this.getResources().getDisplayMetrics()
        );
        this.setPadding(spacing, spacing, spacing, spacing);
        this.mContext = context;
        // Runs after mContext is set, so the defaults it writes are in place before any setter is
        // called.
        initializeViewData();
    }

    //#endregion

    //#region Public methods

    public void initialize() {
        // Builds the wheels on the first call only; later calls do nothing, so setAsDatePicker or
        // setAsTimePicker must be called before this and the mode cannot change afterwards. Date
        // mode wins if both flags are set.
        if(mViewHolder == null) {
            mViewHolder = new ViewHolder();
            this.setOrientation(LinearLayout.HORIZONTAL);
            if(mViewData.IsDatePicker) {
                createDatePicker();
            } else if(mViewData.IsTimePicker) {
                createTimePicker();
            } else {
                createListPicker();
            }
        }
    }

    /**
     * Copies the stored selection onto the wheels of the current mode; it builds nothing in date
     * or time mode, so initialize must already have run.
     */
    public void refresh() {
        if(mViewData.IsDatePicker) {
            refreshDatePicker();
        } else if(mViewData.IsTimePicker) {
            refreshTimePicker();
        } else {
            refreshListPicker();
        }
    }

    public String getText() {
        return mViewData.SegmentText;
    }
    public void setText(String text) {
        mViewData.SegmentText = text;
    }
    /**
     * Flags the adapters as new so the next refresh attaches them, and drops any stored selection
     * because its indexes referred to the previous lists.
     */
    public void setAdapters(BasePickerAdapter<?> ... adapters) {
        mViewData.Adapters = adapters;
        mViewData.AreAdaptersUpdated = true;
        if(mViewData.SelectedItems != null && mViewData.SelectedItems.size() > 0) {
            mViewData.SelectedItems.clear();
        }
    }
    public void setAsDatePicker() {
        mViewData.IsDatePicker = true;
    }
    public void setSelectedDate(Date selectedDate) {
        mViewData.SelectedDate = selectedDate;
    }
    /**
     * Seconds since midnight; any value below zero, such as the default -1, makes refresh show the
     * current time instead.
     */
    public void setSelectedTime(int selected) {
        mViewData.SelectedTime = selected;
    }
    /**
     * Each array is the selection for the wheel or adapter at the same position: a plain adapter
     * uses only its first index, a selectable adapter marks every listed index. Replaces any
     * earlier selection.
     */
    public void setSelectedItems(int[] ... selected) {
        mViewData.SelectedItems = new ArrayList<>();
        for(int[] item : selected) {
            mViewData.SelectedItems.add(item);
        }
    }
    public void setAsTimePicker() {
        mViewData.IsTimePicker = true;
    }
    /**
     * When false, checkDateValue moves the date wheels back to today whenever the chosen date is
     * earlier.
     */
    public void setCanGoBack(boolean canGoBack) {
        mViewData.CanGoBack = canGoBack;
    }
    /**
     * Date mode returns one Date, time mode one Integer of seconds since midnight, list mode one
     * entry per adapter or wheel.
     */
    public Object[] getSelectedValue() {
        if(mViewData.IsDatePicker) {
            return new Object[] { getSelectedDateValue() };
        } else if(mViewData.IsTimePicker) {
            return new Object[] { getSelectedTimeValue() };
        } else {
            return  getSelectedListValue();
        }
    }

    //#endregion

    //#region Private methods

    //#region Date picker

    private void createDatePicker() {
        // Reads the user's short date pattern to choose wheel order: a pattern starting with m or
        // M puts the month wheel first, anything else puts the day first; the year wheel is always
        // last.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(getContext());
        String pattern = sdf.toPattern();
        boolean showMonthFirst =
                pattern.substring(0,1).equalsIgnoreCase("m");

        LinearLayout llPicker = new LinearLayout(mContext);
        llPicker.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        ));
        this.addView(llPicker);

        // Slots are fixed by role, not by screen position: 0 is day, 1 month, 2 year, whatever
        // order the add calls run in.
        mViewHolder.Wheels = new WheelView[3];
        if(showMonthFirst) {
            addMonthsWheel(llPicker);
            addDaysWheel(llPicker);
        } else {
            addDaysWheel(llPicker);
            addMonthsWheel(llPicker);
        }
        addYearsWheel(llPicker);
    }
    private void refreshDatePicker() {

        // Without a stored date the wheels show today.
        Date selectedDate = new Date();
        if(mViewData.SelectedDate != null) {
            selectedDate = mViewData.SelectedDate;
        }

        // java.util.Date's getters give a 1-based day, a 0-based month and years since 1900.
        int selectedDay = selectedDate.getDate();
        int selectedMonth = selectedDate.getMonth();
        int selectedYear = selectedDate.getYear();

        // Items are day - 1, the month as is, and the full year - 1; 5 March 2024 gives day item
        // 4, month item 2 and year item 124 - 1 + 1900 = 2023, the inverse of
        // getSelectedDateValue.
        mViewHolder.Wheels[0].setCurrentItem(selectedDay - 1);
        mViewHolder.Wheels[1].setCurrentItem(selectedMonth - 0);
        mViewHolder.Wheels[2].setCurrentItem(selectedYear - 1 + 1900);

    }

    private void addDaysWheel(LinearLayout llPicker) {
        PickerDayAdapter pda = new PickerDayAdapter(getContext(), PickerCaching.getDayList());
        WheelView wv = new WheelView(mContext);
        // The day wheel has a fixed 60 dp width and the year wheel 85 dp, while the month wheel
        // takes the remaining width through its layout weight.
        int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                60,
                this.getResources().getDisplayMetrics()
        );
        wv.setLayoutParams(new LayoutParams(
                width,
                LayoutParams.MATCH_PARENT
        ));
        // The day wheel validates only when a scroll ends, whereas the month and year wheels
        // validate on every change.
        wv.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                checkDateValue();
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
        });
        // Day and month wheels wrap around; the year wheel is left non-cyclic.
        wv.setCyclic(true);
        wv.setViewAdapter(pda);
        llPicker.addView(wv);
        mViewHolder.Wheels[0] = wv;
    }
    private void addMonthsWheel(LinearLayout llPicker) {
        PickerMonthAdapter pma = new PickerMonthAdapter(getContext(), PickerCaching.getMonthList());
        WheelView wv = new WheelView(mContext);
        wv.setLayoutParams(new LayoutParams(
                0,
                LayoutParams.MATCH_PARENT,
                1.0f
        ));
        wv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                checkDateValue();
            }
        });
        wv.setViewAdapter(pma);
        wv.setCyclic(true);
        llPicker.addView(wv);
        mViewHolder.Wheels[1] = wv;
    }
    private void addYearsWheel(LinearLayout llPicker) {
        PickerYearAdapter pya = new PickerYearAdapter(getContext(), PickerCaching.getYearList());
        WheelView wv = new WheelView(mContext);
        int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                85,
                this.getResources().getDisplayMetrics()
        );
        wv.setLayoutParams(new LayoutParams(
                width,
                LayoutParams.MATCH_PARENT
        ));
        wv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                checkDateValue();
            }
        });
        wv.setViewAdapter(pya);
        llPicker.addView(wv);
        mViewHolder.Wheels[2] = wv;
    }

    //#endregion

    //#region Time picker

    private void createTimePicker() {

        // A row of wheels added to this segment: two slots (hour, minute) in 24-hour mode, plus a
        // third for AM/PM otherwise.
        LinearLayout llPicker = new LinearLayout(mContext);
        llPicker.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        ));
        this.addView(llPicker);

        // The wheel count follows the 12/24-hour setting at build time; refreshTimePicker and
        // getSelectedTimeValue read the setting again rather than the array length.
        boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
        if(is24HourFormat) {
            mViewHolder.Wheels = new WheelView[2];
        } else {
            mViewHolder.Wheels = new WheelView[3];
        }
        addHoursWheel(llPicker);
        addMinutesWheel(llPicker);
        if(!is24HourFormat) {
            addAMPMWheel(llPicker);
        }
    }
    private void refreshTimePicker() {

        // Defaults to the current hour and minute, seconds dropped.
        Date now = new Date();
        Time selectedTime = new Time(now.getHours(), now.getMinutes(), 0);
        if(mViewData.SelectedTime > -1) {
            // The stored seconds become a colon-separated string whose first two fields are parsed
            // as hour and minute.
            String selectedTimeString = DateTimeUtils.ConvertSecondsToTimeString(mViewData.SelectedTime, true);
            String[] values = selectedTimeString.split(":");
            selectedTime = new Time(Integer.valueOf(values[0]), Integer.valueOf(values[1]), 0);
        }

        int selectedHour = selectedTime.getHours();
        int selectedMinute = selectedTime.getMinutes();
        int selectedAMPM = 0;

        // 12-hour mapping: hours 0-11 stay as they are with AM (0), 12 stays 12 with PM (1), 13-23
        // lose 12 with PM; 15:30 shows hour 3, minute 30, PM.
        if( !DateFormat.is24HourFormat(mContext) ) {
            if(selectedHour != 12) {
                if(selectedHour <= 12) {
                    selectedAMPM = 0;
                } else {
                    selectedAMPM = 1;
                    selectedHour -= 12;
                }
            } else {
                selectedAMPM = 1;
            }
            mViewHolder.Wheels[2].setCurrentItem(selectedAMPM);
        }

        // Hour and minute values are used directly as wheel item indexes.
        mViewHolder.Wheels[0].setCurrentItem(selectedHour);
        mViewHolder.Wheels[1].setCurrentItem(selectedMinute);


    }

    private void addHoursWheel(LinearLayout llPicker) {
        boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
        // Only the hour list depends on the 12/24-hour setting.
        PickerTimeAdapter pta = new PickerTimeAdapter(getContext(), is24HourFormat ? PickerCaching.getHour24List() : PickerCaching.getHour12List());
        WheelView wv = new WheelView(mContext);
        wv.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        ));
        // The hour wheel validates when a scroll ends; the minute and AM/PM wheels on every
        // change.
        wv.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                checkTimeValue();
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
        });
        wv.setCyclic(true);
        wv.setViewAdapter(pta);
        llPicker.addView(wv);
        mViewHolder.Wheels[0] = wv;
    }
    private void addMinutesWheel(LinearLayout llPicker) {
        PickerTimeAdapter pta = new PickerTimeAdapter(getContext(), PickerCaching.getMinuteList());
        WheelView wv = new WheelView(mContext);
        wv.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        ));
        wv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                checkTimeValue();
            }
        });
        wv.setCyclic(true);
        wv.setViewAdapter(pta);
        llPicker.addView(wv);
        mViewHolder.Wheels[1] = wv;
    }
    private void addAMPMWheel(LinearLayout llPicker) {
        PickerTextAdapter pa = new PickerTextAdapter(getContext(), PickerCaching.getAMPMList());
        WheelView wv = new WheelView(mContext);
        wv.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        ));
        wv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                checkTimeValue();
            }
        });
        wv.setViewAdapter(pa);
        llPicker.addView(wv);
        mViewHolder.Wheels[2] = wv;
    }

    //#endregion

    //#region List picker

    private void createListPicker() {
        // With no adapters nothing is built and Wheels stays null; refreshListPicker builds the
        // wheels later once setAdapters supplies some.
        if(mViewData.Adapters != null && mViewData.Adapters.length > 0) {

            mViewHolder.Wheels = new WheelView[mViewData.Adapters.length];

            // A single wheel is added straight to this segment; several share a nested row.
            if(mViewData.Adapters.length == 1) {

                WheelView wv = new WheelView(mContext);
                // A list whose first item is an Integer gets a content-width wheel; any other list
                // stretches the wheel across the segment.
                if(mViewData.Adapters[0].getList().get(0) instanceof Integer) {
                    wv.setLayoutParams(new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT
                    ));
                } else {
                    wv.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT
                    ));
                }
                wv.setViewAdapter(mViewData.Adapters[0]);
                this.addView(wv);
                mViewHolder.Wheels[0] = wv;

            } else {

                LinearLayout llPicker = new LinearLayout(mContext);
                llPicker.setLayoutParams(new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT
                ));
                this.addView(llPicker);

                for (int i=0; i < mViewData.Adapters.length; i++) {
                    WheelView wv = new WheelView(mContext);
                    wv.setLayoutParams(new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT
                    ));
                    wv.setViewAdapter(mViewData.Adapters[i]);
                    llPicker.addView(wv);
                    mViewHolder.Wheels[i] = wv;

                }
            }

            // The adapters just attached count as applied, so the next refresh does not reattach
            // them.
            mViewData.AreAdaptersUpdated = false;
        }
    }
    private void refreshListPicker() {
        // Reattaches adapters only after setAdapters has flagged new ones.
        if(mViewData.AreAdaptersUpdated
                && mViewData.Adapters != null
                    && mViewData.Adapters.length > 0) {

            // wheels are made at initialize: make them again for another number of adapters
            if(mViewHolder.Wheels == null || mViewHolder.Wheels.length != mViewData.Adapters.length) {
                // Drops the old wheel or row before a fresh set is built for the new adapter
                // count.
                this.removeAllViews();
                createListPicker();
            }
            // After a rebuild this sets the same adapters a second time; otherwise it puts the new
            // adapters on the existing wheels.
            for (int i = 0; i < mViewData.Adapters.length; i++) {
                mViewHolder.Wheels[i].setViewAdapter(mViewData.Adapters[i]);
            }
            mViewData.AreAdaptersUpdated = false;
        }
        if(mViewData.SelectedItems != null
                && mViewData.SelectedItems.size() > 0) {

            if(mViewData.Adapters != null && mViewData.Adapters.length > 0) {
                // Selection arrays are matched to adapters by position; once there are more arrays
                // than adapters the method returns.
                for (int i = 0; i < mViewData.SelectedItems.size(); i++) {
                    int[] selectedItems = mViewData.SelectedItems.get(i);

                    if(mViewData.Adapters.length <= i) return;

                    BasePickerAdapter adapter = mViewData.Adapters[i];
                    // Selectable adapters allow several choices: every item is cleared first, then
                    // each in-range index is marked and the adapter redraws; {0, 5, 99} on 10
                    // items marks 0 and 5 and skips 99.
                    if(adapter instanceof BaseSelectablePickerAdapter) {
                        BaseSelectablePickerAdapter<?> selPickAdapter = (BaseSelectablePickerAdapter<?>) adapter;

                        for (int j = 0; j < selPickAdapter.getList().size(); j++) {
                            Selectable selectable = (Selectable) selPickAdapter.getItem(j);
                            selectable.setSelected(false);
                        }

                        int numItems = selPickAdapter.getList().size();
                        for (int j = 0; j < selectedItems.length; j++) {
                            int selectedItemIndex = selectedItems[j];
                            if(selectedItemIndex < 0 || selectedItemIndex >= numItems) continue;
                            Selectable selectable = (Selectable) selPickAdapter.getItem(selectedItemIndex);
                            selectable.setSelected(true);
                        }

                        selPickAdapter.notifyDataSetChanged();

                    } else {

                        // Other adapters scroll their wheel to the first index of the array; an
                        // out-of-range index leaves that wheel unchanged and moves on to the next.
                        int numItems = adapter.getList().size();
                        int selectedItemsIndexInner = selectedItems[0];
                        if(selectedItemsIndexInner < 0 || selectedItemsIndexInner >= numItems) continue;
                        mViewHolder.Wheels[i].setCurrentItem(selectedItemsIndexInner);
                    }
                }
            } else if(mViewHolder.Wheels != null && mViewHolder.Wheels.length > 0) {
                // Without adapters the bounds come from each wheel's own adapter, and each wheel
                // takes the first index of its array when it is in range.
                for (int i = 0; i < mViewData.SelectedItems.size(); i++) {
                    int[] selectableItems = mViewData.SelectedItems.get(i);
                    if(mViewHolder.Wheels.length <= i) return;
                    int itemsMax = mViewHolder.Wheels[i].getViewAdapter().getCount();
                    int selectedIndex = selectableItems[0];
                    if(selectedIndex >= 0 && selectedIndex < itemsMax) {
                        mViewHolder.Wheels[i].setCurrentItem(selectedIndex);
                    }
                }
            }
        }
    }

    //#endregion

    //#region Common

    private void checkDateValue() {
        // Does nothing outside date mode or while any of the three date wheels is missing.
        if(mViewData.IsDatePicker
                && mViewHolder.Wheels != null
                && mViewHolder.Wheels.length == 3
                && mViewHolder.Wheels[0] != null
                && mViewHolder.Wheels[1] != null
                && mViewHolder.Wheels[2] != null) {
            // Converts wheel items to a 1-based day and month and a full year; year item 2023
            // means 2024.
            int day = mViewHolder.Wheels[0].getCurrentItem() + 1;
            int month = mViewHolder.Wheels[1].getCurrentItem() + 1;
            int year = mViewHolder.Wheels[2].getCurrentItem() + 1;

            // Midnight today is the earliest allowed date; an earlier selection snaps all three
            // wheels to today's day, month and year items.
            if(!mViewData.CanGoBack) {
                Calendar today = Calendar.getInstance();
                Date now = new Date(today.get(Calendar.YEAR) - 1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                Date selectedDate = getSelectedDateValue();
                if(selectedDate.before(now)) {
                    mViewHolder.Wheels[0].setCurrentItem(today.get(Calendar.DAY_OF_MONTH ) - 1);
                    mViewHolder.Wheels[1].setCurrentItem(today.get(Calendar.MONTH));
                    mViewHolder.Wheels[2].setCurrentItem(today.get(Calendar.YEAR  ) - 1);
                }
            }

            // Clamps the day to the length of the chosen month: day 31 with month 2 of 2024 gives
            // a maximum of 29, so the day wheel goes to item 28.
            Calendar cal = Calendar.getInstance();
            // Day 1 keeps the calendar inside the chosen month before its length is read.
            cal.set(year, month - 1, 1);
            int maxDays = cal.getActualMaximum(Calendar.DATE);

            if(day > maxDays) {
                mViewHolder.Wheels[0].setCurrentItem(maxDays - 1);
            }
        }
    }
    private Date getSelectedDateValue() {
        // Reverses refreshDatePicker's mapping: day item + 1, month item as the 0-based month,
        // year item + 1 minus 1900 for the Date constructor; the time is midnight.
        int selectedDay = mViewHolder.Wheels[0].getCurrentItem()+1;
        int selectedMonth = mViewHolder.Wheels[1].getCurrentItem();
        int selectedYear = mViewHolder.Wheels[2].getCurrentItem()+1;
        return new Date(selectedYear - 1900, selectedMonth, selectedDay, 0, 0,0);
    }

    private void checkTimeValue() {
        // Runs only with three wheels, the 12-hour layout. Keeps the hour in line with the AM/PM
        // wheel: AM with hour 12 becomes 0 and PM with hour 0 becomes 12.
        if(mViewData.IsTimePicker
                && mViewHolder.Wheels != null
                && mViewHolder.Wheels.length == 3
                && mViewHolder.Wheels[0] != null
                && mViewHolder.Wheels[1] != null
                && mViewHolder.Wheels[2] != null) {
            int hour = mViewHolder.Wheels[0].getCurrentItem();
            int ampm = mViewHolder.Wheels[2].getCurrentItem();
            if(ampm == 0 && hour == 12) {
                mViewHolder.Wheels[0].setCurrentItem(0);
            } else if(ampm == 1 && hour == 0) {
                mViewHolder.Wheels[0].setCurrentItem(12);
            }
        }
    }
    /**
     * Returns seconds since midnight. In 12-hour mode PM adds 12 to every hour except 12, which is
     * kept as is: 1 PM with 15 minutes gives hour 13 and 13*3600 + 15*60 = 47700.
     */
    private int getSelectedTimeValue() {
        int selectedHour = 0;
        int selectedMinute = 0;
        if( DateFormat.is24HourFormat(mContext) ) {
            selectedHour = mViewHolder.Wheels[0].getCurrentItem();
            selectedMinute = mViewHolder.Wheels[1].getCurrentItem();
        } else {
            selectedHour = mViewHolder.Wheels[0].getCurrentItem();
            selectedMinute = mViewHolder.Wheels[1].getCurrentItem();
            int selectedAMPM = mViewHolder.Wheels[2].getCurrentItem();
            if(selectedHour != 12) {
                selectedHour = selectedHour + (selectedAMPM * 12);
            }
        }
        return (selectedHour * 60 * 60) + (selectedMinute * 60);
    }
    private Object[] getSelectedListValue() {
        // Stays empty when there are neither adapters nor wheels.
        Object[] selected = new Object[0];
        if(mViewData.Adapters != null && mViewData.Adapters.length > 0) {
            selected = new Object[mViewData.Adapters.length];
            for (int i = 0; i < mViewData.Adapters.length; i++) {
                BasePickerAdapter adapter = mViewData.Adapters[i];
                // A selectable adapter contributes its whole selected list; any other contributes
                // the item under its wheel's current index.
                if(adapter instanceof BaseSelectablePickerAdapter) {
                    BaseSelectablePickerAdapter<?> selPickAdapter = (BaseSelectablePickerAdapter<?>) adapter;
                    selected[i] = selPickAdapter.getSelectedList();
                } else {
                    selected[i] = adapter.getItem(mViewHolder.Wheels[i].getCurrentItem());
                }
            }
        } else if(mViewHolder.Wheels != null && mViewHolder.Wheels.length > 0) {
            // Without adapters each entry is a wheel's current index as an Integer.
            selected = new Object[mViewHolder.Wheels.length];
            for (int i = 0; i < mViewHolder.Wheels.length; i++) {
                selected[i] = mViewHolder.Wheels[i].getCurrentItem();
            }
        }
        return selected;
    }

    //#endregion

    private void initializeViewData() {
        // Keeps an existing ViewData, then sets the time to none (-1) and allows past dates.
        if(mViewData == null) {
            mViewData = new ViewData();
        }
        mViewData.SelectedTime = -1;
        mViewData.CanGoBack = true;
        // Fill the picker caches in the background
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing keeps this thread's result, and the segment builds its wheels without
                // waiting for it.
                PickerCaching.get();
            }
        })).start();
    }

    //#endregion

    //#region Internal classes

    private static class ViewData {
        /**
         * Stored and returned by setText and getText; nothing else here reads it.
         */
        String SegmentText;
        /**
         * Checked before IsTimePicker, so date mode wins if both are set.
         */
        boolean IsDatePicker;
        /**
         * Null means today in refreshDatePicker.
         */
        Date SelectedDate;
        boolean IsTimePicker;
        /**
         * Seconds since midnight, or -1 for none.
         */
        int SelectedTime;
        BasePickerAdapter<?>[] Adapters;
        /**
         * Set by setAdapters; cleared once the wheels are built or the adapters reattached.
         */
        boolean AreAdaptersUpdated;
        /**
         * One index array per wheel or adapter, by position; null or empty means refresh leaves
         * the list selection alone.
         */
        List<int[]> SelectedItems;
        /**
         * True by default; false forbids dates before today.
         */
        boolean CanGoBack;
    }

    private static class ViewHolder {
        /**
         * Date mode: 0 day, 1 month, 2 year; time mode: 0 hour, 1 minute, 2 AM/PM in 12-hour mode;
         * list mode: one per adapter.
         */
        WheelView[] Wheels;
    }

    //#endregion

}
