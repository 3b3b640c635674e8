/*
 * Draws a gauge: a 270-degree arc opening at the bottom, stroked with a sweep gradient, and a
 * small triangle that rides along the arc to mark the value passed to setDistance. setDistance
 * stores the value and invalidates the view. onDraw then rebuilds the arc, its PathMeasure and the
 * triangle on every pass, so the pointer's position and colour follow the latest value. Values
 * from 93 to 105 span the arc from start to end, and larger values hold the pointer just short of
 * the end.
 */
package lorvetec.com.lorvetec.View;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class CanvasView extends View {
    private Paint arcPaint;
    private Path arcPath;
    private Path arc2;
    private Path arc3;
    private Path arc4;
    private Path arc5;
    private Path arc6;
    private Path arc7;
    private Path arc8;

    private GradientDrawable gradient;
    private Paint mBasePaint;
    private Paint gradientPaint;
    // Total length of the arc path
    private float pathLength = 0f;

    // For drawing triangle pointer
    private Paint paint;
    private Path path;
    private Path secondArcPath;
    /**
     * Pivot of the triangle in dp, measured from the triangle's own top-left corner. With the
     * default (10, -10) the pivot sits 10 dp beyond the triangle's tip, and it is the point that
     * gets placed on the arc.
     */
    private int pointerOffsetX = 10;
    private int pointerOffsetY = -10;

    // Temperature value shown by the pointer
    private float distance = 0;
    float step;
    /**
     * Copy of distance taken on each draw and used only to pick the pointer colour band.
     */
    float curSeek;

    private PathMeasure pathMeasure;
    // Current position of pointer
    float[] pos;
    /**
     * pos receives the point on the arc and tan the tangent direction from PathMeasure.getPosTan.
     * Both arrays are reused across draws rather than reallocated.
     */
    float[] tan;

    // Matrix object to perform transformations
    Matrix matrix;

    /**
     * Pixel versions of pointerOffsetX and pointerOffsetY, recomputed on every draw so the
     * extra-large override of pointerOffsetY takes effect.
     */
    float bm_offsetX;
    float bm_offsetY;

    private float calc_distance;

    /**
     * Kept so onDraw can read the screen-size class.
     */
    Context context;
    public CanvasView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // color arc
        arcPaint = new Paint();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(getPxForDp(5));
        arcPaint.setAntiAlias(true);
        // triangle pointer
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(255, 179, 12, 46));
        paint.setStrokeWidth(getPxForDp(5));
        paint.setAntiAlias(true);
        distance = getDistance();
        step = 1;
        pos = new float[2];
        tan = new float[2];

        // Reused by every draw and reset before each pointer transform is built.
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // View width and height
        float x_abs = getWidth();
        float y_abs = getHeight();

        float mid_x = x_abs/2;
        float mid_y = y_abs/2;

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        gradientPaint.setStyle(Paint.Style.STROKE);



        int border_width = 20;
        int arc_offset = 30;
        float arc_start_angle = 135;
        float arc_sweep_angle = 270;
        // Extra-large screens get a stroke width and inset twice as large and a pivot pushed
        // further out. The pointerOffsetY change is written to the field, so it persists for later
        // draws.
        int SCREENSIZE = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if(SCREENSIZE ==  Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            border_width = 20 * 2;
            arc_offset = 30 * 2;
            pointerOffsetY = -20;
        }

        bm_offsetX = getPxForDp(pointerOffsetX);
        bm_offsetY = getPxForDp(pointerOffsetY);



        float new_x_abs = x_abs - arc_offset;
        float new_y_abs = y_abs - arc_offset;
        gradientPaint.setStrokeWidth(getPxForDp(border_width));
        gradientPaint.setAntiAlias(true);

        int[] grad_colors = new int[] {Color.argb(255, 235, 112, 9), Color.argb(255,	179, 12, 46), Color.argb(255,	179, 12, 46), Color.argb(255, 	235, 112, 9), Color.argb(255, 0, 175, 8), Color.argb(255,	235, 112, 9), Color.argb(255,179, 12, 46)};




        // Bounds are inset by arc_offset pixels on each side, which keeps the arc centred in the
        // view; the gradient centre (mid_x, mid_y) relies on this.
        RectF rect = new RectF(arc_offset ,arc_offset ,  new_x_abs, new_y_abs );


        // Initialize Arc drawing object
        arcPath = new Path();
        // Add the arc
        arcPath.addArc(rect, arc_start_angle, arc_sweep_angle);

        // Sweep positions are fractions of a full turn, measured clockwise from 3 o'clock. So 3/8
        // (135 degrees) is the arc's start, 0.75 (270 degrees, top) its midpoint and 1/8 (45
        // degrees) its end: red at both ends, green at the top and orange in between.
        float[] positions = new float[]{0.0f, 1.0f/8f, 3.0f/8f, 0.5f, 0.75f, 1.0f, 1.0f};
        SweepGradient sweepGradient =  new SweepGradient(mid_x ,mid_y,grad_colors, positions);

        gradientPaint.setShader(sweepGradient);

        canvas.drawPath(arcPath, gradientPaint);


        // Drawing the triangle pointer
        path = new Path();

        // Triangle in a 20 x 20 dp box with its tip at (10, 0) and its base along y = 20. It is
        // rebuilt on every draw because transform below changes it in place.
        path.moveTo(getPxForDp(0), getPxForDp(20));
        path.lineTo(getPxForDp(0), getPxForDp(20));
        path.lineTo(getPxForDp(10), getPxForDp(0));
        path.lineTo(getPxForDp(20), getPxForDp(20));
        path.close();


        // Calculating the position of Triangle
        // In Path
        pathMeasure = new PathMeasure(arcPath, false);
        // Total Length of measured path
        pathLength = pathMeasure.getLength();

        curSeek = distance;
        // Maps the value onto a 0 to 120 scale, where each unit above 93 counts as 10 steps; for
        // example, 99 gives 60.
        float temp_distance = (distance - 93) * 10;


        // Below 93 no band matches, so the pointer keeps whatever color it last had.
        if (curSeek < 95f && curSeek >= 93 ) {
            paint.setColor(Color.argb(255, 179, 12, 46));
        }
        if (curSeek < 97.5f && curSeek >= 95) {
            paint.setColor(Color.argb(255, 235, 112, 9));

        }
        if(curSeek < 100.5f && curSeek >= 97.5f){
            paint.setColor(Color.argb(255, 0, 175, 8));
        }
        if(curSeek < 103f && curSeek >= 100.5f){
            paint.setColor(Color.argb(255, 235, 112, 9));
        }
        if (curSeek >= 103){
            paint.setColor(Color.argb(255, 179, 12, 46));
        }


        // Turns the 0 to 120 scale into a length along the arc. For example, 60 of 120 is half of
        // pathLength, the top of the gauge, and 105 gives exactly pathLength.
        calc_distance = (pathLength/120) *  temp_distance;

        // Values above 105 overshoot the arc length and take the else branch. Values below 93 give
        // a negative length and stay in this branch.
        if (calc_distance <= pathLength) {
            pathMeasure.getPosTan(calc_distance, pos, tan);
            matrix.reset();

            // Tangent direction converted to degrees, so the triangle turns with the curve.
            float degrees = (float) (Math.atan2(tan[1],tan[0]) *
                    180.0 /Math.PI );

            // Rotating about the pivot and then translating by pos minus the pivot puts the pivot
            // point exactly on the arc.
            matrix.postRotate(degrees, bm_offsetX, bm_offsetY);
            matrix.postTranslate(pos[0] - (bm_offsetX), pos[1] - (bm_offsetY));


            path.transform(matrix);
            canvas.drawPath(path, paint);

        }
        else {
            // Holds the pointer 15 px short of the arc's end.
            calc_distance = pathLength - 15;

            pathMeasure.getPosTan(calc_distance, pos, tan);
            matrix.reset();

            float degrees = (float) (Math.atan2(tan[1],tan[0]) *
                    180.0 /Math.PI );




            matrix.postRotate(degrees, bm_offsetX, bm_offsetY);
            matrix.postTranslate(pos[0] - (bm_offsetX), pos[1] - (bm_offsetY));


            path.transform(matrix);
            canvas.drawPath(path, paint);
        }

    }

    /**
     * Converts a dp count to pixels for this display.
     */
    public float getPxForDp(int dpValue) {
        // applyDimension with COMPLEX_UNIT_DIP multiplies by the display density; for example, 10
        // dp at density 2.0 gives 20 px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Triggers onDraw, which recomputes the pointer's position and colour from the new value.
     */
    public void setDistance(float distance) {
        this.distance = distance;
        invalidate();
    }
}
