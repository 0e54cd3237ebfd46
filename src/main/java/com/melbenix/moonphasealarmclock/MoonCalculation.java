/*
 * Turns a calendar date into an image index from 0 to 23 by placing its Julian day within a
 * 29.53-day cycle.
 */
package com.melbenix.moonphasealarmclock;

public class MoonCalculation {
    private final static double phase_factor = 0.8127328140873687;

    public int moonPhase(int year, int month, int day)
    {
        double DiffDate, jd;
        int moonPhase;

        if (month==1 || month==2) {
            year--;
            month+=12;
        }
        // Julian day number
        jd=(int)(365.25*(4716 + year)) + (int)(30.6001*(month + 1)) +
                2 - year/100 + year/400 + day - 1524.5;

        DiffDate=jd - 2451549.30725;

        // fraction of the lunar cycle mapped onto the phase images
        moonPhase=(int)Math.round((DiffDate/29.53 - Math.floor(DiffDate/29.53))*29.53*phase_factor);

        // The scaled fraction reaches about 24, so rounding gives 0 to 24 and 24 wraps to 0,
        // matching 24 images.
        return moonPhase < 23.5 ? moonPhase : 0;
    }

}
