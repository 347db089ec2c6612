/*
 * Shows the bulk tank records passed in as JSON as a selection list and marks the one whose id
 * equals the SELECTED_ID extra. The chosen item's id is returned to the caller with RESULT_OK.
 */
package nl.ralvetec.mobile.astronaut;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.torvaza.gson.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.astronaut.model.BulkTank;
import nl.ralvetec.mobile.library.models.SelectionItemModel;

public class BulkTankListActivity extends SelectionConcreateActivity {

	List<BulkTank> mBulkTankList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AstronautApplication.getInstance().trackScreenView("BulkTank");
	}

	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		super.onCreateEx(savedInstanceState);

		// DefaultID must be set before getData runs, because getData compares it with each
		// record's id; getData must fill DataList before setAdapter.
		mViewData.DefaultID = Extras.getInt("SELECTED_ID", 0);
		Gson gson = new GsonHelper().Create();
		String bulktankJsonString = getIntent().getExtras().getString(
				"BULKTANK");
		Type listType = new TypeToken<List<BulkTank>>() {}.getType();
		mBulkTankList = gson.fromJson(bulktankJsonString, listType);

		getData();
		setAdapter();
	}

	@Override
	public void getData() {
		List<SelectionItemModel> modelItems = new ArrayList<SelectionItemModel>();
		for (BulkTank tank : mBulkTankList) {
			SelectionItemModel model = tank.toSelectionItem();
			// These ids are the date-derived keys set by BulkTankInfoActivity, so the match is
			// made by that key.
			if (mViewData.DefaultID == tank.id)
				model.setSelected();
			modelItems.add(model);
		}
		mViewData.DataList = modelItems;
	}

	@Override
	public void update(SelectionItemModel selected) {
		Intent it = new Intent(this, BulkTankInfoActivity.class);
		// The result extra carries the same key, which the caller matches against its own list.
		it.putExtra("SELECTED_ID", selected.getId());
		setResult(RESULT_OK, it);
		finish();
	}
}
