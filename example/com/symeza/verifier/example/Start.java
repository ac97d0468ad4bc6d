/*
 * Runs the app on Robolectric from a plain main method: main hands the nested Phone test to
 * JUnitCore. The test starts a ScanServiceServer from a product list and an outbox file and puts
 * its url into the verifier.endpoint system property. It then builds whichever activity the
 * manifest's launcher intent names. The main looper is driven for about two seconds before the
 * application class, screen class, status text and any shown dialog are printed, and the decor
 * view is drawn into a PNG. The property is set before the activity is built, so anything read
 * during setup already sees the service's url.
 */
package com.symeza.verifier.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.symeza.verifier.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import scanservice.ScanServiceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the phone. Starts the stand-in verification service on 127.0.0.1,
 * points the app at it, launches the app's launcher from its manifest, runs the main looper a
 * while, prints what the screen shows and writes a PNG of it (target/start-screen.png).
 */
public final class Start {
    public static void main(String[] args) {
        // Set before runClasses so it is already in place when the Robolectric runner is created.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        int failures = 0;
        // Every failure's stack trace is printed; the exit code is 0 only when there was no
        // failure and 1 otherwise, so a calling script can tell the run failed.
        for (Failure failure : JUnitCore.runClasses(Phone.class).getFailures()) {
            System.out.println(failure.getTrace());
            failures++;
        }
        System.exit(failures == 0 ? 0 : 1);
    }

    /**
     * The runner supplies the app's manifest and resources; NATIVE graphics mode is what lets the
     * draw at the end put real pixels into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void start() throws Exception {
            ScanServiceServer service = ScanServiceServer.start(
                    new File("stubs/scanservice/products.txt"), new File("target/outbox.txt"));
            System.setProperty("verifier.endpoint", service.url());
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // Twenty rounds of 100 ms move the looper's clock by 2 s in all; the real sleep
            // between rounds gives work on other threads time to post to the looper before the
            // next idle runs it.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("Screen: " + screen.getClass().getName());
            TextView status = (TextView) screen.findViewById(R.id.openstatus);
            if (status != null) {
                System.out.println("Status: " + status.getText());
            }
            // getLatestDialog is read several times, and it is only dereferenced after instanceof
            // has shown it is a non-null AlertDialog.
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogtext);
                System.out.println("Dialog: " + (text != null ? text.getText() : ""));
            }
            View root = screen.getWindow().getDecorView();
            // The decor view was laid out by setup and the idling, so its width and height set the
            // picture size; a zero size would make createBitmap throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen picture: target/start-screen.png");
            // Reached only after the picture is written; an exception above skips it, and the
            // service then ends with the process at System.exit.
            service.stop();
        }
    }
}
