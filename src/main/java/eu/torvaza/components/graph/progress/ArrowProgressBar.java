/*
 * Draws a progress bar of chained chevron arrows that fills the view width: a solid head, a
 * two-tone arrow for each further step, and a grey tail. setArrowList builds the arrows, and
 * setArrowProgress or setCurrentArrowAndProgress then moves progress. Every method writes to one
 * shared ViewData, which onDraw reads on each pass. Each arrow has a progress level from 0 to 10,
 * and the arrow whose id equals currentArrow can carry an indicator bitmap just below the bar.
 */
package eu.torvaza.components.graph.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ArrowProgressBar extends View {

	Context mContext;
	AttributeSet mAttributes;
	int mDefStyle;
	ViewData mViewData;

	public ArrowProgressBar(Context context) {
		super(context);
		mContext = context;
		// Every constructor must create ViewData, because onDraw and the setters dereference it;
		// it starts with no arrow list, so nothing is drawn until setArrowList runs.
		initilizeViewData();
	}

	public ArrowProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAttributes = attrs;
		initilizeViewData();
	}

	public ArrowProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mAttributes = attrs;
		mDefStyle = defStyle;
		initilizeViewData();
	}

	private static class ViewData {
		List<Arrow> arrowList;
		/**
		 * The 1-based id of the arrow that gets the indicator image; the head matches it only when
		 * it is 1.
		 */
		int currentArrow = 8;
		int currentArrowProgress = 8;
		/**
		 * onDraw draws at most this many arrows and ignores later list entries.
		 */
		int maxVisibleArrowCount = 10;
		float graphHeight;
		float graphWidth;
		Bitmap tailImage;
		Bitmap indicatorImage;

		/**
		 * A null list counts as zero, which makes onDraw return without drawing.
		 */
		public int getArrowCount() {
			return arrowList != null ? arrowList.size() : 0;
		}

	}

	/**
	 * One step of the bar; its paths are reset and refilled on each draw rather than created anew.
	 */
	private static class Arrow {
		public String label;
		int arrowId = 1;
		int partCountInArrow = 10;
		int currentProgressLevel = 0;

		Paint tailImagePaint;
		Paint indicatorImagePaint;

		public Paint activeColor;
		public Paint passiveColor;
		public Paint labelColor;
		/**
		 * Half of this, by integer division (24 gives 12), is added to the mid-height baseline to
		 * roughly centre the label vertically.
		 */
		public int labelSize = 24;
		public Paint plusSignColor;

		Path pathActive;
		Path pathPassive;
		Path pathPlusSign;
		Path pathTail;

		public Arrow(String label, int arrowId) {
			this.label = label;
			this.arrowId = arrowId;
			setValues();
		}

		private void setValues() {
			this.pathActive = new Path();
			this.pathPassive = new Path();
			this.pathPlusSign = new Path();
			this.pathTail = new Path();
			this.tailImagePaint = new Paint();
			this.indicatorImagePaint = new Paint();
			this.activeColor = new Paint();
			this.activeColor.setColor(Color.DKGRAY);
			this.passiveColor = new Paint();
			this.passiveColor.setColor(Color.LTGRAY);
			this.labelColor = new Paint();
			this.labelColor.setColor(Color.WHITE);
			this.plusSignColor = new Paint();
			this.plusSignColor.setColor(Color.WHITE);

			this.activeColor.setAntiAlias(true);
			this.passiveColor.setAntiAlias(true);
			this.labelColor.setAntiAlias(true);
			this.plusSignColor.setAntiAlias(true);

		}

		/**
		 * Fills the first arrow in the active colour whatever its level: a block from the left
		 * edge to 9 parts, then a point that reaches 18 parts at mid-height.
		 */
		void drawHead(Canvas canvas, float arrowStartPointX,
				float arrowStartPointY, float arrowHeight, float partWith,
				ViewData viewData) {

			pathActive.reset();
			pathActive.moveTo(arrowStartPointX, arrowStartPointY);
			pathActive.lineTo(arrowStartPointX, arrowHeight);

			pathActive.lineTo(partWith * 9, arrowHeight);

			pathActive.lineTo(partWith * 18, arrowHeight / 2);

			pathActive.lineTo(partWith * 9, arrowStartPointY);
			pathActive.lineTo(arrowStartPointX, arrowStartPointY);

			canvas.drawPath(pathActive, activeColor);

			labelColor.setTextSize(labelSize);
			int labelOffset = labelSize / 2;
			canvas.drawText(label, partWith * 7,
					arrowHeight / 2 + labelOffset,
					labelColor);

			// Inidactor image
			if (viewData.indicatorImage != null
					&& viewData.currentArrow == 1) {
				// Centres the bitmap on the base of the point at 9 parts and hangs it below the
				// arrow, in the strip that onDraw kept free.
				float indicatorImageWidth = (arrowStartPointX + (partWith * 9) - viewData.indicatorImage
						.getWidth() / 2);
				canvas.drawBitmap(viewData.indicatorImage, indicatorImageWidth,
						arrowHeight, tailImagePaint);
			}

		}

		/**
		 * Draws a grey closing shape 20 parts wide, with a notch 9 parts deep cut into its left
		 * side so the previous arrow's point fits into it.
		 */
		void drawTail(Canvas canvas, float arrowStartPointX,
				float arrowStartPointY, float arrowHeight, float partWith,
				ViewData viewData) {

			pathTail.reset();
			pathTail.moveTo(arrowStartPointX, arrowStartPointY);
			pathTail.lineTo(arrowStartPointX + (partWith * 9),
					arrowHeight / 2);

			pathTail.lineTo(
					arrowStartPointX,
					arrowHeight);
			pathTail.lineTo(
					arrowStartPointX + (partWith * 20),
					arrowHeight);
			pathTail.lineTo(arrowStartPointX + (partWith * 20),
					arrowStartPointY);
			pathTail.lineTo(arrowStartPointX, arrowStartPointY);

			canvas.drawPath(pathTail, passiveColor);

			if (viewData.tailImage != null) {
				float tailImageHeight = arrowHeight / 2
						- (viewData.tailImage.getHeight() / 2);
				// Centres the image in the span after the notch: 9 parts plus half of the
				// remaining 11, less half the image width. For example, part width 12 and a 40 px
				// image give start + 108 + 66 - 20.
				float tailImageWidth = ((arrowStartPointX + (partWith * 9)))
						+ ((partWith * 11) / 2)
						- (viewData.tailImage.getWidth() / 2);
				canvas.drawBitmap(viewData.tailImage, tailImageWidth,
						tailImageHeight, tailImagePaint);
			}

		}

		/**
		 * Draws a notched chevron split into an active left share and a passive right share; each
		 * share carries its own point, so the split line is also a chevron.
		 */
		void draw(Canvas canvas, float arrowStartPointX,
				float arrowStartPointY, float arrowHeight, float partWith,
				ViewData viewData) {

			// the active part takes its share of the 9 part wide arrow, the
			// passive part the rest
			float activePartWidthTip = ((float) currentProgressLevel / partCountInArrow) * (9 * partWith);
			// For example, level 5 of 10 with part width 12 gives 54 for each share and a split at
			// start + 54; the float cast keeps 5/10 from becoming 0.
			float passivePartWidth = 9 * partWith - activePartWidthTip;
			float pathRightX = arrowStartPointX + activePartWidthTip;

			if (currentProgressLevel > 0) {
				pathActive.reset();
				pathActive.moveTo(arrowStartPointX, arrowStartPointY);
				pathActive.lineTo(arrowStartPointX + 9 * partWith,
						arrowHeight / 2);
				pathActive.lineTo(arrowStartPointX, arrowHeight);
				pathActive.lineTo(pathRightX, arrowHeight);
				pathActive.lineTo(arrowStartPointX + 9 * partWith
						+ activePartWidthTip, arrowHeight / 2);
				pathActive.lineTo(pathRightX, arrowStartPointY);
				pathActive.lineTo(arrowStartPointX, arrowStartPointY);
				canvas.drawPath(pathActive, activeColor);

				// Inidactor image
				if (viewData.indicatorImage != null
						&& viewData.currentArrow == arrowId) {
					// The indicator follows the split, so it tracks progress; at level 0 it is not
					// drawn.
					float indicatorImageWidth = pathRightX
							- (viewData.indicatorImage.getWidth() / 2);
					canvas.drawBitmap(viewData.indicatorImage,
							indicatorImageWidth, arrowHeight,
							tailImagePaint);
				}

			}

			if (this.currentProgressLevel < partCountInArrow) {

				pathPassive.reset();
				pathPassive.moveTo(pathRightX, arrowStartPointY);
				pathPassive.lineTo(pathRightX + 9 * partWith,
						arrowHeight / 2);
				pathPassive.lineTo(pathRightX, arrowHeight);
				pathPassive.lineTo(pathRightX + passivePartWidth,
						arrowHeight);
				pathPassive.lineTo(pathRightX + 9 * partWith
						+ passivePartWidth, arrowHeight / 2);
				pathPassive.lineTo(pathRightX + passivePartWidth,
						arrowStartPointY);
				pathPassive.lineTo(pathRightX, arrowStartPointY);

				canvas.drawPath(pathPassive, passiveColor);

			}

			labelColor.setTextSize(labelSize);

			int labelOffset = labelSize / 2;

			canvas.drawText(label,
					arrowStartPointX + (partWith * 10),
					arrowHeight / 2 + labelOffset,
					labelColor);

		}

		public int getCurrentArrowId() {
			return this.arrowId;
		}

		/**
		 * Clamps the level to 0..partCountInArrow: 15 becomes 10, -3 becomes 0, and values in
		 * range are kept.
		 */
		public void setArrowProgressLevelTo(int levelOfProgress) {
			if (levelOfProgress > -1
					&& levelOfProgress < partCountInArrow + 1) {
				currentProgressLevel = levelOfProgress;
			} else if (levelOfProgress > partCountInArrow) {
				currentProgressLevel = partCountInArrow;
			} else if (levelOfProgress < 0) {
				currentProgressLevel = 0;
			}
		}

	}

	private void initilizeViewData() {
		mViewData = new ViewData();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The indicator hangs below the arrows, so its height is taken off the arrow height.
		if (mViewData.indicatorImage != null) {
			mViewData.graphHeight = getHeight()
					- mViewData.indicatorImage.getHeight();
		} else {
			mViewData.graphHeight = getHeight();
		}
		mViewData.graphWidth = getWidth();

		float graphWidth = mViewData.graphWidth;
		float graphHeight = mViewData.graphHeight;
		int arrowCount;

		if (mViewData.getArrowCount() > mViewData.maxVisibleArrowCount) {
			arrowCount = mViewData.maxVisibleArrowCount;
		} else if (mViewData.getArrowCount() == 0) {
			return;
		} else {
			arrowCount = mViewData.getArrowCount();
		}

		// Each arrow advances 10 parts and the tail spans 20, so the tail ends exactly at the
		// right edge. For example, width 600 with 3 arrows gives 50 parts of 12.
		float partCount = (10 * (arrowCount)) + 20;
		float partWith = graphWidth / partCount;
		float arrowStartPointY = 0;
		float arrowStartPointX = 0;
		float arrowHeight = graphHeight;

		// draw first one is head
		mViewData.arrowList.get(0).drawHead(canvas, arrowStartPointX,
				arrowStartPointY, arrowHeight, partWith, mViewData);

		float arrowStep = partWith * 10;

		// Index 0 was drawn as the head, so the loop starts at 1; the last drawn arrow's object is
		// then reused to paint the tail.
		for (int i = 1; i < arrowCount; i++) {
			mViewData.arrowList.get(i).draw(canvas, arrowStep * i,
					arrowStartPointY, arrowHeight, partWith, mViewData);
		}

		// draw last one is tail
		mViewData.arrowList.get(arrowCount - 1).drawTail(canvas,
				arrowStep * arrowCount, arrowStartPointY, arrowHeight, partWith,
				mViewData);

	}

	/**
	 * Rebuilds the list with ids and labels from 1. Arrows before currentArrow are full, later
	 * ones are empty, and the current one gets the clamped level: 4 arrows, current 2 and level 3
	 * give 10, 3, 0, 0. Nothing here asks for a redraw.
	 */
	public void setArrowList(int arrowCount, int currentArrow, int level) {

		mViewData.arrowList = new ArrayList<ArrowProgressBar.Arrow>();
		mViewData.currentArrow = currentArrow;

		for (int i = 1; i < arrowCount + 1; i++) {
			Arrow arrow = new Arrow("" + i, i);
			if (currentArrow == i) {
				arrow.setArrowProgressLevelTo(level);
			} else if (i < currentArrow) {
				arrow.setArrowProgressLevelTo(10);
			} else if (i > currentArrow) {
				arrow.setArrowProgressLevelTo(0);
			}
			mViewData.arrowList.add(arrow);
		}

	}

	/**
	 * Applies the same level rule to the existing arrows and does nothing before a list exists.
	 */
	public void setArrowProgress(int currentArrow, int levelOfProgress) {
		if (mViewData.arrowList == null) {
			return;
		}
		mViewData.currentArrow = currentArrow;
		for (int i = 0; i < mViewData.arrowList.size(); i++) {
			Arrow arrow = mViewData.arrowList.get(i);

			if (currentArrow == i + 1) {
				arrow.setArrowProgressLevelTo(levelOfProgress);
			} else if (i + 1 < currentArrow) {
				arrow.setArrowProgressLevelTo(10);
			} else if (i + 1 > currentArrow) {
				arrow.setArrowProgressLevelTo(0);
			}
		}
	}

	/**
	 * Changes only the named arrow; currentArrow is 1-based and must lie within the list, or
	 * List.get throws IndexOutOfBoundsException.
	 */
	public void setCurrentArrowAndProgress(int currentArrow,
			int currentProgress) {

		if (mViewData.arrowList == null) {
			return;
		}
		mViewData.currentArrow = currentArrow;
		Arrow arrow = mViewData.arrowList.get(currentArrow - 1);
		arrow.setArrowProgressLevelTo(currentProgress);
	}

	public void setTailImage(Bitmap image) {
		mViewData.tailImage = image;
	}

	public void setIndicatorImage(Bitmap image) {
		mViewData.indicatorImage = image;
	}

	private void setArrows(List<Arrow> arrowList) {
		if (arrowList == null || arrowList.size() <= 0) {
			return;
		}

		mViewData.arrowList = arrowList;
	}
}
