package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart's XAxis (2.1 API; the library is not served by Maven Central):
 * keeps its label colour, on/off state and position.
 */
public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM }

    private int textColor = 0xFF000000;
    private boolean enabled = true;
    private XAxisPosition position = XAxisPosition.TOP;

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
