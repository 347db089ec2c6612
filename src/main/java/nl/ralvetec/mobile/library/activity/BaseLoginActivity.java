/*
 * Runs the login screen. It builds the form, can offer a what's-new popup after an update, and
 * pre-fills stored names and passwords from CommonPreferences. A manual login, or an automatic one
 * with the user saved in T4CUserManager, goes through LoginData. That happens either in LoginTask
 * or, when AppUtils reports version 2.3 or later and credentials are remembered, on a small
 * executor next to cache jobs. Success hands the user on and closes the screen. Failure re-shows
 * the form or restarts the screen with a LOGIN_FAILURE message.
 */
package nl.ralvetec.mobile.library.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import eu.torvaza.components.navigationbar.NavigationBarComponent;
import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.log.LogHelper;
import eu.torvaza.utils.AppUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.data.CommonPreferences;
import nl.ralvetec.mobile.library.data.LoginData;
import nl.ralvetec.mobile.library.exceptions.ResponseException;
import nl.ralvetec.mobile.library.interfaces.DontNeedAuthenticatedUser;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.models.LoginModel;
import nl.ralvetec.mobile.library.models.VersionCacheModel;
import nl.ralvetec.mobile.library.user.T4CUserManager;

public class BaseLoginActivity extends BaseActivity implements DontNeedAuthenticatedUser {

    private LinearLayout mConfigurationButton;
    protected ImageView mImgQrIcon;
    /**
     * Overlay that is visible while an automatic login runs and hidden again when LoginTask
     * reports an error.
     */
    LinearLayout mDisableLayout;
    protected Button mLoginButton;
    protected EditText mUserName;
    protected EditText mPassword;
    protected ToggleButton mRememberMe;
    protected ToggleButton mRememberPassword;
    protected ImageView mAppIcon;
    protected Button mNavigationBarRightButton;
    /**
     * Created in setResources, so onResume and the user name watcher depend on that having run
     * first.
     */
    protected CommonPreferences mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // White window background
        //
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        // Set layout
        //
        setContentView(R.layout.base_login_activity);

        // Runs before the views are looked up, because it uses only Extras and a dialog builder.
        showNotifyNewVersionFeaturesScreen();

        // Order matters: setListeners needs the views found by initResources and the navigation
        // button created by setResources.
        initResources();
        setResources();
        setListeners();

