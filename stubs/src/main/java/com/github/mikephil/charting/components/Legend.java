package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart's Legend (2.1 API; the library is not served by Maven Central):
 * keeps its text colour, text size and on/off state.
 */
public class Legend extends ComponentBase {
}
