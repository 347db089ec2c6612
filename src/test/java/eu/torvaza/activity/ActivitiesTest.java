/*
 * Checks two BaseActivity behaviours under Robolectric. The first test starts three background
 * tasks on one screen. It finishes the screen and expects the tasks still running to be cancelled.
 * The second test asks a PhotoActivity to take a photo into a file, recreates it, and then
 * delivers a camera result with no data. It expects the photo's file path to come back in the
 * intent the screen keeps.
 */
package eu.torvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import eu.torvaza.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /** A screen that takes a photo and keeps what the camera gives it. */
    public static class PhotoActivity extends BaseEditableActivity {
        /**
         * Set only by onActivityResult, and only when the incoming intent carries the photo bitmap
         * extra. It stays null otherwise, which lets the photo test tell whether a photo was
         * delivered.
         */
        Intent mPhoto;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Data without the bitmap extra, or no data at all, is ignored here. The test passes
            // null, so the base class must build this intent from the file it recorded before
            // recreation.
            if (data != null && data.hasExtra("CAMERA_ACTION_PHOTO_BITMAP")) {
                mPhoto = data;
            }
        }
    }

    @Test
    public void closingAScreenCancelsEachOfItsRunningTasks() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CountDownLatch hold = new CountDownLatch(1);
        // With no body of its own, this task ends quickly. The loop below waits for it, so it is
        // already finished, and not running, when the screen closes.
        BaseActivity.BaseAsyncTask<Void, Void, Void> first = screen.new BaseAsyncTask<Void, Void, Void>() { };
        BaseActivity.BaseAsyncTask<Void, Void, Void> second = screen.new BaseAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Blocks on the latch so that this task is certainly still running when finish
                    // is called.
                    hold.await();
                } catch (InterruptedException e) {
                }
                return null;
            }
        };
        first.execute();
        second.execute();
        // Idling the main looper lets the finished task's callbacks run there. The short sleep
        // gives its background thread time to complete.
        while (first.getStatus() != AsyncTask.Status.FINISHED) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        BaseActivity.BaseAsyncTask<Void, Void, Void> third = screen.new BaseAsyncTask<Void, Void, Void>() { };
        // Started after the first task ended, to show that tasks added later are also tracked for
        // cancellation.
        third.execute();

        screen.finish();
        assertTrue(second.isCancelled());
        assertTrue(third.isCancelled());
        // Releases the blocked background thread so that it does not stay stuck after the test.
        hold.countDown();
    }

    @Test
    public void aPhotoTheCameraWritesToTheFileReachesTheScreenAlsoAfterItWasRecreated() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        ActivityController<PhotoActivity> screen = Robolectric.buildActivity(PhotoActivity.class).setup();
        // The screen has to remember this path itself, because the camera's answer will not
        // include it.
        screen.get().takePhoto(photo.getPath());
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The camera is told where to write through MediaStore.EXTRA_OUTPUT, given as a Uri.
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT) instanceof Uri);

        // The camera writes the file and answers without data; meanwhile the screen was recreated
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A few bytes are enough for the file to exist and not be empty.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        screen.recreate();
        // The request code must be the one the camera request used. A null intent stands for a
        // camera that wrote the file and returned nothing.
        shadowOf(screen.get()).callOnActivityResult(R.id.CAMERA_PHOTO_REQUEST, Activity.RESULT_OK, null);

        assertNotNull(screen.get().mPhoto);
        assertEquals(photo.getPath(), screen.get().mPhoto.getStringExtra("CAMERA_ACTION_PHOTO_FILE_NAME"));
    }
}
