/*
 * Stand-in for the AChartEngine library (not served by Maven Central): the members that
 * View/GraphView calls, drawn by GraphicalView.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    public final List<TimeSeries> series = new ArrayList<>();

    public void addSeries(TimeSeries timeSeries) {
        series.add(timeSeries);
    }
}
