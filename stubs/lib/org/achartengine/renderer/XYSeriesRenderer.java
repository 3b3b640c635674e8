/*
 * Stand-in for the AChartEngine library (not served by Maven Central): the members that
 * View/GraphView calls, drawn by GraphicalView.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** How one series is drawn. */
public class XYSeriesRenderer {

    public int color = Color.BLUE;
    public float lineWidth = 1f;
    public boolean fillPoints, displayChartValues;

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    /**
     * Ignored here, like setStroke: points are always circles and lines are always solid, unlike
     * in AChartEngine.
     */
    public void setPointStyle(PointStyle style) {
    }

    public void setStroke(BasicStroke stroke) {
    }
}
