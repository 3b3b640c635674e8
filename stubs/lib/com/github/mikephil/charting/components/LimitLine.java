/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): the members the app
 * calls, drawn by the LineChart view in charts/.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A labelled line across the chart at one value. */
public class LimitLine {

    public enum LimitLabelPosition {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    final float limit;
    final String label;
    float lineWidth = 1f, textSize = 10f;
    public int lineColor = Color.RED, textColor = Color.BLACK;
    boolean dashed;
    LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashed = true;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }

    public void setTextSize(float size) {
        textSize = size;
    }
}
