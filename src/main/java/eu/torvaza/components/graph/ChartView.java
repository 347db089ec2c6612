/*
 * Draws one of several chart types (single or multiple lines, positive/negative bars, stacked
 * percentage bars, bars with square markers) onto this Android View from a GraphElement model.
 * Callers set the graph, margins, title and start gaps, and these are stored in one ViewData
 * object. Each onDraw writes the current view size into that object. drawGraph then computes the
 * shared layout values in calculateCommonValues, draws axes and grid with drawXYAxis, and switches
 * on the graph's ChartType to one drawing routine, which reads those layout values. Any exception
 * thrown during a draw pass is caught and discarded, so the chart simply stops drawing where it
 * failed.
 */
package eu.torvaza.components.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Setters only store values and never request a redraw, so a change appears on the next onDraw.
 * All layout and configuration state lives in mData.
 */
public class ChartView extends View
{

	public Context mContext;
	/**
	 * Shared state for one chart: setters write into it, onDraw and calculateCommonValues fill its
	 * derived fields, and every drawing routine reads them during the same pass.
	 */
	private ViewData mData;

	public ChartView(Context context)
	{
		super(context);
		mContext = context;
		// Both constructors create the ViewData here, so mData is non-null once construction
		// finishes.
		initilizeViewData();
	}

