/*
 * Horizontal row of tabs that addTab builds one at a time from the layout given to setLayout,
 * which must be called first because addTab inflates it. Each tab remembers its child index. A
 * click on any tab other than mSelectedTab selects it through setCurrentTab and then tells the
 * listener. setCurrentTab records the index and marks exactly that child selected, while
 * setSelectedTab only records it and leaves the child states unchanged.
 */
package eu.torvaza.components.tabwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.torvaza.common.R;

/**
 * A row of tabs; each tab is the indicator layout (an ImageView icon and a TextView title) given with setLayout
 */
public class SingleTabWidget extends LinearLayout {

    public interface OnTabChangedListener {
        void onTabChanged(int index);
    }

    private int mLayoutResId;
    private int mSelectedTab = -1;
    private OnTabChangedListener mOnTabChangedListener;

    public SingleTabWidget(Context context) {
        this(context, null);
    }

    public SingleTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLayout(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    public void addTab(int iconResId, String title) {
        View tab = LayoutInflater.from(getContext()).inflate(mLayoutResId, this, false);
        ((ImageView) tab.findViewById(R.id.icon)).setImageResource(iconResId);
        ((TextView) tab.findViewById(R.id.title)).setText(title);

        // The index is taken before addView, so it equals this tab's position (0 for the first tab
        // added). This only holds while no other children are added or removed.
        final int index = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing and does not call the
                // listener.
                if (index != mSelectedTab) {
                    setCurrentTab(index);
                    if (mOnTabChangedListener != null) {
                        mOnTabChangedListener.onTabChanged(index);
                    }
                }
            }
        });
        // Width 0 with weight 1 splits the row equally among all tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    public void setOnTabChangedListener(OnTabChangedListener l) {
        mOnTabChangedListener = l;
    }

    public void setSelectedTab(int index) {
        mSelectedTab = index;
    }

    /**
     * Shows the tab as selected (does not call the listener)
     */
    public void setCurrentTab(int index) {
        mSelectedTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
