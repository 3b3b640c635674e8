/*
 * Stand-in for the AChartEngine library (not served by Maven Central): the members that
 * View/GraphView calls, drawn by GraphicalView.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Draws each time series as a line with its points, within the renderer's axis ranges. */
public class GraphicalView extends View {

    private static final float PAD = 40f;
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final SimpleDateFormat format;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.format = new SimpleDateFormat(format);
    }

    /**
     * Unlike AChartEngine, this stub draws no axis lines, y-axis labels, legend or chart title,
     * keeps a fixed 40-pixel padding in place of the renderer's margins, and always draws points
     * as circles, whatever point style is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(renderer.marginsColor);
        if (renderer.applyBackgroundColor) {
            paint.setColor(renderer.backgroundColor);
            canvas.drawRect(PAD, PAD, getWidth() - PAD, getHeight() - PAD, paint);
        }
        double xMin = renderer.xMin, xMax = renderer.xMax, yMin = renderer.yMin, yMax = renderer.yMax;
        for (TimeSeries s : dataset.series) {
            for (int i = 0; i < s.dates.size(); i++) {
                xMin = Double.isNaN(renderer.xMin) ? Math.min(nan(xMin, s.dates.get(i).getTime()), s.dates.get(i).getTime()) : xMin;
                xMax = Double.isNaN(renderer.xMax) ? Math.max(nan(xMax, s.dates.get(i).getTime()), s.dates.get(i).getTime()) : xMax;
                yMin = Double.isNaN(renderer.yMin) ? Math.min(nan(yMin, s.values.get(i)), s.values.get(i)) : yMin;
                yMax = Double.isNaN(renderer.yMax) ? Math.max(nan(yMax, s.values.get(i)), s.values.get(i)) : yMax;
            }
        }
        if (Double.isNaN(xMin) || Double.isNaN(yMin) || xMax <= xMin || yMax <= yMin) {
            return;
        }
        paint.setColor(Color.GRAY);
        paint.setTextSize(20f);
        for (int i = 0; i < renderer.xLabels; i++) {
            double t = xMin + i * (xMax - xMin) / Math.max(1, renderer.xLabels - 1);
            float x = x(t, xMin, xMax);
            if (renderer.showGridX) {
                canvas.drawLine(x, PAD, x, getHeight() - PAD, paint);
            }
            canvas.drawText(format.format(new Date((long) t)), x, getHeight() - PAD + 20 + renderer.xLabelsPadding / 2, paint);
        }
        for (int s = 0; s < dataset.series.size() && s < renderer.renderers.size(); s++) {
            TimeSeries series = dataset.series.get(s);
            XYSeriesRenderer r = renderer.renderers.get(s);
            paint.setColor(r.color);
            paint.setStrokeWidth(r.lineWidth);
            float px = 0, py = 0;
            for (int i = 0; i < series.dates.size(); i++) {
                float x = x(series.dates.get(i).getTime(), xMin, xMax);
                float y = getHeight() - PAD - (float) ((series.values.get(i) - yMin) / (yMax - yMin)) * (getHeight() - 2 * PAD);
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(x, y, renderer.pointSize, paint);
                if (r.displayChartValues) {
                    canvas.drawText(String.valueOf(series.values.get(i)), x, y - renderer.pointSize - 4, paint);
                }
                px = x;
                py = y;
            }
        }
    }

    private static double nan(double current, double value) {
        return Double.isNaN(current) ? value : current;
    }

    private float x(double t, double xMin, double xMax) {
        return PAD + (float) ((t - xMin) / (xMax - xMin)) * (getWidth() - 2 * PAD);
    }
}
