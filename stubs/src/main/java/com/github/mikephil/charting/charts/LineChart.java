/*
 * A view that keeps the LineData given to setData and works out the scale on each draw. The plot
 * area's margins come from the widest y label, the wrapped legend lines and the x-axis position.
 * It then draws the axes, the labels, one polyline per data set, the legend and the description.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for MPAndroidChart's LineChart (2.1 API; the library is not served by Maven Central).
 * A plain view that keeps the LineData it is given and draws it plainly: the axes with their
 * labels, one line per data set in its colour, the legend, the description, or the no-data text
 * when it has no data. No grid, markers, zoom, touch or animation: their setters change nothing.
 */
public class LineChart extends View {
    public static final int PAINT_DESCRIPTION = 11;

    private LineData data;
    private String description = "Description";
    private String noDataText = "No chart data available.";
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        descriptionPaint.setTextSize(9f * density);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Math.max(1f, density));
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    /** drops the data; the chart then shows its no-data text */
    public void clear() {
        data = null;
        invalidate();
    }

    /** the axis ranges are worked out on every draw, so there is nothing to recompute */
    public void notifyDataSetChanged() {
    }

    /** there is no zoom here, so there is nothing to reset */
    public void fitScreen() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    /**
     * Only PAINT_DESCRIPTION gives a paint here; any other constant gives null, whereas the
     * library also returns its info paint for PAINT_INFO.
     */
    public Paint getPaint(int which) {
        return which == PAINT_DESCRIPTION ? descriptionPaint : null;
    }

    /**
     * Any kind other than PAINT_DESCRIPTION is ignored; the library also sets its info paint for
     * PAINT_INFO.
     */
    public void setPaint(Paint p, int which) {
        if (which == PAINT_DESCRIPTION) {
            descriptionPaint.set(p);
        }
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawMarkerViews(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        int w = getWidth();
        int h = getHeight();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(axisLeft.getTextSize() * density);
        textPaint.setColor(axisLeft.getTextColor());
        if (data == null || data.getDataSets().isEmpty()) {
            canvas.drawText(noDataText, w / 2f, h / 2f, textPaint);
            return;
        }

        float min = data.getYMin();
        float max = data.getYMax();
        if (axisLeft.isStartAtZeroEnabled()) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (max <= min) {
            max = min + 1f;
        }
        float text = textPaint.getTextSize();
        boolean yLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        int labels = Math.max(2, axisLeft.getLabelCount());
        // the left margin holds the widest y label
        float left = text;
        for (int i = 0; yLabels && i < labels; i++) {
            left = Math.max(left, textPaint.measureText(axisLeft.getFormattedLabel(min + (max - min) * i / (labels - 1))) + text);
        }
        float right = w - (axisRight.isEnabled() ? 4f * text : text);
        float top = text * (xAxis.getPosition() == XAxis.XAxisPosition.TOP ? 2f : 1f);
        // the legend's labels run on as many lines as the width needs
        float legendText = legend.getTextSize() * density;
        List<List<LineDataSet>> legendLines = new ArrayList<List<LineDataSet>>();
        if (legend.isEnabled()) {
            textPaint.setTextSize(legendText);
            float x = w;
            for (LineDataSet set : data.getDataSets()) {
                if (set.getLabel() == null || set.getLabel().isEmpty()) {
                    continue;
                }
                float width = textPaint.measureText(set.getLabel());
                if (x + width > w - text / 2f && x > text / 2f) {
                    legendLines.add(new ArrayList<LineDataSet>());
                    x = text / 2f;
                }
                legendLines.get(legendLines.size() - 1).add(set);
                x += width + text;
            }
            textPaint.setTextSize(text);
        }
        float bottom = h - text * 2f - (legendLines.isEmpty() ? 0f : legendLines.size() * legendText * 1.2f + text * 0.8f);
        int count = Math.max(2, data.getXVals().size());

        // axes
        linePaint.setColor(axisLeft.getTextColor());
        canvas.drawLine(left, top, left, bottom, linePaint);
        canvas.drawLine(left, bottom, right, bottom, linePaint);

        // y labels
        if (yLabels) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < labels; i++) {
                float v = min + (max - min) * i / (labels - 1);
                float y = bottom - (bottom - top) * i / (labels - 1);
                canvas.drawText(axisLeft.getFormattedLabel(v), left - text / 2f, y + text / 3f, textPaint);
            }
        }

        // x labels
        if (xAxis.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(xAxis.getTextColor());
            float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - text / 2f : bottom + text * 1.2f;
            List<String> xVals = data.getXVals();
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawText(xVals.get(i), left + (right - left) * i / (count - 1), y, textPaint);
            }
        }

        // one line per data set
        for (LineDataSet set : data.getDataSets()) {
            linePaint.setColor(set.getColor());
            float px = 0f;
            float py = 0f;
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float x = left + (right - left) * e.getXIndex() / (count - 1);
                float y = bottom - (bottom - top) * (e.getVal() - min) / (max - min);
                if (!first) {
                    canvas.drawLine(px, py, x, y, linePaint);
                }
                px = x;
                py = y;
                first = false;
            }
        }

        // legend: the set labels in their colours
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(legendText);
        for (int line = 0; line < legendLines.size(); line++) {
            float x = text / 2f;
            float y = h - text / 2f - (legendLines.size() - 1 - line) * legendText * 1.2f;
            for (LineDataSet set : legendLines.get(line)) {
                textPaint.setColor(set.getColor());
                canvas.drawText(set.getLabel(), x, y, textPaint);
                x += textPaint.measureText(set.getLabel()) + text;
            }
        }

        // description, bottom right
        if (description != null && !description.isEmpty()) {
            canvas.drawText(description, w - text / 2f, Math.min(h - text * 2f, bottom + text * 2f), descriptionPaint);
        }
    }
}
