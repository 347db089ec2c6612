/*
 * Callback that receives a downloaded image as a Bitmap.
 */
package eu.torvaza.http;

import android.graphics.Bitmap;

import java.util.EventListener;

public interface ImageDownloadedListener extends EventListener {
	public void onImageDownloaded(Bitmap bitmap);
}
