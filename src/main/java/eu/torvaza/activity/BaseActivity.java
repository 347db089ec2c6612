/*
 * Base activity that keeps a merged Bundle of intent extras, hides the soft keyboard when a touch
 * lands outside the focused text field, shows one reusable progress dialog, and tracks its running
 * async tasks so they can be cancelled. BaseAsyncTask registers itself in the AsyncTasks map under
 * a process-wide unique key when it starts, and removes itself when it finishes or is cancelled;
 * finish() cancels whatever is still registered. Extras is built in onCreate and topped up in
 * onNewIntent and onResume.
 */
package eu.torvaza.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import eu.torvaza.components.progressdialog.ProgressDialogComponent;
import eu.torvaza.dialogs.Dialogs;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BaseActivity extends ActivityGroup {
    protected Bundle Extras = null;

    private ProgressDialogComponent mProgressDialog;
    private boolean mIsProgressActive;

    // soft keyboard hide helper
    protected boolean DontHideKeyboard = false;

    // async tasks
    private static Lock mAsyncTaskKeyLock = new ReentrantLock();
    /**
     * Shared by every instance and only changed under mAsyncTaskKeyLock, so keys stay unique
     * across activities; the first key made is AsyncTask_1, the next AsyncTask_2.
     */
    private static int mAsyncTaskKeyCount = 0;
    /**
     * Holds each task from its onPreExecute until its onPostExecute or onCancelled.
     */
    protected HashMap<String, AsyncTask<?, ?, ?>> AsyncTasks = new HashMap<String, AsyncTask<?, ?, ?>>();

    /**
     * A subclass that overrides onPreExecute, onPostExecute or onCancelled must call super, or the
     * task is not added to or removed from AsyncTasks. A subclass stores a failure in Exception
     * during background work, and onPostExecute then shows its message in an error dialog.
     */
    public abstract class BaseAsyncTask<T, S, U> extends AsyncTask<T, S, U> {
        protected Exception Exception;
        protected String Key = "AsyncTask";

        @Override
        protected void onPreExecute() {
            Key = createAsyncTaskKey();
            AsyncTasks.put(Key, this);
        }

        @Override
        protected U doInBackground(T... params) {
            return null;
        }

        @Override
        protected void onPostExecute(U result) {
            AsyncTasks.remove(Key);
            if (Exception != null) {
                Dialogs.ShowError(BaseActivity.this, Exception.getMessage());
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AsyncTasks.remove(Key);
        }
    }


    /**
     * Builds a debugging string such as Bundle { a => 1; } for a bundle holding a=1; an empty
     * bundle gives Bundle { } and null gives null.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Extras = getIntent().getExtras();
        if (Extras == null) { Extras = new Bundle(); }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Extras == null) { Extras = new Bundle(); }
        if (intent != null && intent.getExtras() != null) {
            Extras.putAll(intent.getExtras());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getBoolean returns false when the flag is absent, so extras from getIntent() are merged
        // back on every resume unless REMOVE_DATA was set, which skips one merge and clears the
        // flag.
        if (Extras.getBoolean("REMOVE_DATA") == false) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                Extras.putAll(getIntent().getExtras());
            }
        } else {
            Extras.remove("REMOVE_DATA");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Also resets the progress state, so the next showProgress after resuming shows the dialog
        // again.
        hideProgress();
    }

    @Override
    public void finish() {
        cancelAsyncTasks();
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = super.dispatchTouchEvent(event);

        if (DontHideKeyboard == false && event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates: with the
            // view at screen x 50 and left 10, a touch at raw x 200 gives 160, which is then
            // tested against getLeft and getRight.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_DOWN && (x < w.getLeft() || x > w.getRight() || y < w.getTop() || y > w.getBottom())) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }

        return ret;
    }

    public void showProgress() {
        showProgress(null);
    }

    public void showProgress(String text) {
        try {
            // Once active, further calls only change the text; the dialog is shown again only
            // after hideProgress clears the flag. Any exception here is swallowed.
            if (mIsProgressActive == false) {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialogComponent(this);
                }
                mProgressDialog.setText(text);
                if (mProgressDialog.isShowing() == false) {
                    mProgressDialog.show();
                }
                mIsProgressActive = true;
            } else {
                mProgressDialog.setText(text);
            }
        } catch (Exception e) { }
    }

    public void hideProgress() {
        try {
            if (mProgressDialog != null) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) { }
            }
            mIsProgressActive = false;
        } catch (Exception e) { }
    }

    private String createAsyncTaskKey() {
        mAsyncTaskKeyLock.lock();
        String key = String.format("AsyncTask_%s", ++mAsyncTaskKeyCount);
        mAsyncTaskKeyLock.unlock();

        return key;
    }

    protected void cancelAsyncTask(BaseAsyncTask<?, ?, ?> task) {
        if (task != null) {
            cancelAsyncTask(task.Key);
        }
    }

    protected void cancelAsyncTask(String key) {
        if (AsyncTasks.containsKey(key)) {
            AsyncTasks.get(key).cancel(true);
        }
    }

    protected void cancelAsyncTasks() {
        if (AsyncTasks.size() > 0) {
            String[] keys = new String[AsyncTasks.size()];
            // Loops over a copy of the keys, so the map can change during the loop without
            // disturbing the iteration.
            keys = AsyncTasks.keySet().toArray(keys);
            for (String key : keys) {
                AsyncTasks.get(key).cancel(true);
            }
        }
    }
}
