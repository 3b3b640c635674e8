/*
 * Supplies the chart's touch marker. The chart library calls refreshContent with the touched entry
 * to set the label, then places the box using the two offsets.
 */
package lorvetec.com.lorvetec.Chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import lorvetec.com.lorvetec.R;

/**
 * The box the graph shows over a touched reading, with its temperature.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // A stored value of 98.6 reads "98.6°F"; the entry's value is shown as it is, with no unit
        // conversion.
        tvContent.setText(e.getVal() + "\u00B0F");
    }

    // Centred above the point.
    @Override
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // With a height of 40 the box moves up by 40, so its bottom edge rests on the touched
        // point.
        return -getHeight();
    }
}
