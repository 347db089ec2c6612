/*
 * Navigation bar that inflates navigation_bar_component into itself and holds an inner row with a
 * centered title block. It also holds server-info and expiration banners, which start hidden.
 * Buttons are placed at the left or right of the inner row, selected by the int 0 for left and 2
 * for right. Each placed button is tagged "left" or "right" so that adding a new one on a side
 * first removes the old one. A pre-draw listener runs once and pads the title block equally on
 * both sides. The padding is the wider first button plus 10dp, which keeps the title centered
 * between buttons of unequal width.
 */
package eu.torvaza.components.navigationbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.common.R;
import eu.torvaza.log.LogHelper;
import eu.torvaza.utils.DisplayUtils;

public class NavigationBarComponent extends RelativeLayout {
    
    protected final String mAndroidAttributeNameSpace = "http://schemas.android.com/apk/res/android";

    /**
     * Counter for ids given to created buttons. Text and image buttons share it, and it is
     * pre-incremented, so the first id is 1.
     */
    int buttonIdIndex = 0;
    /**
     * The 10dp value converted to pixels. It is added to the button width when the title block is
     * padded.
     */
    int mPadding = 0;

    RelativeLayout mInner,
            mTitleWrapper,
            mExpirationBannerContainer,
            mServerInfoContainer;
    
    /**
     * The view most recently placed on each side through the public add methods. The pre-draw
     * listener reads these to size the title padding.
     */
    View mFirstLeftButton,
            mFirstRightButton;

    TextView mTitle,
            mSubTitle,
            mStatusTitle,
            mExpirationMessage;
    