	public ChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		initilizeViewData();
	}

	private void initilizeViewData()
	{
		mData = new ViewData();
	}

	/**
	 * Scales density-independent units by the display density and adds 0.5 before truncating,
	 * which rounds non-negative values to the nearest pixel; for example 8 dip at density 2.0
	 * gives (int) 16.5 = 16.
	 */
	private int convertToPixel(int dip)
	{
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * Storing null here makes isGraphEmpty true, so onDraw only fills the canvas with white.
	 */
	public void setGraph(GraphElement graph)
	{
		mData.setGraph(graph);
	}

	public void setChartTitle(String title)
	{
		mData.mChartTitle = title;
	}

	public void setChartTitleColor(int color)
	{
		mData.mTitleColor = color;
	}

	/**
	 * Any margin below 1, including zero and negatives, is replaced with 20; for example (0, 10,
	 * 0.5, 30) stores left 20, right 10, top 20, bottom 30. Until this runs, all four margins keep
	 * their float default of 0.
	 */
	public void setChartMagines(float leftBorderMargine, float rightBorderMargine, float topBorderMargine, float bottomBorderMargine)
	{
		if (leftBorderMargine < 1)
		{
			mData.leftBorderMargine = 20;
		} else
		{
			mData.leftBorderMargine = leftBorderMargine;
		}

		if (rightBorderMargine < 1)
		{
			mData.rightBorderMargine = 20;
		} else
		{
			mData.rightBorderMargine = rightBorderMargine;
		}

		if (topBorderMargine < 1)
		{
			mData.topBorderMargine = 20;
		} else
		{
			mData.topBorderMargine = topBorderMargine;
		}

		if (bottomBorderMargine < 1)
		{
			mData.bottomBorderMargine = 20;
		} else
		{
			mData.bottomBorderMargine = bottomBorderMargine;
		}
	}

	// EVERY OPERATIONS HERE
	@Override
	protected void onDraw(Canvas canvas)
	{

		// These values are refreshed on every draw, so a size change is picked up before
		// calculateCommonValues reads them. The Y axis sits at twice the left margin; for example,
		// a left margin of 20 puts it at x 40.
		mData.horizontalStart = mData.leftBorderMargine * 2;
		mData.viewHeight = this.getHeight();
		mData.viewWidth = this.getWidth() - 1;
		// Only the empty case paints a background; with a graph present, the chart draws over
		// whatever the canvas already holds.
		if (!mData.isGraphEmpty())
		{
			drawGraph(canvas, mData.mGraph);
		} else
		{
			canvas.drawColor(Color.WHITE);
		}

	}

	/**
	 * Derives the pixel layout used by drawXYAxis and the drawing routines. Example: a 400x300
	 * view (viewWidth 399), margins 20, 6 y labels, 5 x labels, zero gaps and 2 parts per column
	 * give graphHeight 260, cRowHeight 260/5 = 52, line border 379, column width (379-40)/4 =
	 * 84.75, point step 42.375, data start (40, 280) and bar width 33.9.
	 */
	private void calculateCommonValues(GraphElement graph, int cInternalGridPartCount)
	{

		mData.graphHeight = mData.viewHeight - (mData.topBorderMargine + mData.bottomBorderMargine);
		mData.graphWidth = mData.viewWidth - (mData.leftBorderMargine + mData.rightBorderMargine);

		mData.cVerticalLabelCount = graph.yAxisVariables.size();
		mData.cHorizontalLabelCount = graph.xAxisVariables.size();

		// Rows and columns count the gaps between labels, which is one fewer than the labels. With
		// a single y label the row count is 0, and the float division below yields infinity rather
		// than throwing.
		mData.cGridRowCount = mData.cVerticalLabelCount - 1;
		mData.cGridColumnCount = mData.cHorizontalLabelCount - 1;
		mData.cRowHeight = mData.graphHeight / mData.cGridRowCount;

		mData.cHorizontalLineBorder = mData.viewWidth - mData.rightBorderMargine;

		// Column width is measured from the first data x (axis position plus horizontalStartGap)
		// to the right border, not from the left margin.
		mData.cColumndWide = ((mData.cHorizontalLineBorder - (mData.horizontalStart + graph.horizontalStartGap)) / mData.cGridColumnCount);
		mData.cPointStepWide = mData.cColumndWide / cInternalGridPartCount;

		mData.cHorizontalDataStartPoint = mData.horizontalStart + graph.horizontalStartGap;
		mData.cVerticalDataStartPoint = mData.viewHeight - (mData.bottomBorderMargine + graph.verticalStartGap);
		// A bar takes 4/5 of one point step and cSpaceAfterBar holds the remaining 1/5; for
		// example, a step of 42.375 gives a bar of 33.9 and a space of 8.475.
		mData.cPointStepCoefficent = 5;
		mData.cBarCoefficent = 4f;
		mData.cBarWidth = (mData.cPointStepWide / (mData.cPointStepCoefficent)) * mData.cBarCoefficent;
		mData.cSpaceAfterBar = mData.cPointStepWide - mData.cBarWidth;
	}

	/**
	 * Draws one polyline per point set on a signed scale with its own spacing: pixels per value
	 * unit come from the first and last y labels, and points are spaced by the axis width divided
	 * by the x label count. The zero line is found by walking the y labels.
	 */
	private void drawMultiPositiveNegativeLine(Canvas canvas, GraphElement graph, int cInternalGridPartCount)
	{
		Paint blackLine = new Paint();
		blackLine.setColor(Color.BLACK);

		// prepare locations
		float firstPointGapY = mData.bottomBorderMargine + mData.topBorderMargine + mData.startGapY;
		// The vertical span removes both margins and startGapY from the view height; for example,
		// 300 - (20 + 20 + 0) = 260.
		float axisHeight = mData.viewHeight - firstPointGapY;

		float horizontalLockBorder = mData.viewWidth - mData.leftBorderMargine;
		float firstPointGapX = (mData.horizontalStart + mData.rightBorderMargine) + graph.horizontalStartGap;
		float axisWidth = mData.viewWidth - firstPointGapX;

		// Divides by the x label count, not the number of intervals; for example, 5 labels across
		// 300 px put points 60 px apart.
		float cPointStepWide = (axisWidth / graph.xAxisVariables.size());

		// Pixels per value unit, taken as the difference between the last and first y labels, so
		// labels are expected in ascending order; for example, labels from -50 to 50 over 240 px
		// give 2.4 px per unit. Equal first and last values make this infinite.
		float cPointStepCoefficent = (axisHeight / (graph.getYAxisVariableValue(graph.yAxisVariables.size() - 1) - graph.getYAxisVariableValue(0)));

		// Move down one row per axis variable until the zero value is reached
		float zeroPointStartUnit = mData.cVerticalDataStartPoint;
		// With labels -20, -10, 0, 10 the walk moves up two rows and stops at 0. If no label
		// equals zero, the walk moves up one row per label, past the top label.
		for (AxisVariable variable : graph.yAxisVariables)
		{
			if (variable.value != 0)
			{
				zeroPointStartUnit = zeroPointStartUnit - mData.cRowHeight;
			} else
			{
				break;
			}
		}

		// Draw Zero Point Line
		if (graph.drawZeroPointLine)
			canvas.drawLine(mData.horizontalStart, zeroPointStartUnit, horizontalLockBorder, zeroPointStartUnit, blackLine);

		// Draw treshold lines
		if (graph.drawTresholdLine)
		{
			for (int i = 0; i < graph.tresholds.size(); i++)
			{
				// The absolute value places every threshold above the zero line, even a negative
				// one; for example, y -5 at 2.4 px per unit sits 12 px above it.
				float pLocation = zeroPointStartUnit - (Math.abs(graph.tresholds.get(i).y) * cPointStepCoefficent);
				canvas.drawLine(mData.horizontalStart, pLocation, horizontalLockBorder, pLocation, graph.tresholds.get(i).paint);
			}
		}

		float startingPointX = mData.horizontalStart + graph.horizontalStartGap;

		for (PointSet pSet : graph.pointSets)
		{
			// Reads the first point without checking the size, so an empty point set throws here
			// and drawGraph's catch ends the pass.
			float processValue = pSet.pointValues.get(0).y;
			float nextValue = 0;
			float startX = startingPointX;
			float stopX = 0;

			float startY = zeroPointStartUnit;

			// Positive values start above the zero line, negative ones below it, and zero stays on
			// it.
			if (processValue > 0)
			{
				startY = zeroPointStartUnit - (pSet.pointValues.get(0).y * cPointStepCoefficent);
			} else if (processValue < 0)
			{
				startY = zeroPointStartUnit + (Math.abs(pSet.pointValues.get(0).y) * cPointStepCoefficent);
			}

			for (int i = 1; i < pSet.pointValues.size(); i++)
			{
				nextValue = pSet.pointValues.get(i).y;
				float fX = startingPointX + (i * cPointStepWide);
				// Later points use the signed value directly, which places them the same way as
				// the first-point branches.
				float fY = zeroPointStartUnit - (nextValue * cPointStepCoefficent);

				stopX = fX;

				canvas.drawLine(startX, startY, stopX, fY, pSet.pointPaint);

				startX = stopX;
				startY = fY;

			}

		}
	}

	/**
	 * Expects at least three point sets: the first is drawn as vertical bars, while the second and
	 * third are drawn as squares over them. Stroke widths are written into the sets' own paints,
	 * so the change persists after drawing.
	 */
	private void drawPositiveNegativeBarWithSquarePoints(Canvas canvas, GraphElement graph)
	{
		Paint zeroLine = new Paint();
		PointSet firstGroup = graph.pointSets.get(0);
		PointSet secondGroup = graph.pointSets.get(1);
		PointSet thirdGroup = graph.pointSets.get(2);

		secondGroup.pointPaint.setStrokeWidth(graph.squarePointStroke);
		thirdGroup.pointPaint.setStrokeWidth(graph.squarePointStroke);
		firstGroup.pointPaint.setStrokeWidth(graph.barLineStroke);

		zeroLine.setColor(Color.BLACK);
		float horizontalLockBorder = mData.viewWidth - mData.rightBorderMargine;

		float zeroPointStartUnit = mData.cVerticalDataStartPoint;
		// One value unit spans one row here, since graphHeight divided by the row count equals
		// cRowHeight; for example, with 52 px rows a value of 2.5 is drawn 130 px from the zero
		// line.
		float cPointStepVertical = mData.graphHeight / (graph.yAxisVariables.size() - 1);

		// Horizontal spacing divides the data span by the x intervals; for example, (379 - 40) / 4
		// = 84.75 px between points.
		float cPointStepHorizontal = (horizontalLockBorder - mData.cHorizontalDataStartPoint) / (graph.xAxisVariables.size() - 1);

		// Move down one row per axis variable until the zero value is reached
		for (AxisVariable variable : graph.yAxisVariables)
		{
			if (variable.value != 0)
			{
				zeroPointStartUnit = zeroPointStartUnit - mData.cRowHeight;
			} else
			{
				break;
			}
		}

		// Draw Zero Point Line
		if (graph.drawZeroPointLine)
			canvas.drawLine(mData.horizontalStart, zeroPointStartUnit, horizontalLockBorder, zeroPointStartUnit, zeroLine);

		// Bars and squares are placed on pStartPoint + i * step, which is half a bar width left of
		// the data start.
		float pStartPoint = mData.cHorizontalDataStartPoint - (mData.cBarWidth / 2);

		// Draw treshold lines
		if (graph.drawTresholdLine)
		{
			for (int i = 0; i < graph.tresholds.size(); i++)
			{
				float pLocation = zeroPointStartUnit - (Math.abs(graph.tresholds.get(i).y) * cPointStepVertical);
				canvas.drawLine(mData.horizontalStart, pLocation, horizontalLockBorder, pLocation, graph.tresholds.get(i).paint);
			}
		}

		// Bars are drawn in a full pass before the squares, so the squares always paint on top.
		if (firstGroup != null && firstGroup.pointValues != null && firstGroup.pointValues.size() != 0)
		{
			int groupSize = firstGroup.pointValues.size();

			for (int i = 0; i < groupSize; i++)
			{
				XYPoint cPoint = firstGroup.pointValues.get(i);

				float barX = pStartPoint + (i * cPointStepHorizontal);

				if (cPoint != null && !cPoint.isYNull)
					canvas.drawLine(barX, zeroPointStartUnit, barX, zeroPointStartUnit - (cPoint.y * cPointStepVertical),
							firstGroup.pointPaint);
			}

			// The second and third sets are indexed by the first set's size, so each must hold at
			// least as many points; a shorter list throws and drawGraph's catch ends the pass.
			for (int i = 0; i < groupSize; i++)
			{

				float localX = pStartPoint + (i * cPointStepHorizontal);

				XYPoint sGroupPoint = secondGroup.pointValues.get(i);

				if (sGroupPoint != null && !sGroupPoint.isYNull)
				{
					float lY = zeroPointStartUnit - (sGroupPoint.y * cPointStepVertical);
					// Each square extends squareWideStep on every side of the point; the default
					// of 2 gives a 4x4 px square.
					canvas.drawRect(localX - graph.squareWideStep, lY - graph.squareWideStep, localX + graph.squareWideStep, lY + graph.squareWideStep,
							secondGroup.pointPaint);
				}

				XYPoint tGroupPoint = thirdGroup.pointValues.get(i);

				if (tGroupPoint != null && !tGroupPoint.isYNull)
				{
					float lY = zeroPointStartUnit - (tGroupPoint.y * cPointStepVertical);
					canvas.drawRect(localX - graph.squareWideStep, lY - graph.squareWideStep, localX + graph.squareWideStep, lY + graph.squareWideStep,
							thirdGroup.pointPaint);
				}
			}
		}
	}

	/**
	 * Draws the first point set as red bars that grow up or down from the zero line, and can also
	 * draw a stepped threshold line across the bars. Pixels per value unit are one row height
	 * divided by the value step between the first two y labels.
	 */
	private void drawPositiveNegativeBar(Canvas canvas, GraphElement graph, int cInternalGridPartCount)
	{
		Paint barPaint = new Paint();
		Paint zeroLine = new Paint();

		barPaint.setColor(Color.RED);
		zeroLine.setColor(Color.MAGENTA);

		// prepare locations
		float horizontalLockBorder = mData.viewWidth - mData.leftBorderMargine;
		PointSet firstGroup = graph.pointSets.get(0);

		float zeroIntervalValue = (graph.getYAxisVariableValue(1) - graph.getYAxisVariableValue(0));

		// For example, 52 px rows with labels 0, 10, ... give 5.2 px per unit, so a value of -15
		// draws a bar 78 px below the zero line.
		float cPointStepVertical = (mData.cRowHeight) / zeroIntervalValue;

		float pStartPoint = mData.cHorizontalDataStartPoint - (mData.cBarWidth / 2);

		// Move down one row per axis variable until the zero value is reached
		float zeroPointStartUnit = mData.cVerticalDataStartPoint;
		for (AxisVariable variable : graph.yAxisVariables)
		{
			if (variable.value != 0)
			{
				zeroPointStartUnit = zeroPointStartUnit - mData.cRowHeight;
			} else
			{
				break;
			}
		}

		// Draw Zero Point Line
		if (graph.drawZeroPointLine)
			canvas.drawLine(mData.horizontalStart, zeroPointStartUnit, horizontalLockBorder, zeroPointStartUnit, zeroLine);

		// Draw treshold lines
		if (graph.drawTresholdLine)
		{
			for (int i = 0; i < graph.tresholds.size(); i++)
			{
				float pLocation = zeroPointStartUnit - (Math.abs(graph.tresholds.get(i).y) * cPointStepVertical);
				canvas.drawLine(mData.horizontalStart, pLocation, horizontalLockBorder, pLocation, graph.tresholds.get(i).paint);
			}
		}

		float fStartPoint = 0;
		float fEndPoint = 0;

		// These hold the extent of the last non-zero bar. A zero value draws no bar, and its
		// threshold segment reuses the previous extent, or pStartPoint to 0 if no bar has been
		// drawn yet.
		float lowerStartPointTresholds = pStartPoint;
		float higherStartPointTresholds = 0;

		float fEndPrevious = 0;
		float costFeetPrevious = 0;

		for (int i = 0; i < firstGroup.pointValues.size(); i++)
		{
			float firstPointValue = firstGroup.pointValues.get(i).y;
			float tresholdValue = firstGroup.pointValues.get(i).threshold;
			Paint dPaint = firstGroup.pointValues.get(i).thresholdColor;

			// The absolute value always places the threshold step above the zero line.
			float fLocation = zeroPointStartUnit - (Math.abs(tresholdValue) * cPointStepVertical);

			if (firstPointValue > 0)
			{
				float fY = zeroPointStartUnit - (Math.abs(firstPointValue) * cPointStepVertical);
				fStartPoint = pStartPoint + (i * mData.cPointStepWide);
				fEndPoint = pStartPoint + mData.cBarWidth + (i * mData.cPointStepWide);

				lowerStartPointTresholds = fStartPoint;
				higherStartPointTresholds = fEndPoint;

				canvas.drawRect(fStartPoint, fY, fEndPoint, zeroPointStartUnit, barPaint);
			} else if (firstPointValue < 0)
			{
				float fY = zeroPointStartUnit + (Math.abs(firstPointValue) * cPointStepVertical);
				fStartPoint = pStartPoint + (i * mData.cPointStepWide);
				fEndPoint = pStartPoint + mData.cBarWidth + (i * mData.cPointStepWide);

				lowerStartPointTresholds = fStartPoint;
				higherStartPointTresholds = fEndPoint;

				canvas.drawRect(fStartPoint, zeroPointStartUnit, fEndPoint, fY, barPaint);
			}
			// Each point adds a horizontal segment across its bar at the threshold height, plus a
			// connector from the previous segment's right end to this segment's left end, which
			// forms a stepped line.
			if (graph.drawSeperateTresholdPoints)
			{
				// Draw treshold parts
				canvas.drawLine(lowerStartPointTresholds, fLocation, higherStartPointTresholds, fLocation, dPaint);

				if (i != 0)
				{
					canvas.drawLine(fEndPrevious, costFeetPrevious, lowerStartPointTresholds, fLocation, dPaint);
				}

				fEndPrevious = higherStartPointTresholds;
				costFeetPrevious = fLocation;
			}
		}
	}

	/**
	 * Draws the secondary Y axis, the horizontal rows with y labels, the Y axis line, then the
	 * vertical grid, ticks and x labels. The graph's own paints are restyled here on every call:
	 * antialiasing, bold text, text size and the grid dash and color.
	 */
	private void drawXYAxis(Canvas canvas, GraphElement graph, int cInternalGridPartCount, ChartType chType)
	{
		// Paint
		Paint grayLine = graph.gridPaint;
		Paint variablePaint = graph.variablePaint;

		variablePaint.setAntiAlias(true);

		Paint yAxisPaint = graph.yAxisPaint;
		Paint y2AxisPaint = graph.y2AxisPaint;

		yAxisPaint.setAntiAlias(true);
		y2AxisPaint.setAntiAlias(true);

		grayLine.setPathEffect(graph.dashPath);
		// The grid paint is set to dashed light gray on each draw.
		grayLine.setColor(Color.LTGRAY);
		grayLine.setAntiAlias(true);

		// prepare locations
		int textSize = convertToPixel(graph.textSize);
		if (textSize < 1)
		{
			variablePaint.setTextSize(graph.textSize);
		} else
		{
			variablePaint.setTextSize(textSize);
		}

		variablePaint.setTypeface(Typeface.DEFAULT_BOLD);

		float xAxisY = mData.viewHeight - mData.bottomBorderMargine;
		float destToTopY = mData.topBorderMargine;

		float y2AxisX = (mData.viewWidth - mData.rightBorderMargine);
		float dataStartX = mData.cHorizontalDataStartPoint;

		// draw y2 acsis line
		if (graph.drawSecondaryYAxis)
		{
			canvas.drawLine(y2AxisX, xAxisY, y2AxisX, destToTopY, y2AxisPaint);
		}

		// Draw Y Acsis Line and Variables
		if (mData.cVerticalLabelCount != 0)
		{
			for (int i = 0; i < mData.cVerticalLabelCount; i++)
			{

				// Row 0 is the x axis baseline at the bottom margin, and each later row is one
				// cRowHeight higher; for example, row 2 with 52 px rows is 104 px above it.
				float rowY = (mData.viewHeight - mData.bottomBorderMargine) - i * mData.cRowHeight;

				if (i == 0)
				{
					// The baseline uses the axis paint and runs one point step past the right
					// border. The other rows get dashed grid lines only from the data start.
					canvas.drawLine(mData.horizontalStart, rowY, mData.cHorizontalLineBorder + mData.cPointStepWide, rowY, yAxisPaint);
				} else
				{
					if (graph.drawHorizontalInternalGridLines && (i != 0))
						canvas.drawLine(dataStartX, rowY, mData.cHorizontalLineBorder, rowY, grayLine);
				}

				if (graph.drawYAxisVariables)
				{
					// Right alignment makes each y label end at yAxisVariableMargine. The bottom
					// label is pushed down by startGapY.
					variablePaint.setTextAlign(Paint.Align.RIGHT);
					if (i == 0)
					{
						canvas.drawText(graph.getYAxisVariableName(i), graph.yAxisVariableMargine, rowY + mData.startGapY, variablePaint);
					} else
					{
						canvas.drawText(graph.getYAxisVariableName(i), graph.yAxisVariableMargine, rowY, variablePaint);
					}
				}

				if (graph.drawSecondaryYAxis)
				{
					// Secondary labels are left-aligned 5 px right of the secondary axis and are
					// looked up with the primary label index.
					variablePaint.setTextAlign(Paint.Align.LEFT);
					if (i == 0)
					{
						canvas.drawText(graph.getY2AxisVariableName(i), y2AxisX + 5, rowY + mData.startGapY, variablePaint);
					} else
					{
						canvas.drawText(graph.getY2AxisVariableName(i), y2AxisX + 5, rowY, variablePaint);
					}
				}
			}
		}

		// draw Y axis line
		destToTopY = mData.topBorderMargine;
		float yAxisX = mData.horizontalStart;
		canvas.drawLine(yAxisX, xAxisY, yAxisX, destToTopY, yAxisPaint);

		// Draw X Acsis Line and Variables
		if (mData.cHorizontalLabelCount != 0)
		{

			for (int outI = 0; outI < mData.cHorizontalLabelCount; outI++)
			{

				// For example, with a data start of 40 and a column width of 84.75, the third
				// label (outI 2) sits at x 209.5.
				float columnX = dataStartX + outI * mData.cColumndWide;

				if (graph.drawVerticalInternalGridLines)
				{
					// Labels with a null or empty name get no vertical grid line. The line starts
					// verticalStartGap above the x axis.
					if ((graph.getXAxisVariableName(outI) != null) && !(graph.getXAxisVariableName(outI).equals("")))
						canvas.drawLine(columnX, xAxisY - graph.verticalStartGap, columnX, destToTopY, grayLine);

					// Every column except the last is split into cInternalGridPartCount parts;
					// with 2 parts, one extra line is drawn at columnX + cPointStepWide.
					if (graph.drawInternalGridLines && outI != mData.cHorizontalLabelCount - 1)
					{
						for (int i = 1; i < cInternalGridPartCount; i++)
						{
							canvas.drawLine(columnX + (i * mData.cPointStepWide), xAxisY - graph.verticalStartGap, columnX + (i * mData.cPointStepWide),
									destToTopY, grayLine);
						}
					}
				}

				// Only the first tick and label are shifted right by firstXVariableIndex point
				// steps; for example, index 1 with a step of 42.375 moves them 42.375 px.
				if (outI == 0)
				{
					if ((graph.getXAxisVariableName(outI) != null) && !(graph.getXAxisVariableName(outI).equals("")))
						canvas.drawLine(columnX + (mData.cPointStepWide * graph.firstXVariableIndex), xAxisY, columnX + (mData.cPointStepWide * graph.firstXVariableIndex),
								xAxisY + 4, variablePaint);
				} else
				{
					if ((graph.getXAxisVariableName(outI) != null) && !(graph.getXAxisVariableName(outI).equals("")))
						canvas.drawLine(columnX, xAxisY, columnX, xAxisY + 4, variablePaint);
				}

				variablePaint.setTextAlign(Paint.Align.CENTER);

				if (graph.drawXAxisVariables && graph.getXAxisVariableName(outI) != null)
				{
					if (outI == 0)
					{
						// X labels are centered and drawn xAxisVariableMargine above the bottom of
						// the view.
						canvas.drawText(graph.getXAxisVariableName(outI), columnX + (mData.cPointStepWide * graph.firstXVariableIndex), (mData.viewHeight - graph.xAxisVariableMargine), variablePaint);
					} else
					{
						canvas.drawText(graph.getXAxisVariableName(outI), columnX, (mData.viewHeight - graph.xAxisVariableMargine), variablePaint);
					}
				}
			}// end of for
		}// end of if
	}

	/**
	 * Computes the parts per column, fills the shared layout, then draws the axes and dispatches
	 * on the chart type. Each case except the default draws axes first, so its data paints over
	 * the grid.
	 */
	private void drawGraph(Canvas canvas, GraphElement graph)
	{
		if (graph == null)
			return;

		// Any exception inside this block, such as from an empty list or a missing point set, is
		// caught below and discarded, and whatever was already drawn stays on the canvas.
		try
		{
			// Get One Part Per Column Width
			int cInternalGridPartCount = (graph.pointSets.get(0).pointValues.size()) / (graph.xAxisVariables.size() - 1);

			// Must run before every drawing call below, because they read the values it stores in
			// mData.
			calculateCommonValues(graph, cInternalGridPartCount);

			// Only the two single-line types draw the title. A type with no case here draws
			// nothing at all, not even axes.
			switch (graph.type)
			{
				case MULTI_LINE_SINGLE_YX:
					drawXYAxis(canvas, graph, cInternalGridPartCount, graph.type);
					for (PointSet pSet : graph.pointSets)
					{
						drawLine(canvas, graph, cInternalGridPartCount, pSet);
					}
					break;
				case MULTI_POSITIVE_NEGATIVE_LINE:
					drawXYAxis(canvas, graph, cInternalGridPartCount, graph.type);
					drawMultiPositiveNegativeLine(canvas, graph, cInternalGridPartCount);
					break;
				case SINGLE_LINE_V1:
					drawXYAxis(canvas, graph, cInternalGridPartCount, graph.type);
					drawTitle(canvas, graph, cInternalGridPartCount);
					drawLine(canvas, graph, cInternalGridPartCount, graph.pointSets.get(0));
					break;
				case SINGLE_LINE:
					drawXYAxis(canvas, graph, cInternalGridPartCount, graph.type);
					drawTitle(canvas, graph, cInternalGridPartCount);
					drawLineV2(canvas, graph);
					break;
				case MULTI_PART_BAR_SINGLE_YX:
					drawXYAxis(canvas, graph, cInternalGridPartCount, graph.type);
					drawMultiPartBar(canvas, graph, cInternalGridPartCount);
					break;
				case SINGLE_POSITIVE_NEGATIVE_BAR:
					drawXYAxis(canvas, graph, cInternalGridPartCount, graph.type);
					drawPositiveNegativeBar(canvas, graph, cInternalGridPartCount);
					break;
				case SINGLE_POSITIVE_NEGATIVE_BAR_WITH_SQUARE:
					drawXYAxis(canvas, graph, cInternalGridPartCount, graph.type);
					drawPositiveNegativeBarWithSquarePoints(canvas, graph);
					break;
				default:
					break;
			}

		} catch (Exception ex)
		{
			// Do nothing
		}
	}

	/**
	 * Draws each point of the first set as a stacked bar whose parts are that point's percentages,
	 * each part in its own paint, stacked up from the bottom data line. The method always returns
	 * null.
	 */
	private DrawPage drawMultiPartBar(Canvas canvas, GraphElement graph, int cInternalGridPartCount) throws Exception
	{
		// Happens when the first set has fewer points than there are x intervals; the exception is
		// swallowed by drawGraph.
		if (cInternalGridPartCount < 1)
		{
			throw new Exception("Part Per Column Value must be bigger than zero (0)!");
		}

		PointSet firstGroup = graph.pointSets.get(0);

		float pStartPoint = mData.cHorizontalDataStartPoint - (mData.cBarWidth / 2);

		float zeroPointStartUnit = mData.cVerticalDataStartPoint;

		// Pixels per percent; for example, 300 - (20 + 0 + 20) = 260 px gives 2.6 px per percent,
		// so 100% fills the usable height.
		float zeroIntervalValue = (mData.viewHeight - (mData.bottomBorderMargine + mData.startGapY + mData.topBorderMargine)) / 100;

		for (int i = 0; i < firstGroup.pointValues.size(); i++)
		{

			float pStartPointX = pStartPoint + (i * mData.cPointStepWide);
			float pEndPointX = pStartPoint + mData.cBarWidth + (i * mData.cPointStepWide);

			// paintForEachPart must be at least as long as percentages, because part a is drawn
			// with paint a.
			int partCount = firstGroup.pointValues.get(i).percentages.length;
			float pStartPointY = zeroPointStartUnit;
			float pStopPointY = zeroPointStartUnit;

			for (int a = 0; a < partCount; a++)
			{
				Paint dPaint = firstGroup.pointValues.get(i).paintForEachPart[a];
				float currentLocation = zeroIntervalValue * (firstGroup.pointValues.get(i).percentages[a]);

				// Each part also moves up 1 extra px. For example, at 2.4 px per percent and a
				// bottom of 280, the parts {50, 30} give rectangles 159..280 and 86..159.
				pStartPointY = pStartPointY - currentLocation - 1;
				canvas.drawRect(pStartPointX, pStartPointY, pEndPointX, pStopPointY, dPaint);
				pStopPointY = pStopPointY - currentLocation - 1;
			}
		}

		return null;
	}

	/**
	 * Centers the title at half of graphWidth minus both margins, measured from horizontalStart,
	 * with its baseline 4 px above the top margin.
	 */
	private void drawTitle(Canvas canvas, GraphElement graph, int cInternalGridPartCount)
	{
		// Prepare Sizez
		float axisWidth = mData.graphWidth - (mData.leftBorderMargine + mData.rightBorderMargine);

		// Prepare Points
		Paint paint = new Paint();
		// If setChartTitleColor was never called, the color is 0, which Android treats as fully
		// transparent.
		paint.setColor(mData.mTitleColor);
		paint.setTextAlign(Paint.Align.CENTER);

		if (mData.mChartTitle != null)
			canvas.drawText(mData.mChartTitle, (axisWidth / 2) + mData.horizontalStart, mData.topBorderMargine - 4, paint);
	}

	/**
	 * Sorts the y labels ascending in place, which changes the graph's own list. It maps each
	 * point's y from the lowest to the highest label onto the span from the data start to the top
	 * margin, and stores the result in realY. It then joins neighbouring non-empty points and
	 * marks only the last point, under POINT_ONLY_END.
	 */
	private void drawLineV2(Canvas canvas, GraphElement graph)
	{
		// Prepare Painters
		Paint bPoint = graph.dotPaint;
		Paint aPoint = graph.alertDotPaint;

		float axisStartX = mData.cHorizontalDataStartPoint;
		float axisStartY = mData.cVerticalDataStartPoint;

		float axisStopX = mData.cHorizontalLineBorder;
		float axisStopY = mData.topBorderMargine;

		// prepare locations
		Collections.sort(graph.yAxisVariables);

		AxisVariable max = graph.yAxisVariables.get(graph.yAxisVariables.size() - 1);
		AxisVariable min = graph.yAxisVariables.get(0);

		// For example, a data start of 280, a top of 20 and labels 0..100 give 2.6 px per unit, so
		// y 50 gets realY 280 - 130 = 150.
		float cPointStepHighValues = ((axisStartY - axisStopY) / (max.value - min.value));

		// For example, (379 - 40) / 4 intervals = 84.75 px between points.
		float cPointStepMinHighValues = ((axisStopX - axisStartX) / (graph.xAxisVariables.size() - 1));

		// Determine all of yAxis Positions

		for (int a = 0; a < graph.pointSets.size(); a++)
		{
			// Screen positions for every set are computed before any line is drawn, so the
			// connecting loop below can read the next point's realY.
			for (XYPoint point : graph.pointSets.get(a).pointValues)
			{
				point.realY = axisStartY - ((point.y - min.value) * cPointStepHighValues);
			}
		}

		for (int a = 0; a < graph.pointSets.size(); a++)
		{
			PointSet pointSet = graph.pointSets.get(a);

			for (int i = 0; i < pointSet.pointValues.size(); i++)
			{
				float rX = axisStartX + (i * cPointStepMinHighValues);
				float gX = axisStartX + ((i + 1) * cPointStepMinHighValues);

				// An empty point draws nothing, and a segment is drawn only when both of its ends
				// are non-empty.
				if (pointSet.pointValues.get(i).isEmpty)
				{

				} else if (i < pointSet.pointValues.size() - 1)
				{
					float pLY = pointSet.pointValues.get(i).realY;
					float chLY = pointSet.pointValues.get(i + 1).realY;

					if (pointSet.pointValues.get(i + 1).isEmpty)
					{

					} else
					{
						canvas.drawLine(rX, pLY, gX, chLY, pointSet.pointPaint);
					}

					// Alerted Dot Check
					if (i == (pointSet.pointValues.size() - 2) && graph.pointStyle == GraphPointStyle.POINT_ONLY_END && pointSet.pointValues.get(pointSet.pointValues.size() - 1).alerted)
					{
						// Runs while handling the second-to-last point, and only if that point is
						// non-empty; gX and chLY are then the last point's position. The larger
						// alert circle is drawn first, the dot on top, and bPoint stays red
						// afterwards.
						canvas.drawCircle(gX, chLY, graph.dotSize + 2, aPoint);
						bPoint.setColor(Color.RED);
						canvas.drawCircle(gX, chLY, graph.dotSize, bPoint);
					}
				}
			}
		}
	}

	/**
	 * Joins consecutive points of one set and then adds dots according to pointStyle. Values map
	 * from the lowest to the highest y label onto the view height minus both margins and
	 * startGapY, and x spacing uses the x intervals. The set's paint is switched to an antialiased
	 * stroke of lineStroke width, and the method always returns null.
	 */
	private DrawPage drawLine(Canvas canvas, GraphElement graph, int cInternalGridPartCount, PointSet pointSet)
	{

		// prepare locations
		float yMax = graph.getMaximumYAxisValue();
		float yMin = graph.getMinimumYAxisValue();

		float verticalVScale = yMax - yMin;
		float firstPointGapY = mData.bottomBorderMargine + mData.topBorderMargine + mData.startGapY;
		float axisHeight = mData.viewHeight - firstPointGapY;
		// For example, height 300 with margins of 20 gives 260 px and labels 0..100 give 2.6 px
		// per unit, so y 25 maps to 300 - (20 + 65 + 0) = 215.
		float cPointStepHighValues = (axisHeight / verticalVScale);

		int cPointStepMinHighValues = graph.xAxisVariables.size() - 1;

		float firstPointGapX = (mData.horizontalStart + mData.rightBorderMargine) + graph.horizontalStartGap;
		float axisWidth = mData.viewWidth - firstPointGapX;
		// For example, 399 - (40 + 20 + 0) = 339 px over 4 intervals gives 84.75 px per step.
		float cPointStepMinWideValues = (axisWidth / cPointStepMinHighValues);

		// Prepare Points
		Paint bPoint = graph.dotPaint;
		Paint aPoint = graph.alertDotPaint;

		pointSet.pointPaint.setStyle(Paint.Style.STROKE);
		pointSet.pointPaint.setStrokeWidth(graph.lineStroke);
		pointSet.pointPaint.setAntiAlias(true);

		float startingPointX = mData.horizontalStart + graph.horizontalStartGap;

		for (int i = 0; i < pointSet.pointValues.size() - 1; i++)
		{

			// CALC NORMAL POINTS
			float valueLeft = 0;
			float valueRight = 0;

			float rX = startingPointX + (i * cPointStepMinWideValues);
			float gX = rX + cPointStepMinWideValues;

			XYPoint currentPoint = pointSet.pointValues.get(i);
			valueLeft = (currentPoint.y - yMin) * cPointStepHighValues;
			float pLY = (mData.viewHeight - (mData.bottomBorderMargine + valueLeft + mData.startGapY));

			XYPoint nextPoint = pointSet.pointValues.get(i + 1);
			valueRight = (nextPoint.y - yMin) * cPointStepHighValues;
			float chLY = mData.viewHeight - (mData.bottomBorderMargine + valueRight + mData.startGapY);

			// A segment is skipped if either end has isYNull, but the dot logic below still runs
			// for those points at their computed positions.
			if ((currentPoint.isYNull || nextPoint.isYNull))
			{

			} else
			{
				canvas.drawLine(rX, pLY, gX, chLY, pointSet.pointPaint); // anaCizgi of that line
			}

			// POINTS ONLY START END
			if (graph.pointStyle == GraphPointStyle.POINT_ONLY_START_END)
			{

				// With exactly two points both the start and end conditions hold at i 0, and this
				// branch wins, so only the start dot is drawn.
				if (i == 0)
				{
					if (pointSet.pointValues.get(i).alerted)
					{
						canvas.drawCircle(rX, pLY, graph.dotSize + 2, aPoint);
						bPoint.setColor(Color.RED);
						canvas.drawCircle(rX, pLY, graph.dotSize, bPoint);
					} else
					{
						bPoint.setColor(Color.BLACK);
						canvas.drawCircle(rX, pLY, graph.dotSize, bPoint);
					}
				} else if (i == pointSet.pointValues.size() - 2)
				{
					// Covers the last point, reached through the final segment.
					if (pointSet.pointValues.get(i + 1).alerted)
					{
						canvas.drawCircle(gX, chLY, graph.dotSize + 2, aPoint);
						bPoint.setColor(Color.RED);
						canvas.drawCircle(gX, chLY, graph.dotSize, bPoint);
					} else
					{
						bPoint.setColor(Color.BLACK);
						canvas.drawCircle(gX, chLY, graph.dotSize, bPoint);
					}
				}
			}

			// POINTS EVERYWHERE
			if (graph.pointStyle == GraphPointStyle.POINT_EVERYWHERE)
			{
				// Inner points are drawn twice, once as the right end of one segment and again as
				// the left end of the next, so the later drawing covers the earlier one.
				if (pointSet.pointValues.get(i).alerted)
				{
					canvas.drawCircle(rX, pLY, graph.dotSize + 2, aPoint);
					bPoint.setColor(Color.RED);
					canvas.drawCircle(rX, pLY, graph.dotSize, bPoint);
				} else
				{
					bPoint.setColor(Color.BLACK);
					canvas.drawCircle(rX, pLY, graph.dotSize, bPoint);
				}

				if (pointSet.pointValues.get(i + 1).alerted)
				{
					canvas.drawCircle(gX, chLY, graph.dotSize + 2, aPoint);
					bPoint.setColor(Color.RED);
					canvas.drawCircle(gX, chLY, graph.dotSize, bPoint);
				} else
				{
					// This dot keeps bPoint's current color, which the left-end branch just set.
					canvas.drawCircle(gX, chLY, graph.dotSize, bPoint);
				}
			}

			// POINTS ONLY ALERTED
			if (graph.pointStyle == GraphPointStyle.POINT_ONLY_ALERTED)
			{
				// Only alerted points get markers: the left end of each segment, plus the final
				// point when the last segment is reached.
				if (pointSet.pointValues.get(i).alerted)
				{
					canvas.drawCircle(rX, pLY, graph.dotSize + 2, aPoint);
					bPoint.setColor(Color.RED);
					canvas.drawCircle(rX, pLY, graph.dotSize, bPoint);
				}

				if (i == (pointSet.pointValues.size() - 2))
				{
					if (pointSet.pointValues.get(i + 1).alerted)
					{
						canvas.drawCircle(gX, chLY, graph.dotSize + 2, aPoint);
						bPoint.setColor(Color.RED);
						canvas.drawCircle(gX, chLY, graph.dotSize, bPoint);
					}
				}
			}
		}

		return null;
	}

	/**
	 * startGapY lowers the data baseline in drawLine and shifts the bottom y labels in drawXYAxis.
	 */
	public void setStartGapY(float startGapY)
	{
		if (mData != null)
		{
			mData.startGapY = startGapY;
		}
	}

	public void setStartGapX(float startGapX)
	{
		if (mData != null)
		{
			mData.startGapX = startGapX;
		}
	}

	/* * * * * INTERNAL CLASSES * * * */
	public class ViewData
	{
		/**
		 * Fields without a modifier are package-private and are written by ChartView during
		 * drawing rather than by callers.
		 */
		public float startGapY = 0;
		public float startGapX = 0;

		public ChartType mChartType;

		public float leftBorderMargine;
		public float rightBorderMargine;

		public float topBorderMargine;
		public float bottomBorderMargine;

		/* * * * * Common Values * * * */
		public float viewWidth;
		public float viewHeight;

		public float graphHeight;
		public float graphWidth;

		public float horizontalStart;

		/**
		 * These c-prefixed values are recomputed by calculateCommonValues on every draw, so
		 * anything written to them between draws is overwritten.
		 */
		float cRowHeight;
		float cColumndWide;
		float cHorizontalLineBorder;
		float cPointStepWide;
		float cHorizontalDataStartPoint;
		float cVerticalDataStartPoint;
		float cPointStepCoefficent;
		float cBarCoefficent;
		float cSpaceAfterBar;
		float cBarWidth;
		int cGridRowCount;
		int cGridColumnCount;
		int cVerticalLabelCount;
		int cHorizontalLabelCount;

		/* * * * * Bar Chart Values * * * */
		public float bGroupCount;
		public float bBarCountInGroup = 5;
		public float bBarWitdh;
		public float bFirstBarStart;
		public float bSpaceBetweenBars = 5;

		/**
		 * A null value here is what isGraphEmpty reports, and it makes onDraw paint plain white.
		 */
		GraphElement mGraph;

		/* * * * * Chart Temp TItle * * * */
		public String mChartTitle;
		/**
		 * An ARGB color integer handed straight to the title paint.
		 */
		public int mTitleColor;
		/* * * * * Dialog Values * * * */

		public String days = " DAYS";

		// Getter Setter
		public GraphElement getGraph()
		{

			if (mGraph != null)
			{
				return mGraph;
			}

			return null;
		}

		public void setGraph(GraphElement graph)
		{

			mGraph = graph;
		}

		public void setChartType(ChartType value)
		{
			mChartType = value;
		}

		public boolean isGraphEmpty()
		{
			return mGraph == null;
		}
	}

	/**
	 * An ordered list of points plus the paint used for its lines, bars or squares. The drawing
	 * routines place points by list position, so list order is the left-to-right order on screen.
	 */
	public static class PointSet
	{
		public boolean drawEndLine = false;
		public Paint endLinePaint = new Paint();
		/**
		 * Shared with every drawing routine that uses this set; drawLine and the square-marker
		 * chart change its style and stroke width in place.
		 */
		public Paint pointPaint;
		public List<XYPoint> pointValues;

		public PointSet()
		{
			drawEndLine = false;
			pointValues = new ArrayList<XYPoint>();
			pointPaint = new Paint();
			pointPaint.setColor(Color.GRAY);
		}

		public void setPointColor(int pointColor)
		{
			if (pointPaint != null)
			{
				pointPaint.setColor(pointColor);
			}
		}

		// Getter Setter
		public XYPoint getPoint(int location)
		{
			if (pointValues != null)
			{
				return pointValues.get(location);
			}

			return null;
		}

		public void removePoint(int location)
		{
			if (pointValues != null)
			{
				pointValues.remove(location);
			}
		}

		/**
		 * The point is removed first, so desired is an index into the shortened list; for example,
		 * [a, b, c] with move(0, 2) gives [b, c, a].
		 */
		public void movePoint(int current, int desired)
		{
			if (pointValues != null)
			{
				XYPoint point = pointValues.remove(current);
				pointValues.add(desired, point);
			}
		}

		/**
		 * Starts from Integer.MIN_VALUE converted to float, so an empty list returns that value
		 * instead of a real maximum.
		 */
		public float getMaximumValueX()
		{
			if (pointValues == null)
			{
				return 0;
			}
			// Get Maximum Value
			float max = Integer.MIN_VALUE;
			for (int i = 0; i < pointValues.size(); i++)
			{
				float value = pointValues.get(i).x;
				if (value > max)
				{
					max = value;
				}
			}
			return max;
		}

		/**
		 * Starts from Integer.MAX_VALUE converted to float, so an empty list returns that value.
		 */
		public float getMinimumValueX()
		{
			if (pointValues == null)
			{
				return 0;
			}
			// Get Minimum Value
			float min = Integer.MAX_VALUE;
			for (int i = 0; i < pointValues.size(); i++)
			{
				float value = pointValues.get(i).x;
				if (value < min)
				{
					min = value;
				}
			}
			return min;
		}

		public float getMaximumValueY()
		{
			if (pointValues == null)
			{
				return 0;
			}
			// Get Maximum Value
			float max = Integer.MIN_VALUE;
			for (int i = 0; i < pointValues.size(); i++)
			{
				float value = pointValues.get(i).y;
				if (value > max)
				{
					max = value;
				}
			}
			return max;
		}

		public float getMinimumValueY()
		{
			if (pointValues == null)
			{
				return 0;
			}
			// Get Minimum Value
			float min = Integer.MAX_VALUE;
			for (int i = 0; i < pointValues.size(); i++)
			{
				float value = pointValues.get(i).y;
				if (value < min)
				{
					min = value;
				}
			}
			return min;
		}
	}

	/**
	 * One data point, with fields read by different chart types. The line charts use y, isYNull,
	 * isEmpty, alerted and realY. The bar charts use threshold and thresholdColor, and stacked
	 * bars use percentages with paintForEachPart.
	 */
	public static class XYPoint
	{
		public Paint dataPaint;
		public float[] percentages;
		public Paint[] paintForEachPart;
		/**
		 * When set, drawLine and the square-marker chart skip this point's value.
		 */
		public boolean isYNull = false;

		public boolean alerted = false;
		public boolean hasIndicator = false;
		public boolean isGridVerticalInnerLine = false;

		public TextView indicatorDescriptionTextView;
		public String indicatorDescriptionTextViewText;
		public ImageView indicatorImageView;
		public Paint indicatorLineColor;

		public float x;
		public float y;
		public float threshold;
		/**
		 * Checked only by drawLineV2; an empty point breaks the line on both sides.
		 */
		public boolean isEmpty;
		public Paint thresholdColor;

		public float realX;
		/**
		 * Written by drawLineV2 as the point's screen y before drawing.
		 */
		public float realY;

		/**
		 * Every constructor creates its own green thresholdColor, so points never share that
		 * paint.
		 */
		public XYPoint(float x, float y, float threshold)
		{
			super();
			this.threshold = threshold;
			thresholdColor = new Paint();
			thresholdColor.setColor(Color.GREEN);
			this.x = x;
			this.y = y;
			isEmpty = false;
			hasIndicator = false;
		}

		public XYPoint(float x, float y)
		{
			super();

			thresholdColor = new Paint();
			thresholdColor.setColor(Color.GREEN);
			this.x = x;
			this.y = y;
			isEmpty = false;
			hasIndicator = false;
		}

		public XYPoint()
		{
			super();
			thresholdColor = new Paint();
			thresholdColor.setColor(Color.GREEN);
			isEmpty = false;
			hasIndicator = false;
		}
	}

	/**
	 * Data and style for one chart: axis labels, point sets, thresholds, paints and sizes.
	 * drawXYAxis and the drawing routines restyle several of its paints in place on each draw.
	 */
	public static class GraphElement implements java.io.Serializable
	{
		private static final long serialVersionUID = 3111344696764914594L;
		public float gIndicatorHeight = 0;
		public float gIndicatorWidth = 0;
		public float gIndicatorDescriptionHeight = 0;

		public boolean drawIndicatorDescription;
		public boolean drawIndicatorImage;
		Paint paintIndicatorView;

		// Style Values
		public GraphPointStyle pointStyle = GraphPointStyle.POINT_EVERYWHERE;

		public int barLineStroke = 4;
		public int squarePointStroke = 4;
		public int squareWideStep = 2;
		public int barPositiveLimit = 2000;
		public int barNegativeLimit = -2000;

		// Horizantal Lines Web
		public boolean drawZeroPointLine = false;
		public boolean drawTresholdLine = false;

		// Notice: This works only for barCharts
		public boolean drawSeperateTresholdPoints = false;

		public boolean isY2OnlyPositive = true;

		public boolean drawSecondaryYAxis = false; // Y2 LINE PRIMARY ACSIS

		public float xAxixYValue;
		public float yAxisXValue;

		// Y Axis
		public float xAxisVariableMargine = 0;
		public float yAxisVariableMargine = 0;

		public boolean drawVerticalInternalGridLines = true;
		public boolean drawHorizontalInternalGridLines = true;

		public boolean drawXAxisVariables = true;
		public boolean drawYAxisVariables = true;

		public boolean drawInternalGridLines = false;

		/**
		 * Shifts only the first x tick and label right by this many point steps; the setter clamps
		 * negative values to 0.
		 */
		int firstXVariableIndex = 0;

		/**
		 * horizontalStartGap moves the first data x away from the Y axis. verticalStartGap raises
		 * the data baseline and the bottom of the vertical grid lines above the x axis.
		 */
		float horizontalStartGap = 0;
		float verticalStartGap = 0;

		/**
		 * Given in dip and converted to pixels in drawXYAxis; the setter ignores values of 0 or
		 * less.
		 */
		int textSize = 8;
		int dotSize = 5;
		int lineStroke = 4;

		public Paint yAxisPaint = new Paint();
		public Paint y2AxisPaint = new Paint();

		/**
		 * Dashes and gaps of 5 px each, with a phase of 1, applied to the grid paint.
		 */
		public DashPathEffect dashPath = new DashPathEffect(new float[] { 5, 5 }, 1);

		public Paint gridPaint;
		public Paint variablePaint;

		/**
		 * Read directly by the drawing routines. Most of them call get(0), so a graph with no
		 * point set fails its draw pass.
		 */
		private List<PointSet> pointSets = new ArrayList<PointSet>();

		public ChartType type = ChartType.SINGLE_LINE;

		public List<AxisVariable> xAxisVariables = new ArrayList<AxisVariable>();
		public List<AxisVariable> y2AxisVariables;
		public List<AxisVariable> yAxisVariables = new ArrayList<AxisVariable>();

		Paint dotPaint;
		Paint alertDotPaint;

		/**
		 * Drawn as horizontal lines by the line and bar routines when drawTresholdLine is true.
		 */
		List<Threshold> tresholds;

		public GraphElement()
		{
			gridPaint = new Paint();
			gridPaint.setColor(Color.DKGRAY);

			variablePaint = new Paint();
			variablePaint.setColor(Color.WHITE);

			textSize = 8;

			dotPaint = new Paint();
			dotPaint.setColor(Color.RED);
			dotPaint.setAntiAlias(true);

			alertDotPaint = new Paint();
			alertDotPaint.setColor(Color.BLACK);
			alertDotPaint.setAntiAlias(true);

			tresholds = new ArrayList<ChartView.Threshold>();
		}

		public void addTreshold(Threshold value)
		{
			tresholds.add(value);
		}

		public Threshold getTreshold(int index)
		{
			return tresholds.get(index);
		}

		public void setLineStroke(int stroke)
		{
			lineStroke = stroke;
		}

		public void setAlertDotColors(int alertedColor, int dotColor)
		{
			dotPaint.setColor(dotColor);
			alertDotPaint.setColor(alertedColor);
		}

		public void setDotSize(int dotSize)
		{
			this.dotSize = dotSize;
		}

		public void setFirstXVariableIndex(int firstXVariableIndex)
		{
			if (firstXVariableIndex < 0)
			{
				this.firstXVariableIndex = 0;
			} else
			{
				this.firstXVariableIndex = firstXVariableIndex;
			}
		}

		public void setHorizontalStartGap(float value)
		{
			horizontalStartGap = value;
		}

		public void setVerticalStartGap(float value)
		{
			verticalStartGap = value;
		}

		/**
		 * A non-positive size is ignored and the previous value is kept.
		 */
		public void setTextSize(int textSize)
		{

			if (textSize > 0)
			{
				this.textSize = textSize;
			}
		}

		/**
		 * The first label seeds the search, so an empty list throws instead of returning a value.
		 */
		public float getMinimumXAxisValue()
		{

			// Get Minimum Value
			float min = xAxisVariables.get(0).value;
			for (AxisVariable cVar : xAxisVariables)
			{

				if (cVar.value < min)
				{
					min = cVar.value;
				}
			}
			return min;
		}

		public float getMinimumYAxisValue()
		{

			// Get Minimum Value
			float min = yAxisVariables.get(0).value;
			for (AxisVariable cVar : yAxisVariables)
			{

				if (cVar.value < min)
				{
					min = cVar.value;
				}
			}
			return min;
		}

		public float getMaximumYAxisValue()
		{

			// Get Maximum Value
			float max = yAxisVariables.get(0).value;

			for (AxisVariable cVar : yAxisVariables)
			{
				if (cVar.value > max)
				{
					max = cVar.value;
				}
			}

			return max;
		}

		public float getMaximumXAxisValue()
		{

			// Get Maximum Value
			float max = xAxisVariables.get(0).value;

			for (AxisVariable cVar : xAxisVariables)
			{
				if (cVar.value > max)
				{
					max = cVar.value;
				}
			}

			return max;
		}

		public void setGridColor(int value)
		{
			if (gridPaint != null)
			{
				this.gridPaint.setColor(value);
			}
		}

		public PointSet getPointSet(int id)
		{
			return pointSets.get(id);
		}

		public void setVariableColor(int value)
		{
			if (variablePaint != null)
			{
				this.variablePaint.setColor(value);
			}
		}

		/**
		 * A null argument is ignored. The list is stored by reference, so later changes to the
		 * caller's list, and the in-place sort in drawLineV2, act on the same list.
		 */
		public void setXAxisVariables(List<AxisVariable> xAxisVariables)
		{

			if (xAxisVariables != null)
			{
				this.xAxisVariables = xAxisVariables;
			}
		}

		public void setY2AxisVariables(List<AxisVariable> y2AxisVariables)
		{

			if (y2AxisVariables != null)
			{
				this.y2AxisVariables = y2AxisVariables;
			}
		}

		public void setYAxisVariables(List<AxisVariable> yAxisVariables)
		{
			if (yAxisVariables != null)
			{
				this.yAxisVariables = yAxisVariables;
			}
		}

		public void addPointSet(PointSet value)
		{
			if (value != null)
			{
				this.pointSets.add(value);
			}
		}

		/**
		 * Returns null when the list or the entry is null; an index outside the list still throws.
		 */
		public String getXAxisVariableName(int index)
		{

			if (xAxisVariables != null)
			{
				AxisVariable variable = xAxisVariables.get(index);
				if (variable != null)
				{
					return variable.name;
				}
			}

			return null;
		}

		public String getYAxisVariableName(int index)
		{

			if (yAxisVariables != null)
			{
				AxisVariable variable = yAxisVariables.get(index);
				if (variable != null)
				{
					return variable.name;
				}
			}

			return null;
		}

		public String getY2AxisVariableName(int index)
		{

			if (y2AxisVariables != null)
			{
				AxisVariable variable = y2AxisVariables.get(index);
				if (variable != null)
				{
					return variable.name;
				}
			}

			return null;
		}

		public float getXAxisVariableValue(int index)
		{

			if (xAxisVariables != null)
			{
				AxisVariable variable = xAxisVariables.get(index);
				if (variable != null)
				{
					return variable.value;
				}
			}

			return 0;
		}

		public float getYAxisVariableValue(int index)
		{
			if (yAxisVariables != null)
			{
				AxisVariable variable = yAxisVariables.get(index);
				if (variable != null)
				{
					return variable.value;
				}
			}
			return 0;
		}

		public ChartType getType()
		{
			return type;
		}

		public void setType(ChartType type)
		{
			this.type = type;
		}
	}

	/**
	 * drawLine and drawMultiPartBar declare this return type, but both always return null.
	 */
	public static class DrawPage
	{
		int startIndex;
		int endIndex;
	}

	/**
	 * A labelled value on an axis. Its natural order is ascending by value, which is what the sort
	 * in drawLineV2 uses.
	 */
	public static class AxisVariable implements Comparable<AxisVariable>
	{
		public String name;
		public float value;
		public float realCoordinateValue;
		public float realY;

		/**
		 * Returns -1, 0 or 1 by comparing only value; name plays no part, so equal values sort as
		 * ties.
		 */
		@Override
		public int compareTo(AxisVariable other)
		{
			if (other.value > value)
			{
				return -1;
			}
			if (other.value < value)
			{
				return 1;
			}
			return 0;
		}
	}

	/**
	 * A horizontal reference line drawn at the absolute value of y units above the zero line,
	 * green unless its paint is changed.
	 */
	public static class Threshold
	{
		public float y = 0;
		public Paint paint;

		public Threshold()
		{
			this.paint = new Paint();
			paint.setColor(Color.GREEN);
		}
	}

	/**
	 * drawLine acts on START_END, EVERYWHERE and ONLY_ALERTED, while drawLineV2 acts only on
	 * ONLY_END.
	 */
	public static enum GraphPointStyle
	{
		POINT_ONLY_START_END, POINT_EVERYWHERE, POINT_ONLY_ALERTED, POINT_ONLY_END, POINT_ONLY_START
	}
}
