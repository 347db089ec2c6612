/*
 * Shows a list of selectable items with header rows, marking each non-header item with a selected
 * or unselected drawable and changing selection on tap. In multi-selection mode taps toggle items
 * independently. In single-selection mode selecting one item clears the others, except those that
 * must stay selected. After every accepted tap the list is redrawn and each registered observer
 * receives the first selected item.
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
import nl.ralvetec.mobile.library.constants.Keys;
import nl.ralvetec.mobile.library.interfaces.SelectionListObserver;
import nl.ralvetec.mobile.library.interfaces.SelectionListSubject;
import nl.ralvetec.mobile.library.models.SelectionItemModel;

public class SelectionListAdapter extends BaseListAdapter<SelectionItemModel> implements SelectionListSubject, AdapterView.OnItemClickListener {
	private ArrayList<SelectionListObserver> selectionListObservers = new ArrayList<SelectionListObserver>();
	private boolean mSelectable;
	private boolean mIsMultiSelection;
	/**
	 * Field initializers run right after super(context, list), so they read mContext as that
	 * constructor left it.
	 */
	Drawable mSelected = mContext.getResources().getDrawable(R.drawable.selection_list_selected);
	Drawable mUnselected = mContext.getResources().getDrawable(R.drawable.selection_list_unselected);

	public SelectionListAdapter(Context context, List<SelectionItemModel> list) {
		this(context, list, true);
	}

	public SelectionListAdapter(Context context, List<SelectionItemModel> list, boolean isMultiSelection) {
		super(context, list);
		mIsMultiSelection = isMultiSelection;

		// In single selection mode, a list with more than one selected item is emptied
		if (!isMultiSelection) {
			int selectedCount = 0;
			for (SelectionItemModel item : list) {
				if (item.isSelected()) {
					selectedCount++;
					if (selectedCount > 1) {
						// The caller's list is emptied in place, and the loop breaks at once
						// rather than go on iterating a list it has just cleared; e.g. with three
						// items, the first two selected, the count reaches 2 at the second item
						// and the list becomes empty.
						list.clear();
						break;
					}
				}
			}
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SelectionItemModel item = getItem(position);
		View itemView;
		// A fresh view is inflated each time, ignoring the recycled one, since headers and items
		// use different layouts.
		if (item.isHeader()) {
			itemView = mInflater.inflate(R.layout.selection_list_header, null);
		} else {
			itemView = mInflater.inflate(R.layout.selection_list_item, null);
		}
		ViewHolder holder = new ViewHolder();
		holder.Text = (TextView) itemView.findViewById(R.id.selection_text);
		itemView.setTag(Keys.TAG_HOLDER, holder);

		if (!item.isHeader()) {
			holder.Text.setCompoundDrawablesWithIntrinsicBounds(null, null, (item.isSelected() ? mSelected : mUnselected), null);
		}

		holder.Text.setText(item.getText());
		// The model rides on the TextView's tag, which is how onItemClick gets it back from the
		// clicked row.
		holder.Text.setTag(item);

		return itemView;
	}

	static class ViewHolder {
		TextView Text;
	}

	public List<SelectionItemModel> getSelectedItemsList() {
		List<SelectionItemModel> list = new ArrayList<SelectionItemModel>();
		for (SelectionItemModel item : mList) {
			if (item.isSelected()) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Returns the first selected item in list order, or null when none is selected;
	 * notifyObservers sends only this, even in multi-selection mode.
	 */
	public SelectionItemModel getSelectedItem() {
		for (SelectionItemModel item : mList) {
			if (item.isSelected()) {
				return item;
			}
		}

		return null;
	}

	@Override
	public void setList(List<SelectionItemModel> list) {
		// Unlike the constructor, this applies no single-selection check to the new list.
		mList = list;
		notifyDataSetChanged();

	}

	/**
	 * In single-selection mode, lets a tap on the selected item deselect it.
	 */
	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}

	@Override
	public void registerObserver(SelectionListObserver ob) {
		selectionListObservers.add(ob);

	}

	@Override
	public void removeObserver(SelectionListObserver ob) {
		selectionListObservers.remove(ob);

	}

	@Override
	public void notifyObservers() {
		for (SelectionListObserver ob : selectionListObservers) {
			ob.update(getSelectedItem());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView selectedText = (TextView) view.findViewById(R.id.selection_text);
		SelectionItemModel selectedItem = (SelectionItemModel) selectedText.getTag();
		if (selectedItem.isHeader()) {
			return;
		}

		// Items that must be selected ignore taps, and no redraw or notification follows.
		if (!selectedItem.isMustSelected()) {
			if (mIsMultiSelection) {
				selectedItem.setSelected(!selectedItem.isSelected());

				// Other entries sharing the tapped item's id, headers excepted, take the same
				// state.
				for (SelectionItemModel item : mList) {
					if (item.getId() == selectedItem.getId()) {
						if (!item.isHeader()) {
							item.setSelected(selectedItem.isSelected());
						}
					}
				}
			} else {
				// Tapping an unselected item selects it, and tapping the selected one deselects it
				// only when mSelectable is true. Example: A is selected and B is tapped, so B is
				// selected and A is cleared; with mSelectable false, tapping B again leaves it
				// selected.
				if(!selectedItem.isSelected()){
					selectedItem.setSelected(!selectedItem.isSelected());
				} else if (mSelectable) {
					selectedItem.setSelected(!selectedItem.isSelected());
				}
				
				for (SelectionItemModel item : mList) {
					// Every other item that need not stay selected is cleared; must-selected items
					// keep their state.
					if (!item.isMustSelected() && item.getId() != selectedItem.getId()) {
						item.setSelected(false);
					} else if (item.getId() == selectedItem.getId()) {
						item.setSelected(selectedItem.isSelected());
					}

				}
			}

			notifyDataSetChanged();
			notifyObservers();
		}
	}
}
