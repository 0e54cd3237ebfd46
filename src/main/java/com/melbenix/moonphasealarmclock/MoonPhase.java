/*
 * Draws the moon image for today's date, picked from 24 bitmaps by the index that MoonCalculation
 * returns for the current year, month and day. The first onDraw decodes all images, fixes a scale
 * from the view width over the first image's width, and builds the paint, matrix and calculator;
 * each later draw reuses them. Every draw rereads the hemisphere preference, and for any value
 * other than 1 the image is turned 180 degrees in place. The view is square, sized in onMeasure
 * from a stored scale string and the screen orientation, and it keeps requesting redraws while
 * shown.
 */
package com.melbenix.moonphasealarmclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

public class MoonPhase extends View {

    Calendar c;
    /**
     * hemisphere 1 keeps the image upright; any other stored value turns it over. CurMoonPhase is
     * used directly as an index into moonPhases.
     */
    int year, month, date, CurMoonPhase, hemisphere = 1;
    MoonCalculation MC;

    /**
     * Reused every frame and reset before it is set up, so no transform carries over from the
     * previous draw.
     */
    private Matrix matrix1;
    private boolean isInit;
    private Paint mPaint;
    /**
     * Index i holds image i; it must keep 24 entries because moonPhase returns 0 to 23.
     */
    private ArrayList<Bitmap> moonPhases;
    /**
     * Ratio of view width to the first image's width, fixed on the first draw; the same factor is
     * used for height, so the image keeps its proportions.
     */
    private Float scaleFactor;
    private MediaPlayer mp1;

    public MoonPhase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoonPhase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Done on the first draw because the width is only known after layout.
        if (!isInit) {
            mp1 = MediaPlayer.create(getContext(), R.raw.beepbeep);
            Resources res = this.getContext().getResources();
            int w = getWidth();  // determine the width of the canvas
            Bitmap moon_phase0 = BitmapFactory.decodeResource(res, R.drawable.moon_phase0);
            Bitmap moon_phase1 = BitmapFactory.decodeResource(res, R.drawable.moon_phase1);
            Bitmap moon_phase2 = BitmapFactory.decodeResource(res, R.drawable.moon_phase2);
            Bitmap moon_phase3 = BitmapFactory.decodeResource(res, R.drawable.moon_phase3);
            Bitmap moon_phase4 = BitmapFactory.decodeResource(res, R.drawable.moon_phase4);
            Bitmap moon_phase5 = BitmapFactory.decodeResource(res, R.drawable.moon_phase5);
            Bitmap moon_phase6 = BitmapFactory.decodeResource(res, R.drawable.moon_phase6);
            Bitmap moon_phase7 = BitmapFactory.decodeResource(res, R.drawable.moon_phase7);
            Bitmap moon_phase8 = BitmapFactory.decodeResource(res, R.drawable.moon_phase8);
            Bitmap moon_phase9 = BitmapFactory.decodeResource(res, R.drawable.moon_phase9);
            Bitmap moon_phase10 = BitmapFactory.decodeResource(res, R.drawable.moon_phase10);
            Bitmap moon_phase11 = BitmapFactory.decodeResource(res, R.drawable.moon_phase11);
            Bitmap moon_phase12 = BitmapFactory.decodeResource(res, R.drawable.moon_phase12);
            Bitmap moon_phase13 = BitmapFactory.decodeResource(res, R.drawable.moon_phase13);
            Bitmap moon_phase14 = BitmapFactory.decodeResource(res, R.drawable.moon_phase14);
            Bitmap moon_phase15 = BitmapFactory.decodeResource(res, R.drawable.moon_phase15);
            Bitmap moon_phase16 = BitmapFactory.decodeResource(res, R.drawable.moon_phase16);
            Bitmap moon_phase17 = BitmapFactory.decodeResource(res, R.drawable.moon_phase17);
            Bitmap moon_phase18 = BitmapFactory.decodeResource(res, R.drawable.moon_phase18);
            Bitmap moon_phase19 = BitmapFactory.decodeResource(res, R.drawable.moon_phase19);
            Bitmap moon_phase20 = BitmapFactory.decodeResource(res, R.drawable.moon_phase20);
            Bitmap moon_phase21 = BitmapFactory.decodeResource(res, R.drawable.moon_phase21);
            Bitmap moon_phase22 = BitmapFactory.decodeResource(res, R.drawable.moon_phase22);
            Bitmap moon_phase23 = BitmapFactory.decodeResource(res, R.drawable.moon_phase23);

            moon_phase0.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase1.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase2.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase3.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase4.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase5.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase6.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase7.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase8.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase9.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase10.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase11.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase12.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase13.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase14.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase15.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase16.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase17.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase18.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase19.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase20.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase21.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase22.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            moon_phase23.setDensity(DisplayMetrics.DENSITY_DEFAULT);

            // Example: a 433-pixel-wide view and a 400-pixel-wide image give about 1.0825. The
            // cast forces float division; integer division would drop the fraction.
            scaleFactor = (float) w / moon_phase0.getWidth();

            moonPhases = new ArrayList<>();
            moonPhases.add(moon_phase0);
            moonPhases.add(moon_phase1);
            moonPhases.add(moon_phase2);
            moonPhases.add(moon_phase3);
            moonPhases.add(moon_phase4);
            moonPhases.add(moon_phase5);
            moonPhases.add(moon_phase6);
            moonPhases.add(moon_phase7);
            moonPhases.add(moon_phase8);
            moonPhases.add(moon_phase9);
            moonPhases.add(moon_phase10);
            moonPhases.add(moon_phase11);
            moonPhases.add(moon_phase12);
            moonPhases.add(moon_phase13);
            moonPhases.add(moon_phase14);
            moonPhases.add(moon_phase15);
            moonPhases.add(moon_phase16);
            moonPhases.add(moon_phase17);
            moonPhases.add(moon_phase18);
            moonPhases.add(moon_phase19);
            moonPhases.add(moon_phase20);
            moonPhases.add(moon_phase21);
            moonPhases.add(moon_phase22);
            moonPhases.add(moon_phase23);

            // prepare the paint object
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);

