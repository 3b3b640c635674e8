/*
 * Shows a spinning loader: a ring whose stroke fades from transparent into blue over the first
 * part of the circle, while an endless RotateAnimation turns the whole view. The animation is
 * created on the first onDraw, once the view has a size, and pivots on the view centre. The ring
 * looks the same on every draw, so all the motion comes from the animation.
 */
package lorvetec.com.lorvetec.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class LoaderView extends View {
    Paint circlePaint;
    SweepGradient circleGradient;

    float offset;
    Animation rotateAnimation;


    float x_abs;
    float y_abs;

    float mid_x;
    float mid_y;

    float center_x;
    float center_y;

    RectF rectf;

    Paint pointerPaint;
    public LoaderView(Context context) {
        super(context);
        initCanvas();
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCanvas();
    }

    public LoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCanvas();
    }

    private void initCanvas() {

        // Color gradient scheme for Circle
        int[] gradient_colors = new int[]{Color.argb(0, 255, 255, 255), Color.parseColor("#2b60de")};

        // Circle gradient
        circleGradient = new SweepGradient(0f, 0f, gradient_colors, new float[]{0f, 0.14f});

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);

        circlePaint.setShader(circleGradient);

        // Stroke width is given in raw pixels, not dp.
        circlePaint.setStrokeWidth(10);

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pointerPaint.setColor(Color.parseColor("#2b60de"));

        rectf = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        x_abs = getWidth();
        y_abs = getHeight();

        x_abs = x_abs - 15;
        y_abs = y_abs - 15;

        // mid_x and mid_y must be set before rotateCanvas runs, because the animation pivots on
        // them.
        mid_x = getWidth() / 2f;
        mid_y = getHeight() / 2f;

        // Bounds inset by 15px
        rectf = new RectF(15, 15, x_abs, y_abs);

        center_x = rectf.centerX();
        center_y = rectf.centerY();

        // Only the first draw starts the animation. By the time onDraw runs, getWidth and
        // getHeight are known, so the pivot is the real centre.
        if (rotateAnimation == null) {
            rotateCanvas();
        }


        // The gradient sweeps around the circle's centre
        Matrix gradientCentre = new Matrix();
        // Without this translation the sweep would be centred on the view's top-left corner
        // instead of the ring.
        gradientCentre.setTranslate(mid_x, mid_y);
        circleGradient.setLocalMatrix(gradientCentre);

        // Draw circle
        canvas.drawCircle(mid_x, mid_y, x_abs / 2, circlePaint);



    }

    private void rotateCanvas() {
        // One full turn every 2000 ms, with a linear interpolator and RESTART repeat, so the speed
        // stays constant with no pause at the wrap.
        rotateAnimation = new RotateAnimation(0,360,
                mid_x,mid_y);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(
                new LinearInterpolator());
        LoaderView.this.startAnimation(
                rotateAnimation);
    }


}
