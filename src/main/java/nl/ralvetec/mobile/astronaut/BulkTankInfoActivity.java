/*
 * Edits the fat, protein, lactose, FFA and SCC values of bulk tank records fetched from the
 * server. On create it loads the list, rewrites each record's id to a date-derived key and fills
 * the form from the first record. Tapping the date row opens BulkTankListActivity, and the record
 * chosen there is matched back by that key. Save validates the fields with checkFormat, posts the
 * edited record and finishes with RESULT_OK when the server answers true.
 */
package nl.ralvetec.mobile.astronaut;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.dialogs.Dialogs;
import eu.torvaza.gson.GsonHelper;

import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import nl.ralvetec.mobile.astronaut.component.ruler.InputFilterMinMax;
import nl.ralvetec.mobile.astronaut.constant.Urls;
import nl.ralvetec.mobile.astronaut.model.BulkTank;
import nl.ralvetec.mobile.library.activity.BaseFragmentActivityV2;
import nl.ralvetec.mobile.library.models.ResponseListModel;
import nl.ralvetec.mobile.library.models.ResponseModel;
import nl.ralvetec.mobile.library.utils.DateTimeUtils;

public class BulkTankInfoActivity extends BaseFragmentActivityV2 {

    private EditText etFat;
    private EditText etLactose;
    private EditText etProtein;
    private EditText etFFA;
    private EditText etSCC;
    private LinearLayout llDate;
    private TextView bulk_tank_date;
    /**
     * Null until the first non-empty list response; until then the date row does nothing, because
     * mSelectedBulkTank is also null.
     */
    List<BulkTank> mBulkTankList;
    private final int REQUEST_CODE_BULK_TANK = 1;
    /**
     * Record shown in the form; its id is the date-derived key and bulkid holds the server id.
     */
    BulkTank mSelectedBulkTank;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.bulk_tank_info_activity);
        getNavigationBar().getTitle().setText(R.string.bulktank_bulktank);
        addLeftButtonToNavigationBar(R.string.cancel_button).setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View target) {

                finish();
            }
        });
        addRightButtonToNavigationBar(R.string.Common_Save).setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View target) {

                // Nothing happens when no record is loaded or checkFormat fails. Fat and protein
                // are parsed without empty checks because checkFormat rejects them when empty.
                if (mSelectedBulkTank != null && checkFormat()) {
                    BulkTank postTank = new BulkTank();
                    // The server id kept in bulkid is restored here, because id was overwritten
                    // with the date key when the list loaded.
                    postTank.id = mSelectedBulkTank.bulkid;
                    postTank.date = mSelectedBulkTank.date;
                    postTank.fat = Double.parseDouble(etFat.getText().toString());
                    // An empty optional field is sent as null rather than zero.
                    if ("".equals(etLactose.getText().toString())) {
                        postTank.lactose = null;
                    } else {
                        postTank.lactose = Double.parseDouble(etLactose.getText().toString());
                    }
                    postTank.protein = Double.parseDouble(etProtein.getText().toString());
                    if ("".equals(etFFA.getText().toString())) {
                        postTank.ffa = null;
                    } else {
                        postTank.ffa = Double.parseDouble(etFFA.getText().toString());
                    }
                    // SCC has no range check in checkFormat, so any integer the field's filter
                    // lets through is sent.
                    if ("".equals(etSCC.getText().toString())) {
                        postTank.scc = null;
                    } else {
                        postTank.scc = Integer.parseInt(etSCC.getText().toString());
                    }
                    save(postTank);
                }
            }
        });

        createComponents();
        getBulkTankList();
    }

    /**
     * Empty override: the back button is ignored, so the screen closes only through Cancel or a
     * successful save.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BULK_TANK: {
                    // selectedId is the date-derived key the list screen got as each record's id.
                    // When no record matches, the current selection and form stay as they are.
                    int selectedId = data.getIntExtra("SELECTED_ID", 0);
                    for (BulkTank tank : mBulkTankList) {
                        if (tank.id == selectedId) {
                            mSelectedBulkTank = tank;
                            fillData(mSelectedBulkTank);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    protected void save(BulkTank postTank) {
        // Posts the record as JSON and expects a ResponseModel wrapping a Boolean, which is what
        // the listener receives.
        getDataQueue().post(Urls.BULKTANK_SAVE, postTank.toJson(), new TypeToken<ResponseModel<Boolean>>() {
        }.getType(), new Response.Listener<Boolean>() {

            @Override
            public void onResponse(Boolean saveResult) {
                hideProgress();
                // true closes with RESULT_OK; false shows a generic service error and keeps the
                // form open; null does neither.
                if (saveResult != null && saveResult) {
                    setResult(RESULT_OK);
                    finish();
                } else if (saveResult != null) {
                    Dialogs.ShowError(BulkTankInfoActivity.this, getString(R.string.Common_Library_UnhandledServiceError));
                }
            }
        });
    }

    protected void getBulkTankList() {
        // hideProgress below runs whether or not the returned list is empty.
        showProgress();

        getDataQueue().getList(Urls.BULKTANK_LIST, new TypeToken<ResponseListModel<BulkTank>>() {
        }.getType(), new Response.Listener<List<BulkTank>>() {

            @Override
            public void onResponse(List<BulkTank> response) {
                if (response != null && !response.isEmpty()) {
                    mBulkTankList = response;

                    for (BulkTank tank : mBulkTankList) {

                        // The server id moves to bulkid, and id becomes the date's milliseconds
                        // cast to int, keeping the low 32 bits: 5,000,000,000 ms becomes
                        // 705,032,704. The list screen selects by this key and returns it.
                        long date = tank.date.getTime();
                        tank.bulkid = tank.id;
                        tank.id = (int) date;
                    }

                    // The first record in the response is shown by default.
                    mSelectedBulkTank = mBulkTankList.get(0);
                    fillData(mSelectedBulkTank);
                }
                hideProgress();
            }
        });
    }

    /**
     * Fat and protein must be present and pass filterTextValue. Lactose may be empty or pass the
     * same test, FFA may be empty or pass filterFFATextValue, and SCC always passes. Each failing
     * field is reset to the selected record's stored value and its message is added on a new line.
     * All messages appear in one dialog before false is returned.
     */
    protected boolean checkFormat() {
        Boolean isFatValid = etFat != null && etFat.getText() != null && etFat.getText().toString() != null && filterTextValue(etFat.getText().toString());
        Boolean isProteinValid = etProtein != null && etProtein.getText() != null && etProtein.getText().toString() != null && filterTextValue(etProtein.getText().toString());
        Boolean isLactoseValid = "".equals(etLactose.getText().toString()) ? true : filterTextValue(etLactose.getText().toString());
        Boolean isFFAValid = "".equals(etFFA.getText().toString()) ? true : filterFFATextValue(etFFA.getText().toString());
        Boolean isSCCValid = "".equals(etSCC.getText().toString()) ? true : true;

        Boolean isErrorValue = false;
        String error = null;

        if (!isFatValid) {
            etFat.setText(mSelectedBulkTank.fat + "");
            error = getString(R.string.bulktank_error_fat);
            isErrorValue = true;
        }
        if (!isProteinValid) {
            etProtein.setText(mSelectedBulkTank.protein + "");
            if (error != null) {
                error += "\n" + getString(R.string.bulktank_error_protein);
            } else {
                error = getString(R.string.bulktank_error_protein);
            }
            isErrorValue = true;
        }
        if (!isLactoseValid) {
            etLactose.setText(mSelectedBulkTank.lactose + "");
            if (error != null) {
                error += "\n" + getString(R.string.bulktank_error_lactose);
            } else {
                error = getString(R.string.bulktank_error_lactose);
            }
            isErrorValue = true;
        }
        if (!isFFAValid) {
            etFFA.setText(mSelectedBulkTank.ffa + "");
            if (error != null) {
                error += "\n" + getString(R.string.bulktank_error_FFA);
            } else {
                error = getString(R.string.bulktank_error_FFA);
            }
            isErrorValue = true;
        }
        if (isErrorValue) {
            Dialogs.ShowMessage(this, "", error, null);
            return false;
        }
        return true;
    }

    /**
     * Accepts 0.1 to 2 inclusive and rejects empty or unparsable text. Parsing as float turns
     * "0.1" into a value just above 0.1, so it passes, while "0.05" and "2.1" fail.
     */
    private boolean filterFFATextValue(String value) {
        if (value.equals("")) {
            return false;
        } else {
            try {
                double number = Float.parseFloat(value);
                if (number < 0.1 || number > 2)
                    return false;
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts values from 2 up to 7, and 7 only with a zero fraction: "6.99" and "7.00" pass,
     * while "7.5", "1.9" and ".5" fail.
     */
    private boolean filterTextValue(String value) {
        if (value.equals("")) {
            return false;
        } else if (value.contains(".")) {
            StringTokenizer strToken = new StringTokenizer(value, ".");
            String integerString = value.startsWith(".") ? "0" : strToken.nextToken();
            String floaterString = "0";
            try {
                // A value ending in a dot, such as "3.", has no second token, so the fraction
                // stays "0" and the value is judged as 3.
                floaterString = strToken.nextToken();
            } catch (Exception ex) {
            }

            // parseInt throws on non-digit text; the input filters keep these fields to digits and
            // at most one dot.
            int integerNum = Integer.parseInt(integerString);
            int floaterNum = Integer.parseInt(floaterString);
            if (integerNum < 2 || integerNum > 7) {
                return false;
            } else if ((integerNum == 7) && (floaterNum > 0)) {
                return false;
            }
        } else {
            int number = Integer.parseInt(value);
            if (number > 7 || number < 2) {
                return false;
            }
        }
        return true;
    }

    private void createComponents() {

        etFat = (EditText) findViewById(R.id.bulk_tank_fat);
        etProtein = (EditText) findViewById(R.id.bulk_tank_protein);
        etLactose = (EditText) findViewById(R.id.bulk_tank_lactose);
        etSCC = (EditText) findViewById(R.id.bulk_tank_scc);
        etFFA = (EditText) findViewById(R.id.bulk_tank_ffa);
        bulk_tank_date = (TextView) findViewById(R.id.bulk_tank_date);
        llDate = (LinearLayout) findViewById(R.id.llDate);

        // Number with at most two decimals
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Text as it would be after the edit
                String newVal = dest.toString().substring(0, dstart) + source.subSequence(start, end)
                        + dest.toString().substring(dend);
                // Returning "" drops the edit and null keeps it. The pattern allows empty text, a
                // lone "." and "12." while typing, but rejects "1.234" and a second dot.
                if (!Pattern.compile("^([0-9]+)?(\\.([0-9]{1,2})?)?$").matcher(newVal).matches())
                    return "";

                return null;
            }
        };

        // Number with at most one decimal
        InputFilter filterFFA = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // Text as it would be after the edit
                String newVal = dest.toString().substring(0, dstart) + source.subSequence(start, end)
                        + dest.toString().substring(dend);
                // Same check with one fraction digit, so "1.2" is accepted and "1.25" is rejected.
                if (!Pattern.compile("^([0-9]+)?(\\.([0-9]{1,1})?)?$").matcher(newVal).matches())
                    return "";

                return null;
            }
        };

        etFat.setFilters(new InputFilter[]{filter});
        etProtein.setFilters(new InputFilter[]{filter});
        etLactose.setFilters(new InputFilter[]{filter});
        etFFA.setFilters(new InputFilter[]{filterFFA});
        etSCC.setFilters(new InputFilter[]{new InputFilterMinMax(0, 2000)});
        llDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list screen receives the current key and the whole list as JSON.
                if (mSelectedBulkTank == null) return;
                Intent intent = new Intent(BulkTankInfoActivity.this, BulkTankListActivity.class);
                intent.putExtra("SELECTED_ID", mSelectedBulkTank.id);
                intent.putExtra("BULKTANK", new GsonHelper().Create().toJson(mBulkTankList));
                startActivityForResult(intent, REQUEST_CODE_BULK_TANK);
            }
        });
    }

    /**
     * Overwrites every field with the record's values, discarding any unsaved edits, and shows the
     * record's date in the date row.
     */
    private void fillData(BulkTank tank) {

        etFat.setText(tank.fat + "");
        etProtein.setText(tank.protein + "");
        etLactose.setText(tank.lactose + "");
        etFFA.setText(tank.ffa + "");
        etSCC.setText(tank.scc + "");

        bulk_tank_date.setText(DateTimeUtils.getFormatedDateTime(tank.date));
    }

}