    public NavigationBarComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // In the layout editor the constructor stops here, so nothing is inflated and every view
        // field stays null.
        if (isInEditMode()) {
            return;
        }
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigation_bar_component, this);
        this.requestLayout();
        
        // Every instance gets this same id, which overrides any id supplied in the XML attributes.
        this.setId(R.id.navigation_bar_component);
        
        this.mExpirationBannerContainer = (RelativeLayout) this.findViewById(R.id.navigation_bar_component_expiration_banner);
        this.mServerInfoContainer = (RelativeLayout) this.findViewById(R.id.navigation_bar_component_server_info);
        mInner = (RelativeLayout) this.findViewById(R.id.navigation_bar_component_inner);
        mTitleWrapper = (RelativeLayout) this.findViewById(R.id.navigation_bar_component_title_wrapper);
        
        this.setGravity(Gravity.CENTER);
        mInner.setGravity(Gravity.CENTER);
        
        // The inner row gets 10dp of horizontal padding on each side.
        int size = (int) DisplayUtils.dipToPx(context, 10f);
        mInner.setPadding(size, 0, size, 0);
        
        this.getTitle().setVisibility(View.VISIBLE);
        // getSubTitle() itself makes the subtitle visible, so it must be hidden after that call.
        // The call also caches mSubTitle, which the pre-draw listener uses directly.
        this.getSubTitle().setVisibility(View.GONE);
        
        // Both banners start hidden. This has to follow the container lookups above, because the
        // show and hide methods skip null containers.
        this.hideStatusBar();
        this.hideExpirationBar();
        this.mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics());
        
        // Title padding depends on measured button widths, so it is applied just before the first
        // draw, when widths are known.
        this.getViewTreeObserver().addOnPreDrawListener(new NavigationBarOnPreDrawListener());
    }
    
    public RelativeLayout getStatusBar() {
    	return this.mServerInfoContainer;
    }
    
    public void showStatusBar() {
        LogHelper.d("TEST", "showStatusBar");
    	if (this.mServerInfoContainer != null) {
            LogHelper.d("TEST", "!=null");
    		this.mServerInfoContainer.setVisibility(View.VISIBLE);
    	}
    }
    
    public void hideStatusBar() {
        LogHelper.d("TEST", "showStatusBar");
    	if (this.mServerInfoContainer != null) {
            LogHelper.d("TEST", "!=null");
    		this.mServerInfoContainer.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Returns false when the container was never found, for example in edit mode.
     */
    public boolean isStatusBarShown() {
    	return this.mServerInfoContainer != null && this.mServerInfoContainer.getVisibility() == View.VISIBLE;
    }

    public void showExpirationBar() {
        LogHelper.d("TEST", "showExpirationBar");
    	if (this.mExpirationBannerContainer != null) {
            LogHelper.d("TEST", "!=null");
    		this.mExpirationBannerContainer.setVisibility(View.VISIBLE);
    	}
    }
    
    public void hideExpirationBar() {
        LogHelper.d("TEST", "showExpirationBar");
    	if (this.mExpirationBannerContainer != null) {
            LogHelper.d("TEST", "!=null");
    		this.mExpirationBannerContainer.setVisibility(View.GONE);
    	}
    }
    
    public boolean isExpirationBarShown() {
    	return this.mExpirationBannerContainer != null && this.mExpirationBannerContainer.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Adds button to the Left side of the Navigation Bar
     * @param view The view to add (should be Button or compatible)
     */
    public void addButtonToLeft(View view) {
        // addButton replaces any tagged left button already present, so the left side keeps one.
        addButton(view, 0);
        
        mFirstLeftButton = view;
    }
    
    /**
     * Creates and Adds button to the Left side of the Navigation Bar
     * @return The newly created button to left
     */
    public Button addTextButtonToLeft() {
        Button button = addTextButton(0);
        
        mFirstLeftButton = button;
        
        return button;
    }

    /**
     * Creates and Adds image button to the Left side of the Navigation Bar
     * @return The newly created image button to left
     */
    public ImageButton addImageButtonToLeft() {
        ImageButton button = addImageButton(0);
        
        mFirstLeftButton = button;
        
        return button;
    }
    
    /**
     * Adds button to the Right side of the Navigation Bar
     * @param view The view to add (should be Button or compatible)
     */
    public void addButtonToRight(View view) {
        addButton(view, 2);
        
        mFirstRightButton = view;
    }

    /**
     * Creates and Adds button to the Right side of the Navigation Bar
     * @return The newly created button to right
     */
    public Button addTextButtonToRight() {
        removeView(2);
        Button button = addTextButton(2);
        
        mFirstRightButton = button;
        
        return button;
    }

    /**
     * Removes button from the Left side of the Navigation Bar
     */
    public void removeButtonFromLeft() {
        removeView(0);
    }
    
    /**
     * Removed button from the right side of the Navigation Bar
     */
    public void removeButtonFromRight() {
        removeView(2);
    }
    
    /**
     * Creates and Adds image button to the Right side of the Navigation Bar
     * @return The newly created image button to right
     */
    public ImageButton addImageButtonToRight() {
        removeView(2);
        ImageButton button = addImageButton(2);
        
        mFirstRightButton = button;
        
        return button;
    }

    /**
     * Returns TextView of the Navigation Bar
     * @return The TextView for the title of the navigation bar 
     */
    public TextView getTitle() {
        if (mTitle == null) {
            // The title is looked up inside the title wrapper, not the whole bar, and cached after
            // the first call.
            mTitle = (TextView) mTitleWrapper.findViewById(R.id.navigation_bar_component_title);
        }
        
        return mTitle;
    }
    
    /**
     * Returns TextView of the Navigation Bar
     * @return The TextView for the sub title of the navigation bar 
     */
    public TextView getSubTitle() {
        if (mSubTitle == null) {
            mSubTitle = (TextView) mTitleWrapper.findViewById(R.id.navigation_bar_component_sub_title);
        }
        
        // Every call makes the subtitle visible. Only the pre-draw listener hides it again when
        // the text is empty, and that listener runs once.
        mSubTitle.setVisibility(View.VISIBLE);
        
        return mSubTitle;
    }
    
    public TextView getStatusTitle() {
    	if (mStatusTitle == null) {
    		// Found inside the server-info container. The container must exist, or this lookup
    		// fails on null.
    		mStatusTitle = (TextView) mServerInfoContainer.findViewById(R.id.navigation_bar_component_server_info_text);
    	}
    	
        return mStatusTitle;
    }

    public TextView getExpirationTitle() {
    	if (mExpirationMessage == null) {
    		mExpirationMessage = (TextView) mExpirationBannerContainer.findViewById(R.id.navigation_bar_component_expiration_banner_text);
    	}
    	
        return mExpirationMessage;
    }

    /**
     * Removes view from the gravity position (LEFT or RIGHT)
     * @param gravity The gravity position where to remove previous view, currently only can be LEFT or RIGHT. LEFT = 0 / RIGHT = 2
     */
    public void removeView(int gravity) {
        // Only Button and ImageButton children with a non-null tag are checked; these are separate
        // classes, so both tests are needed. A tag of "left" matches gravity 0 and "right" matches
        // gravity 2. Any other gravity matches nothing.
        int i = 0,
                res = -1;
        
        for (i = 0; i < mInner.getChildCount(); i++) {
            View view = mInner.getChildAt(i);
            
            if (!((view instanceof ImageButton) || (view instanceof Button)) || view.getTag() == null)
                continue;
            
            if (((gravity == 0) && view.getTag().toString().equals("left")) || ((gravity == 2) && view.getTag().toString().equals("right"))) {
                res = i;
                break;
            }
        }
        
        // The index is recorded and removed after the scan. A value of -1 means no tagged button
        // was found on that side, and nothing changes.
        if (res != -1)
            mInner.removeViewAt(res);
    }
    
    /**
     * Wraps a caller-supplied view with the same placement rules used for created buttons.
     */
    private void addButton(View view, int gravity) {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // Any gravity other than 0 aligns right. Only 0 and 2 get a tag, though, so a view added
        // with another value can never be found by removeView.
        int gravityForFramelayout = (gravity == 0) ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT;
        layoutParams.addRule(gravityForFramelayout);
        
        // Clearing the side first keeps at most one tagged button per side.
        this.removeView(gravity);
        
        if (gravity == 0) {
            view.setTag("left");
        }
        
        if (gravity == 2) {
            view.setTag("right");
        }
        
        layoutParams.addRule(CENTER_VERTICAL);
        
        // The rules only take effect because mInner is a RelativeLayout, which reads these
        // RelativeLayout params.
        mInner.addView(view, layoutParams);
    }
    
    private Button addTextButton(int gravity) {
        this.removeView(gravity);
        
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        int gravityForFramelayout = (gravity == 0) ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT;
        layoutParams.addRule(gravityForFramelayout);
        
        layoutParams.addRule(CENTER_VERTICAL);
        
        // Created with the inner row's context so it picks up that row's theme.
        Button buton = new Button(mInner.getContext());
        
        if (gravity == 0) {
            buton.setTag("left");
        }
        
        if (gravity == 2) {
            buton.setTag("right");
        }
        
        // Example: the first created button gets id 1 and label "Button 1". A later image button
        // then takes id 2, because the counter is shared.
        buton.setId(++buttonIdIndex);
        buton.setText(String.format("Button %s", buttonIdIndex));
        
        mInner.addView(buton, layoutParams);
        
        return buton;
    }
    
    private ImageButton addImageButton(int gravity) {
        this.removeView(gravity);
        
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        int gravityForFramelayout = (gravity == 0) ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT;
        layoutParams.addRule(gravityForFramelayout);
        
        layoutParams.addRule(CENTER_VERTICAL);
        
        ImageButton buton = new ImageButton(mInner.getContext());
        
        if (gravity == 0) {
            buton.setTag("left");
        }
        
        if (gravity == 2) {
            buton.setTag("right");
        }
        
        buton.setId(++buttonIdIndex);
        
        mInner.addView(buton, layoutParams);
        
        return buton;
    }
    
    /**
     * Pads both sides of the title block by the same amount, the wider of the first left and right
     * buttons plus mPadding. Example: a left button of 80px, a right button of 120px and mPadding
     * of 30px give 150px on both sides. With no buttons, each side gets only mPadding.
     */
    private class NavigationBarOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            int leftSize = 0;
            
            // A left button not yet measured reports width 0 and contributes nothing.
            if ((mFirstLeftButton != null) && (mFirstLeftButton.getWidth() > 0)) {
                leftSize = mFirstLeftButton.getWidth();
            }
            
            if ((mFirstRightButton != null) && (leftSize < mFirstRightButton.getWidth())) {
                leftSize = mFirstRightButton.getWidth();
            }
            
            leftSize += mPadding;
            
            mTitleWrapper.setPadding(leftSize, 0, leftSize, 0);
            
            // The subtitle stays visible only when it has text. This covers a title with no
            // subtitle even after getSubTitle() made it visible.
            mSubTitle.setVisibility((TextUtils.isEmpty(mSubTitle.getText())) ? View.GONE : View.VISIBLE);
            
            // The listener removes itself after the first pass, so buttons added later do not
            // change the title padding.
            getViewTreeObserver().removeOnPreDrawListener(this);
            
            // Returning true lets the current draw pass proceed.
            return true;
        }
    }
}
