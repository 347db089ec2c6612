/*
 * Renders a list whose rows each hold a group of devices, inflating one child view per device into
 * the row's container and reporting taps through the OnDeviceSelectListener. A device named "Bulk
 * Tank" shows its name with the bulk tank icon. "CRS+" hides the cow and result details, and every
 * other device shows the cow number, last result, a relative last-milking time and a status icon.
 * Only the container is recycled between binds; device views are inflated anew each time, so their
 * fields start from the layout defaults.
 */
package nl.ralvetec.mobile.astronaut.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.adapters.BaseListAdapter;
import eu.torvaza.log.LogHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.fragment.RobotListFragment;
import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.library.utils.DateTimeUtils;

public class SeparatedListArrayAdapter extends BaseListAdapter<List<Device>> {
	
	/**
	 * Receives the tapped Device; when it is null, taps do nothing.
	 */
	RobotListFragment.OnDeviceSelectListener mOnDeviceSelectListener;
	
	private static class ViewHolder {
		RelativeLayout Item;
		LinearLayout RobotContainer;
		TextView RobotName;
		TextView Cow;
		TextView LastResult;
		TextView LastMilking;
		TextView CowLabel;
		ImageView ivStatus;
		TextView LastResultLabel;
		TextView LastMilkingLabel;
		
	}	
	Context mContext;
	public SeparatedListArrayAdapter(Context context, List<List<Device>> data, RobotListFragment.OnDeviceSelectListener listener) {
		super(context, data);
		mOnDeviceSelectListener = listener;
		mContext = context;
	}
	/**
	 * Per-device flag kept as a field. It is recomputed from the name for each device and reset to
	 * false inside the bulk tank branch.
	 */
	boolean isBulkTank = false;
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View v = view;
		final ViewHolder holder;
		if (view == null) {
			v = mInflater.inflate(R.layout.robot_list_3_items, null);

			holder = new ViewHolder();
			holder.RobotContainer = (LinearLayout) v.findViewById(R.id.robot_container1);
			v.setTag(R.id.CPListerId, holder);
		} else {
			holder = (ViewHolder) view.getTag(R.id.CPListerId);
		}		
		// Clearing the container first stops a recycled row from collecting the device views of
		// its previous position.
		holder.RobotContainer.removeAllViews();
		List<Device> devices = getItem(position);
		int n = devices.size();
		holder.RobotContainer.setVisibility(View.VISIBLE);
		for (int i = 0; i < n; i++) {
			View deviceView = mInflater.inflate(R.layout.robot_list_item_view, null);

			// Child views get ids 0 to n-1 within the row.
			deviceView.setId(i);	
			// The holder's fields are reassigned for each device, so after the loop they point at
			// the last device's views; only RobotContainer is reused across binds.
			holder.Item = (RelativeLayout) deviceView.findViewById(R.id.item);
			holder.RobotName = (TextView) deviceView.findViewById(R.id.robot_name);
			holder.Cow = (TextView) deviceView.findViewById(R.id.cow);
			holder.LastResult = (TextView) deviceView.findViewById(R.id.last_result);
			holder.LastMilking = (TextView) deviceView.findViewById(R.id.lastmilking);
			holder.CowLabel = (TextView) deviceView.findViewById(R.id.cow_label);
			holder.ivStatus = (ImageView) deviceView.findViewById(R.id.ivStatus);
			holder.LastResultLabel = (TextView) deviceView.findViewById(R.id.result_label);
			holder.LastMilkingLabel = (TextView) deviceView.findViewById(R.id.lastmilkings_label);
			
			final Device device = devices.get(i);

			LogHelper.e("DBG", "device: "+device.toJson());
			ImageView deviceIcon = (ImageView) deviceView.findViewById(R.id.ic_device1);
			// device.name must not be null here, because equals is called on it.
			if(device.name.equals("Bulk Tank")) {
				isBulkTank = true;
			} else {
				isBulkTank = false;
			}
			if(isBulkTank) {
				LogHelper.e("TEST", "Bulk Tank"+isBulkTank);
				holder.Cow.setVisibility(View.GONE);
				holder.LastResult.setVisibility(View.GONE);
				holder.LastMilking.setVisibility(View.GONE);
				holder.CowLabel.setVisibility(View.GONE);
				holder.LastResultLabel.setVisibility(View.GONE);
				holder.LastMilkingLabel.setVisibility(View.GONE);
				holder.ivStatus.setVisibility(View.GONE);
				deviceIcon.setImageResource(R.drawable.bulktank);
				deviceIcon.setVisibility(View.VISIBLE);			
				isBulkTank = false;
			} else {			
				if("CRS+".equals(device.name)) {
					holder.Cow.setVisibility(View.GONE);
					holder.LastResult.setVisibility(View.GONE);
					holder.LastMilking.setVisibility(View.GONE);
					holder.CowLabel.setVisibility(View.GONE);
					holder.LastResultLabel.setVisibility(View.GONE);
					holder.LastMilkingLabel.setVisibility(View.GONE);
					deviceIcon.setVisibility(View.VISIBLE);
				} else {
					holder.Cow.setVisibility(View.VISIBLE);
					holder.LastResult.setVisibility(View.VISIBLE);
					holder.LastMilking.setVisibility(View.VISIBLE);
					holder.CowLabel.setVisibility(View.VISIBLE);
					holder.LastResultLabel.setVisibility(View.VISIBLE);
					holder.LastMilkingLabel.setVisibility(View.VISIBLE);
					holder.ivStatus.setVisibility(View.VISIBLE);
				}
			}

			holder.Item.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View clickedView) {				
					if(mOnDeviceSelectListener != null)
						mOnDeviceSelectListener.onDeviceSelect(device);
				}
			});
			
			holder.RobotName.setText(device.name);			
			// isBulkTank was already reset to false in the bulk tank branch, so this block runs
			// and adds the view for every device; the bulk tank's hidden detail fields are still
			// filled.
			if (!isBulkTank) {
				holder.Cow.setText(device.aniusernumber);

				long date_diff = -1;
				if(device.dviendtime != null) {
					Calendar now = Calendar.getInstance();
					Date date = DateTimeUtils.getStringToDateTimeWithSeconds(device.dviendtime);
					long diff = now.getTime().getTime() - date.getTime();

					// With 86,400,000 ms per day and integer division, this counts whole elapsed
					// 24-hour periods, not calendar days: 30 hours ago gives 1 ("Yesterday") and
					// 23 hours ago gives 0 ("Today").
					date_diff = diff / (24 * 60 * 60 * 1000);
					LogHelper.e("DBG", "diff: "+date_diff);
				}	
				// Negative values come from a null dviendtime, which keeps the -1 sentinel, or
				// from an end time a day or more in the future; both show the raw field. Values of
				// 2 and up use the days-ago label with the hour but no day count.
				if(date_diff >= 0) {
					String hour_str = DateTimeUtils.getHourString(device.dviendtime, false);
					if(date_diff == 0) {
						holder.LastMilking.setText(mContext.getString(R.string.Infotab_Robottimes_Today) + " " + hour_str);				
					} else if(date_diff == 1) {
						holder.LastMilking.setText(mContext.getString(R.string.Infotab_Robottimes_Yesterday) + " " + hour_str);
					} else {
						holder.LastMilking.setText(mContext.getString(R.string.RobotAlarm_DaysAgo) + " "+hour_str);
					}	
				} else {				
					holder.LastMilking.setText(device.dviendtime);
				}

				if(device.visitresult != null) {
					// Visit result codes 0, 1 and 2 map to successful, failure and refusal; any
					// other code leaves the layout's default text.
					if("0".equals(device.visitresult)) {
						holder.LastResult.setText(mContext.getString(R.string.RobotAlarm_Successful));					
					} else if("1".equals(device.visitresult)) {
						holder.LastResult.setText(mContext.getString(R.string.RobotAlarm_Failure));					
					} else if("2".equals(device.visitresult)) {
						holder.LastResult.setText(mContext.getString(R.string.RobotAlarm_Refusal));					
					}
				}
				
				// Status codes 0, 1 and 2 pick the check, alert and warning icons. A null status
				// hides the icon, while an unknown code keeps the layout's image.
				if(device.robotstatus != null) {					
					if ("0".equals(device.robotstatus)) {
						holder.ivStatus.setImageResource(R.drawable.check);
					} else if ("1".equals(device.robotstatus)) {
						holder.ivStatus.setImageResource(R.drawable.alert);
					} else if ("2".equals(device.robotstatus)) {
						holder.ivStatus.setImageResource(R.drawable.warning);
					} 
				} else {				
					holder.ivStatus.setVisibility(View.GONE);	
				}
				holder.RobotContainer.addView(deviceView);
			}
		}
		
		return v;
	}
}
