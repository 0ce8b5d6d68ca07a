package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Stands in for MPAndroidChart's YAxisValueFormatter (2.1 API; the library is not served by
 * Maven Central): the text of a y-axis label.
 */
public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
