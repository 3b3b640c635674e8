/*
 * Builds an AChartEngine time chart of readings. temp and date are read as parallel arrays, and
 * each pair becomes one point of a single green line series with circle markers and a printed
 * value at each point. The chart has a fixed Y range of 93 to 105 and an X window that ends at the
 * current time and starts 487800000 ms earlier. Horizontal panning lets the user reach points
 * outside that window. The returned GraphicalView can be added straight to a layout.
 */
package lorvetec.com.lorvetec.View;

import android.content.Context;
import android.graphics.Color;

import java.util.Date;
import java.util.GregorianCalendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import lorvetec.com.lorvetec.R;

public class GraphView {



    public GraphicalView getGraph(Context c, Double[] temp, Date[] date){
        Context con = c;
        Double total[] = temp;
        Date d1 = new GregorianCalendar().getTime();

        // The time chart's X axis uses epoch milliseconds, the same unit as Date.getTime, so the
        // bounds are plain doubles.
        double x_min = d1.getTime() - 487800000;
        double x_max = d1.getTime();
        // Creating a series of temperature readings

        TimeSeries xySeries_1 = new TimeSeries("Temperature");
        try{
            int counter = 0;
            // temp sets the number of points. If date is shorter, or a temp entry is null, the
            // exception ends the loop and is caught below; the points already added stay in the
            // series.
            while(counter < temp.length) {

                xySeries_1 .add(date[counter], ((double) total[counter]));
                counter++;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Creating a dataset to hold each series
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Adding the temperature series to the dataset
        try{
            dataset.addSeries(xySeries_1);
        }
        catch(Exception e ){
            e.printStackTrace();
        }


        XYSeriesRenderer incomeRenderer = new XYSeriesRenderer();
        incomeRenderer.setColor(Color.GREEN);

        incomeRenderer.setFillPoints(true);
        incomeRenderer.setLineWidth(3);
        // Prints each point's value next to it on the chart.
        incomeRenderer.setDisplayChartValues(true);

        incomeRenderer.setPointStyle(PointStyle.CIRCLE);

        incomeRenderer.setStroke(BasicStroke.SOLID);


        // Creating a XYMultipleSeriesRenderer to customize the whole chart
        XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();



        multipleRenderer.setBackgroundColor(Color.TRANSPARENT);
        // The margins around the plot take a colour from the app resources, while the plot
        // background itself is transparent.
        multipleRenderer.setMarginsColor(con.getResources().getColor(R.color.transparent_background));
        multipleRenderer.setApplyBackgroundColor(true);
        multipleRenderer.setShowLegend(false);
        // Panning is on for the X axis and off for Y, so only time can be scrolled.
        multipleRenderer.setPanEnabled(true, false);

        multipleRenderer.setShowGridX(true);
        multipleRenderer.setShowGridY(true);
        // Fixed Y bounds; because Y panning is off, readings outside 93 to 105 cannot be scrolled
        // into view.
        multipleRenderer.setYAxisMin(93);
        multipleRenderer.setYAxisMax(105);
        multipleRenderer.setXAxisMin(x_min);
        multipleRenderer.setXAxisMax(x_max);
        multipleRenderer.setXLabelsPadding(20);

        // Asks for about three date labels along the X axis.
        multipleRenderer.setXLabels(3);


        multipleRenderer.setPointSize(8);


        // Adding the series renderer to multipleRenderer
        // Note: The order of adding dataseries to dataset and renderers to multipleRenderer
        // should be same
        multipleRenderer.addSeriesRenderer(incomeRenderer);


        // "MMM dd" formats each X label as the abbreviated month and the day.
        GraphicalView chartView = ChartFactory.getTimeChartView(c, dataset, multipleRenderer, "MMM dd");


        return chartView;
    }
}
