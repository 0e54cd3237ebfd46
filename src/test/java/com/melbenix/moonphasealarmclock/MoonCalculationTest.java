package com.melbenix.moonphasealarmclock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoonCalculationTest {

    private final MoonCalculation moon = new MoonCalculation();

    @Test
    public void newMoonsGiveTheFirstImageAndFullMoonsTheMiddleOne() {
        assertEquals(0, moon.moonPhase(2024, 4, 8));   // new moon, the solar eclipse
        assertEquals(12, moon.moonPhase(2025, 3, 14)); // full moon, the lunar eclipse
        assertEquals(12, moon.moonPhase(2024, 1, 25)); // full moon in January, counted as month 13
    }

    @Test
    public void roundingUpToTwentyFourWrapsToTheNewMoon() {
        assertEquals(0, moon.moonPhase(2024, 3, 9)); // the eve of the new moon of 10 March
    }

    @Test
    public void datesBeforeTheReferenceNewMoonStayInRange() {
        assertEquals(12, moon.moonPhase(1999, 12, 22)); // full moon
    }
}
