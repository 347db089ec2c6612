/*
 * Loads an image from a URL in a background task. When the image arrives, it is stored in the
 * caller's cache and shown in the view. The view's tag holds the URL it last asked for, so a late
 * result for an older request is cached but not shown.
 */
package eu.torvaza.http;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import eu.torvaza.io.ImageHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Downloads images in the background into an ImageView and a memory cache
 */
public class ImageDownloader {

    public void download(String url, ImageView imageView, Map<String, Bitmap> cache) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        // the view now waits for this url (list rows are recycled)
        imageView.setTag(url);
        new BitmapDownloaderTask(url, imageView, cache).execute();
    }

    private static class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mUrl;
        /**
         * A weak reference, so a pending download does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> mImageViewReference;
        private final Map<String, Bitmap> mCache;

        BitmapDownloaderTask(String url, ImageView imageView, Map<String, Bitmap> cache) {
            mUrl = url;
            mImageViewReference = new WeakReference<ImageView>(imageView);
            mCache = cache;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return new ImageHelper().getBitmap(null, mUrl);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result leaves both the cache and the view untouched.
            if (bitmap == null) {
                return;
            }
            if (mCache != null) {
                mCache.put(mUrl, bitmap);
            }
            ImageView imageView = mImageViewReference.get();
            if (imageView != null && mUrl.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
