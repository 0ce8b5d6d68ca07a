package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart's XAxis (2.1 API; the library is not served by Maven Central):
 * keeps its label colour, on/off state and position.
 */
public class XAxis extends ComponentBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
