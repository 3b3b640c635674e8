/*
 * Draws a countdown ring: a light grey 270-degree track opening at the bottom, with a darker grey
 * arc over it that starts at the same point and shrinks every frame. After each draw, onDraw
 * subtracts 1.35 degrees from toAngle and schedules the next draw 5 ms later, so the animation
 * runs by itself once the view is first drawn. setToAngle restarts it from any angle. From the
 * initial 270 degrees it takes 200 frames to reach zero.
 */
package lorvetec.com.lorvetec.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class CountdownView extends View {

    // Curve angle
    private float toAngle = 270;

    // Main arc
    private Paint basePaint;
    /**
     * Same stroke as basePaint but darker, drawn on top so the remaining part stands out against
     * the track.
     */
    private Paint progressPaint;
    Context context;

    public CountdownView(Context context) {
        super(context);
        this.context = context;
        initialise();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialise();
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialise();
    }

    private void initialise() {
        // set the arc to specific color
        basePaint = new Paint();
        basePaint.setStrokeWidth(getPxForDp(20));
        basePaint.setColor(Color.argb(255, 221, 221, 221));

        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setAntiAlias(true);



        progressPaint = new Paint();
        progressPaint.setStrokeWidth(getPxForDp(20));
        progressPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        toAngle = getToAngle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Create a new rectangle space for curve
        float x_abs = getWidth();
        float y_abs = getHeight();

        // Both arcs share bounds inset 30 px on each side, so the progress arc lies exactly over
        // the track.
        x_abs = x_abs - 30;
        y_abs = y_abs - 30;
        RectF baseCountdown = new RectF(30, 30, x_abs, y_abs);
        Path basePath = new Path();
        basePath.addArc(baseCountdown, 135, 270);


        RectF countdown = new RectF(30, 30, x_abs, y_abs);




        Path path = new Path();

        // Once toAngle falls below zero it is held at zero, leaving only the track visible.
        if (toAngle < 0) {
            toAngle = 0;
        }
        path.addArc(countdown, 135f, toAngle);

        // Draw the curve using the path
        canvas.drawPath(basePath, basePaint);


        canvas.drawPath(path, progressPaint);



        // Shrink the progress arc a little each frame
        toAngle -= (135 / 100f);
        // A redraw is queued after every draw, including after toAngle reaches zero, so onDraw
        // keeps being called once the countdown has ended.
        postInvalidateDelayed(5);
    }

    public float getPxForDp(int dpValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    public float getToAngle() {
        return toAngle;
    }

    /**
     * Sets the remaining sweep in degrees. Values above 270 extend the progress arc past the end
     * of the track.
     */
    public void setToAngle(float toAngle) {
        this.toAngle = toAngle;
        invalidate();
    }
}
