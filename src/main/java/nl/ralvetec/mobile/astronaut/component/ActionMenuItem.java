/*
 * Wraps an image button and a caption into one clickable menu item, inflated from a layout and
 * centred in its parent. The constructor reads the button background from the ActionMenu styleable
 * and the caption from the plain android:text attribute. In the layout editor it shows a red box
 * labelled with the class name instead. Clicks land on the item itself, because the inner button
 * is made non-clickable.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.ralvetec.mobile.astronaut.R;

/**
 * Menu item showing an image button with a label
 *
 */
public class ActionMenuItem extends RelativeLayout {

    ImageButton mButton;
    TextView mTextView;
    /**
     * Android namespace, needed because android:text is read straight from the AttributeSet rather
     * than through a styleable.
     */
    protected final String _androidAttributeNameSpace = "http://schemas.android.com/apk/res/android";

    public ActionMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The item as a whole takes clicks; the inner button is switched off at the end of the
        // constructor so that touches reach this view.
        this.setClickable(true);
        // The editor preview skips inflation, so mButton and mTextView stay null there.
        if (!isInEditMode()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.action_menu_item, this, true);

            setGravity(Gravity.CENTER);
            mButton = (ImageButton) findViewById(R.id.action_menu_item_img_btn);
            mTextView = (TextView) findViewById(R.id.action_menu_item_img_text);
            // Wrap-content size, centred in a RelativeLayout parent; this replaces whatever layout
            // params the inflating parent supplied.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,1);

            this.setLayoutParams(layoutParams);
            mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            if (attrs != null) {
                // A missing actionMenuBackground yields a null drawable, which clears the button
                // background.
                TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ActionMenu);
                Drawable bgDrawable = array.getDrawable(R.styleable.ActionMenu_actionMenuBackground);
                setMenuBackgroundDrawable(bgDrawable);
                array.recycle();
            }
            // A resource reference arrives as "@<id>" and is resolved to its string
            String menuItemText = attrs != null ? attrs.getAttributeValue(_androidAttributeNameSpace, "text") : null;
            if(!TextUtils.isEmpty(menuItemText)){
                // For example "@2131230720" is stripped to 2131230720 and looked up with
                // getString, while "Milk" is shown as written.
                mTextView.setText(menuItemText.indexOf("@")>-1? context.getString(Integer.parseInt(menuItemText.replace("@", ""))) : menuItemText);
            }
        } else {
            this.setBackgroundColor(Color.RED);
            TextView textView = new TextView(getContext());
            textView.setText(getClass().getSimpleName());
            addView(textView);
        }

        getButton().setClickable(false);
    }

    /**
     * setBackground exists only from API 16, so older devices use setBackgroundDrawable.
     */
    private void setMenuBackgroundDrawable(Drawable bgDrawable) {
        if (Build.VERSION.SDK_INT<16)
            mButton.setBackgroundDrawable(bgDrawable);
        else
            setBackgroundApi16(bgDrawable);
    }

    private void setBackgroundApi16(Drawable bgDrawable) {
        mButton.setBackground(bgDrawable);
    }

    public ImageButton getButton() {
        return mButton;
    }
}
