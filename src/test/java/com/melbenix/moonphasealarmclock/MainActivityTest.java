/*
 * Drives MainActivity under Robolectric and checks what its views draw, measure and start. Each
 * test launches the activity, pins Calendar.getInstance() with at() for the length of a try block,
 * and reads pixels from frames made by draw() or texts recorded by a TextCanvas. The clock is
 * checked slot by slot: the frame's pixel at each slot centre must equal the centre pixel of the
 * drawable expected there. Settings are written with commit() into the default SharedPreferences
 * before the draw or launch that should see them.
 */
package com.melbenix.moonphasealarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native graphics mode gives bitmaps real pixels, and the fixed mdpi screen has a density of 1, so
 * the pixel coordinates in SLOTS and the measured sizes below equal dp values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h1500dp-mdpi")
public class MainActivityTest {

    /** Centres of the clock's slots at scale 1: h1, h2, colon, m1, m2, s1, s2, AM, PM. */
    private static final int[][] SLOTS = {{175, 252}, {312, 252}, {412, 252}, {512, 252}, {647, 252},
            {760, 294}, {830, 294}, {70, 143}, {70, 320}};

    private SharedPreferences settings;

    @Before
    public void setUp() {
        // The same default preferences file that the views and SettingsActivity read through
        // PreferenceManager, so values put here reach them.
        settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so every view is
        // laid out with a non-zero size before draw() needs its width and height.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** While open, the views' Calendar.getInstance() gives this local time. */
    private static MockedStatic<Calendar> at(int year, int month, int day, int hour, int minute, int second, int millis) {
        // The month argument is 1-based and converted to Calendar's 0-based month, so at(2026, 12,
        // ...) means December.
        Calendar time = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        time.set(Calendar.MILLISECOND, millis);
        // CALLS_REAL_METHODS keeps every other static Calendar method real; only getInstance() is
        // stubbed, and it returns this one object on every call within the block.
        MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS);
        clock.when(() -> Calendar.getInstance()).thenReturn(time);
        // The caller must close the mock, which the tests do with try-with-resources, to restore
        // the real clock.
        return clock;
    }

