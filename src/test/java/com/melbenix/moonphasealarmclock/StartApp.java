package com.melbenix.moonphasealarmclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start, not a test: Robolectric stands in for the device. It does the host's part,
 * starts the launcher activity that the manifest names, draws one frame of its window and writes
 * it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h1500dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context device = RuntimeEnvironment.getApplication();
        // A device plays the app's raw sounds; Robolectric's player needs to be told of them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + device.getPackageName() + "/" + R.raw.beepbeep),
                new ShadowMediaPlayer.MediaInfo(250, 0));

        Intent launch = device.getPackageManager().getLaunchIntentForPackage(device.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(frame));
        try (OutputStream png = new FileOutputStream("target/start.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
