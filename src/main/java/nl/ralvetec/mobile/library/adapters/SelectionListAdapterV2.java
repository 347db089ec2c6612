/*
 * Backs a list view of selectable rows, some of them header rows, whose state lives in the
 * SelectionItemModel objects of the list handed to the constructor. getView draws each non-header
 * row with a selected or unselected drawable at its right edge. The adapter is also the list's
 * click listener: onItemClick changes the models' selection flags under multi- or single-selection
 * rules, refreshes the rows and notifies the OnSelectionChangedListener. getSelectedItem and
 * getSelectedItems read the resulting state back.
 */
package nl.ralvetec.mobile.library.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import eu.torvaza.adapters.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.library.R;
import nl.ralvetec.mobile.library.models.SelectionItemModel;

public class SelectionListAdapterV2 extends BaseListAdapter<SelectionItemModel> implements AdapterView.OnItemClickListener {

	/**
	 * Java runs field initializers after super(pContext, pList) returns, so both drawables are
	 * loaded once per adapter and then shared by every row getView draws.
	 */
	private Drawable mSelected = mContext.getResources().getDrawable(R.drawable.selection_list_selected);
	private Drawable mUnselected = mContext.getResources().getDrawable(R.drawable.selection_list_unselected);
	
	private OnSelectionChangedListener mOnSelectionChangedListener;
	private boolean mIsMultiSelection;
	
	/**
	 * Defaults to multi-selection.
	 */
	public SelectionListAdapterV2(Context pContext, List<SelectionItemModel> pList, OnSelectionChangedListener pOnSelectionChangedListener) {
		this(pContext, pList, pOnSelectionChangedListener, true);		
	}
	
	public SelectionListAdapterV2(Context pContext, List<SelectionItemModel> pList, OnSelectionChangedListener pOnSelectionChangedListener, boolean pIsMultiSelection) {
		super(pContext, pList);
		
		mIsMultiSelection = pIsMultiSelection;
		if(!mIsMultiSelection){
			// A single selection list with more than one selected item is cleared
			int totalSelectedItems = 0;
			if(pList != null){
				for (SelectionItemModel selectionItemModel : pList) {
					if(selectionItemModel.isSelected()){
						totalSelectedItems++;
						if(totalSelectedItems > 1){
							// pList is the caller's own list, so the caller's list is emptied too;
							// the break right after clear matters, because continuing a for-each
							// over a structurally modified list can throw
							// ConcurrentModificationException.
							pList.clear();
							break;
						}
					}
				}
			}
		}
		
		mOnSelectionChangedListener = pOnSelectionChangedListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The layout is chosen by isHeader, and both layouts must contain R.id.selection_text or
		// the cast and calls below fail.
		SelectionItemModel itemModel = getItem(position);
		View convertedView = null;
		if(itemModel.isHeader()){
			convertedView = mInflater.inflate(R.layout.selection_list_header, null);
		}else{
			convertedView = mInflater.inflate(R.layout.selection_list_item, null);
		}
		
		TextView titleText = (TextView) convertedView.findViewById(R.id.selection_text);
		if(!itemModel.isHeader()){
			titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, (itemModel.isSelected()? mSelected: mUnselected), null);
			titleText.setText(itemModel.getText());
		}else{
			titleText.setText(itemModel.getHeader());
		}
		
		// The model is attached to the text view, not to the returned row, so code reading the tag
		// must look it up on that child.
		titleText.setTag(itemModel);
		
		return convertedView;
	}
	
	
	/**
	 * Returns the first selected model in list order, or null when none is selected; further
	 * selected items are only reachable through getSelectedItems.
	 */
	public SelectionItemModel getSelectedItem() {
		
		for (SelectionItemModel selectionItemModel : mList) {
			if(selectionItemModel.isSelected()){
				return selectionItemModel;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Returns a new list, empty when nothing is selected, holding the same model objects in list
	 * order.
	 */
	public List<SelectionItemModel> getSelectedItems() {
		
		List<SelectionItemModel> itemList = new ArrayList<SelectionItemModel>();
		for (SelectionItemModel selectionItemModel : mList) {
			if(selectionItemModel.isSelected()){
				itemList.add(selectionItemModel);
			}
		}
		
		return itemList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		SelectionItemModel selectedItem = getItem(position);
		// Header rows neither change any selection nor notify the listener.
		if(selectedItem.isHeader()){
			return;
		}
		
		// Must-selected items keep their state, but the listener below is still notified.
		if( !selectedItem.isMustSelected()){
			if(mIsMultiSelection){
				// Toggles the tapped item, then copies its new state to every non-header item with
				// the same id; for example, tapping an unselected item with id 7 selects it and
				// every other item with id 7.
				selectedItem.setSelected(!selectedItem.isSelected());
				
				for (SelectionItemModel itemModel : mList) {
					if(itemModel.getId() == selectedItem.getId() && !itemModel.isHeader()){
						itemModel.setSelected(selectedItem.isSelected());
					}
				}
				
			}else{
				
				// Tapping the already selected item leaves it selected, so a tap in single mode
				// never ends with that item cleared.
				if(!selectedItem.isSelected()){ 
					selectedItem.setSelected(!selectedItem.isSelected());
				}
				
				// Clears every item that is neither must-selected nor sharing the tapped id;
				// must-selected items keep whatever state they had.
				for (SelectionItemModel itemModel : mList) {
					if(itemModel.isMustSelected() || itemModel.getId() == selectedItem.getId() ){
						
						if(itemModel.getId() == selectedItem.getId()){
							itemModel.setSelected(selectedItem.isSelected());
						}
						
					}else{
						itemModel.setSelected(false);
					}
				}
			}
			
			// Makes the list call getView again so the drawables match the new flags.
			notifyDataSetChanged();
		}
			
			OnSelectionChangedListener onSelectionChangedListener = mOnSelectionChangedListener;
			
			if (onSelectionChangedListener != null) {
				onSelectionChangedListener.onSelectionChanged();
			}
		
	}
	
	
		
	/**
	 * Called after each click on a non-header row, whether or not any flag changed.
	 */
	public interface OnSelectionChangedListener {
		public void onSelectionChanged();
	}

}
