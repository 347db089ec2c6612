/*
 * Adds a liner type row to the base action screen and keeps the chosen type in mLinerType,
 * starting at SILICON. When the view is created, the row shows that default and the device's liner
 * type preset is requested; a known id in the first entry of the answer replaces the default. A
 * tap on the row hands the current id to the host activity, which is expected to call
 * updateLinerType with the choice. getPartType returns whatever mLinerType holds at that moment.
 */
package nl.ralvetec.mobile.astronaut.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.component.SelectionRow;
import nl.ralvetec.mobile.astronaut.constant.Urls;
import nl.ralvetec.mobile.astronaut.enums.LinerType;
import nl.ralvetec.mobile.library.models.LineerTypesPresetModel;
import nl.ralvetec.mobile.library.models.ResponseListModel;

/**
 * Registers the replacement of the teat liners of a robot, with the liner type; the type is sent as the part type
 */
public class ActionLinersFragment extends BaseActionFragment {

    public static final String TAG = "TAG_ACTION_LINERS_FRAGMENT";

    public interface OnOpenLinerSelectionListener {
        public abstract void onOpenLinerSelection(int linerType);
    }

    private OnOpenLinerSelectionListener mOnOpenLinerSelectionListener;

    int mLinerType = LinerType.SILICON.getId();

    // ui
    SelectionRow mLinerTypeRow;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is set only when the host activity implements the interface; otherwise taps
        // on the row do nothing.
        if (activity instanceof OnOpenLinerSelectionListener){
            mOnOpenLinerSelectionListener = (OnOpenLinerSelectionListener)activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLinerTypeRow = (SelectionRow)view.findViewById(R.id.liner_type_row);
        mLinerTypeRow.setVisibility(View.VISIBLE);
        mLinerTypeRow.setValueOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOpenLinerSelectionListener != null) {
                    mOnOpenLinerSelectionListener.onOpenLinerSelection(mLinerType);
                }
            }
        });

        // The row shows the default type at once, before the preset request returns.
        updateLinerType(mLinerType);

        getDataQueue().getList(
                String.format(Urls.LINERTYPE_URL, mDevice.id),
                new TypeToken<ResponseListModel<LineerTypesPresetModel>>(){}.getType(),
                new Response.Listener<List<LineerTypesPresetModel>>() {
                    @Override
                    public void onResponse(List<LineerTypesPresetModel> response) {
                        // The check for an empty list and an unknown id matters because
                        // updateLinerType needs an id that fromId knows: for example, an answer of
                        // Id 3 is ignored and the row keeps its current type.
                        if (response != null && response.size() > 0 && LinerType.fromId(response.get(0).Id) != null) {
                            updateLinerType(response.get(0).Id);
                        }
                    }
                });
    }

    /**
     * Precondition: onViewCreated has already set mLinerTypeRow, and linerType is 1 or 2, since a
     * null from fromId would fail on getNameId.
     */
    public void updateLinerType(int linerType) {
        mLinerType = linerType;

        mLinerTypeRow.getValueLabel().setText(LinerType.fromId(linerType).getNameId());
    }

    @Override
    int getPartType() {
        return mLinerType;
    }

}
