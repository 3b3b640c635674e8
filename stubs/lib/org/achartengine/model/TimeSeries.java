/*
 * Stand-in for the AChartEngine library (not served by Maven Central): the members that
 * View/GraphView calls, drawn by GraphicalView.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Values at points in time. */
public class TimeSeries {

    public final String title;
    public final List<Date> dates = new ArrayList<>();
    public final List<Double> values = new ArrayList<>();

    public TimeSeries(String title) {
        this.title = title;
    }

    public void add(Date date, double value) {
        dates.add(date);
        values.add(value);
    }
}