    private static Bitmap draw(View view) {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    /** The colour in the middle of a drawable, "" for none. */
    private static int colour(String drawable) {
        if (drawable.isEmpty()) {
            // 0 is transparent ARGB, what an undrawn pixel of a new ARGB_8888 bitmap holds, so an
            // empty name asserts that the slot stays blank.
            return 0;
        }
        // A misspelt name gives id 0, decodeResource then returns null and the next line fails
        // with a NullPointerException.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(drawable, "drawable", BuildConfig.APPLICATION_ID);
        Bitmap image = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
        // Only one colour is compared, so two images with the same middle colour cannot be told
        // apart at a slot.
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    private static void assertClockShows(Bitmap frame, String... images) {
        // images needs one entry per SLOTS row in the same order, and the message names the first
        // slot that differs.
        for (int slot = 0; slot < SLOTS.length; slot++) {
            assertEquals("slot " + slot, colour(images[slot]), frame.getPixel(SLOTS[slot][0], SLOTS[slot][1]));
        }
    }

    @Test
    public void launcherActivityShowsTheClockCalendarMoonAndBothButtons() {
        // This resolves the manifest's MAIN and LAUNCHER activity, so the test also checks that
        // MainActivity is the launcher.
        Intent start = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        assertTrue(activity.findViewById(R.id.clock) instanceof CustomTextClock);
        assertTrue(activity.findViewById(R.id.calendar) instanceof CustomCalendar);
        assertTrue(activity.findViewById(R.id.moon) instanceof MoonPhase);
        assertEquals("Alarm", ((Button) activity.findViewById(R.id.alarm)).getText().toString());
        assertEquals("Settings", ((Button) activity.findViewById(R.id.settings)).getText().toString());
        for (int view : new int[] {R.id.clock, R.id.calendar, R.id.moon, R.id.alarm, R.id.settings}) {
            // isShown is true only when the view and all its ancestors are visible and attached to
            // a window.
            assertTrue(activity.findViewById(view).isShown());
        }
    }

    @Test
    public void clockDrawsTheTimeFromTheDigitImages() {
        View clock = launch().findViewById(R.id.clock);
        try (MockedStatic<Calendar> time = at(2026, 12, 18, 9, 5, 37, 0)) {
            // 9:05:37 in 12-hour mode gives a blank first hour slot, 9, colon, 0, 5, seconds 3 and
            // 7 from the ds_digit set, AM lit and PM blank.
            assertClockShows(draw(clock), "", "ds_digib_d9", "ds_digib_colon", "ds_digib_d0", "ds_digib_d5",
                    "ds_digit_d3", "ds_digit_d7", "am1", "");
        }
        try (MockedStatic<Calendar> time = at(2026, 12, 18, 12, 48, 0, 0)) {
            // At 12:48 the hour shows 1 and 2 and PM is lit instead of AM.
            assertClockShows(draw(clock), "ds_digib_d1", "ds_digib_d2", "ds_digib_colon", "ds_digib_d4", "ds_digib_d8",
                    "ds_digit_d0", "ds_digit_d0", "", "pm1");
        }
        // commit() writes at once, so the next draw reads 24-hour mode: 21:16:59 shows 2 and 1
        // with neither AM nor PM.
        settings.edit().putBoolean("time24", true).commit();
        try (MockedStatic<Calendar> time = at(2026, 12, 18, 21, 16, 59, 0)) {
            assertClockShows(draw(clock), "ds_digib_d2", "ds_digib_d1", "ds_digib_colon", "ds_digib_d1", "ds_digib_d6",
                    "ds_digit_d5", "ds_digit_d9", "", "");
        }
    }

    @Test
    public void hourlyBeepPlaysInTheFirstThirtyMillisecondsOfAnHourAndIsReleasedWhenItEnds() {
        // Robolectric's player only plays sources it has been told of; MediaInfo(250, 0) gives the
        // beep a 250 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + BuildConfig.APPLICATION_ID + "/" + R.raw.beepbeep),
                new ShadowMediaPlayer.MediaInfo(250, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the list size counts the beeps
        // started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        View clock = launch().findViewById(R.id.clock);

        try (MockedStatic<Calendar> time = at(2026, 12, 18, 10, 0, 0, 10)) {
            draw(clock);
        }
        // Hourly is off by default, so 10 ms past the hour starts nothing.
        assertTrue("hourly is off", players.isEmpty());

        settings.edit().putBoolean("hourly", true).commit();
        try (MockedStatic<Calendar> time = at(2026, 12, 18, 10, 0, 0, 30)) {
            draw(clock);
        }
        try (MockedStatic<Calendar> time = at(2026, 12, 18, 10, 1, 0, 10)) {
            draw(clock);
        }
        // 30 ms past the hour and 10 ms into minute one both start nothing, so the window ends
        // before 30 ms and needs minute zero.
        assertTrue("past the window or the hour", players.isEmpty());

        try (MockedStatic<Calendar> time = at(2026, 12, 18, 10, 0, 0, 10)) {
            draw(clock);
        }
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        // Idling past the 250 ms length completes the beep, and the player reaches END, which is
        // the released state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // Two frames in the window start two players; each is released when its own beep ends.
        try (MockedStatic<Calendar> time = at(2026, 12, 18, 11, 0, 0, 10)) {
            draw(clock);
            draw(clock);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // One player from 10:00 plus one per frame at 11:00, so nothing stops a second beep within
        // the same window.
        assertEquals(3, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
    }

    /** Keeps each text drawn on it with its typeface. */
    private static class TextCanvas extends Canvas {
        /**
         * Keyed by text, so a string drawn twice counts once and keeps the typeface of its last
         * draw.
         */
        final Map<String, Typeface> texts = new HashMap<>();

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        /**
         * Only this drawText overload is recorded; text drawn through another overload would not
         * appear.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.put(text, paint.getTypeface());
            super.drawText(text, x, y, paint);
        }
    }

    private static Map<String, Typeface> drawCalendar(MainActivity activity) {
        View calendar = activity.findViewById(R.id.calendar);
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888));
        // Friday 18 December 2026 fixes the four values checked below.
        try (MockedStatic<Calendar> time = at(2026, 12, 18, 9, 5, 37, 0)) {
            calendar.draw(canvas);
        }
        return canvas.texts;
    }

    @Test
    public void calendarDrawsTheLabelsAndTodaysValues() {
        MainActivity activity = launch();
        Map<String, Typeface> texts = drawCalendar(activity);

        // Four labels plus four values; any other text drawn would raise the count.
        assertEquals(8, texts.size());
        // assertSame relies on ResourcesCompat giving back the same Typeface instance for the same
        // font resource.
        Typeface labels = ResourcesCompat.getFont(activity, R.font.verdana);
        for (String label : new String[] {"Day", "Date", "Month", "Year"}) {
            assertSame(label, labels, texts.get(label));
        }
        Typeface values = ResourcesCompat.getFont(activity, R.font.ds_digit);
        for (String value : new String[] {"Friday", "18", "Dec", "2026"}) {
            assertSame(value, values, texts.get(value));
        }
    }

    @Test
    @Config(qualifiers = "fr")
    public void frenchGetsTheDotMatrixFontAndTwentyFourHoursUntilSaved() {
        MainActivity activity = launch();
        // Under French resources the year is drawn in the dot-matrix font.
        assertSame(ResourcesCompat.getFont(activity, R.font.dotmatrix), drawCalendar(activity).get("2026"));

        try (MockedStatic<Calendar> time = at(2026, 12, 18, 21, 16, 59, 0)) {
            // No time24 has been saved, yet 21:16:59 shows with neither AM nor PM, so French
            // defaults to 24 hours.
            assertClockShows(draw(activity.findViewById(R.id.clock)), "ds_digib_d2", "ds_digib_d1", "ds_digib_colon",
                    "ds_digib_d1", "ds_digib_d6", "ds_digit_d5", "ds_digit_d9", "", "");
        }
    }

    @Test
    public void moonShowsTodaysPhaseTurnedOverInTheSouth() {
        View moon = launch().findViewById(R.id.moon);
        int full = colour("moon_phase12"); // the lit half lies on the right of the image
        // 14 March 2025 is a full moon, phase 12 in MoonCalculationTest.
        try (MockedStatic<Calendar> time = at(2025, 3, 14, 9, 5, 37, 0)) {
            Bitmap north = draw(moon);
            // The point at x 325 is lit and the one at x 108 is blank; they lie on either side of
            // the image.
            assertEquals(full, north.getPixel(325, 216));
            assertEquals(0, north.getPixel(108, 216));

            // The same pinned time and layout are drawn again, so only the hemisphere differs
            // between the two frames, and the lit half moves to the left.
            settings.edit().putInt("hemisphere", 2).commit();
            Bitmap south = draw(moon);
            assertEquals(0, south.getPixel(325, 216));
            assertEquals(full, south.getPixel(108, 216));
        }
    }

    @Test
    public void savedScaleFactorScalesTheThreeViews() {
        // Saved before launch, because the views take the scale factor when they are measured
        // during setup.
        settings.edit().putString("scaleFactor", "1.5").commit();
        MainActivity activity = launch();

        View clock = activity.findViewById(R.id.clock);
        View calendar = activity.findViewById(R.id.calendar);
        View moon = activity.findViewById(R.id.moon);
        assertEquals(1377, clock.getMeasuredWidth());
        assertEquals(674, clock.getMeasuredHeight());
        assertEquals(675, calendar.getMeasuredWidth());
        assertEquals(675, calendar.getMeasuredHeight());
        assertEquals(650, moon.getMeasuredWidth());
        assertEquals(650, moon.getMeasuredHeight());
    }

    /** Installs another app's activity that answers this action. */
    private static void install(ShadowPackageManager apps, ComponentName activity, String action, String category) {
        // The component is added first, then a filter with this action and category, so intents of
        // that kind resolve to it.
        apps.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        apps.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void alarmButtonStartsTheFirstRouteThatAnAppAnswers() {
        MainActivity activity = launch();
        // With activity checking on, starting an intent that nothing answers throws as it would on
        // a device, so the button's no-app path is exercised.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowPackageManager apps = shadowOf(activity.getPackageManager());
        View alarm = activity.findViewById(R.id.alarm);

        alarm.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With no app installed, nothing starts and a toast is shown instead.
        assertEquals("Unable to open alarm settings.", ShadowToast.getTextOfLatestToast());

        ComponentName deskClock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
        install(apps, deskClock, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        alarm.performClick();
        // A launcher entry for the desk clock is enough for it to be started.
        assertEquals(deskClock, shadowOf(activity).getNextStartedActivity().getComponent());

        install(apps, new ComponentName("com.example.clock", "com.example.clock.Alarms"), AlarmClock.ACTION_SHOW_ALARMS,
                Intent.CATEGORY_DEFAULT);
        alarm.performClick();
        // The desk clock is still installed, so ACTION_SHOW_ALARMS is tried before it once an app
        // answers.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
