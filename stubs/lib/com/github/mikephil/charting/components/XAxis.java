/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): the members the app
 * calls, drawn by the LineChart view in charts/.
 */
package com.github.mikephil.charting.components;

/** The label axis. */
public class XAxis {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private int spaceBetweenLabels = 4;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Labels are drawn every (space + 1) index. */
    public void setSpaceBetweenLabels(int space) {
        spaceBetweenLabels = space;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
