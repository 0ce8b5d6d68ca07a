package com.github.mikephil.charting.data;

/**
 * Stands in for MPAndroidChart's Entry (2.1 API; the library is not served by Maven Central):
 * one value at an x index.
 */
public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
