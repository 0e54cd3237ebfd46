/*
 * A custom View that draws today's day of week, date, month and year as large text under small
 * labels, with one layout for portrait and one for landscape. onMeasure sizes the view from a
 * stored scaleFactor preference. On its first call, onDraw computes paints, text sizes and
 * positions from the view's width and height; every call then reads the current Calendar and draws
 * the values. Each draw schedules further redraws, so the displayed date keeps following the
 * clock.
 */
package com.melbenix.moonphasealarmclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class CustomCalendar extends View {
    private Paint mPaint1;
    private Paint mPaint2;
    /**
     * Set once the first onDraw has built the paints and positions. Later draws reuse them and do
     * not read the view size again.
     */
    private boolean isInit;
    /**
     * Text positions in pixels for the four values. The fields ending in T hold the positions of
     * the matching labels.
     */
    private float pxDay;
    private float pyDay;
    private float pxDate;
    private float pyDate;
    private float pxMth;
    private float pyMth;
    private float pxYear;
    private float pyYear;
    private float pxDayT;
    private float pyDayT;
    private float pxDateT;
    private float pyDateT;
    private float pxMthT;
    private float pyMthT;
    private float pxYearT;
    private float pyYearT;
    Calendar calendar;
    String dayOfWeek;
    String month;
    int date;
    int year;

    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCalendar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float labelTextSize;
        float valueTextSize;
        float scaleFactor;

        if (!isInit) {
            mPaint1 = new Paint();
            mPaint2 = new Paint();

            int height = getHeight();
            int width = getWidth();

            // Both layouts are designed on a 1080-pixel reference. Portrait takes the smaller of
            // the width and height ratios so the square design fits either way; landscape scales
            // by width only. Example: a portrait view of 1080x1500 gives min(1.0, 1.39) = 1.0, and
            // a landscape view 2160 wide gives 2.0.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                scaleFactor = Math.min(1f * width / 1080, 1f * height / 1080);
            } else {
                scaleFactor = 1f * width / 1080;
            }

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // With scaleFactor 1.0, labels are 60 px and values 200 px. The day name sits at y
                // = 1080/4 = 270 and the year at y = 1080*49/54 = 980.
                labelTextSize = scaleFactor * 60;
                valueTextSize = scaleFactor * 200;

                pxDay = 1f * width / 2;
                pyDay = scaleFactor * 1080 / 4;
                pxDate = scaleFactor * 267;
                pyDate = scaleFactor * 1080 * 16f / 27;
                pxMth = scaleFactor * 1080 * 18f / 24;
                pyMth = scaleFactor * 1080 * 16f / 27;
                pxYear = 1f * width / 2;
                pyYear = scaleFactor * 1080 * 49f / 54;

                pxDayT = scaleFactor * 14;
                pyDayT = scaleFactor * 1080 * 155f / 2700;
                pxDateT = scaleFactor * 14;
                pyDateT = scaleFactor * 1080 * 11f / 27;
                pxMthT = scaleFactor * 556;
                pyMthT = scaleFactor * 1080 * 11f / 27;
                pxYearT = scaleFactor * 14;
                pyYearT = scaleFactor * 1080 * 99f / 135;
            } else {
                // Landscape puts all four values on one row at y = 115 * scaleFactor and their
                // labels on a row at y = 30 * scaleFactor. With scaleFactor 2.0, values are 150 px
                // tall.
                labelTextSize = scaleFactor * 26;
                valueTextSize = scaleFactor * 75;

                pxDay = scaleFactor * 1080 * 17f / 90;
                pyDay = scaleFactor * 115;
                pxDate = scaleFactor * 520;
                pyDate = scaleFactor * 115;
                pxMth = scaleFactor * 1080 * 743f / 1080;
                pyMth = scaleFactor * 115;
                pxYear = scaleFactor * 1080 * 965f / 1080;
                pyYear = scaleFactor * 115;

                pxDayT = scaleFactor * 1080 * 11f / 1080;
                pyDayT = scaleFactor * 1080 * 30f / 1080;
                pxDateT = scaleFactor * 1080 * 418f / 1080;
                pyDateT = scaleFactor * 1080 * 30f / 1080;
                pxMthT = scaleFactor * 1080 * 644f / 1080;
                pyMthT = scaleFactor * 1080 * 30f / 1080;
                pxYearT = scaleFactor * 1080 * 870f / 1080;
                pyYearT = scaleFactor * 1080 * 30f / 1080;
            }

            Typeface dsDigitFont = ResourcesCompat.getFont(this.getContext(), R.font.ds_digit); // Digital font
            Typeface verdanaFont = ResourcesCompat.getFont(this.getContext(), R.font.verdana);
            Typeface dotMatrixFont = ResourcesCompat.getFont(this.getContext(), R.font.dotmatrix);

            // reset clears any earlier settings. The later setStyle(FILL) overrides STROKE, so the
            // labels are drawn filled; they are left-aligned, so each x is where the text starts.
            mPaint1.reset();
            mPaint1.setStyle(Paint.Style.STROKE);
            mPaint1.setStrokeWidth(4);
            mPaint1.setAntiAlias(true);
            mPaint1.setStyle(Paint.Style.FILL);
            mPaint1.setColor(Color.LTGRAY);
            mPaint1.setShadowLayer(2, 1, 1, Color.DKGRAY);
            mPaint1.setTypeface(verdanaFont);
            mPaint1.setTextAlign(Align.LEFT);
            mPaint1.setTextSize(labelTextSize);

            mPaint2.reset();
            mPaint2.setStyle(Paint.Style.STROKE);
            mPaint2.setStrokeWidth(4);
            mPaint2.setAntiAlias(true);
            mPaint2.setStyle(Paint.Style.FILL);
            mPaint2.setColor(Color.LTGRAY);
            mPaint2.setShadowLayer(2, 1, 1, Color.GRAY);
            mPaint2.setTextSize(valueTextSize);
            // Values are centred, so each px value marks the horizontal middle of its text rather
            // than its left edge.
            mPaint2.setTextAlign(Align.CENTER);

            // Chooses the value font by the default locale's language code. "fr" gets the
            // dot-matrix font; every other language gets the digital font.
            ArrayList<String> lang = new ArrayList<String>(Arrays.asList("fr"));
            if (lang.contains(Locale.getDefault().getLanguage())) {
                mPaint2.setTypeface(dotMatrixFont);
            } else {
                mPaint2.setTypeface(dsDigitFont);
            }
            isInit = true;
        }
        canvas.drawText("Day", pxDayT, pyDayT, mPaint1);
        canvas.drawText("Date", pxDateT, pyDateT, mPaint1);
        canvas.drawText("Month", pxMthT, pyMthT, mPaint1);
        canvas.drawText("Year", pxYearT, pyYearT, mPaint1);
        // A new Calendar is read on each draw, so the values reflect the current system time and
        // time zone.
        calendar = Calendar.getInstance();
        date = calendar.get(Calendar.DATE);
        year = calendar.get(Calendar.YEAR);
        dayOfWeek = DateFormat.format("EEEE", calendar).toString();
        month = DateFormat.format("MMM", calendar).toString();

        // Only exact matches to the listed strings are rewritten. Any other text is drawn exactly
        // as DateFormat produced it.
        switch (dayOfWeek) {
            case ("Sun"):
                dayOfWeek = "SUNDAY";
                break;
            case ("Mon"):
                dayOfWeek = "MONDAY";
                break;
            case ("Tue"):
                dayOfWeek = "TUESDAY";
                break;
            case ("Wed"):
                dayOfWeek = "WEDNESDAY";
                break;
            case ("Thu"):
                dayOfWeek = "THURSDAY";
                break;
            case ("Fri"):
                dayOfWeek = "FRIDAY";
                break;
            case ("Sat"):
                dayOfWeek = "SATURDAY";
                break;
        }

        // The same rule applies here: month text that matches no case passes through unchanged.
        switch (month) {
            case ("M01"):
                month = "JAN";
                break;
            case ("M02"):
                month = "FEB";
                break;
            case ("M03"):
                month = "MAR";
                break;
            case ("M04"):
                month = "APR";
                break;
            case ("M05"):
                month = "MAY";
                break;
            case ("M06"):
                month = "JUN";
                break;
            case ("M07"):
                month = "JUL";
                break;
            case ("M08"):
                month = "AUG";
                break;
            case ("M09"):
                month = "SEP";
                break;
            case ("M10"):
                month = "OCT";
                break;
            case ("M11"):
                month = "NOV";
                break;
            case ("M12"):
                month = "DEC";
                break;
        }

        canvas.drawText(dayOfWeek, pxDay, pyDay, mPaint2);
        canvas.drawText(Integer.toString(date), pxDate, pyDate, mPaint2);
        canvas.drawText(month, pxMth, pyMth, mPaint2);
        canvas.drawText(Integer.toString(year), pxYear, pyYear, mPaint2);
        // Queues another redraw after 500 ms, and invalidate requests one more. Together they keep
        // onDraw running, which is what moves the display to the new date without any other
        // trigger.
        postInvalidateDelayed(500);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // scaleFactor is stored as a string and parsed here. A missing value defaults to "1.0"; a
        // non-numeric value makes parseDouble throw NumberFormatException.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        double scaleFactor = Double.parseDouble(sharedPref.getString("scaleFactor", "1.0"));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Replaces the size set by super.onMeasure, so the parent's measure specs are not
            // applied. Portrait is square: with scaleFactor 1.5 each side is ceil(675) = 675 px.
            setMeasuredDimension((int) Math.ceil(450 * scaleFactor), (int) Math.ceil(450 * scaleFactor));
        } else {
            // Landscape uses a 1149 by 172 base. With scaleFactor 1.5 that becomes ceil(1723.5) =
            // 1724 by 258 px.
            setMeasuredDimension((int) Math.ceil(1149 * scaleFactor), (int) Math.ceil(172 * scaleFactor));
        }
    }
}
