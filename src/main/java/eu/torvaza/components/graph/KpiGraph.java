/*
 * Displays one KPI value as a horizontal widget built from the graph_kpi layout: a vertical ruler,
 * three coloured bands, a bar for the current value, an average marker and a value label. A caller
 * fills a KpiGraphData (ruler data first, then values, which are range-checked against the ruler)
 * and passes it to setGraphData. setGraphData stores the data in ViewData and runs
 * reinitializeView. That method converts the stored dp sizes to pixels, applies band drawables and
 * weights, hands the ruler its marks, and weights the bar and marker by where their values fall
 * between the first and last ruler values. ViewHolder keeps the inflated children. ViewData keeps
 * sizes, colours, number format and unit, which the size and colour setters change and
 * reinitializeView applies.
 */
package eu.torvaza.components.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.torvaza.common.R;

import java.text.DecimalFormat;

public class KpiGraph extends LinearLayout {
	

	/**
	 * Filled once by initializeViewData; every later method reaches the inflated children only
	 * through these references.
	 */
	ViewHolder mViewHolder;
	/**
	 * Holds the layout sizes, text colours, format, unit and current KpiGraphData that
	 * reinitializeView reads on each refresh.
	 */
	ViewData mViewData;
	Context mContext;
	LayoutInflater mInflater;
	
	public KpiGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		 
		mContext = context;
		
		// The holder must exist before initializeViewData, which stores the found children
		// straight into it.
		initializeViewHolder();
		
		initializeViewData();
		 