            mPaint.setShadowLayer(3.0f, 2.0f, 2.0f, Color.GRAY);

            matrix1 = new Matrix();
            // Created once and kept, as MoonCalculation holds no per-date state.
            MC = new MoonCalculation();

            isInit = true;
        }

        // Reread on every frame, so a hemisphere change shows on the next draw.
        loadSavedPreferences();

        canvas.drawColor(Color.TRANSPARENT);

        c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, and moonPhase expects 1 to 12 since it treats 1 and 2 as
        // January and February.
        month = c.get(Calendar.MONTH) + 1;
        date = c.get(Calendar.DAY_OF_MONTH);

        CurMoonPhase = MC.moonPhase(year, month, date);

        matrix1.reset();
        // Scales about the origin, so the image sits in the view's top-left corner.
        matrix1.setScale(scaleFactor, scaleFactor, 0, 0);

        // for the Southern Hemisphere, rotate the moon image by 180 degrees around its centre
        if (hemisphere != 1) {
            // Rotating about the centre of the scaled image keeps it in the same box. Example:
            // with a scaled width and height of 400, the corner (0, 0) moves to (-200, -200),
            // rotates to (200, 200), then shifts to (400, 400), so top-left and bottom-right swap.
            matrix1.reset();
            matrix1.setScale(scaleFactor, scaleFactor, 0, 0);
            matrix1.postTranslate(-moonPhases.get(CurMoonPhase).getWidth() * scaleFactor / 2, -moonPhases.get(CurMoonPhase).getHeight() * scaleFactor / 2);
            matrix1.postRotate(180);
            matrix1.postTranslate(moonPhases.get(CurMoonPhase).getWidth() * scaleFactor / 2, moonPhases.get(CurMoonPhase).getHeight() * scaleFactor / 2);
        }
        canvas.drawBitmap(moonPhases.get(CurMoonPhase), matrix1, mPaint);

        // The delayed and immediate requests both lead to another onDraw, so the picture follows
        // date changes without other triggers.
        postInvalidateDelayed(1000);
        this.invalidate();
    }

    private void loadSavedPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());

        // getInt throws ClassCastException if the "hemisphere" key holds a value that is not an
        // int.
        hemisphere = settings.getInt("hemisphere", 1);    // 1 = North
    }

    // The player made on the first draw is released when the view leaves its window.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mp1 != null)
            mp1.release();
    }

    /**
     * Makes the view square: 433 times the stored scale in portrait and 540 times it in landscape,
     * rounded up. Example: "1.5" gives 650 by 650 in portrait (649.5 rounded up) and 810 by 810 in
     * landscape; a non-numeric string makes parseDouble throw.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String scaleFactorString = (settings.getString("scaleFactor", "1.0"));
        double scaleFactor = Double.parseDouble(scaleFactorString);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int newSize = (int) Math.ceil(433 * scaleFactor);
            setMeasuredDimension(newSize, newSize);
        } else {
            int newSize = (int) Math.ceil(540 * scaleFactor);
            setMeasuredDimension(newSize, newSize);
        }
    }
}
