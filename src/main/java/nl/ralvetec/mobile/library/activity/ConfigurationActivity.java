/*
 * Asks for a licence code and a one-time code and has the licence server check them. On OK, both
 * fields are trimmed; if either is empty an error is shown, otherwise ValidateTask runs
 * ValidateData.validate off the main thread. Back on the main thread, an exception is passed to
 * BaseData.CheckException, while a returned address is stored together with the licence code in
 * the settings, the static Urls fields and the preferences. The login list is then started and
 * this activity finishes with RESULT_OK.
 */
package nl.ralvetec.mobile.library.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import eu.torvaza.dialogs.Dialogs;

import java.lang.reflect.Type;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.constants.Urls;
import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.data.CommonPreferences;
import nl.ralvetec.mobile.library.interfaces.DontNeedAuthenticatedUser;
import nl.ralvetec.mobile.library.models.ResponseModel;
import nl.ralvetec.mobile.library.models.ValidateModel;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;

/**
 * Licence and server configuration: the licence (MovexCode) and its code (OTP) are checked with the licence server,
 * which answers with the farm's server address. Only then are the licence key and the address stored.
 */
public class ConfigurationActivity extends BaseActivity implements DontNeedAuthenticatedUser {

    private EditText mMovexCode;
    private EditText mOtp;
    private Button mOkButton;
    private CommonPreferences mPreferences;

    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        setContentView(R.layout.configuration_activity);

        mPreferences = new CommonPreferences();

        getNavigationBar().getTitle().setText(R.string.Configuration_Title);
        mMovexCode = (EditText) findViewById(R.id.configuration_movex_code);
        mOtp = (EditText) findViewById(R.id.configuration_otp);
        mOkButton = (Button) findViewById(R.id.configuration_ok_button);

        // The stored code is filled in only if an earlier successful validation marked it to be
        // remembered.
        if (mPreferences.getRememberMovexCode()) {
            mMovexCode.setText(mPreferences.getMovexCode());
        }

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String movexCode = mMovexCode.getText().toString().trim();
                String otp = mOtp.getText().toString().trim();

                // Input is trimmed first, so a field holding only spaces also counts as empty.
                if (TextUtils.isEmpty(movexCode) || TextUtils.isEmpty(otp)) {
                    Dialogs.ShowError(ConfigurationActivity.this, getString(R.string.Configuration_EmptyFields));
                } else {
                    new ValidateTask().execute(new ValidateModel(movexCode, otp));
                }
            }
        });
    }

    private class ValidateTask extends AsyncTask<ValidateModel, Void, String> {
        private Exception mException;
        private String mMovex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected String doInBackground(ValidateModel... models) {
            // The code is captured with the request, so the code that was checked is the one
            // stored, even if the field is edited while the request runs.
            mMovex = models[0].MovexCode;
            try {
                return new ValidateData().validate(models[0]);
            } catch (Exception e) {
                e.printStackTrace();
                mException = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String serverAddress) {
            hideProgress();

            // If there is neither an exception nor an address, only the progress is hidden and the
            // user stays on this screen.
            if (mException != null) {
                BaseData.CheckException(ConfigurationActivity.this, mException);
            } else if (serverAddress != null) {
                // The licence server approved: store the licence and the server address
                T4CSettingsManager.setIp(serverAddress);
                T4CSettingsManager.setLicenseKey(mMovex);
                // The static fields are updated along with the settings, so code in this process
                // that reads them uses the new server and licence right away.
                Urls.CURRENT_SERVER_IP_ADDRESS = serverAddress;
                Urls.CURRENT_LICENSE_KEY = mMovex;

                mPreferences.setMovexCode(mMovex);
                mPreferences.setRememberMovexCode();

                // The login list is started before finish(), and the result is set before finish()
                // so that it is delivered.
                startActivity(new Intent(ConfigurationActivity.this, BaseLoginListActivity.class));
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private static class ValidateData extends BaseData {

        /**
         * Asks the licence server for the server address of a licence. The last character of the OTP is the ip type.
         * The licence server's address is the setting T4CSettingsManager.getLicenseServer() when set.
         */
        String validate(ValidateModel model) throws Exception {
            // The address list URL is formatted with the IP type that the model gives.
            String url = String.format(Urls.LICENSE_SERVER_IP_LIST, model.getIPType());
            String licenseServer = T4CSettingsManager.getLicenseServer();
            if (!TextUtils.isEmpty(licenseServer)) {
                // With a licence server setting, only the path of the formatted URL is kept and
                // the setting supplies the scheme and host; anything after the path, such as a
                // query, is dropped.
                url = licenseServer + Uri.parse(url).getPath();
            }

            // The type token tells getModel to read the answer as a ResponseModel whose data is a
            // String, and that String is returned as the server address.
            Type responseType = new TypeToken<ResponseModel<String>>() {}.getType();
            return getModel(url, model, responseType);
        }
    }
}
