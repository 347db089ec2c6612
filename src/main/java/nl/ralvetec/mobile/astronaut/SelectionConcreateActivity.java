/*
 * Shows a list of selectable items and returns the one the user picks to the activity that started
 * it. onCreateEx inflates the layout, fills the view holder and only then wires the listeners,
 * because setListeners needs the Cancel button that initializeViewHolder creates. setAdapter binds
 * the list once data is present and registers this activity with the adapter, whose notifications
 * arrive in update; update returns the chosen model with RESULT_OK, while Cancel returns
 * RESULT_CANCELED.
 */
package nl.ralvetec.mobile.astronaut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import eu.torvaza.components.navigationbar.NavigationBarComponent;
import eu.torvaza.log.LogHelper;

import java.util.List;

import nl.ralvetec.mobile.library.adapters.SelectionListAdapter;
import nl.ralvetec.mobile.library.interfaces.SelectionListObserver;
import nl.ralvetec.mobile.library.models.SelectionItemModel;

public class SelectionConcreateActivity extends SelectionAbstractAvtivity implements SelectionListObserver {

	/**
	 * Cached view references, filled by initializeViewHolder; they stay null until onCreateEx has
	 * run.
	 */
	protected ViewHolder mViewHolder = new ViewHolder();
	protected ViewData mViewData = new ViewData();

	protected class ViewHolder {
		ListView Listview;
		Button LeftButton;
		NavigationBarComponent NavigationBar;
		TextView Title;
	}

	protected class ViewData {
		List<SelectionItemModel> DataList;
		int DefaultID;
		int id;
		SelectionListAdapter Adapter;
	}
	
	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		setContentView(R.layout.bulk_tank_list);
		
		initializeViewHolder();
		setListeners();
	}

	@Override
	public void initializeViewHolder() {
		mViewHolder.Listview = (ListView) findViewById(R.id.mainListView);
		mViewHolder.NavigationBar = getNavigationBar();
		mViewHolder.Title = mViewHolder.NavigationBar.getTitle();
		mViewHolder.LeftButton = addLeftButtonToNavigationBar(R.string.Common_Cancel);
		
	}

	@Override
	public void setAdapter() {
		// A null or empty DataList leaves the ListView without any adapter, so no rows are shown.
		if (mViewData.DataList != null) {
			if (mViewData.DataList.size() > 0) {
				LogHelper.d("TEST", "DATA: "+mViewData.DataList.toString());
				mViewData.Adapter = new SelectionListAdapter(this, mViewData.DataList, false);
				mViewHolder.Listview.setAdapter(mViewData.Adapter);
				// The adapter also serves as the row click listener, and registerObserver makes it
				// report to this activity's update method.
				mViewHolder.Listview.setOnItemClickListener(mViewData.Adapter);
				mViewData.Adapter.registerObserver(this);
			}
		}
	}

	@Override
	public void setTitle(String title) {
		mViewHolder.Title.setText(title);
	}

	@Override
	public void getData() {
	}

	@Override
	public void setListeners() {
		mViewHolder.LeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public void update(SelectionItemModel model) {
		Intent intent = new Intent();
		// The chosen model travels back under the "BULKTANK" extra key, so the caller must read it
		// with that same key.
		intent.putExtra("BULKTANK", model);		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
