/*
 * Shows a slide-up picker panel. It is a vertical LinearLayout with a touch-absorbing filler on
 * top and, below it, a container holding a navigation bar with left and right text buttons
 * followed by one or more PickerSegment wheels. Callers either add segments or configure the
 * single default segment, then call show(). The first show() builds the views; later calls only
 * re-check the requested tab and refresh each segment, and every call slides the panel in. When
 * there are several segments, a RadioGroup of tabs switches which one is visible. The right button
 * reports the shown segment's value to the OnSelectedListener, and both buttons slide the panel
 * out.
 */
package eu.torvaza.components.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import eu.torvaza.common.R;
import eu.torvaza.components.navigationbar.NavigationBarComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PickerComponent extends LinearLayout {

    /**
     * show() casts this to Activity, so the component must be created with an Activity context.
     */
    private Context mContext;

    private OnSelectedListener mOnSelectedListener;

    /**
     * Holds the views built by initialize(), plus the segment list that addSegment and the
     * single-segment setters fill before the first show().
     */
    private ViewHolder mViewHolder;
    private ViewData mViewData;

    public PickerComponent(Context context) {
        this(context, null);
    }

    /**
     * Creates no child views here. The views are built on the first show(), after the segments
     * have been added.
     */
    public PickerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        initializeViewData();
        initializeViewHolder();
    }

    /**
     * Container == null marks the first call, which builds the whole view tree from the segments
     * present at that moment, so segments must be added before the first show(). Later calls skip
     * construction.
     */
    private void initialize() {
        if (mViewHolder.Container == null) {
            setOrientation(LinearLayout.VERTICAL);

            // Height 0 with weight 1 makes the filler take all leftover height, which pushes the
            // container to the bottom of the layout.
            LinearLayout filler = new LinearLayout(mContext);
            LayoutParams fillerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            fillerLayoutParams.weight = 1;
            filler.setLayoutParams(fillerLayoutParams);
            filler.setBackgroundColor(getResources().getColor(R.color.black_transparent_10));
            // Consume touches so they don't reach the views beneath the picker
            filler.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            addView(filler);

            mViewHolder.Container = new LinearLayout(mContext);
            LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            mViewHolder.Container.setLayoutParams(containerLayoutParams);
            mViewHolder.Container.setOrientation(LinearLayout.VERTICAL);
            mViewHolder.Container.setBackgroundColor(getResources().getColor(R.color.black_transparent_10));
            // The container also swallows touches, so taps on blank parts of the panel do not fall
            // through to the views behind it.
            mViewHolder.Container.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            addView(mViewHolder.Container);

            mViewHolder.NavigationBar = new NavigationBarComponent(mContext, null);
            mViewHolder.NavigationBar.setBackgroundResource(R.drawable.picker_bar_background);
            mViewHolder.Container.addView(mViewHolder.NavigationBar);

            Button navigationBarLeftButton = mViewHolder.NavigationBar.addTextButtonToLeft();
            navigationBarLeftButton.setTextColor(Color.WHITE);
            navigationBarLeftButton.setBackgroundResource(R.drawable.picker_bar_button_selector);
            navigationBarLeftButton.setText(mContext.getString(R.string.common_cancel));
            navigationBarLeftButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    hide();
                }
            });

            Button navigationBarRightButton = mViewHolder.NavigationBar.addTextButtonToRight();
            navigationBarRightButton.setTextColor(Color.WHITE);
            navigationBarRightButton.setBackgroundResource(R.drawable.picker_bar_button_selector);
            navigationBarRightButton.setText(mContext.getString(R.string.common_select));
            navigationBarRightButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // With one segment the listener receives -1 as the segment. With several, it
                    // receives the index of the checked tab. If no tab is checked nothing is
                    // reported, but the panel still hides.
                    if (mOnSelectedListener != null && mViewHolder != null && mViewHolder.PickerSegments != null) {
                        if (mViewHolder.PickerSegments.size() == 1) {
                            mOnSelectedListener.onSelect(-1, mViewHolder.PickerSegments.get(0).getSelectedValue());
                        } else {
                            int segment = -1;

                            // Tab i matches segment i because the tabs are added in segment order.
                            for (int i = 0, ll = mViewHolder.SegmentGroup.getChildCount(); i < ll; i++) {
                                if (((RadioButton) mViewHolder.SegmentGroup.getChildAt(i)).isChecked()) {
                                    segment = i;
                                    break;
                                }
                            }

                            if (segment > -1) {
                                mOnSelectedListener.onSelect(segment,
                                        mViewHolder.PickerSegments.get(segment).getSelectedValue());
                            }
                        }
                    }

                    hide();
                }
            });

            // The panel stays invisible until the slide-in animation started by show() ends.
            this.setVisibility(View.INVISIBLE);

            mViewHolder.SegmentsContainer = new LinearLayout(mContext);
            LayoutParams segmentsContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            mViewHolder.SegmentsContainer.setLayoutParams(segmentsContainerLayoutParams);
            mViewHolder.Container.addView(mViewHolder.SegmentsContainer);

            // A single segment is placed directly, with no tabs. Any other case, including a null
            // list, takes the tab branch.
            if (mViewHolder.PickerSegments != null && mViewHolder.PickerSegments.size() == 1) {
                final PickerSegment segment = mViewHolder.PickerSegments.get(0);
                mViewHolder.SegmentsContainer.addView(segment);
                segment.initialize();
                segment.refresh();
            } else {
                // This row is added to Container after SegmentsContainer, so the tabs sit below
                // the wheels.
                LinearLayout segmentGroupContainer = new LinearLayout(mContext);
                segmentGroupContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                segmentGroupContainer.setBackgroundResource(R.drawable.picker_segment_group_background);
                // Converts 10dp to pixels for the current display density; at density 2.0 this
                // gives 20 px.
                int segmentGroupContainerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        getResources().getDisplayMetrics());
                segmentGroupContainer.setPadding(segmentGroupContainerPadding, 0, segmentGroupContainerPadding, segmentGroupContainerPadding);
                mViewHolder.Container.addView(segmentGroupContainer);

                mViewHolder.SegmentGroup = new RadioGroup(mContext);
                mViewHolder.SegmentGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                mViewHolder.SegmentGroup.setOrientation(LinearLayout.HORIZONTAL);
                segmentGroupContainer.addView(mViewHolder.SegmentGroup);

                if (mViewHolder != null && mViewHolder.PickerSegments != null) {
                    for (final PickerSegment segment : mViewHolder.PickerSegments) {
                        mViewHolder.SegmentsContainer.addView(segment);
                        // Every segment starts hidden; checking a tab later makes exactly one of
                        // them visible.
                        segment.setVisibility(View.GONE);
                        segment.initialize();
                        segment.refresh();

                        RadioButton segmentButton = new RadioButton(mContext);
                        RadioGroup.LayoutParams segmentButtonLayoutParams = new RadioGroup.LayoutParams(
                                0, LayoutParams.WRAP_CONTENT);
                        // Width 0 with equal weights splits the row evenly; with 3 segments, each
                        // tab gets weight 1/3.
                        segmentButtonLayoutParams.weight = 1f / mViewHolder.PickerSegments.size();
                        segmentButton.setLayoutParams(segmentButtonLayoutParams);
                        // An empty StateListDrawable removes the radio circle, leaving a text-only
                        // tab.
                        segmentButton.setButtonDrawable(new StateListDrawable());
                        segmentButton.setGravity(Gravity.CENTER);
                        segmentButton.setText(segment.getText());
                        // Checking a tab hides every segment and then shows its own. Unchecked
                        // events are ignored because the newly checked tab handles visibility.
                        segmentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked == true) {
                                    for (PickerSegment s : mViewHolder.PickerSegments) {
                                        s.setVisibility(View.GONE);
                                    }

                                    segment.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        mViewHolder.SegmentGroup.addView(segmentButton);
                    }

                    int pxPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                            .getDisplayMetrics());

                    // The first, middle and last tabs get the same selector and vertical padding.
                    // With two tabs the middle loop does not run.
                    int count = mViewHolder.SegmentGroup.getChildCount();

                    mViewHolder.SegmentGroup.getChildAt(0).setBackgroundResource(
                            R.drawable.picker_segment_button_selector);
                    mViewHolder.SegmentGroup.getChildAt(0).setPadding(0, pxPadding, 0, pxPadding);
                    
                    for (int i = 1; i < count - 1; i++) {
                        mViewHolder.SegmentGroup.getChildAt(i).setBackgroundResource(
                                R.drawable.picker_segment_button_selector);
                        mViewHolder.SegmentGroup.getChildAt(i).setPadding(0, pxPadding, 0, pxPadding);
                    }

                    mViewHolder.SegmentGroup.getChildAt(count - 1).setBackgroundResource(
                            R.drawable.picker_segment_button_selector);
                    mViewHolder.SegmentGroup.getChildAt(count - 1).setPadding(0, pxPadding, 0, pxPadding);
                    
                    // A negative SelectedSegment, -1 by default, opens on the first tab. Otherwise
                    // the stored index is used and must be a valid tab index. Checking the tab
                    // fires its listener, which shows the matching segment.
                    if (mViewData.SelectedSegment < 0) {
                        ((RadioButton) mViewHolder.SegmentGroup.getChildAt(0)).setChecked(true);
                    } else {
                        ((RadioButton) mViewHolder.SegmentGroup.getChildAt(mViewData.SelectedSegment)).setChecked(true);
                    }
                }
            }
        } else {
            // Later shows re-check the requested tab, or the first tab when none was requested, so
            // a tab the user picked last time is not kept.
            if (mViewHolder.SegmentGroup != null && mViewHolder.SegmentGroup.getChildCount() > 0) {
                if (mViewData.SelectedSegment < 0) {
                    ((RadioButton) mViewHolder.SegmentGroup.getChildAt(0)).setChecked(true);
                } else {
                    ((RadioButton) mViewHolder.SegmentGroup.getChildAt(mViewData.SelectedSegment)).setChecked(true);
                }
            }

            // Each segment's refresh runs on every later show, just as it ran once during the
            // first build.
            if (mViewHolder != null && mViewHolder.PickerSegments != null) {
                for (final PickerSegment segment : mViewHolder.PickerSegments) {
                    segment.refresh();
                }
            }
        }
    }

    /**
     * The list position becomes the segment index used by the tabs and the listener. The layout is
     * only built from this list on the first show().
     */
    public void addSegment(PickerSegment segment) {
        if (mViewHolder.PickerSegments == null) {
            mViewHolder.PickerSegments = new ArrayList<PickerSegment>();
        }

        mViewHolder.PickerSegments.add(segment);
    }

    /**
     * An index above the last segment is ignored.
     */
    public void setActiveSegment(int segment) {
        if (mViewHolder.PickerSegments == null) {
            return;
        }

        if (segment > mViewHolder.PickerSegments.size() - 1) {
            return;
        }

        for (PickerSegment s : mViewHolder.PickerSegments) {
            s.setVisibility(View.GONE);
        }

        mViewHolder.PickerSegments.get(segment).setVisibility(View.VISIBLE);
        // Checking the tab fires its listener, which applies the same visibility again.
        if (mViewHolder.SegmentGroup != null) {
            ((RadioButton) mViewHolder.SegmentGroup.getChildAt(segment)).setChecked(true);
        } else {
            // not shown yet (or a single segment): show opens on this segment
            setSelectedSegment(segment);
        }
    }

    /**
     * Returns null when there are no segments or the index is past the end.
     */
    public PickerSegment getSegment(int segment) {
        if (mViewHolder.PickerSegments == null) {
            return null;
        }

        if (segment > mViewHolder.PickerSegments.size() - 1) {
            return null;
        }

        return mViewHolder.PickerSegments.get(segment);
    }

    /**
     * This and the following setters act on segment 0, creating it when the list is empty, so they
     * configure a single-segment picker.
     */
    public void setAdapters(BasePickerAdapter<?>... adapters) {
        getSingleWheelContainer().setAdapters(adapters);
    }

    public void setAsDatePicker() {
        getSingleWheelContainer().setAsDatePicker();
    }

    public void setCanGoBack(boolean canGoBack) {
        getSingleWheelContainer().setCanGoBack(canGoBack);
    }

    public void setAsTimePicker() {
        getSingleWheelContainer().setAsTimePicker();
    }

    public void setSelectedDate(Date date) {
        getSingleWheelContainer().setSelectedDate(date);
    }

    public void setSelectedTime(int minutes) {
        getSingleWheelContainer().setSelectedTime(minutes);
    }

    public void setSelectedItems(int[]... selectedItems) {
        getSingleWheelContainer().setSelectedItems(selectedItems);
    }

    /**
     * Only stored here; it takes effect on the next show(), when the tab is checked.
     */
    public void setSelectedSegment(int segment) {
        mViewData.SelectedSegment = segment;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    /**
     * Builds or refreshes the views and hides the soft keyboard of the focused view. It then
     * slides the panel in over 300 ms, and the view becomes VISIBLE only when the animation ends.
     */
    public void show() {
        initialize();

        // This cast fails if mContext is not an Activity.
        View currentFocus = ((Activity) mContext).getWindow().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_in);
        slideIn.setDuration(300);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                PickerComponent.this.setVisibility(View.VISIBLE);
            }
        });
        this.startAnimation(slideIn);
    }

    /**
     * Both navigation buttons end here. When the 300 ms slide-out finishes, the view becomes
     * INVISIBLE rather than GONE, so it keeps its layout space.
     */
    protected void hide() {
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_out);
        slideOut.setDuration(300);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                PickerComponent.this.setVisibility(View.INVISIBLE);
            }
        });
        this.startAnimation(slideOut);
    }

    /**
     * Returns null until the first show() builds the bar.
     */
    public NavigationBarComponent getNavigationBar() {
        return mViewHolder.NavigationBar;
    }

    private void initializeViewHolder() {
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
        }
    }

    /**
     * -1 means no tab has been requested, so show() opens the first one.
     */
    private void initializeViewData() {
        if (mViewData == null) {
            mViewData = new ViewData();
        }

        mViewData.SelectedSegment = -1;
    }

    /**
     * Creates segment 0 on demand, so the single-wheel setters work without addSegment. If
     * segments were already added, it returns the first one.
     */
    private PickerSegment getSingleWheelContainer() {
        if (mViewHolder.PickerSegments == null) {
            mViewHolder.PickerSegments = new ArrayList<PickerSegment>();
        }

        if (mViewHolder.PickerSegments.size() == 0) {
            PickerSegment segment = new PickerSegment(mContext);
            mViewHolder.PickerSegments.add(segment);
        }

        return mViewHolder.PickerSegments.get(0);
    }

    /**
     * Being static, it holds no reference to the enclosing component.
     */
    private static class ViewHolder {

        LinearLayout Container;

        List<PickerSegment> PickerSegments;

        NavigationBarComponent NavigationBar;
        
        RadioGroup SegmentGroup;

        LinearLayout SegmentsContainer;

    }

    private static class ViewData {

        int SelectedSegment;

    }

}
