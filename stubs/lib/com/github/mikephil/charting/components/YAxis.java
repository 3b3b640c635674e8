/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): the members the app
 * calls, drawn by the LineChart view in charts/.
 */
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** A value axis: its range, grid and limit lines. */
public class YAxis {

    private final List<LimitLine> limitLines = new ArrayList<>();
    private Float min, max;
    private boolean startAtZero = true, enabled = true;

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /**
     * Both do nothing here: no grid is drawn, and limit lines always sit behind the data.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The lowest value shown: the set minimum, else 0 or the data's lowest value. */
    public float getAxisMinimum(float dataMin) {
        if (min != null) {
            return min;
        }
        return startAtZero ? Math.min(0f, dataMin) : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return max != null ? max : dataMax;
    }
}
