/*
 * Binds alert records to rows that show the message, a duration with a severity label, a severity
 * icon, and a red colour for unread alerts. IndItyId picks the severity: "000" is OK, "1" or "5"
 * is critical, "2" is alarm, and any other value shows no icon or label. Views are recycled
 * through a holder stored under the CPListerId tag key.
 */
package nl.ralvetec.mobile.astronaut.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.adapters.BaseListViewAdapter;
import eu.torvaza.log.LogHelper;

import java.util.List;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.model.AlertModel;
import nl.ralvetec.mobile.library.activity.BaseActivity;

public class RobotAlarmListAdapter extends BaseListViewAdapter<AlertModel> {

	public interface OnDeletedListener {
		public void onDeleted(int position);
	}

	private static class ViewHolder {
		RelativeLayout Item;
		TextView tvInfo;
		TextView tvMessage;
		/**
		 * The message view's original colours, captured at inflation so a read alert can restore
		 * them after an unread one has recoloured the recycled view.
		 */
		ColorStateList tvMessageColors;
		ImageView ivTypeIcon;
		TextView tvType;
		ImageView selectIcon;
		LinearLayout Menu;
	}

	BaseActivity mAnimatedActivityContainer;
	Context mContext;
	
	public RobotAlarmListAdapter(Context context, ListView listview, List<AlertModel> dataList) {
		super(context, listview, dataList);	
		mContext = context;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		final ViewHolder holder;

		if (v == null) {		
			v = mInflater.inflate(R.layout.robot_alarm_list_item, null);

			holder = new ViewHolder();
			holder.Item = (RelativeLayout) v.findViewById(R.id.item);
			holder.tvInfo = (TextView) v.findViewById(R.id.tvInfo);
			holder.tvMessage = (TextView) v.findViewById(R.id.tvMessage);
			holder.tvMessageColors = holder.tvMessage.getTextColors();
			holder.ivTypeIcon = (ImageView) v.findViewById(R.id.ivTypeIcon);
			holder.tvType = (TextView) v.findViewById(R.id.tvType);
			holder.selectIcon = (ImageView) v.findViewById(R.id.select_icon);
		
			v.setTag(R.id.CPListerId, holder);
		} else {
			holder = (ViewHolder) v.getTag(R.id.CPListerId);
		}
		holder.selectIcon.setVisibility(View.GONE);
		final AlertModel model = getItem(pos);
		LogHelper.e("DBG", "model: "+model.Text + " -> "+model.IndItyId);
		
		// Nothing is rebound when Text is null, so the row keeps whatever the layout or a previous
		// bind left in it.
		if(model.Text != null) {
			// Only the text after the first colon is shown. With limit 2, "A:B:C" splits into "A"
			// and "B:C", and text without a colon is shown whole.
			String text[] = model.Text.split(":", 2);
			String message = model.Text;
			if(text.length > 1) {
				message = text[1];
			}
			
			holder.tvMessage.setText(message);		
			
			holder.tvInfo.setText(model.Duration + " ");			
			String alarmTypeString = "";
			holder.ivTypeIcon.setVisibility(View.VISIBLE);
			if("000".equals(model.IndItyId)) {
				holder.ivTypeIcon.setImageResource(R.drawable.check);
				alarmTypeString = "OK";
				holder.tvType.setText(alarmTypeString);
			} else if("1".equals(model.IndItyId) || "5".equals(model.IndItyId)) {
				holder.ivTypeIcon.setImageResource(R.drawable.alert);
				alarmTypeString = mContext.getResources().getString(R.string.Alarm_Critical);
				holder.tvType.setText(R.string.Alarm_Critical);
			} else if("2".equals(model.IndItyId)) {
				holder.ivTypeIcon.setImageResource(R.drawable.warning);
				alarmTypeString = mContext.getResources().getString(R.string.Alarm_Alarm);
				holder.tvType.setText(R.string.Alarm_Alarm);
			} else {
				holder.ivTypeIcon.setVisibility(View.GONE);
				alarmTypeString = "";
				holder.tvType.setText(alarmTypeString);
			}	
			
			
			// Whichever branch ran, tvType ends up empty. The label is appended to tvInfo instead,
			// so a Duration of 12 with IndItyId "000" reads "12  OK", with two spaces.
			holder.tvType.setText("");
			holder.tvInfo.setText(holder.tvInfo.getText() + " "+alarmTypeString);
			
			// Unread alerts are drawn in dark red (RGB 179, 0, 0); read ones get the saved
			// original colours back.
			if(!model.Read) {				  
				holder.tvMessage.setTextColor(Color.rgb(179, 0, 0));
			} else {
				holder.tvMessage.setTextColor(holder.tvMessageColors);
			}
		}

		return v;
	}

	public void add(AlertModel model) {
		mList.add(model);
	}
	public void setActivityContainer(BaseActivity baseActivity) {
		mAnimatedActivityContainer = baseActivity;
	}
}
