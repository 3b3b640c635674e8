/*
 * Stand-in for the AChartEngine library (not served by Maven Central): the members that
 * View/GraphView calls, drawn by GraphicalView.
 */
package org.achartengine.chart;

public enum PointStyle {
    /**
     * Only CIRCLE here; AChartEngine also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
     */
    CIRCLE
}
