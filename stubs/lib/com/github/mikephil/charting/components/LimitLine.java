/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): the members the app
 * calls, drawn by the LineChart view in charts/.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A line across the chart at one value, in its colour. */
public class LimitLine {

    public enum LimitLabelPosition {
        RIGHT_TOP, RIGHT_BOTTOM
    }

    final float limit;
    public int lineColor = Color.RED;

    /**
     * The label and styling are ignored here, unlike the library.
     */
    public LimitLine(float limit, String label) {
        this.limit = limit;
    }

    public float getLimit() {
        return limit;
    }

    public void setLineWidth(float width) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setTextColor(int color) {
    }

    public void setLabelPosition(LimitLabelPosition position) {
    }

    public void setTextSize(float size) {
    }
}
