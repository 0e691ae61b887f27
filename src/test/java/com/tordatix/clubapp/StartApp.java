package com.tordatix.clubapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (run by start.sh, not by the test suite): the backend replacement and the app from its
 * launcher activity, as a device would start it. Says which screen is up once it settles, and
 * saves a picture of it where Robolectric's native graphics run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        try (AppHost host = AppHost.start()) {
            System.out.println("Backend replacement at " + host.server.baseUrl());
            host.launchApp();
            Activity screen = host.settle();
            if (screen == null) {
                System.out.println("Screen up: none, the app closed");
                return;
            }
            System.out.println("Screen up: " + screen.getClass().getName());
            if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                System.out.println("No picture: Robolectric's native graphics don't run on this machine");
                return;
            }
            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: target/start-screen.png");
        }
    }
}
