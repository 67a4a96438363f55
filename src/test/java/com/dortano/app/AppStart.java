package com.dortano.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dortano.app.utilities.DortaNoPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): starts the replacement API server on the
 * address of the string resource API_URL, launches the app from SplashNew under Robolectric, lets the
 * splash run, prints what the first screen holds and writes a picture of it to target/start-screen.png.
 * Its name doesn't end in Test, so the test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        ApiServer onResourcePort = ApiServer.start(Integer.parseInt(
                context.getString(R.string.API_URL).replaceAll(".*:(\\d+)/.*", "$1")));
        try {
            DortaNoPreferences.setAPI_URL(context, "");
            SplashNew splash = Robolectric.buildActivity(SplashNew.class).setup().get();
            idleFor(3000);
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class, next).setup().get();
            waitFor("the first screen", () -> current(main) != null && current(main).getView() != null);
            idleFor(1000);
            View root = main.getWindow().getDecorView();
            System.out.println("First screen: " + current(main).getClass().getSimpleName());
            for (String text : texts(root)) System.out.println("  " + text);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
            assertTrue(png.length() > 0);
        } finally {
            onResourcePort.stop();
        }
    }
}
