package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart's ComponentBase (2.1 API; the library is not served by Maven
 * Central): the text colour, text size and on/off state that the legend and both axes keep.
 */
public abstract class ComponentBase {
    private int textColor = 0xFF000000;
    private float textSize = 10f;
    private boolean enabled = true;

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
