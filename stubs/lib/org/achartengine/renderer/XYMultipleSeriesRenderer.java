/*
 * Stand-in for the AChartEngine library (not served by Maven Central): the members that
 * View/GraphView calls, drawn by GraphicalView.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** How the whole chart is drawn: colours, axis ranges, grid and the series' renderers. */
public class XYMultipleSeriesRenderer {

    public final List<XYSeriesRenderer> renderers = new ArrayList<>();
    public int backgroundColor = Color.BLACK, marginsColor = Color.BLACK, xLabels = 5;
    public boolean applyBackgroundColor, showGridX;
    public double yMin = Double.NaN, yMax = Double.NaN, xMin = Double.NaN, xMax = Double.NaN;
    public float xLabelsPadding, pointSize = 3f;

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    /**
     * Ignored here: this stub never draws a legend, while AChartEngine shows one by default.
     */
    public void setShowLegend(boolean show) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    /**
     * Also ignored: no horizontal grid lines are ever drawn.
     */
    public void setShowGridY(boolean show) {
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public void setXLabelsPadding(float padding) {
        xLabelsPadding = padding;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }
}
