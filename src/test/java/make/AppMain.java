/*
 * Exercises the start path end to end and leaves pictures behind instead of assertions. The only
 * checks are the casts and lookups that throw if a screen or a view is missing.
 */
package make;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.photoinhole.editor.frame.camera.R;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import west.api.ApiFactory;

/**
 * The app's start (README): with the content server from stubs/ running on this machine, the
 * Application from the manifest is created by Robolectric, the launcher intent is resolved and its
 * activity started as a user would start it: the first-run guide, then the home screen its start
 * button opens. It prints each screen shown and draws them into target/screen-guide.png and
 * target/screen.png. Run it with
 * {@code mvn -B test -Dtest=AppMain -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppMain {

    @Test
    public void start() throws Exception {
        // Started first, so the app's requests find the server through the base URL property it
        // sets.
        ContentServer server = Device.startServer();
        // The cast throws if the manifest names another Application class.
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity guide = Device.start(launch);
        System.out.println("Application: " + app.getClass().getName());
        show(guide, "target/screen-guide.png");
        // the guide's start button, as a new user taps it
        Device.tap(guide.findViewById(R.id.sheep_guide_start));
        // The tap only records the next activity; Device.start builds it.
        Activity home = Device.start(shadowOf(guide).getNextStartedActivity());
        // let the screen's background loads finish and post their results; the clock goes on
        // meanwhile (Picasso hands its loaded covers on after a delay)
        for (int i = 0; i < 50; i++) {
            // 50 passes of 100 ms real sleep plus 100 ms of looper time, about 5 s of each. The
            // sleep lets worker threads finish, and the looper time lets their delayed posts run.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        show(home, "target/screen.png");
        server.stop();
    }

    /** Prints the screen shown and draws it into the file. */
    private static void show(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the window has not been laid out to a non-zero size.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // Relative to the working directory, so target must already exist there or the stream
        // fails to open.
        File png = new File(file);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
