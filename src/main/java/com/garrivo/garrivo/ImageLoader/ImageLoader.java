/*
 * One ImageLoader holds a Handler on the main looper, and each DisplayImage call starts a new
 * thread that opens the URL, decodes the stream and posts the bitmap back through that Handler,
 * because views may only be changed on the main thread.
 */
package com.garrivo.garrivo.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows a placeholder in an ImageView at once, then the image fetched from a URL. The image is
 * fetched and decoded off the main thread and set on the main thread; when that fails, the
 * placeholder stays.
 */
public class ImageLoader
{
	private Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, int loader, final ImageView imageView) {
		imageView.setImageResource(loader);
		// Every call starts its own thread and nothing is cancelled, so when two calls target the
		// same ImageView, whichever download finishes last sets the image.
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream inputStream = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					// decodeStream gives null for data it cannot decode, and then nothing is
					// posted.
					if (bitmap != null) {
						handler.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					Log.e("ImageLoader", "Error loading " + url + ": " + e.toString());
				}
			}
		}).start();
	}
}
