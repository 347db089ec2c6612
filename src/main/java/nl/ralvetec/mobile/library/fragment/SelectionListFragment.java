/*
 * ListFragment that shows SelectionItemModel rows through a SelectionListAdapterV2, which also
 * acts as the click listener, and reads the current selection back from that adapter.
 */
package nl.ralvetec.mobile.library.fragment;

import androidx.fragment.app.ListFragment;

import java.util.List;

import nl.ralvetec.mobile.library.adapters.SelectionListAdapterV2;
import nl.ralvetec.mobile.library.models.SelectionItemModel;

public class SelectionListFragment extends ListFragment {

	/**
	 * Defaults to single selection.
	 */
	public void updateList(List<SelectionItemModel> selectionItems, 
						   SelectionListAdapterV2.OnSelectionChangedListener onSelectionChangedListener) {
		this.updateList(selectionItems, onSelectionChangedListener, false);
	}
	
	/**
	 * Each call builds a new adapter, so the previous selection state is replaced. getListView()
	 * needs the fragment's content view to exist already.
	 */
	public void updateList(List<SelectionItemModel> selectionItems, 
						   SelectionListAdapterV2.OnSelectionChangedListener onSelectionChangedListener,
						   boolean multiple) {
		// Create selection list adapter
		SelectionListAdapterV2 selectionListAdapter = new SelectionListAdapterV2(getActivity(),
																				 selectionItems, 
																				 onSelectionChangedListener, 
																				 multiple);
		
		// Set selection list adapter
		setListAdapter(selectionListAdapter);
		
		// Set item selection listener
		getListView().setOnItemClickListener(selectionListAdapter);
	}
	

	
	/**
	 * updateList must have run first, so that the list view's adapter is a SelectionListAdapterV2.
	 */
	public SelectionItemModel getSelectedItem() {
		return ((SelectionListAdapterV2)getListView().getAdapter()).getSelectedItem();
	}
	
	public List<SelectionItemModel> getSelectedItems() {
		return ((SelectionListAdapterV2)getListView().getAdapter()).getSelectedItems();
	}

}
