package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Stands in for MPAndroidChart's YAxis (2.1 API; the library is not served by Maven Central):
 * keeps its label style, label count, start-at-zero flag and label formatter.
 */
public class YAxis extends ComponentBase {
    public enum AxisDependency { LEFT }

    private boolean drawLabels = true;
    private int labelCount = 6;
    private boolean startAtZero = true;
    private YAxisValueFormatter valueFormatter;

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setStartAtZero(boolean enabled) {
        this.startAtZero = enabled;
    }

    public boolean isStartAtZeroEnabled() {
        return startAtZero;
    }

    /** the axis has no custom minimum here, so there is nothing to reset */
    public void resetAxisMinValue() {
    }

    /** the axis has no custom maximum here, so there is nothing to reset */
    public void resetAxisMaxValue() {
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }
}
