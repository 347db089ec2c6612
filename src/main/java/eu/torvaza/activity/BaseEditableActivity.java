/*
 * Adds required-field validation and camera capture to BaseActivity. Required fields are kept as
 * groups: a one-view group needs a visible EditText to be non-empty, a Spinner to have a selection
 * or a CheckBox to be checked, while a larger group passes when any visible CheckBox in it is
 * checked. Fields are registered first, then createValidation attaches listeners; each change
 * calls validate, which reports the overall result to the OnValidationListener. Photo and video
 * capture start with startActivityForResult, and onActivityResult puts the result into the
 * returned intent as extras.
 */
package eu.torvaza.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import eu.torvaza.common.R;
import eu.torvaza.view.ViewHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BaseEditableActivity extends BaseActivity {

    public void setValidationListener(OnValidationListener l) {
        // Receives the result of every validate call; with no listener set the result is dropped.
        mOnValidationListener = l;
    }

    private OnValidationListener mOnValidationListener;

    /**
     * Each inner list is one requirement; addRequiredField makes single-view lists and
     * addRequiredFields adds a whole list as an any-of group.
     */
    private ArrayList<ArrayList<View>> _requiredFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _requiredFields = new ArrayList<ArrayList<View>>();
        if (savedInstanceState != null) {
            mPhotoFileName = savedInstanceState.getString("PHOTO_FILE_NAME");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PHOTO_FILE_NAME", mPhotoFileName);
    }

    protected void addRequiredField(View field) {
        ArrayList<View> subFields = new ArrayList<View>();
        subFields.add(field);
        _requiredFields.add(subFields);

        if (field instanceof EditText) {
            EditText editText = (EditText) field;
            // Marks an empty EditText right away unless it has focus; afterwards focusChangeEvent
            // keeps the icon in step, once createValidation has attached it.
            if (!editText.hasFocus() && TextUtils.isEmpty(editText.getText().toString()))
                addRequiredIcon((EditText) field);
        }
    }

    /**
     * Only CheckBox members count towards such a group in validate and get listeners in
     * createValidation; other views in it are ignored.
     */
    protected void addRequiredFields(ArrayList<View> fields) {
        //if "or" field - add few fields
        _requiredFields.add(fields);
    }

    protected void addRequiredIcon(EditText field) {
        // Puts the validation icon in the left compound drawable slot, replacing whatever
        // drawables the field had.
        Drawable icon = field.getContext().getResources().getDrawable(R.drawable.validation_icon);
        field.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    protected void removeRequiredIcon(View field) {
        if (field instanceof EditText) {
            ((EditText) field).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    View.OnFocusChangeListener editTextFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            focusChangeEvent(v, hasFocus);
        }
    };

    /**
     * Moves the caret to the end when the field gains focus; it casts the view, so it must only be
     * set on an EditText.
     */
    View.OnFocusChangeListener focused = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ViewHelper.setCaretPositionToEnd((EditText) v);
            }
        }
    };

    TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validate();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
            validate();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            validate();
        }
    };

    CompoundButton.OnCheckedChangeListener checkBoxCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            validate();
        }
    };

    /**
     * Must run after the fields are added, since it only attaches listeners to the groups present
     * at that moment. The focus and item-selected listeners replace any the views already had.
     */
    protected void createValidation() {
        //add validation for all required fields
        if (_requiredFields != null && _requiredFields.size() > 0) {
            for (ArrayList<View> fields : _requiredFields) {

                if (fields.size() == 1) {
                    View field = fields.get(0);
                    if (field instanceof EditText) {
                        EditText editText = (EditText) field;
                        editText.addTextChangedListener(editTextWatcher);
                        editText.setOnFocusChangeListener(editTextFocusChangeListener);
                    } else if (field instanceof Spinner) {
                        Spinner spinner = (Spinner) field;
                        spinner.setOnItemSelectedListener(spinnerItemSelectedListener);
                    } else if (field instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) field;
                        checkBox.setOnCheckedChangeListener(checkBoxCheckedChangeListener);
                    }
                } else {
                    //any of pair
                    for (View field : fields) {
                        if (field instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) field;
                            checkBox.setOnCheckedChangeListener(checkBoxCheckedChangeListener);
                        }
                    }
                }

            }
        }
    }

    protected void clearValidation() {
        // Listeners already attached stay in place, but with the list empty validate then reports
        // true.
        _requiredFields = new ArrayList<ArrayList<View>>();
    }

    /**
     * Starts as valid and stops at the first failing group. A field that is not VISIBLE counts as
     * satisfied in a one-view group, while in an any-of group a hidden CheckBox cannot satisfy it.
     * A Spinner fails on a negative selected id, which covers the no-selection id.
     */
    protected void validate() {
        boolean validationStatus = true;
        if (_requiredFields != null && _requiredFields.size() > 0) {
            for (ArrayList<View> fields : _requiredFields) {

                if (fields.size() == 1) {
                    View field = fields.get(0);
                    if (field instanceof EditText) {
                        EditText editText = (EditText) field;
                        if (editText.getVisibility() == View.VISIBLE) {
                            if (TextUtils.isEmpty(editText.getText().toString())) {
                                validationStatus = false;
                                break;
                            }
                        }
                    } else if (field instanceof Spinner) {
                        Spinner spinner = (Spinner) field;
                        if (spinner.getVisibility() == View.VISIBLE) {
                            if (spinner.getSelectedItemId() < 0) {
                                validationStatus = false;
                                break;
                            }
                        }
                    } else if (field instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) field;
                        if (checkBox.getVisibility() == View.VISIBLE) {
                            if (!checkBox.isChecked()) {
                                validationStatus = false;
                                break;
                            }
                        }
                    }
                } else {
                    //any of pair
                    boolean validated = false;
                    for (View field : fields) {
                        if (field instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) field;
                            if (checkBox.getVisibility() == View.VISIBLE) {
                                if (checkBox.isChecked()) {
                                    validated = true;
                                    break;
                                }
                            }
                        }
                    }
                    // An any-of group without a visible checked CheckBox, including one that holds
                    // no CheckBox at all, fails the whole form.
                    if (!validated) {
                        validationStatus = false;
                        break;
                    }
                }
            }
        }

        if (mOnValidationListener != null) {
            mOnValidationListener.onValidation(validationStatus);
        }
    }

    /**
     * Hides the icon while the field has focus and, on leaving, shows it only if the field is
     * still empty. It casts the view, so it must only be attached to EditText views.
     */
    public void focusChangeEvent(View v, final boolean hasFocus) {
        if (hasFocus) {
            removeRequiredIcon(v);
        } else {
            if (TextUtils.isEmpty(((EditText) v).getText().toString()))
                addRequiredIcon((EditText) v);
            else removeRequiredIcon(v);
        }
    }

    /**
     * Path of the photo file given to takePhoto; saved in onSaveInstanceState and restored in
     * onCreate so it survives the activity being recreated while the camera app is open.
     */
    String mPhotoFileName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Handles three photo cases: a content Uri is loaded into a bitmap, a thumbnail in the
            // data extra is moved to CAMERA_ACTION_PHOTO_BITMAP, and a missing intent with a known
            // file name is decoded from that file. Results are added to data as extras, so code
            // that reads them must run after this method.
            if (requestCode == R.id.CAMERA_PHOTO_REQUEST) {
                if (data != null) {
                    if (data.getData() != null) {
                        Uri dataUri = data.getData();
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), dataUri);
                            data.putExtra("CAMERA_ACTION_PHOTO_BITMAP", bitmap);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (data.getExtras() != null && data.getExtras().get("data") != null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        data.putExtra("CAMERA_ACTION_PHOTO_BITMAP", bitmap);
                        data.removeExtra("data");
                    }
                } else if (data == null && mPhotoFileName != null) {
                    File file = new File(mPhotoFileName);
                    Uri uriphoto = Uri.fromFile(file);
                    InputStream stream;
                    try {
                        stream = getContentResolver().openInputStream(uriphoto);
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        Intent intent = new Intent();
                        intent.putExtra("CAMERA_ACTION_PHOTO_BITMAP", bitmap);
                        intent.putExtra("CAMERA_ACTION_PHOTO_FILE_NAME", mPhotoFileName);
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The call dispatches to the most derived override, which now receives an
                        // intent carrying both the bitmap and the file name; in this class that
                        // intent takes the data branch, finds neither a Uri nor a data extra, and
                        // is left unchanged.
                        onActivityResult(requestCode, resultCode, intent); // the photo comes as the camera's data would
                    } catch (FileNotFoundException e) {
                    }
                }
            } else if (requestCode == R.id.CAMERA_VIDEO_REQUEST) {
                if (data != null && data.getData() != null) {
                    Uri videoUri = data.getData();
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};

                    // Looks up the recorded video's file path in the media store's DATA column and
                    // adds it as CAMERA_ACTION_VIDEO_FILE_NAME; an empty cursor adds nothing.
                    Cursor cursor = managedQuery(videoUri, filePathColumn, null, null, null);
                    if (cursor.moveToFirst()) {
                        data.putExtra("CAMERA_ACTION_VIDEO_FILE_NAME", cursor.getString(0));
                    }
                }
            }
        }
    }

    protected void takePhoto(String fileName) {
        mPhotoFileName = fileName;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With an empty or null name no output location is set, so the picture arrives through the
        // returned intent; otherwise the file is exposed through the FileProvider whose authority
        // is the package name followed by .fileprovider.
        if (!TextUtils.isEmpty(mPhotoFileName)) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(mPhotoFileName)));
        }

        startActivityForResult(intent, R.id.CAMERA_PHOTO_REQUEST);
    }

    protected void takeVideo(String fileName) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileName);
        // The result arrives in onActivityResult under CAMERA_VIDEO_REQUEST.
        startActivityForResult(intent, R.id.CAMERA_VIDEO_REQUEST);
    }

}
