/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): a line chart view that
 * draws its data sets over the x labels within the left axis' range, with a legend, and shows the
 * marker view for the entry nearest a touch.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends View {

    private static final float PAD = 40f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * This stub keeps the right axis only so callers can set it up; it never draws it, unlike the
     * library, which draws a right axis unless it is disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private Highlight highlight;
    private String description = "";
    private boolean touchEnabled = true, highlightEnabled = true, drawGridBackground = true;
    private float phaseX = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView marker) {
        this.marker = marker;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Ignored in this stub, as are scale and pinch zoom below, unlike the library, where they let
     * the user pan and zoom; this view never pans or zooms.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** Draws the lines in from the left over the given time. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        // The easing option is ignored, so the phase follows ValueAnimator's default interpolator,
        // unlike the library, which applies the chosen easing.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseX = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float[] range() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        float low = axisLeft.getAxisMinimum(min), high = axisLeft.getAxisMaximum(max);
        return new float[]{low, high > low ? high : low + 1};
    }

    private float xPos(int index) {
        int count = Math.max(1, data.getXVals().size() - 1);
        return PAD + index * (getWidth() - 2 * PAD) / count;
    }

    private float yPos(float value, float[] range) {
        float bottom = getHeight() - 2 * PAD, top = PAD;
        return bottom - (value - range[0]) / (range[1] - range[0]) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawGridBackground) {
            canvas.drawColor(Color.rgb(240, 240, 240));
        }
        paint.setTextSize(24f);
        if (data == null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText("No chart data available.", PAD, getHeight() / 2f, paint);
            return;
        }
        float[] range = range();
        canvas.save();
        canvas.clipRect(PAD, PAD, getWidth() - PAD, getHeight() - 2 * PAD + 1);
        // Only the bare line is drawn in this stub: a limit line's label, width and dash are
        // dropped, unlike the library, which draws them.
        for (LimitLine line : axisLeft.getLimitLines()) {
            paint.setColor(line.lineColor);
            paint.setStrokeWidth(2f);
            float y = yPos(line.getLimit(), range);
            canvas.drawLine(PAD, y, getWidth() - PAD, y, paint);
        }
        List<LineDataSet> sets = data.getDataSets();
        for (LineDataSet set : sets) {
            drawSet(canvas, set, range);
        }
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(Color.DKGRAY);
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? getHeight() - PAD - 8 : PAD - 8;
        int step = xAxis.getSpaceBetweenLabels() + 1;
        for (int i = 0; i < data.getXVals().size(); i += step) {
            String label = data.getXVals().get(i);
            canvas.drawText(label, xPos(i) - paint.measureText(label) / 2, labelY, paint);
        }
        if (axisLeft.isEnabled()) {
            canvas.drawText(String.valueOf(range[1]), 0, PAD, paint);
            canvas.drawText(String.valueOf(range[0]), 0, getHeight() - 2 * PAD, paint);
        }
        float legendX = PAD;
        for (LineDataSet set : sets) {
            paint.setColor(set.color);
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(legendX + 8, getHeight() - 16, 8, paint);
            } else {
                canvas.drawRect(legendX, getHeight() - 24, legendX + 16, getHeight() - 8, paint);
            }
            paint.setColor(Color.DKGRAY);
            String label = set.label;
            canvas.drawText(label, legendX + 22, getHeight() - 8, paint);
            legendX += 22 + paint.measureText(label) + 24;
        }
        canvas.drawText(description, getWidth() - PAD - paint.measureText(description), getHeight() - 8, paint);
        drawMarker(canvas, range);
    }

    private void drawSet(Canvas canvas, LineDataSet set, float[] range) {
        List<Entry> entries = set.getEntries();
        int shown = (int) Math.ceil(entries.size() * phaseX);
        if (shown == 0) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            if (i == 0) {
                path.moveTo(xPos(e.getXIndex()), yPos(e.getVal(), range));
            } else {
                path.lineTo(xPos(e.getXIndex()), yPos(e.getVal(), range));
            }
        }
        if (set.drawFilled) {
            Path fill = new Path(path);
            fill.lineTo(xPos(entries.get(shown - 1).getXIndex()), getHeight() - 2 * PAD);
            fill.lineTo(xPos(entries.get(0).getXIndex()), getHeight() - 2 * PAD);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.fillColor);
            paint.setAlpha(set.fillAlpha);
            canvas.drawPath(fill, paint);
        }
        float[] dash = set.dash;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.color);
        paint.setStrokeWidth(set.lineWidth * 2);
        paint.setPathEffect(dash == null ? null : new DashPathEffect(dash, 0));
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
        float radius = set.circleSize * 2;
        for (int i = 0; i < shown; i++) {
            Entry e = entries.get(i);
            float x = xPos(e.getXIndex()), y = yPos(e.getVal(), range);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.circleColor);
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(set.circleHoleColor);
            canvas.drawCircle(x, y, radius / 2, paint);
            paint.setColor(set.valueTextColor);
            paint.setTextSize(set.valueTextSize * 2);
            canvas.drawText(String.valueOf(e.getVal()), x - radius, y - radius - 4, paint);
        }
        paint.setTextSize(24f);
    }

    private void drawMarker(Canvas canvas, float[] range) {
        if (highlight == null || marker == null) {
            return;
        }
        Entry e = entryOf(highlight);
        if (e == null) {
            return;
        }
        marker.refreshContent(e, highlight);
        marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        canvas.save();
        canvas.translate(xPos(e.getXIndex()) + marker.getXOffset(), yPos(e.getVal(), range) + marker.getYOffset());
        marker.draw(canvas);
        canvas.restore();
    }

    private Entry entryOf(Highlight h) {
        if (data == null || h.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        for (Entry e : data.getDataSets().get(h.getDataSetIndex()).getEntries()) {
            if (e.getXIndex() == h.getXIndex()) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && highlightEnabled) {
            float[] range = range();
            float best = Float.MAX_VALUE;
            Highlight found = null;
            for (int s = 0; s < data.getDataSets().size(); s++) {
                for (Entry e : data.getDataSets().get(s).getEntries()) {
                    float dx = xPos(e.getXIndex()) - event.getX(), dy = yPos(e.getVal(), range) - event.getY();
                    if (dx * dx + dy * dy < best) {
                        best = dx * dx + dy * dy;
                        found = new Highlight(e.getXIndex(), s);
                    }
                }
            }
            highlight = found;
            invalidate();
        }
        return true;
    }
}
