package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stands in for MPAndroidChart's LineData (2.1 API; the library is not served by Maven Central):
 * the x labels and the line sets, with the smallest and largest value over all sets.
 */
public class LineData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets;
    private float yMin = Float.MAX_VALUE;
    private float yMax = -Float.MAX_VALUE;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getYVals()) {
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
