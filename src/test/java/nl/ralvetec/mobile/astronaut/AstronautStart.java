/*
 * Points the T4C and licence settings at stub servers, starts BaseStartupActivity, and answers its
 * storage request as granted. It then follows each activity the current screen starts, building
 * the next from that intent, until none is started. Each screen is printed through show and print,
 * which walk the view tree and list visible text. The last screen's window is laid out at a fixed
 * size and drawn into a bitmap saved as PNG.
 */
package nl.ralvetec.mobile.astronaut;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import nl.ralvetec.mobile.library.activity.BaseStartupActivity;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;
import nl.ralvetec.stubs.LicenseServerStub;
import nl.ralvetec.stubs.T4CServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts Astronaut in its host, Robolectric, as a fresh install (not a test): the stand-ins run on loopback and the
 * settings point there; the launcher asks for storage and the user taps Allow. Follows the screens the app opens,
 * prints what each shows and writes a PNG of the last one to target/astronaut.png.
 * Run with: mvn -q -B test -Dtest=AstronautStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AstronautStart {

    @Test
    public void start() throws Exception {
        // Each stub starts on a free port, and the settings must hold their addresses before the
        // activity is built so that its requests reach them.
        T4CSettingsManager.setIp(T4CServerStub.start(0).getAddress());
        T4CSettingsManager.setLicenseServer(LicenseServerStub.start(0).getAddress());

        ActivityController<BaseStartupActivity> start = Robolectric.buildActivity(BaseStartupActivity.class).setup();
        show(start.get());
        // Both are needed: the grant makes later permission checks pass, and the callback delivers
        // the answer the system would give after the user taps Allow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start.get().onRequestPermissionsResult(BaseStartupActivity.REQUEST_ID_MULTIPLE_PERMISSIONS,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Going through onPause and onResume mirrors the return from the system permission dialog.
        start.pause().resume();

        Activity screen = start.get();
        Intent next;
        // getNextStartedActivity takes each intent off the queue. The walk stops when nothing more
        // was started or when an intent names no component class to build.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null) {
            // The class is loaded by the intent's component name, and the activity is built with
            // the intent so that its extras reach it.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Idling runs the work the new screen posted before its views are printed.
            shadowOf(Looper.getMainLooper()).idle();
            show(screen);
        }

        View decor = screen.getWindow().getDecorView();
        // Measuring with EXACTLY and then laying out gives every view a size; without this the
        // draw would have nothing with a size to render.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream is closed even if
        // compressing fails. PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream png = new FileOutputStream("target/astronaut.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Views that are not visible are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint, so the hint is printed in its place; a view with
            // neither is left out.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // The instanceof test in the condition keeps plain views from being cast, so only groups
        // are walked into.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
