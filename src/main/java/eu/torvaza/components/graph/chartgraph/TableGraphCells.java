/*
 * Draws a table of fixed-size cells, each with its own background color and centred text, as a
 * custom view. setTableGraphData stores the rows and sets the view's layout size from the first
 * row's cell count and the row count. onDraw then walks rows top to bottom and cells left to
 * right, stepping by cellWidth and cellHeight from the shared TableGraphData. Each cell is filled
 * with a shared paint that is recoloured per cell, then framed, then labelled.
 */
package eu.torvaza.components.graph.chartgraph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TableGraphCells extends View {

    ViewData mViewData = new ViewData();

    public TableGraphCells(Context context) {
        super(context);
    }

    public TableGraphCells(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewData.mTableGraphData == null) {
            return;
        }

        float startX, startY, endX, endY;
        float cellWidth, cellHeight;

        cellHeight = mViewData.mTableGraphData.cellHeight;
        // Full width of a row
        cellWidth = mViewData.width;
        // The row frame spans the width computed in setTableGraphData, which depends on the first
        // row's length. A longer row draws past that width.
        startY = 0;

        for (TableGraphRow rowData : mViewData.mTableGraphData.rows) {
            endY = startY + cellHeight;

            canvas.drawRect(0, startY, cellWidth, endY, mViewData.mTableGraphData.framePaint);

            startX = 0;
            for (TableGraphCell cellData : rowData.rowElements) {
                endX = startX + mViewData.mTableGraphData.cellWidth;

                // One Paint is reused for every cell, so its color must be set just before each
                // fill.
                mViewData.mTableGraphData.cellBgPaint.setColor(cellData.bgColor);
                canvas.drawRect(startX, startY, endX, endY, mViewData.mTableGraphData.cellBgPaint);

                // The frame is drawn after the fill so the fill does not cover it.
                canvas.drawRect(startX, startY, endX, endY, mViewData.mTableGraphData.framePaint);
                float cellValueStartX = startX + ((endX - startX) / 2);
                // The text is centred horizontally by cellDataPaint's alignment, and its baseline
                // sits at two thirds of the cell height. With 40 px cells that is about 26.7 px
                // below the row top.
                float cellValueStartY = startY + ((endY - startY) * 2 / 3);
                canvas.drawText(cellData.cellValue, cellValueStartX, cellValueStartY, mViewData.mTableGraphData.cellDataPaint);
                startX += mViewData.mTableGraphData.cellWidth;
            }

            startY = endY;
        }

        this.setDrawingCacheEnabled(true);
    }

    /**
     * The size is fixed when this is called, so changing cellWidth or cellHeight later has no
     * effect on layout until this is called again.
     */
    public void setTableGraphData(TableGraphData tableGraphData) {
        this.mViewData.mTableGraphData = tableGraphData;


        int width = mViewData.mTableGraphData.rows.isEmpty() ? 0 : mViewData.mTableGraphData.rows.get(0).rowElements.size();
        int height = mViewData.mTableGraphData.rows.size();

        mViewData.width = width * mViewData.mTableGraphData.cellWidth;
        mViewData.height = height * mViewData.mTableGraphData.cellHeight;

        // The extra pixel in each direction leaves room for the frame's right and bottom edges.
        // Example: 5 cells by 3 rows of 40 px gives 201 by 121.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mViewData.width + 1, mViewData.height + 1);
        this.setLayoutParams(param);
    }

    private class ViewData {
        TableGraphData mTableGraphData;
        Bitmap canvasBitmap;
        int width;
        int height;
    }

    public static class TableGraphCell {
        public String cellValue;
        /**
         * Cells are white unless a caller sets bgColor.
         */
        public int bgColor = Color.WHITE;
    }

    public static class TableGraphData {
        public List<TableGraphRow> rows;
        /**
         * Frame and cell sizes are in pixels.
         */
        private int frameColor = Color.BLACK, frameSize = 2;
        private int cellWidth = 40, cellHeight = 40;
        private int cellDataColor = Color.BLACK;
        public Paint framePaint;
        public Paint cellDataPaint;
        public Paint cellBgPaint;

        public TableGraphData() {
            rows = new ArrayList<>();

            framePaint = new Paint();
            framePaint.setColor(frameColor);

            cellDataPaint = new Paint();
            cellBgPaint = new Paint();
            framePaint.setStyle(Paint.Style.FILL);

            cellDataPaint.setColor(cellDataColor);
            // This second setStyle replaces the FILL set above, so frames are drawn as outlines.
            framePaint.setStyle(Paint.Style.STROKE);

            framePaint.setAntiAlias(true);
            cellDataPaint.setTextAlign(Paint.Align.CENTER);
            cellDataPaint.setTextSize(20);
            cellDataPaint.setStrokeWidth(2);
            cellDataPaint.setAntiAlias(true);
        }

        public int getFrameColor() {
            return frameColor;
        }

        public void setFrameColor(int frameColor) {
            // The Paint is updated here too, because drawing reads framePaint rather than
            // frameColor.
            this.frameColor = frameColor;
            framePaint.setColor(frameColor);
        }

        public int getFrameSize() {
            return frameSize;
        }

        public void setFrameSize(int frameSize) {
            this.frameSize = frameSize;
        }

        public int getCellWidth() {
            return cellWidth;
        }

        public void setCellWidth(int cellWidth) {
            this.cellWidth = cellWidth;
        }

        public int getCellHeight() {
            return cellHeight;
        }

        public void setCellHeight(int cellHeight) {
            this.cellHeight = cellHeight;
        }


        public int getCellDataColor() {
            return cellDataColor;
        }

        public void setCellDataColor(int cellDataColor) {
            this.cellDataColor = cellDataColor;
        }

    }

    /**
     * rowElements fills a row from left to right, one cell per element.
     */
    public static class TableGraphRow {
        public boolean isEmpty = false;
        public List<TableGraphCell> rowElements;
        public String rowTitle;

        public TableGraphRow() {
            rowElements = new ArrayList<>();
        }
    }

}
