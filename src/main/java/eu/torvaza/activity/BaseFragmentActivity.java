/*
 * FragmentActivity base whose BaseAsyncTask shows the message of a stored Exception in an error
 * dialog once background work ends; unlike the BaseActivity version, it tracks no tasks.
 */
package eu.torvaza.activity;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import eu.torvaza.dialogs.Dialogs;

public class BaseFragmentActivity extends FragmentActivity {
    public abstract class BaseAsyncTask<T, S, U> extends AsyncTask<T, S, U> {
        protected Exception Exception;

        @Override
        protected void onPreExecute() {
        }

        /**
         * Returns null unless a subclass supplies the work.
         */
        @Override
        protected U doInBackground(T... params) {
            return null;
        }

        @Override
        protected void onPostExecute(U result) {
            if (Exception != null) {
                Dialogs.ShowError(BaseFragmentActivity.this, Exception.getMessage());
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
