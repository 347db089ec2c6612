/*
 * Lets the user pick from the SelectionItemModel list passed in the SELECTION_ITEM_LIST extra, and
 * returns the choice as the activity result. In single mode a pick returns SELECTED_ITEM at once.
 * In multi mode, set by SELECTION_IS_MULTI, picks are collected until Done returns
 * SELECTED_ITEM_LIST. Cancel closes without setting a result.
 */
package nl.ralvetec.mobile.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.adapters.SelectionListAdapterV2;
import nl.ralvetec.mobile.library.fragment.SelectionListFragment;
import nl.ralvetec.mobile.library.models.SelectionItemModel;

public final class SelectionListActivity extends BaseFragmentActivityV2
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The base onCreate may already have finished this screen; returning here avoids building
		// a layout that will not be shown.
		if (isFinishing())
		{
			return;
		}
		
		setContentView(R.layout.selection_list_activity);
		
		String title = Extras.getString("TITLE");
		List<SelectionItemModel> selectionItemList = (List<SelectionItemModel>)Extras.getSerializable("SELECTION_ITEM_LIST");
		boolean isMulti = Extras.getBoolean("SELECTION_IS_MULTI", false);
		
		setup(title, selectionItemList, isMulti);
	}
	
	private void setup(String title, List<SelectionItemModel> selectionItemList, final boolean isMulti)
	{	
		final SelectionListFragment fragment = (SelectionListFragment)getFragment(R.id.selection_list_fragment);
		fragment.updateList(selectionItemList, new SelectionListAdapterV2.OnSelectionChangedListener()
		{
			@Override
			public void onSelectionChanged()
			{
				//Single selection returns as soon as an item is picked
				if (!isMulti)
				{
					// Single mode returns the one selected item as soon as the selection changes;
					// in multi mode this listener does nothing.
					Intent results = new Intent();
					results.putExtra("SELECTED_ITEM", fragment.getSelectedItem());
					// The incoming extras are copied into the result so the caller gets its own
					// parameters back together with the selection.
					results.putExtras(Extras);
					setResult(Activity.RESULT_OK, results);
					finish();
				}
			}
		}, isMulti);
		
		getNavigationBar().getTitle().setText(title);
		Button cancelButton = addLeftButtonToNavigationBar(R.string.Common_Cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel finishes without calling setResult, so the caller receives the default
				// cancelled result.
				finish();
			}
		});
		
		if (isMulti)
		{
			Button doneButton = addRightButtonToNavigationBar(R.string.Common_Done);
			doneButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent results = new Intent();
					// getSelectedItems must return an ArrayList or this cast throws; the list is
					// then put in as a serializable extra.
					results.putExtra("SELECTED_ITEM_LIST", (ArrayList<SelectionItemModel>)fragment.getSelectedItems());
					results.putExtras(Extras);
					setResult(Activity.RESULT_OK, results);
					finish();
				}
			});
		}
		
	}
}
