/*
 * Search box that closes its owning activity when back is released while it holds key focus,
 * before the input method can use that key.
 */
package eu.torvaza.activity;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BaseSearchEditText extends EditText {

    Activity mActivity;

    public BaseSearchEditText(Context context) {
        super(context);
    }

    public BaseSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acts only once setActivity has supplied an activity; other keys go through normal
        // dispatch, and returning false lets the back event keep propagating.
        if ((mActivity != null) &&
                (keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
            mActivity.finish();
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    void setActivity(Activity activity) {
        this.mActivity = activity;
    }
}
