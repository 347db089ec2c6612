/*
 * Shows service counts and last change dates for four kinds of wear parts in a table inflated from
 * a layout. The constructor looks up the table cells once. A caller passes a model to setWearParts
 * and then calls bind, which clears every cell and refills it from whichever parts the model
 * holds, marking parts that need attention in red.
 */
package nl.ralvetec.mobile.astronaut.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TableRow;
import android.widget.TextView;

import nl.ralvetec.mobile.astronaut.R;
import nl.ralvetec.mobile.astronaut.model.WearPartsModel;

public class WearPartsView extends BaseInfoSectionView
{
	TextView mTeatLinerCount;
	TextView mTeatLinerDate;
	TextView mBrushesCount;
	TextView mBrushesDate;
	TableRow mShutoffSleevesRow;
	TextView mShutoffSleevesCount;
	TextView mShutoffSleevesDate;
	TableRow mMilkpumpCardridgeRow;
	TextView mMilkPumpCardridgeCount;
	TextView mMilkPumpCardridgeDate;
	/**
	 * Model read by bind. It stays null until setWearParts is called, and while it is null bind
	 * leaves every cell blank.
	 */
	WearPartsModel mWearParts;

	/**
	 * Format string from resources that each part's count is passed into with String.format, so it
	 * must contain one format specifier that accepts count.
	 */
	String mMilkings;

	public WearPartsView(Context context)
	{
		this(context, null);
	}

	public WearPartsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The true flag attaches the inflated layout to this view, so the findViewById calls below
		// search it and must run after this line.
		mInflater.inflate(R.layout.info_fragment_wear_parts, this, true);

		mTeatLinerCount = (TextView)findViewById(R.id.robot_info_wear_parts_teat_liner_count);
		mTeatLinerDate = (TextView)findViewById(R.id.robot_info_wear_parts_teat_liner_date);
		mBrushesCount = (TextView)findViewById(R.id.robot_info_wear_parts_brushes_count);
		mBrushesDate = (TextView)findViewById(R.id.robot_info_wear_parts_brushes_date);

		mShutoffSleevesRow = (TableRow)findViewById(R.id.shutoffsleeves_row);
		mShutoffSleevesCount = (TextView)findViewById(R.id.robot_info_wear_parts_shutoffsleeves_count);
		mShutoffSleevesDate = (TextView)findViewById(R.id.robot_info_wear_parts_shutoffsleeves_date);

		mMilkpumpCardridgeRow = (TableRow)findViewById(R.id.milkpumpcardridge_row);
		mMilkPumpCardridgeCount = (TextView)findViewById(R.id.robot_info_wear_parts_milkpumpcardridge_count);
		mMilkPumpCardridgeDate = (TextView)findViewById(R.id.robot_info_wear_parts_milkpumpcardridge_date);

		mMilkings = getContext().getString(R.string.Infotab_Wearparts_Milkings);
	}

	/**
	 * Fills the cells from mWearParts. Setting the model does not refresh the view, so call this
	 * after every setWearParts.
	 */
	public void bind()
	{
		// Blanking first means a part missing from the model, or a date that is null or empty,
		// shows an empty cell instead of text left over from an earlier bind.
		mTeatLinerCount.setText("");
		mTeatLinerDate.setText("");
		mBrushesCount.setText("");
		mBrushesDate.setText("");
		mShutoffSleevesCount.setText("");
		mShutoffSleevesDate.setText("");
		mMilkPumpCardridgeCount.setText("");
		mMilkPumpCardridgeDate.setText("");

		if(mWearParts != null)
		{
			if(mWearParts.liner != null)
			{
				mTeatLinerCount.setText(String.format(mMilkings, mWearParts.liner.count));
				if(!TextUtils.isEmpty(mWearParts.liner.changeDate))
				{
					mTeatLinerDate.setText(mWearParts.liner.changeDate);
				}
				// A flagged part turns both its count and its date red.
				if(mWearParts.liner.attention)
				{
					mTeatLinerCount.setTextColor(Color.RED);
					mTeatLinerDate.setTextColor(Color.RED);
				}
			}
			if(mWearParts.brush != null)
			{
				mBrushesCount.setText(String.format(mMilkings, mWearParts.brush.count));
				if(!TextUtils.isEmpty(mWearParts.brush.changeDate))
				{
					mBrushesDate.setText(mWearParts.brush.changeDate);
				}
				if(mWearParts.brush.attention)
				{
					mBrushesCount.setTextColor(Color.RED);
					mBrushesDate.setTextColor(Color.RED);
				}
			}
			if(mWearParts.sleeve != null)
			{
				mShutoffSleevesCount.setText(String.format(mMilkings, mWearParts.sleeve.count));
				if(!TextUtils.isEmpty(mWearParts.sleeve.changeDate))
				{
					mShutoffSleevesDate.setText(mWearParts.sleeve.changeDate);
				}
				if(mWearParts.sleeve.attention)
				{
					mShutoffSleevesCount.setTextColor(Color.RED);
					mShutoffSleevesDate.setTextColor(Color.RED);
				}
			}
			if(mWearParts.cartridge != null)
			{
				mMilkPumpCardridgeCount.setText(String.format(mMilkings, mWearParts.cartridge.count));
				if(!TextUtils.isEmpty(mWearParts.cartridge.changeDate))
				{
					mMilkPumpCardridgeDate.setText(mWearParts.cartridge.changeDate);
				}
				if(mWearParts.cartridge.attention)
				{
					mMilkPumpCardridgeCount.setTextColor(Color.RED);
					mMilkPumpCardridgeDate.setTextColor(Color.RED);
				}
			}
		}
	}

	/**
	 * Returns this so the call can be chained, as in setWearParts(model).bind().
	 */
	public WearPartsView setWearParts(WearPartsModel wearParts)
	{
		mWearParts = wearParts;
		return this;
	}
}
