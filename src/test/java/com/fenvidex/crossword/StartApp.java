/*
 * Starts the app the way a launcher would, prints the pack list, and writes a PNG of the screen,
 * on a 411x891 dp screen set by the config qualifiers.
 */
package com.fenvidex.crossword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the manifest's launcher activity, prints each pack row and
 * writes a picture of the screen to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The activity class comes from the manifest's launch intent, so the test follows
        // whichever activity is declared as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();

        ListView packs = activity.findViewById(R.id.packlist);
        for (int i = 0; i < packs.getAdapter().getCount(); i++) {
            // A row ending in three slash-separated counts, such as " 5/2/1", ends instead as ":
            // not started 5, started 2, completed 1"; rows without that ending print unchanged.
            System.out.println(PackListActivityTest.row(packs, i).replaceFirst(" (\\d+)/(\\d+)/(\\d+)$",
                    ": not started $1, started $2, completed $3"));
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from the configured screen, after setup and idle() have laid
        // it out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in.
        File out = new File("target/start-screen.png");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen written to " + out.getPath());
    }
}
