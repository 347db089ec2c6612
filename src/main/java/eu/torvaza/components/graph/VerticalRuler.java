/*
 * Draws a vertical scale along the right edge of the view. Each value in a RulerData list gets one
 * labelled long line, stacked from the bottom up, and four short ticks split each gap into five
 * equal parts. setRulerData must be called before the first draw, because ViewData starts without
 * RulerData and drawRulerLines reads it directly. Each onDraw stores the current view size and
 * lays out every line from it.
 */
package eu.torvaza.components.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VerticalRuler extends View {
	
	Context mContext;
    ViewData mViewData;
	
	public VerticalRuler(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
        initializeViewData();
	}
	
	public VerticalRuler(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		mContext = context;
        initializeViewData();
	}
	
	public VerticalRuler(Context context) {
		super(context);
		
		mContext = context;
        initializeViewData();
	}
	
	public void initializeViewData(){
        mViewData = new ViewData();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
        // The size is read again on every draw, so a change in layout is picked up without any
        // other call.
        mViewData.viewHeigth = this.getHeight();
        mViewData.viewWidth = this.getWidth();
        
        drawRulerLines(canvas);
	}
	
	/**
	 * Draw ruler lines
	 */
	public void drawRulerLines(Canvas canvas){
		// An empty list gives -1 gaps, so the loop below never runs and nothing is drawn. A single
		// value draws one labelled line and stops before any tick spacing is used.
		int numOfElement = mViewData.rulerData.dataList.size();
		int numOfSpaceBetwinLines = numOfElement -1;
		// One pixel is reserved for each line: four ticks per gap plus one per value. The rest of
		// the height is shared by the 5 parts of every gap. For example, height 210 with 3 values
		// reserves 2*4+3 = 11 px and gives (210-11)/10 = 19.9 px per part.
		float neededSpacePart = numOfSpaceBetwinLines * 4 + numOfElement;
		// every space between two labelled lines is split into 5 parts
		float oneSpaceHeigth =  (mViewData.viewHeigth - neededSpacePart) / (5 * numOfSpaceBetwinLines);
		// Starting half a stroke above the bottom keeps the whole of the lowest line inside the
		// view.
		float currentHeigth = mViewData.viewHeigth - mViewData.rulerData.strokeWidth / 2.0f;
		float lineXStart = mViewData.viewWidth - (mViewData.rulerData.rigthMargine+ mViewData.rulerData.longLineLength);
		float rightMaxeX = mViewData.viewWidth - mViewData.rulerData.rigthMargine;
		float lineXStartSmall = mViewData.viewWidth - (mViewData.rulerData.rigthMargine +  mViewData.rulerData.shortLineLength);
		
		Paint paint = new Paint();
		Paint numberPaint = new Paint();
		
		Rect rect = new Rect();
		
		numberPaint.setTextSize(mViewData.rulerData.textSize);
		numberPaint.setAntiAlias(true);
		
		
		paint.setColor(mViewData.rulerData.lineColor);
		numberPaint.setColor(mViewData.rulerData.numberColor);
		
		paint.setStrokeWidth(mViewData.rulerData.strokeWidth);
		
		for(int x= 0; x < numOfElement; x++){
			canvas.drawLine(lineXStart, currentHeigth, rightMaxeX, currentHeigth, paint);
			
			String value = mViewData.rulerData.dformat.format(mViewData.rulerData.dataList.get(x));
			float textLehth = numberPaint.measureText(value);
			
			// Only the first character is measured, and half its height is used to centre the
			// label on its line.
			numberPaint.getTextBounds(value, 0, 1, rect);
			
			int halfTextHeight = rect.height() /2;
			
			// The label's baseline is shifted down by half the text height to centre it on the
			// line. The exception is the bottom label when there is more than one value: its
			// baseline sits on the line.
			if(x == numOfElement-1){
				canvas.drawText(value, lineXStart- (mViewData.rulerData.textToLineSpace+textLehth), currentHeigth + halfTextHeight, numberPaint);
			}else if(x == 0){
				canvas.drawText(value, lineXStart- (mViewData.rulerData.textToLineSpace+textLehth), currentHeigth, numberPaint);
			}else{
				canvas.drawText(value, lineXStart- (mViewData.rulerData.textToLineSpace+textLehth), currentHeigth + halfTextHeight, numberPaint);
			}
			
			// The labelled line is drawn a second time one pixel higher, which is the pixel
			// counted for it in neededSpacePart.
			currentHeigth --;
			canvas.drawLine(lineXStart, currentHeigth, rightMaxeX, currentHeigth, paint);
			
			currentHeigth -= oneSpaceHeigth;
			
			// The top value has no gap above it, so no ticks follow it.
			if(x == numOfElement-1){
				break;
			}
			
			for(int y =0; y < 4; y++){
				canvas.drawLine(lineXStartSmall, currentHeigth, rightMaxeX, currentHeigth, paint);
				currentHeigth -= oneSpaceHeigth;
			}
		}
	}
	
	public void setRulerData(RulerData rulerData){
        mViewData.rulerData = rulerData;
    }
	
	//--------------------------Classes-------------------------------------

	public static class ViewData{
		public float viewWidth, viewHeigth;
        public RulerData rulerData;
	}
	
	public static class RulerData{
		private final int DEFAULT_LENGTH = 5;
		
		public int textSize = 20;
		public float rigthMargine = 5.0f;
		public float leftMargine = 5.0f;
		public float maxNumTextSize = 20.0f;
		public float textToLineSpace = 5.0f;
		public float strokeWidth =10.0f;
		public int partSize = DEFAULT_LENGTH-1;
		public int numberColor = Color.BLACK;
		public int lineColor = Color.DKGRAY;
		private int shortLineLength = 5;
		private int longLineLength = 10;
		
		private List<Float> dataList;
		
		/**
		 * Every label gets exactly two decimals, e.g. 3.14159 is shown as 3.14.
		 */
		public DecimalFormat dformat = new DecimalFormat("0.00");
		
		public RulerData(){
			dataList = new ArrayList<Float>();
		}
		
		public void setTextSize(int textSize){
			this.textSize = textSize;
		}
		
		/**
		 * Sizes below 10 are ignored. The short tick is always half the long line, with integer
		 * division, so 15 gives 15 and 7.
		 */
		public void setLongLineLength(int size){
			if(size >= 10){
				this.longLineLength = size;
				this.shortLineLength = size / 2;
			}
		}
		
		/**
		 * add data to list
		 */
		public void addRulerData(Float data){
			if(data != null){
				dataList.add(data);
			}
		}
		
		/**
		 * return the size of the data list
		 */
		public int getSize(){
			if(dataList != null){
				return dataList.size();
			}else {
				return -1;
			}
		}
		
		/**
		 * checks the list are empty yes or nay
		 */
		public boolean isEmpty(){
			if(dataList != null){
				return dataList.isEmpty();
			}else {
				return true;
			}
		}
		
		/**
		 * return the first data value
		 */
		public Float getFirstData(){
			// An empty list yields 0.0f, which looks the same as a stored zero.
			if(dataList != null && !dataList.isEmpty()){
				return dataList.get(0);
			}else{
				return 0.0f;
			}
		}
		
		/**
		 * return the last data value
		 */
		public Float getLastData(){
			if(dataList != null && !dataList.isEmpty()){
				return dataList.get(dataList.size()-1);
			}else{
				return 0.0f;
			}
		}
		
		/**
		 * return a float value from the selected point
		 */
		public Float getData(int pos){
			// pos must lie in 0..getSize()-1, otherwise List.get throws IndexOutOfBoundsException.
			Float value = dataList.get(pos);
			if(value != null){
				return value;
			}else{
				return -1.0f;
			}
		}
	}
}