        // LOGIN_FAILURE is set when a failed automatic login restarts this screen. It is removed
        // once shown, so the error appears only once.
        String failureLogin = Extras.getString("LOGIN_FAILURE");
        LogHelper.d("TEST", "Base Login : " + failureLogin);
        if (failureLogin != null && !failureLogin.contentEquals("")) {
            Dialogs.ShowError(BaseLoginActivity.this, Extras.getString("LOGIN_FAILURE"));
            Extras.remove("LOGIN_FAILURE");

        }
        // During an automatic login the overlay covers the form from the start.
        mDisableLayout.setVisibility(Extras.getBoolean("AUTO_LOGIN", false) ? View.VISIBLE : View.GONE);
        LogHelper.d("TEST", "Base Login auto : " + Extras.getBoolean("AUTO_LOGIN", false));

    }

    private void showNotifyNewVersionFeaturesScreen() {
        LogHelper.d("TEST", "Base Login SHOW_WHAT_IS_NEW : " + Extras.getBoolean("SHOW_WHAT_IS_NEW", false));

        // This path expects VERSION_CACHE_INFO to hold a VersionCacheModel, whose Language later
        // builds the page path.
        if (Extras.getBoolean("SHOW_WHAT_IS_NEW", false)) {
            final VersionCacheModel cacheModel = (VersionCacheModel) Extras.getSerializable("VERSION_CACHE_INFO");
            LogHelper.d("TEST", "Base Login VersionCacheModelVer.Name : " + cacheModel.LatestCachedVersionName);
            LogHelper.d("TEST", "Base Login VersionCacheModelInfo : " + Extras.getSerializable("VERSION_CACHE_INFO"));

            AlertDialog.Builder newVersionBuilder = new AlertDialog.Builder(this);
            // set dialog message
            newVersionBuilder.setMessage(getString(R.string.Common_NewUpdateInstalled));

            // The button label comes from the same string resource that later serves as the host
            // of the page shown in the popup.
            newVersionBuilder.setNegativeButton(getString(R.string.Common_LelyT4Ccom), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The progress indicator stays up until the page finishes loading or the
                    // popup's Back button is pressed.
                    showProgress();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                    final LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.update_info_scren_activity_layout, null, false);

                    // Creating the PopupWindow
                    final PopupWindow pw = new PopupWindow(mainLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

                    WebView webView = (WebView) mainLayout.findViewById(R.id.webView);
                    webView.setWebViewClient(new WebViewClient() {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            hideProgress();
                            super.onPageFinished(view, url);
                        }

                    });

                    webView.getSettings().setJavaScriptEnabled(true);
                    // Plain HTTP with the resource string as host and cacheModel.Language as the
                    // only path segment; for example, Language "nl" gives a path of /nl/.
                    webView.loadUrl(String.format("http://%s/%s/", getString(R.string.Common_LelyT4Ccom), cacheModel.Language));

                    NavigationBarComponent navigationBarComponent = (NavigationBarComponent) mainLayout.findViewById(R.id.navigation_bar_component);
                    Button button = new Button(BaseLoginActivity.this);
                    button.setText("Back");
                    button.setTextColor(getResources().getColor(R.color.white));
                    button.setBackgroundResource(R.drawable.navigation_bar_back_button_selector);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideProgress();
                            pw.dismiss();
                        }
                    });

                    // The popup has no other way to close, so this Back button both hides progress
                    // and dismisses it.
                    navigationBarComponent.addButtonToLeft(button);

                    // Displaying the popup at the specified location, + offsets.
                    pw.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);

                }
            });

            // Only closes the dialog.
            newVersionBuilder.setPositiveButton(getString(R.string.Common_NoThanks), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface didlog, int id) {
                    // if this button is clicked, just close
                    // the dialog box and do nothing
                }
            });

            // create alert dialog
            AlertDialog alertDialog = newVersionBuilder.create();

            // show it
            alertDialog.show();
        }
    }

    @Override
    protected void onResume() {
        // Prepare controls
        //
        super.onResume();

        // Setting the name fires UserNameTextWatcher, which may fill a stored password and tick
        // the toggles. The next line then clears the password field again, while the toggles stay
        // as the watcher left them.
        String asUserName = Extras.getString("USER_NAME");

        mUserName.setText(asUserName);
        mPassword.setText("");

        // With a known name, focus moves to the password field and remember-me shows that name's
        // stored choice.
        if (!TextUtils.isEmpty(asUserName)) {
            mPassword.requestFocus();

            boolean abRememberMe = mPreferences.getRememberMe(asUserName);
            mRememberMe.setChecked(abRememberMe);
        }

        boolean isAutoLogin = Extras.getBoolean("AUTO_LOGIN", false);
        if (isAutoLogin) {
            // If automatic login with saved user

            final AuthenticatedUserModel model = T4CUserManager.getUser();
            if (model != null) {

                // The name field is filled only when remember-me is stored for this login name.
                // Filling it fires the watcher again.
                if (mPreferences.getRememberMe(model.LoginName))
                    mUserName.setText(model.LoginName);
                // A stored non-empty password replaces the saved model's password, so the request
                // below sends the stored one.
                String password = mPreferences.getUserPassword(model.LoginName);
                if (!TextUtils.isEmpty(password)) {
                    mPassword.setText(password);
                    model.Password = password;
                }

                mRememberMe.setChecked(model.Remember);

                // Built after the password override, so it carries the final credentials.
                final LoginModel userLoginModel = new LoginModel(model.LoginName, model.Password, model.Remember);
                if (AppUtils.isVersionGreaterThanOrEqualTo(T4CBaseApplication.getInstance().getApplicationContext(), "2.3")) {
                    // The executor path needs both a stored remember-me and a stored password.
                    // Without them the form is shown for manual entry.
                    if (mPreferences.getRememberMe(model.LoginName) && !TextUtils.isEmpty(mPreferences.getUserPassword(model.LoginName))) {
                        // Called with the saved model before the server has answered, with
                        // different boolean arguments than LoginTask uses.
                        T4CUserManager.afterGetUser(this, model, true, true, Extras);
                        // The three jobs run at the same time on three threads, with no order
                        // among them.
                        ExecutorService executor = Executors.newFixedThreadPool(3);

                        executor.execute(new Runnable() {
                            public void run() {
                                AuthenticatedUserModel aut = null;
                                try {
                                    aut = new LoginData().get(userLoginModel);
                                    // A null result counts as bad credentials: the stored password
                                    // and the saved user are dropped, and the message goes into
                                    // the restart below.
                                    if (aut == null) {
                                        mPreferences.removeUserNamePassword(userLoginModel.UserName);
                                        T4CUserManager.clearUser();
                                        throw new Exception(getString(R.string.AuthenticationViewController_InvalidUserPass));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A ResponseException ends the job with nothing else done,
                                    // leaving the screen as it is.
                                    if (e instanceof ResponseException)
                                        return;

                                    // Restarts this screen with the message, which the new
                                    // instance shows in onCreateEx.
                                    Intent currentIntent = new Intent(BaseLoginActivity.this, BaseLoginActivity.class);
                                    currentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    currentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    LogHelper.e("LOGIN_FAILURE", e.getMessage());
                                    currentIntent.putExtra("LOGIN_FAILURE", e.getMessage());

                                    startActivity(currentIntent);
                                    finish();
                                    return;
                                }

                                // On success the user is stored both in the application and in the
                                // user manager before the screen closes.
                                final AuthenticatedUserModel authUser = aut;
                                T4CBaseApplication.getInstance().setAuthenticatedUser(authUser);
                                T4CUserManager.setUser(authUser);

                                finish();

                            }
                        });

                        executor.execute(new Runnable() {
                            public void run() {
                                LogHelper.i("TEST", "Caching");
                                Caching.clear();
                                Caching.saveSystemLanguage();
                            }
                        });

                        executor.execute(new Runnable() {
                            public void run() {
                                LogHelper.i("TEST", "getPresets");
                                Caching.getPresets();
                            }
                        });

                        // Lets the queued jobs finish but accepts no new ones. It does not wait
                        // for them.
                        executor.shutdown();

                    } else {
                        findViewById(R.id.main).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Below version 2.3, the automatic login always goes through LoginTask,
                    // whether or not a password is stored.
                    LoginTask task = new LoginTask();
                    task.execute(userLoginModel);

                }
            } else {
                findViewById(R.id.main).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.main).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Close the login screen when the QR code screen returned successfully
        //
        if (resultCode == RESULT_OK && requestCode == QR_CODE_REQUEST) {
            finish();
        }
    }

    private final int QR_CODE_REQUEST = 1;

    @SuppressLint("NewApi")
    protected void initResources() {
        mDisableLayout = (LinearLayout) findViewById(R.id.disable_layout);

        mConfigurationButton = (LinearLayout) findViewById(R.id.login_configuration_icon);
        mAppIcon = (ImageView) findViewById(R.id.login_app_icon);
        mUserName = (EditText) findViewById(R.id.login_app_username);
        mPassword = (EditText) findViewById(R.id.login_app_password);
        mRememberMe = (ToggleButton) findViewById(R.id.login_app_remember_me);
        mRememberPassword = (ToggleButton) findViewById(R.id.login_app_remember_password);
        mLoginButton = (Button) findViewById(R.id.login_app_button);

        mImgQrIcon = (ImageView) findViewById(R.id.imgQrIcon);
        // Uses the same version check as the automatic login path to pick the icon.
        if (AppUtils.isVersionGreaterThanOrEqualTo(T4CBaseApplication.getInstance().getApplicationContext(), "2.3")) {
            mImgQrIcon.setImageDrawable(getResources().getDrawable(R.drawable.qrcode));
        } else {
            mImgQrIcon.setImageDrawable(getResources().getDrawable(R.drawable.info_icon));
        }
    }

    protected void setResources() {
        mPreferences = new CommonPreferences();
        // The title is set twice; the application title set at the end of this method is the one
        // that shows.
        getNavigationBar().getTitle().setText(R.string.AuthenticationViewController_LoginButton_Title);
        // This button opens the login list (see setListeners).
        mNavigationBarRightButton = addRightButtonToNavigationBar(R.string.Library_LoginList);
        addLeftImageButtonToNavigationBar(R.drawable.ic_app_login);
        mAppIcon.setImageResource(R.drawable.lely_logo);
        getNavigationBar().getTitle().setText(T4CBaseApplication.getInstance().getAppTitle());
    }

    private void setListeners() {
        mConfigurationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                T4CBaseApplication.getInstance().trackEvent("QRScreen", "scan", 0);
                Intent infoIntent = new Intent(BaseLoginActivity.this, ConfigurationActivity.class);
                startActivityForResult(infoIntent, QR_CODE_REQUEST);
            }
        });

        mUserName.addTextChangedListener(new UserNameTextWatcher());

        // Login button
        mLoginButton.setEnabled(true);
        mLoginButton.setClickable(true);
        mLoginButton.setOnClickListener(new LoginOnClickListener());

        mNavigationBarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login list replaces this screen instead of stacking on top of it.
                Intent in = new Intent(BaseLoginActivity.this, BaseLoginListActivity.class);
                startActivity(in);
                finish();
            }
        });

    }

    private class UserNameTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every change, using the exact text. Typing "ann" looks up "a", then "an",
            // then "ann". A hit fills the password and ticks both toggles. A miss clears the
            // password and unticks only remember-password.
            String loginName = BaseLoginActivity.this.getUserName();
            String password = mPreferences.getUserPassword(loginName);
            if (!TextUtils.isEmpty(password)) {
                mPassword.setText(password);
                mPassword.invalidate();

                mRememberPassword.setChecked(true);
                mRememberMe.setChecked(true);
            } else {
                mPassword.setText("");
                mRememberPassword.setChecked(false);
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public class LoginOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String asUserName = getUserName();
            String asPassword = getPassword();

            // If either field is empty, an error is shown and no request is sent.
            if (TextUtils.isEmpty(asUserName) || TextUtils.isEmpty(asPassword)) {
                Dialogs.ShowError(BaseLoginActivity.this, getString(R.string.AuthenticationViewController_InvalidUserPass));
            } else {
                // The button stays disabled until LoginTask.onPostExecute enables it again, which
                // blocks double submission.
                mLoginButton.setClickable(false);
                mLoginButton.setEnabled(false);

                String loginName = mUserName.getText().toString();
                String password = mPassword.getText().toString();
                boolean remembered = mRememberMe.isChecked();
                final LoginModel model = new LoginModel(loginName, password, remembered);

                LogHelper.e("DBG", "login: " + loginName);

                LoginTask loginTask = new LoginTask();
                loginTask.execute(model);

            }
        }
    }

    protected String getUserName() {
        return mUserName.getText().toString();
    }

    protected String getPassword() {
        return mPassword.getText().toString();
    }

    protected boolean isRememberMe() {
        return mRememberMe.isChecked();
    }

    protected boolean isRememberPassword() {
        return mRememberPassword.isChecked();
    }

    private class LoginTask extends BaseAsyncTask<LoginModel, Void, AuthenticatedUserModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress();
        }

        @Override
        protected AuthenticatedUserModel doInBackground(LoginModel... models) {
            try {
                // Before get user
                //
                T4CUserManager.beforeGetUser();
                return new LoginData().get(models[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The error is kept in the task's field for onPostExecute, and null is returned as
                // the result.
                Exception = ex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(AuthenticatedUserModel model) {
            hideProgress();
            // The base class gets null rather than the model.
            super.onPostExecute(null);

            // After an error the overlay is hidden and the form shown, so the user can retry by
            // hand.
            if (Exception != null) {
                mDisableLayout.setVisibility(View.GONE);
                findViewById(R.id.main).setVisibility(View.VISIBLE);
            }

            if (model != null) {
                LogHelper.e("DBG", "loginresponse: " + model.toJson());

                // Save remember me and password preferences
                //
                if (mRememberMe.isChecked()) {
                    mPreferences.setRememberMe(model.LoginName);
                } else {
                    mPreferences.removeRememberMe(model.LoginName);
                }

                if (mRememberPassword.isChecked()) {
                    mPreferences.setUserNamePassword(model.LoginName, mPassword.getText().toString());
                } else {
                    mPreferences.removeUserNamePassword(model.LoginName);
                }

                // The password typed in the field is put into the model before it is handed to the
                // user manager.
                model.Password = BaseLoginActivity.this.mPassword.getText().toString();
                T4CUserManager.afterGetUser(BaseLoginActivity.this, model, true, false, Extras);

                finish();
            }

            // Removed after every attempt, so a later onResume does not start another automatic
            // login.
            Extras.remove("AUTO_LOGIN");

            // The button is enabled again whatever the outcome.
            mLoginButton.setEnabled(true);
            mLoginButton.setClickable(true);
        }
    }

    @Override
    public void finish() {
        LogHelper.w("TEST", "BASELOGIN FINISH");
        super.finish();
    }
}
