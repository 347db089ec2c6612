/*
 * Keeps screens built on this class behind an authenticated user. On create, if the application
 * holds no authenticated user and the screen does not implement DontNeedAuthenticatedUser, it
 * opens the login screen and closes itself; otherwise it hands on to the subclass's onCreateEx. On
 * every resume it compares the saved user with the in-memory one, redirects when they differ or
 * none is saved, and then starts a new caching session. The nested task class passes its error to
 * BaseData before any result is used.
 */
package nl.ralvetec.mobile.library.activity;

import android.content.Intent;
import android.os.Bundle;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.exceptions.ResponseException;
import nl.ralvetec.mobile.library.interfaces.DontNeedAuthenticatedUser;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.user.T4CUserManager;
import nl.ralvetec.mobile.library.utils.AppUtils;

public abstract class BaseFragmentActivity extends eu.torvaza.activity.BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Check if an authenticated user has been set
        //
        if (T4CBaseApplication.getInstance().getAuthenticatedUser() == null) {

            // Check if authenticated user is needed
            //
            if (!(this instanceof DontNeedAuthenticatedUser)) {
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing login activity in the back stack come
                // forward, dropping the activities above it.
                Intent intent = null;

                intent = new Intent(this, BaseLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                AuthenticatedUserModel savedUser = T4CUserManager.getUser();

                // With a saved user, AUTO_LOGIN asks the login screen to sign in again with that
                // user without any input.
                if (savedUser != null) {
                    intent.putExtra("AUTO_LOGIN", true);
                }

                startActivity(intent);
                // In this branch onCreateEx is never called, so the subclass never builds its
                // views before the screen closes.
                finish();
            } else {
                // User not needed, call onCreateEx
                //
                onCreateEx(savedInstanceState);
            }
        } else {
            // Apply the language for the authenticated user
            AppUtils.changeLanguage(this);

            // Call onCreateEx
            //
            onCreateEx(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!(this instanceof DontNeedAuthenticatedUser)) {
            Intent intent;

            AuthenticatedUserModel savedUser = T4CUserManager.getUser();

            // With no saved user at all, the login list opens instead of the login screen.
            if (savedUser == null) {
                intent = new Intent(this, BaseLoginListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (T4CBaseApplication.getInstance().getAuthenticatedUser() != null
                    && savedUser.UserId.intValue() != T4CBaseApplication.getInstance().getAuthenticatedUser().UserId.intValue()) {
                // The saved user and the in-memory user differ by numeric UserId, so a fresh
                // automatic login is forced. If the application holds no user, this branch is
                // skipped.
                intent = new Intent(this, BaseLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("AUTO_LOGIN", true);

                startActivity(intent);
                finish();
            }
        }

        // Start a new caching session
        Caching.startSession();
    }

    /**
     * Subclass creation hook. It runs only when the screen is allowed to show, after the user's
     * language has been applied in the authenticated case.
     */
    protected abstract void onCreateEx(Bundle savedInstanceState);

    public abstract class BaseAsyncTask<T, S, U> extends eu.torvaza.activity.BaseFragmentActivity.BaseAsyncTask<T, S, U> {

        public BaseAsyncTask() {
            super();
        }

        @Override
        protected void onPostExecute(U result) {
            // Every result first passes its error field, which may be null, to
            // BaseData.CheckException with this activity as context.
            BaseData.CheckException(BaseFragmentActivity.this, Exception);

            // A ResponseException that carries data is treated as a result. The field is cleared
            // before the second call, so that pass sees no error and stops. The data is cast
            // unchecked to U, and the call dispatches to any subclass override.
            if (Exception != null && Exception instanceof ResponseException) {
                if (((ResponseException) Exception).getData() != null) {
                    Exception tmp = Exception;
                    Exception = null;

                    onPostExecute((U) ((ResponseException) tmp).getData());
                }
            }
        }
    }
}
