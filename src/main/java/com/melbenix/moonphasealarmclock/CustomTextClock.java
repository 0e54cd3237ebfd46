/*
 * Draws a digital clock from bitmap digits: large images for hours and minutes, a smaller set for
 * seconds, a colon, and an AM or PM marker when the 12-hour format is chosen. The first onDraw
 * decodes every bitmap and computes fixed destination boxes from a 918 by 449 reference layout
 * scaled to the view's size at that moment; later draws reuse them. Each draw reads the 24-hour
 * preference, formats the current time, splits it into single characters and hands each to
 * UpdateClock, which looks the digit up by index and draws it in its box. At second zero of each
 * hour it may play a short sound, then it asks for another draw, so the clock keeps refreshing.
 * onMeasure fixes the view size from a stored scale string, and that size in turn sets the scale
 * of the drawing.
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
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class CustomTextClock extends View {

    /**
     * Drawn only in 12-hour mode, and only one of the two per frame, chosen by the hour of day.
     */
    private Bitmap am;
    private Bitmap pm;

    private Bitmap ds_digib_colon;

    /**
     * Index i holds the image of digit i, so UpdateClock can use Integer.parseInt of a character
     * directly as the list index; the adding order in onDraw must stay 0 to 9. Used for hours and
     * minutes.
     */
    private ArrayList<Bitmap> ds_digibArray;
    /**
     * Same index rule as ds_digibArray, but for the smaller seconds digits.
     */
    private ArrayList<Bitmap> ds_digitArray;

    private Paint mPaint;
    /**
     * Destination boxes in view pixels, set once on the first draw; drawBitmap stretches each
     * whole bitmap into its box.
     */
    private RectF dst_am,  dst_pm;
    private RectF dst_s1, dst_s2;
    private RectF dst_h1, dst_h2, dst_colon;
    private RectF dst_m1, dst_m2;

    /**
     * Guards the one-time decoding and layout in onDraw; once true, the boxes keep the size the
     * view had on that first draw.
     */
    private boolean isInit;

    /**
     * Scratch values rewritten by every onDraw; they hold nothing between frames.
     */
    String tmpStr, h1Str, h2Str, m1Str, m2Str, s1Str, s2Str, ssStr;
    int hours24;
    String dayOfWeek, month;
    Calendar c;
    boolean time24;
    /**
     * Refreshed from preferences only at the top of the hour.
     */
    boolean hourly = false;
    private MediaPlayer mp1;

    public CustomTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Done in onDraw rather than in a constructor because getWidth and getHeight are only
        // known after layout; before that they return 0.
        if (!isInit) {
            // --Load Resources
            Resources res = this.getContext().getResources();
            mPaint = new Paint();

            float h = getHeight();  // determine the height of the canvas
            float w =  getWidth();  // determine the width of the canvas

            am = BitmapFactory.decodeResource(res, R.drawable.am1);
            pm = BitmapFactory.decodeResource(res, R.drawable.pm1);
            am.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            pm.setDensity(DisplayMetrics.DENSITY_DEFAULT);

            // digits 0 to 9
            Bitmap ds_digib_d0 = BitmapFactory.decodeResource(res, R.drawable.ds_digib_d0);
            Bitmap ds_digib_d1 = BitmapFactory.decodeResource(res, R.drawable.ds_digib_d1);
            Bitmap ds_digib_d2 = BitmapFactory.decodeResource(res, R.drawable.ds_digib_d2);
            Bitmap ds_digib_d3 = BitmapFactory.decodeResource(res, R.drawable.ds_digib_d3);
            Bitmap ds_digib_d4 = BitmapFactory.decodeResource(res, R.drawable.ds_digib_d4);
            Bitmap ds_digib_d5 = BitmapFactory.decodeResource(res, R.drawable.ds_digib_d5);
            Bitmap ds_digib_d6 = BitmapFactory.decodeResource(res, R.drawable.ds_digib_d6);
            Bitmap ds_digib_d7 = BitmapFactory.decodeResource(res, R.drawable.ds_digib_d7);
            Bitmap ds_digib_d8 = BitmapFactory.decodeResource(res, R.drawable.ds_digib_d8);
            Bitmap ds_digib_d9 = BitmapFactory.decodeResource(res, R.drawable.ds_digib_d9);
            ds_digib_colon = BitmapFactory.decodeResource(res, R.drawable.ds_digib_colon);

            ds_digib_d0.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digib_d1.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digib_d2.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digib_d3.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digib_d4.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digib_d5.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digib_d6.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digib_d7.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digib_d8.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digib_d9.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digib_colon.setDensity(DisplayMetrics.DENSITY_DEFAULT);

            ds_digibArray = new ArrayList<>();
            ds_digibArray.add(ds_digib_d0);
            ds_digibArray.add(ds_digib_d1);
            ds_digibArray.add(ds_digib_d2);
            ds_digibArray.add(ds_digib_d3);
            ds_digibArray.add(ds_digib_d4);
            ds_digibArray.add(ds_digib_d5);
            ds_digibArray.add(ds_digib_d6);
            ds_digibArray.add(ds_digib_d7);
            ds_digibArray.add(ds_digib_d8);
            ds_digibArray.add(ds_digib_d9);

            // reference size w=918; h=449
            float scaleFactor = Math.min(w / 918, h / 449);
            float am_length = scaleFactor * 80.0f;
            // At scale 1 the marker box is 80 by about 45.6; the same size is reused for the PM
            // box.
            float am_height = am_length / 1.7553F;
            // calculate where we want to draw the bitmap on the canvas
            float am_x = scaleFactor * 30.0f;
            float am_y = scaleFactor * 120.0f;
            dst_am = new RectF(am_x, am_y, am_x + am_length, am_y + am_height);

            // calculate where we want to draw the bitmap on the canvas
            float pm_x = scaleFactor * 30.0f;
            float pm_y = scaleFactor * 297.0f;
            // PM sits at the same x as AM but 177 reference units lower, so the two markers occupy
            // separate spots.
            dst_pm = new RectF(pm_x, pm_y, pm_x + am_length, pm_y + am_height);

            // on the same line
            float c_length = scaleFactor * 115.0f;
            // At scale 1 a large digit box is 115 by about 181.4, so boxes starting at y 162 end
            // near 343.4, inside the 449 reference height.
            float c_height = c_length / 0.6338F;

            // calculate where we want to draw the bitmap on the canvas
            float h1_x = scaleFactor * 118.0f;
            float h1_y = scaleFactor * 162.0f;
            dst_h1 = new RectF(h1_x, h1_y, h1_x + c_length, h1_y + c_height);

            // calculate where we want to draw the bitmap on the canvas
            float h2_x = scaleFactor * 255.0f;
            float h2_y = scaleFactor * 162.0f;
            dst_h2 = new RectF(h2_x, h2_y, h2_x + c_length, h2_y + c_height);

            // calculate where we want to draw the bitmap on the canvas
            float c_x = scaleFactor * 355.0f;
            float c_y = scaleFactor * 162.0f;
            // Boxes are 115 wide but start 100 to 137 apart, so the colon box overlaps the boxes
            // of the second hour digit and the first minute digit; the draw order in onDraw
            // decides which image lies on top.
            dst_colon = new RectF(c_x, c_y, c_x + c_length, c_y + c_height);

            // calculate where we want to draw the bitmap on the canvas
            float m1_x = scaleFactor * 455.0f;
            float m1_y = scaleFactor * 162.0f;
            dst_m1 = new RectF(m1_x, m1_y, m1_x + c_length, m1_y + c_height);

            // calculate where we want to draw the bitmap on the canvas
            float m2_x = scaleFactor * 590.0f;
            float m2_y = scaleFactor * 162.0f;
            dst_m2 = new RectF(m2_x, m2_y, m2_x + c_length, m2_y + c_height);

            Bitmap ds_digit_d0 = BitmapFactory.decodeResource(res, R.drawable.ds_digit_d0);
            Bitmap ds_digit_d1 = BitmapFactory.decodeResource(res, R.drawable.ds_digit_d1);
            Bitmap ds_digit_d2 = BitmapFactory.decodeResource(res, R.drawable.ds_digit_d2);
            Bitmap ds_digit_d3 = BitmapFactory.decodeResource(res, R.drawable.ds_digit_d3);
            Bitmap ds_digit_d4 = BitmapFactory.decodeResource(res, R.drawable.ds_digit_d4);
            Bitmap ds_digit_d5 = BitmapFactory.decodeResource(res, R.drawable.ds_digit_d5);
            Bitmap ds_digit_d6 = BitmapFactory.decodeResource(res, R.drawable.ds_digit_d6);
            Bitmap ds_digit_d7= BitmapFactory.decodeResource(res, R.drawable.ds_digit_d7);
            Bitmap ds_digit_d8 = BitmapFactory.decodeResource(res, R.drawable.ds_digit_d8);
            Bitmap ds_digit_d9 = BitmapFactory.decodeResource(res, R.drawable.ds_digit_d9);

            ds_digit_d0.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digit_d1.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digit_d2.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digit_d3.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digit_d4.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digit_d5.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digit_d6.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digit_d7.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digit_d8.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            ds_digit_d9.setDensity(DisplayMetrics.DENSITY_DEFAULT);

            ds_digitArray = new ArrayList<>();
            ds_digitArray.add(ds_digit_d0);
            ds_digitArray.add(ds_digit_d1);
            ds_digitArray.add(ds_digit_d2);
            ds_digitArray.add(ds_digit_d3);
            ds_digitArray.add(ds_digit_d4);
            ds_digitArray.add(ds_digit_d5);
            ds_digitArray.add(ds_digit_d6);
            ds_digitArray.add(ds_digit_d7);
            ds_digitArray.add(ds_digit_d8);
            ds_digitArray.add(ds_digit_d9);

            // on the same line
            float s_length = scaleFactor * 70.0f;
            // At scale 1 a seconds box is 70 by about 97.9; placed at y 245 it ends near 342.9, so
            // the seconds share almost the same bottom edge as the large digits.
            float s_height = s_length / 0.7147F;

            // calculate where we want to draw the bitmap on the canvas
            float s1_x = scaleFactor * 725.0f;
            float s1_y = scaleFactor * 245.0f;
            dst_s1 = new RectF(s1_x, s1_y, s1_x + s_length, s1_y + s_height);

            // calculate where we want to draw the bitmap on the canvas
            float s2_x = scaleFactor * 795.0f;
            float s2_y = scaleFactor * 245.0f;
            // The second seconds box ends at 865, inside the 918 reference width.
            dst_s2 = new RectF(s2_x, s2_y, s2_x + s_length, s2_y + s_height);

            isInit = true;
        }

        canvas.drawColor(Color.TRANSPARENT);

        // Read on every frame, so a changed 24-hour setting shows on the next draw.
        loadSavedPreferences();

        mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4.0f);
        mPaint.setAntiAlias(true);

        mPaint.setStyle(Paint.Style.FILL);

        // A fresh Calendar per frame gives the current time; hours24 stays 0 to 23 whatever format
        // is shown.
        c = Calendar.getInstance();
        hours24 = c.get(Calendar.HOUR_OF_DAY);

        dayOfWeek = DateFormat.format("EEEE", c).toString();
        month = DateFormat.format("MMM", c).toString();
        switch (dayOfWeek) {
            case "Sun":
                dayOfWeek = "SUNDAY";
                break;
            case "Mon":
                dayOfWeek = "MONDAY";
                break;
            case "Tue":
                dayOfWeek = "TUESDAY";
                break;
            case "Wed":
                dayOfWeek = "WEDNESDAY";
                break;
            case "Thu":
                dayOfWeek = "THURSDAY";
                break;
            case "Fri":
                dayOfWeek = "FRIDAY";
                break;
            case "Sat":
                dayOfWeek = "SATURDAY";
                break;
        }

        switch (month) {
            case "M01":
                month = "JAN";
                break;
            case "M02":
                month = "FEB";
                break;
            case "M03":
                month = "MAR";
                break;
            case "M04":
                month = "APR";
                break;
            case "M05":
                month = "MAY";
                break;
            case "M06":
                month = "JUN";
                break;
            case "M07":
                month = "JUL";
                break;
            case "M08":
                month = "AUG";
                break;
            case "M09":
                month = "SEP";
                break;
            case "M10":
                month = "OCT";
                break;
            case "M11":
                month = "NOV";
                break;
            case "M12":
                month = "DEC";
                break;
        }

        // "h" gives the 12-hour hour without a leading zero, one or two characters; "kk" is padded
        // to two characters.
        if (!time24)
            tmpStr = String.valueOf(DateFormat.format("h", c));
        else
            tmpStr = String.valueOf(DateFormat.format("kk", c));

        // Splits the hour into tens and units. Example: "9" gives h1 empty and h2 "9", so the tens
        // box stays blank; "12" gives "1" and "2". In 24-hour mode the padding makes h1 "0" before
        // ten o'clock.
        if (tmpStr.length() > 1) {
            h1Str = tmpStr.substring(0, 1);
            h2Str = tmpStr.substring(1, 2);
        } else {
            h1Str = "";
            h2Str = tmpStr;
        }
        // "mm" and "ss" are always two characters, so both substrings are valid.
        tmpStr = String.valueOf(DateFormat.format("mm", c));
        m1Str = tmpStr.substring(0, 1);
        m2Str = tmpStr.substring(1, 2);

        ssStr = String.valueOf(DateFormat.format("ss", c));
        s1Str = ssStr.substring(0, 1);
        s2Str = ssStr.substring(1, 2);

        // Each call draws one box; later calls paint over earlier ones where boxes overlap.
        UpdateClock(canvas, "h1", h1Str);
        UpdateClock(canvas, "h2", h2Str);
        UpdateClock(canvas, "colon", ":");
        UpdateClock(canvas, "m1", m1Str);
        UpdateClock(canvas, "m2", m2Str);
        UpdateClock(canvas, "s1", s1Str);
        UpdateClock(canvas, "s2", s2Str);

        // AM or PM follows hours24, so 12:xx counts as PM and 0:xx as AM.
        if (!time24) {
            if (hours24 >= 12)
                canvas.drawBitmap(pm, null, dst_pm, null);
            else
                canvas.drawBitmap(am, null, dst_am, null);
        }

        // hourly beep at the top of the hour
        if (c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            hourly = settings.getBoolean("hourly", false);

            // Redraws come many times per second, so limiting the start to the first 30 ms of that
            // second keeps later draws in the same second from each starting another player.
            if (hourly && c.get(Calendar.MILLISECOND) < 30) {
                mp1 = MediaPlayer.create(getContext(), R.raw.beepbeep);
                mp1.start();

                // Each player frees itself when playback ends; mp1 then points to a released
                // player until the next hour replaces it.
                mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.reset();
                        mp.release();
                    }
                });
            }
        }

        // invalidate asks for another draw at once and the delayed call adds one after 500 ms, so
        // onDraw runs again and again while the view is shown.
        postInvalidateDelayed(500);
        this.invalidate();
    }

    /**
     * Sets time24 from the stored "time24" flag; the device language only picks the default used
     * while no flag is stored, true for the listed codes and false otherwise.
     */
    private void loadSavedPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());

        ArrayList<String> time24Languages = new ArrayList<String>(Arrays.asList("fr", "de", "de_at", "ro", "vi"));

        if (time24Languages.contains(Locale.getDefault().getLanguage())) {
            time24 = settings.getBoolean("time24", true);
        } else {
            time24 = settings.getBoolean("time24", false);
        }
    }

    /**
     * slot picks the place. val must parse to a digit from 0 to 9, or get() throws. Only h1 may be
     * empty, and then nothing is drawn.
     */
    private void UpdateClock(Canvas canvas, String slot, String val) {
        // Slot names not matched here draw nothing. Hours and minutes use the large digit set,
        // seconds the small one; parseInt turns the one-character string into the list index.
        switch (slot) {
            case "h1":
                if (!val.isEmpty())
                    canvas.drawBitmap(ds_digibArray.get(Integer.parseInt(val)), null, dst_h1, null);
                break;
            case "h2":
                canvas.drawBitmap(ds_digibArray.get(Integer.parseInt(val)), null, dst_h2, null);
                break;
            case "colon":
                canvas.drawBitmap(ds_digib_colon, null, dst_colon, null);
                break;
            case "m1":
                canvas.drawBitmap(ds_digibArray.get(Integer.parseInt(val)), null, dst_m1, null);
                break;
            case "m2":
                canvas.drawBitmap(ds_digibArray.get(Integer.parseInt(val)), null, dst_m2, null);
                break;
            case "s1":
                canvas.drawBitmap(ds_digitArray.get(Integer.parseInt(val)), null, dst_s1, null);
                break;
            case "s2":
                canvas.drawBitmap(ds_digitArray.get(Integer.parseInt(val)), null, dst_s2, null);
                break;
        }
    }

    /**
     * Ignores the parent's size limits and asks for the reference 918 by 449 size times the stored
     * scale. Example: "1.5" gives ceil(1377) by ceil(673.5), that is 1377 by 674. Both orientation
     * branches give the same size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The scale is stored as a string; text that is not a number makes parseDouble throw
        // NumberFormatException and measuring fails.
        String scaleFactorString = (settings.getString("scaleFactor", "1.0"));
        double scaleFactor = Double.parseDouble(scaleFactorString);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setMeasuredDimension((int) Math.ceil(918 * scaleFactor), (int) Math.ceil(449 * scaleFactor));
        } else {
            setMeasuredDimension((int) Math.ceil(918 * scaleFactor), (int) Math.ceil(449 * scaleFactor));
        }
    }
}
