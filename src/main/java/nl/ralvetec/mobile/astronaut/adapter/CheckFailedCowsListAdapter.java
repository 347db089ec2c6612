/*
 * Binds FailedCowModel records to list rows, showing each cow's number, failure count, last
 * milking and last reason. Each row also gets a button that opens the animal's info card. Row
 * views are inflated once and then recycled, with a ViewHolder kept in the view's tag.
 */
package nl.ralvetec.mobile.astronaut.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.adapters.BaseListViewAdapter;
import eu.torvaza.components.listview.CustomListViewComponent;

import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.model.FailedCowModel;
import nl.ralvetec.mobile.library.models.AnimalModel;
import nl.ralvetec.mobile.library.utils.AppUtils;

public class CheckFailedCowsListAdapter extends BaseListViewAdapter<FailedCowModel>{

	List<FailedCowModel> mSelectedList = new ArrayList<FailedCowModel>();

	public CheckFailedCowsListAdapter(Context context, ListView listView, List<FailedCowModel> dataList) {
		super(context, listView, dataList);		
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Child views are inflated and looked up only for a new row; a recycled convertView
		// already carries its holder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.failed_cows_list_item, null);
			holder = new ViewHolder();

			holder.Item = (RelativeLayout) convertView.findViewById(R.id.item);
			holder.cow_no = (TextView) convertView.findViewById(R.id.cow_no);
			holder.NrOfFailures = (TextView) convertView.findViewById(R.id.failures_no);
			holder.Successful = (TextView) convertView.findViewById(R.id.successful);
			holder.Reason = (TextView) convertView.findViewById(R.id.last_reason);
			holder.Menu = (LinearLayout) convertView.findViewById(R.id.menu);
			holder.CowButton = (Button) convertView.findViewById(R.id.menu_1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The parent is cast to CustomListViewComponent further down, so this adapter only works
		// inside that list component.
		final FailedCowModel model = getItem(pos);
		holder.cow_no.setText(model.getUsernumber());
		holder.NrOfFailures.setText(model.getCountAsString());
		holder.Successful.setText(model.getLastMilking());
		holder.Reason.setText(model.getLastReason());

		((CustomListViewComponent)parent).setItemListeners(pos, holder.Item, holder.Menu, null);
		
		// The listener is set again on every bind, so a recycled row opens the card of the model
		// now at pos rather than the one it first showed.
		holder.CowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Bundle b = new Bundle();
				b.putBoolean("IS_DONE_BUTTON", true);
				
				// usernumber is parsed as an int, so a non-numeric value throws
				// NumberFormatException when the button is tapped; the bundle passes
				// IS_DONE_BUTTON as true to the info card.
				AppUtils.openInfoCard(mContext, new AnimalModel(model.id, Integer.parseInt(model.usernumber), model.animalname), b);
			}
		});

		return convertView;
	}
	
	private static class ViewHolder {
		RelativeLayout Item;
		TextView cow_no, NrOfFailures, Successful, Reason;
		LinearLayout Menu;
		Button CowButton;
	}

}