		this.setOrientation(LinearLayout.HORIZONTAL);
		
	}
	
	private void initializeViewHolder() {
		mViewHolder = new ViewHolder();
	}

	private void initializeViewData() {
		mViewData = new ViewData();

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// With attachToRoot true, inflate adds the layout's views under this graph and returns
		// this graph itself, so each findViewById below searches the freshly inflated children.
		mViewHolder.mKpiView = mInflater.inflate(R.layout.graph_kpi, this, true);
		mViewHolder.mRuler = (VerticalRuler) mViewHolder.mKpiView
				.findViewById(R.id.ruler);

		mViewHolder.mColorLayout = (LinearLayout) mViewHolder.mKpiView
				.findViewById(R.id.colorLayout);

		mViewHolder.mRulerLayout = (RelativeLayout) mViewHolder.mKpiView
				.findViewById(R.id.rulerLayout);

		
		mViewHolder.mSpaceLayout = (LinearLayout) mViewHolder.mKpiView
				.findViewById(R.id.spaceLayout);

		
		mViewHolder.mGraphLayout = (RelativeLayout) mViewHolder.mKpiView
				.findViewById(R.id.graphLayout);

		mViewHolder.mAvgLayout = (RelativeLayout) mViewHolder.mKpiView
				.findViewById(R.id.avgLayout);

		mViewHolder.mKpiBarLayout = (RelativeLayout) mViewHolder.mKpiView
				.findViewById(R.id.kpiBarLayout);

		
		mViewHolder.mKpiBar = (ImageView) mViewHolder.mKpiView
				.findViewById(R.id.kpiBar);

		
		mViewHolder.mKpiBarTopSpace = (ImageView) mViewHolder.mKpiView
				.findViewById(R.id.kpiBarTopSpace);

		
		mViewHolder.mKpiBorder = (ImageView) mViewHolder.mKpiView
				.findViewById(R.id.kpiBorder);

		
		mViewHolder.mTopColorImage = (ImageView) mViewHolder.mKpiView
				.findViewById(R.id.topColor);

		
		mViewHolder.mAverageSelector = (ImageView) mViewHolder.mKpiView
				.findViewById(R.id.avgSelector);

		
		mViewHolder.mAvgSelectorSpaceTop = (ImageView) mViewHolder.mKpiView
				.findViewById(R.id.avgSelectorSpaceTop);

		mViewHolder.mAvgSelectorSpaceBottom = (ImageView) mViewHolder.mKpiView
				.findViewById(R.id.avgSelectorSpaceBottom);
		
		mViewHolder.mBottomColorImage = (ImageView) mViewHolder.mKpiView
				.findViewById(R.id.bottomColor);

		mViewHolder.mCenterColorImage = (ImageView) mViewHolder.mKpiView
				.findViewById(R.id.centerColor);

		mViewHolder.mCurrentText = (TextView) mViewHolder.mKpiView
				.findViewById(R.id.currentText);

		mViewHolder.mValueText = (TextView) mViewHolder.mKpiView
				.findViewById(R.id.valueText);

		// The ruler shows these fixed marks until a KpiGraphData with its own ruler data is
		// applied through setGraphData.
		setRulerDataToTest();
	}

	/**
	 * Builds ruler data with marks 10, 20, 30 and 40, a stroke width of 5 and a long line length
	 * of 40.
	 */
	private void setRulerDataToTest() {
		VerticalRuler.RulerData data = new VerticalRuler.RulerData();
		data.addRulerData(10f);
		data.addRulerData(20f);
		data.addRulerData(30f);
		data.addRulerData(40f);
		data.strokeWidth= 5;
		data.setLongLineLength(40);
		// Skipped when the layout has no view with the ruler id, so the widget still builds
		// without a ruler.
		if (mViewHolder.mRuler != null) {
			mViewHolder.mRuler.setRulerData(data);
		}
	}
	
	private void setRulerData(VerticalRuler.RulerData data) {  
		if (mViewHolder.mRuler != null) {
			mViewHolder.mRuler.setRulerData(data);
		}
	}
	
	/**
	 * The stored data replaces the previous one and the whole view is refreshed at once, so
	 * setters called before this take effect here.
	 */
	public void setGraphData(KpiGraphData data) {
		if( mViewData != null) {
			mViewData.mGraphData = data;
			reinitializeView();
		}
	}
		
	/**
	 * Nothing happens if inflation produced no view. The value text is set before the try block,
	 * so it updates even when a later step fails.
	 */
	public void reinitializeView() {
		if (mViewHolder.mKpiView != null) {
			
			// A non-empty preformatted string is shown as is, with no unit. Otherwise currentTotal
			// goes through dformat and gets the unit: 12.5 with the default "0.00" and "Kg" shows
			// "12.50 Kg".
			String finalValueText = "";
			if( mViewData.mGraphData.currentTotalFormatted != null && 
					!mViewData.mGraphData.currentTotalFormatted.equals("")) {
				finalValueText = mViewData.mGraphData.currentTotalFormatted;
				mViewHolder.mValueText.setText(finalValueText);
			} else {
				finalValueText = mViewData.dformat.format(mViewData.mGraphData.currentTotal);
				mViewHolder.mValueText.setText(finalValueText + " " + mViewData.unit);				
			}
			// Steps run in this order, and the first one that throws stops the rest, leaving them
			// as they were. For example, with no ruler data, setKpiBar fails on the missing ruler
			// data, so the average marker and text colours are not updated.
			try {
				setLayoutValues();
	 			setColor();
	 			setRulerData(mViewData.mGraphData.rulerData);
				setKpiBar();
				setAverageIndicator();
				setTextColors();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setTextColors() { 
		mViewHolder.mCurrentText.setTextColor(mViewData.mCurrentTextColor);
		mViewHolder.mValueText.setTextColor(mViewData.mValueTextColor);
	}

	/**
	 * Splits a fixed total weight of 107 between the empty space above the bar and the bar itself.
	 * The first ruler value is treated as the bottom and the last as the top. With ruler 10..40
	 * and level 25 the portion is 15/30 = 0.5, giving 53.5 to the space and 53.5 to the bar. The
	 * first and last ruler values must differ, or the float division yields a NaN or infinite
	 * weight.
	 */
	private void setKpiBar() throws Exception {


		float barLevel = mViewData.mGraphData.getKpiBarLevel();

		float rulerTopValue = mViewData.mGraphData.rulerData.getLastData();
		float rulerBottomValue = mViewData.mGraphData.rulerData.getFirstData();

		float barLevelPortion = (barLevel - rulerBottomValue)
				/ (rulerTopValue - rulerBottomValue);

		barLevelPortion = barLevelPortion * 107;

		// These are LinearLayout weights, so they only size the views if their parent is a
		// LinearLayout; the space and the bar always sum to 107.
		mViewHolder.mKpiBarTopSpace.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				(107f - barLevelPortion)));

		mViewHolder.mKpiBar.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				barLevelPortion));

	}

	/**
	 * Same scaling as the bar but over a total weight of 100, with the marker placed between a top
	 * and a bottom spacer. With ruler 10..40 and average 20 the portion is 10/30 × 100 ≈ 33.3, so
	 * the top spacer gets about 66.7 and the bottom spacer 33.3.
	 */
	private void setAverageIndicator() {
		float avgLevel = mViewData.mGraphData.avgSelectorValue;

		
		float rulerTopValue = mViewData.mGraphData.rulerData
				.getLastData();
		float rulerBottomValue = mViewData.mGraphData.rulerData
				.getFirstData();

		float avgPortion = ((avgLevel - rulerBottomValue) / (rulerTopValue - rulerBottomValue));

		avgPortion = avgPortion * 100f;
		
		mViewHolder.mAvgSelectorSpaceTop.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				(100f - avgPortion)));
		
		mViewHolder.mAvgSelectorSpaceBottom.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				avgPortion));
	}
	
	
	/**
	 * Picks a top, centre or bottom drawable for each band from its COLORS value and keeps it in
	 * ViewData, then applies the band weights. Each enum value has its own case, so the default
	 * branches do nothing.
	 */
	private void setColor() {

		Resources res = mContext.getResources();

		switch (mViewData.mGraphData.topColor) {
		case GREEN:
			mViewData.topColorDrawable = res.getDrawable(R.drawable.graph_kpi_green_top);
			break;
		case RED:
			mViewData.topColorDrawable = res.getDrawable(R.drawable.graph_kpi_red_top);
			break;
		case YELLOW:
			mViewData.topColorDrawable = res.getDrawable(R.drawable.graph_kpi_yellow_top);
			break;
		default:

		}

		switch (mViewData.mGraphData.centerColor) {
		case GREEN:
			mViewData.centerColorDrawable = res.getDrawable(R.drawable.graph_kpi_green_center);
			break;
		case RED:
			mViewData.centerColorDrawable = res.getDrawable(R.drawable.graph_kpi_red_center);
			break;
		case YELLOW:
			mViewData.centerColorDrawable = res.getDrawable(R.drawable.graph_kpi_yellow_center);
			break;
		default:

		}

		switch (mViewData.mGraphData.bottomColor) {
		case GREEN:
			mViewData.bottomColorDrawable = res.getDrawable(R.drawable.graph_kpi_green_bottom);
			break;
		case RED:
			mViewData.bottomColorDrawable = res.getDrawable(R.drawable.graph_kpi_red_bottom);
			break;
		case YELLOW:
			mViewData.bottomColorDrawable = res.getDrawable(R.drawable.graph_kpi_yellow_bottom);
			break;
		default:

		}
		
		// Existing params are reused and cast to LinearLayout.LayoutParams, so the band images
		// must sit in a LinearLayout; margins and gravity from the XML stay as they were.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewHolder.mBottomColorImage
				.getLayoutParams();
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.weight = mViewData.mGraphData.bottomColorWeigth;

		mViewHolder.mBottomColorImage.setLayoutParams(lp);
		mViewHolder.mBottomColorImage.setBackgroundDrawable(mViewData.bottomColorDrawable);

		lp = (LinearLayout.LayoutParams) mViewHolder.mCenterColorImage
				.getLayoutParams();
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.weight = mViewData.mGraphData.centerColorWeigth;

		mViewHolder.mCenterColorImage.setLayoutParams(lp);
		mViewHolder.mCenterColorImage.setBackgroundDrawable(mViewData.centerColorDrawable);

		lp = (LinearLayout.LayoutParams) mViewHolder.mTopColorImage
				.getLayoutParams();
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.weight = mViewData.mGraphData.topColorWeigth;

		mViewHolder.mTopColorImage.setLayoutParams(lp);
		mViewHolder.mTopColorImage.setBackgroundDrawable(mViewData.topColorDrawable);
	}

	@Override
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

	}
	
	/**
	 * Rounds dp times screen density to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5.0,
	 * so it returns 5.
	 */
	private int convertToPixel(int dp) {
		final float scale = getContext().getResources()
				.getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Converts each stored dp size to pixels and writes it into the matching layout params. Only
	 * the ruler layout gets brand-new params; the others keep their other XML attributes and
	 * change only height, width, gravity or top margin.
	 */
	private void setLayoutValues() {
		
		int rulerLayoutWidth = mViewData.mRulerLayoutWidth;
		rulerLayoutWidth = convertToPixel(rulerLayoutWidth);
		
		int rulerLayoutHeight = mViewData.mRulerLayoutHeight;
		rulerLayoutHeight = convertToPixel(rulerLayoutHeight);
		
		int topSpace = mViewData.mTopSpace;
		topSpace = convertToPixel(topSpace);
		
		int colorHeight = mViewData.mColorLayoutHeight;
		colorHeight = convertToPixel(colorHeight);
		
		int kpiBorderHeight = mViewData.mKpiBorderHeight;
		kpiBorderHeight = convertToPixel(kpiBorderHeight);
		
		int kpiBarLayoutHeight = mViewData.mKpiBarLayoutHeight;
		kpiBarLayoutHeight = convertToPixel(kpiBarLayoutHeight);
		
		int avgLayoutHeight = mViewData.mAvgLayoutHeight;
		avgLayoutHeight = convertToPixel(avgLayoutHeight);
		
		// Fresh params drop any margins, weight or gravity the ruler layout had in the XML.
		mViewHolder.mRulerLayout.setLayoutParams(new LinearLayout.LayoutParams(
				rulerLayoutWidth, rulerLayoutHeight));
		
		/*
		 * space layout
		 */
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mViewHolder.mSpaceLayout
				.getLayoutParams();
		// The top space comes from mTopSpace; the kpi bar and average layouts below are offset by
		// the same amount through their top margins.
		lp.height = topSpace;
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		mViewHolder.mSpaceLayout.setLayoutParams(lp);
		
		/*
		 * color layout 
		 */
		lp = (LinearLayout.LayoutParams) mViewHolder.mColorLayout
				.getLayoutParams();
		lp.height = colorHeight;
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		mViewHolder.mColorLayout.setLayoutParams(lp);
		
		/*
		 * kpi border layout 
		 */
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mViewHolder.mKpiBorder
				.getLayoutParams(); 
		rlp.height = kpiBorderHeight;
		rlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		mViewHolder.mKpiBorder.setLayoutParams(rlp);
		
		int kpiBarMarginTop = mViewData.mKpiBarLayoutMargineTop;
		kpiBarMarginTop = convertToPixel(kpiBarMarginTop);
		
		/*
		 * kpi bar layout 
		 */ 
		rlp = (RelativeLayout.LayoutParams) mViewHolder.mKpiBarLayout
				.getLayoutParams();
		
		rlp.topMargin = kpiBarMarginTop;
		
		rlp.height = kpiBarLayoutHeight;
		rlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		mViewHolder.mKpiBarLayout.setLayoutParams(rlp);
		
		
		int avgLayoutMarginTop = mViewData.mAvgLayoutMargineTop;
		avgLayoutMarginTop = convertToPixel(avgLayoutMarginTop);
		
		/*
		 * avg layout 
		 */
		rlp = (RelativeLayout.LayoutParams) mViewHolder.mAvgLayout
				.getLayoutParams(); 
		rlp.topMargin = avgLayoutMarginTop;
		rlp.height = avgLayoutHeight;
		rlp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		mViewHolder.mAvgLayout.setLayoutParams(rlp);
		
	}
	
	
	/**
	 * Like the other size setters, this only updates ViewData and recomputes derived sizes.
	 * Nothing is redrawn until reinitializeView runs again.
	 */
	public void setTopSpace(int topSpace) {
		mViewData.mTopSpace = topSpace;
		mViewData.reSetValues();
	}
	
	public void setSpaceUnderBar(int spaceUnderBar) {
		mViewData.mSpaceUnderBar = spaceUnderBar;
		mViewData.reSetValues();
	}
	
	
	public void setRulerLayoutWidth(int rulerLayoutWidth) {
		mViewData.mRulerLayoutWidth = rulerLayoutWidth;
		mViewData.reSetValues();
	}
	
	public void setColorLayoutHeight(int colorLayoutHeight) {
		mViewData.mColorLayoutHeight = colorLayoutHeight;
		mViewData.reSetValues();
	}
	
	public int getGraphLayoutWidth() {
		return mViewData.mGraphLayoutWidth;
	}

	public void setGraphLayoutWidth(int graphLayoutWidth) {
		mViewData.mGraphLayoutWidth = graphLayoutWidth;
		mViewData.reSetValues();
	}
	
	public int getCurrentTextMarginTop() {
		return mViewData.mCurrentTextMarginTop;
	}

	public void setCurrentTextMarginTop(int currentTextMarginTop) {
		mViewData.mCurrentTextMarginTop = currentTextMarginTop;
		mViewData.reSetValues();
	}
	
	
	public int getValueTextMerginTop() {
		return mViewData.mValueTextMerginTop;
	}

	public void setValueTextMerginTop(int valueTextMerginTop) {
		mViewData.mValueTextMerginTop = valueTextMerginTop;
		mViewData.reSetValues();
	}
	
	
	/**
	 * Stored only; setTextColors applies the colour on the next reinitializeView.
	 */
	public void setCurrentTextColor(int color) {
		mViewData.mCurrentTextColor = color;
	}
	
	public void setValueTextColor(int color) {
		mViewData.mValueTextColor = color;
	}
	
	/**
	 * Applied to the label at once, not on refresh; null or empty text leaves the current label
	 * unchanged.
	 */
	public void setCurrentText(String currentText) {
		if( currentText != null && 
				!currentText.equals("")) {
			mViewHolder.mCurrentText.setText(currentText);
		}
	}
	
	/**
	 * Null or empty keeps the previous unit. The unit is shown only when no preformatted value is
	 * set.
	 */
	public void setUnitText(String unit) {
		if( unit != null && !unit.equals(""))
			mViewData.unit = unit;
	}
	
	/**
	 * Throws IllegalArgumentException from DecimalFormat for an invalid pattern; the new format is
	 * used from the next refresh onward.
	 */
	public void changeDecimalFormat(String format) {
		mViewData.dformat = new DecimalFormat(format);
	}
	
	/**
	 * TextView.setTextSize(float) takes scaled pixels and applies immediately.
	 */
	public void changeCurrentTextFontSize(float value) {
		mViewHolder.mCurrentText.setTextSize(value);
	}
	
	public void changeValueTextFontSize(float value) {
		mViewHolder.mValueText.setTextSize(value);
	}
	
	public ImageView getAverageSelector() {
		return mViewHolder.mAverageSelector;
	}
	
	public RelativeLayout getGraphLayout() {
		return mViewHolder.mGraphLayout;
	}
	
	/**
	 * References to the inflated children, found once so refreshes do not search the hierarchy
	 * again.
	 */
	private static class ViewHolder {
		View mKpiView;
		VerticalRuler mRuler;
		LinearLayout mColorLayout;
		RelativeLayout mRulerLayout;
		LinearLayout mSpaceLayout;
		RelativeLayout mGraphLayout;
		RelativeLayout mAvgLayout;
		RelativeLayout mKpiBarLayout;
		ImageView mKpiBar;
		ImageView mKpiBarTopSpace;
		ImageView mKpiBorder;
		ImageView mTopColorImage;
		ImageView mAverageSelector;
		ImageView mAvgSelectorSpaceTop;
		ImageView mAvgSelectorSpaceBottom; 
		ImageView mBottomColorImage;
		ImageView mCenterColorImage;
		TextView mCurrentText;
		TextView mValueText;
	}
	
	/**
	 * Layout sizes in dp, plus colours, format and unit. The derived sizes are recomputed by
	 * reSetValues whenever a size setter runs.
	 */
	private static class ViewData {
		String unit = "Kg";
		
		int mTopSpace = 3;
		int mSpaceUnderBar = 9;
		int mRulerLayoutWidth = 70;
		int mColorLayoutHeight = 160;
		int mGraphLayoutWidth = 125;
		int mCurrentTextMarginTop = 15;
		int mValueTextMerginTop = 30;
		/**
		 * Field initializers run in order, so these copy the defaults above without adding
		 * mTopSpace. For example, the kpi bar layout starts at 160 + 9 = 169 dp, but reSetValues
		 * makes it 160 + 3 + 9 = 172 dp.
		 */
		int mRulerLayoutHeight = mColorLayoutHeight;
		int mAvgLayoutMargineTop = mTopSpace;
		int mAvgLayoutHeight = mColorLayoutHeight;
		int mKpiBarLayoutHeight = mColorLayoutHeight + mSpaceUnderBar;
		int mKpiBarLayoutMargineTop = mTopSpace;
		/**
		 * Starts at 160 + 3 + 9 + 4 = 176 dp; after any size setter reSetValues gives 160 + 3 + 16
		 * = 179 dp.
		 */
		int mKpiBorderHeight = mColorLayoutHeight + 3 + 9 + 4; /* value of 4 is for extra */
				//4 is there to make border looks better 
		
		int mValueTextColor = Color.BLACK;
		int mCurrentTextColor = Color.BLACK;
		
		/**
		 * Used only when the graph data has no preformatted value string.
		 */
		public DecimalFormat dformat = new DecimalFormat("0.00");

		public Drawable topColorDrawable, centerColorDrawable, bottomColorDrawable;
		 
		/**
		 * A fresh KpiGraphData has no ruler data, so refreshing with it stops at the first step
		 * that reads the ruler.
		 */
		KpiGraphData mGraphData = new KpiGraphData();

		public ViewData() {
		}
		  
		/**
		 * Recomputes every derived size from the current base sizes, adding mTopSpace to the
		 * heights. Base sizes must be set before this runs.
		 */
		public void reSetValues() {
			mRulerLayoutHeight = mColorLayoutHeight + mTopSpace;
			mAvgLayoutMargineTop = mTopSpace;
			mAvgLayoutHeight = mColorLayoutHeight + mTopSpace;
			mKpiBarLayoutHeight = mColorLayoutHeight + mTopSpace + mSpaceUnderBar;
			mKpiBarLayoutMargineTop = mTopSpace;
			mKpiBorderHeight = mColorLayoutHeight + mTopSpace + 16;
		}
		
	}
	
	public static enum COLORS { 
		RED, GREEN, YELLOW;
	}

	/**
	 * Values for one refresh. Ruler data must be set before setCurrentValue or
	 * setAverageSelectorValue, which both check their value against the first and last ruler
	 * values.
	 */
	public static class KpiGraphData {

		private float currentTotal = 0f;
		private String currentTotalFormatted;
		private COLORS topColor = COLORS.GREEN;
		private COLORS centerColor = COLORS.YELLOW;
		private COLORS bottomColor = COLORS.RED; 
		private float topColorWeigth = 50f;
		private float centerColorWeigth = 50f;
		private float bottomColorWeigth = 50f;

		private VerticalRuler.RulerData rulerData;
		private float avgSelectorValue = 0f;

		private float kpiBarHeigth = 0f;
		public int rulerLayoutBackgroundColor;

		/**
		 * Checks run in order: a missing ruler, an empty ruler, below the first value, above the
		 * last value. The value is stored only when all of these pass, so on failure the previous
		 * average stays.
		 */
		public void setAverageSelectorValue(float avgValue) throws Exception {
			
			if (rulerData == null) {
				throw new Exception("initialize ruler data first!");
			}

			else if (rulerData.isEmpty()) {
				throw new Exception(
						"add ruler element data to ruler data object first!");
			} else if (rulerData.getFirstData() > avgValue) {
				throw new Exception(
						"Average level can not be lower than bottom element in the ruler!");
			} else if (rulerData.getLastData() < avgValue) {
				throw new Exception(
						"Average level can not be bigger than top element in the ruler!");
			} else {
				avgSelectorValue = avgValue;
			}
		}

		public void setRulerData(VerticalRuler.RulerData data) throws Exception {
			if (data != null) {
				rulerData = data;
			} else {
				throw new Exception(
						"null Ruler data objects");
			}
		}

		public void setColorLevels(COLORS topColor, float topColorWeigth, COLORS centerColor,
				float centerColorWeigth, COLORS bottomColor, float bottomColorWeigth) throws Exception {
		
			// Only the bottom weight is adjusted to make the total 100: top 30 and centre 30 with
			// bottom 50 gives a bottom of 40. Top plus centre above 100 gives a negative bottom
			// weight.
			if( topColorWeigth + centerColorWeigth + bottomColorWeigth != 100f)
				bottomColorWeigth = 100f - (topColorWeigth + centerColorWeigth);
			 
			this.topColor = topColor;
			this.centerColor = centerColor;
			this.bottomColor = bottomColor;

			this.topColorWeigth = topColorWeigth;
			this.centerColorWeigth = centerColorWeigth;
			this.bottomColorWeigth = bottomColorWeigth;
		}

		/**
		 * Negative values are ignored. currentTotal is stored before the range check, so an
		 * out-of-range value still changes the shown number while the bar level stays and the
		 * exception propagates.
		 */
		public void setCurrentValue(float value) throws Exception {
			if (value < 0f)
				return;
			currentTotal = value;

			setBarLevelTo(value);
		}
		
		/**
		 * Only null is ignored. An empty string is stored, but reinitializeView treats it as
		 * absent and formats currentTotal instead.
		 */
		public void setCurrentValueFormatted(String currentTotal) throws Exception {
			if (currentTotal == null)
				return; 
			currentTotalFormatted = currentTotal;
		}
		
		/**
		 * set the level of the bar.
		 */
		private void setBarLevelTo(float barLevel) throws Exception {
			// Uses the same checks and order as setAverageSelectorValue; the level is kept in
			// ruler units, not pixels.
			if (rulerData == null) {
				throw new Exception("initialize ruler data first!");
			}

			else if (rulerData.isEmpty()) {
				throw new Exception(
						"add ruler element data to ruler data object first!");
			} else if (rulerData.getFirstData() > barLevel) {
				throw new Exception(
						"Bar level can not be lower than bottom element in the ruler!");
			} else if (rulerData.getLastData() < barLevel) {
				throw new Exception(
						"Bar level can not be bigger than top element in the ruler!");
			} else {
				kpiBarHeigth = barLevel;
			}
		}

		/**
		 * Returns the level in ruler units, 0 until setCurrentValue succeeds; setKpiBar scales it
		 * against the ruler range.
		 */
		public float getKpiBarLevel() {
			return kpiBarHeigth;
		}

	}
}
