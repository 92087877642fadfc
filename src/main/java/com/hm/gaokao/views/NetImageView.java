/*
 * An ImageView that loads pictures through the application's BitmapLruCache. loadImage first
 * cancels this view's earlier load, then either shows a drawable from the memory cache at once or
 * starts an ImageUrlAsyncTask. That task checks the cache again, downloads the picture if needed,
 * and stores it. Only the latest task is kept in mCurrentTask, so a view reused for another URL
 * shows only the latest picture.
 */
package com.hm.gaokao.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.hm.gaokao.GaoKaoApplication;
import com.hm.gaokao.bitmap.SDK11;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;
import uk.co.senab.bitmapcache.CacheableImageView;

/**
 * An ImageView that shows a picture from a URL through the application's bitmap cache.
 */
public class NetImageView extends CacheableImageView {

	private ImageUrlAsyncTask mCurrentTask = null;

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A picture in the memory cache is shown at once. Otherwise a background task takes it from
	 * the disk cache or downloads it, puts it in the cache, and then it is shown. With fullSize
	 * false a download is decoded scaled down by powers of two to about this view's size. The
	 * listener is called once the picture is shown; a failed load leaves the view as it is.
	 */
	public void loadImage(String url, boolean fullSize, OnImageLoadedListener listener) {
		if (mCurrentTask != null) {
			// A cancelled task skips onPostExecute, so a slow earlier load cannot replace the new
			// picture.
			mCurrentTask.cancel(true);
			mCurrentTask = null;
		}
		BitmapLruCache cache = GaoKaoApplication.getApplication(getContext()).getBitmapCache();
		CacheableBitmapDrawable wrapper = cache.getFromMemoryCache(url);
		if (wrapper != null) {
			showImage(wrapper, listener);
			return;
		}
		// Size 0 means decode at full size; getWidth and getHeight are 0 before layout, so a load
		// made before layout also decodes at full size.
		int size = fullSize ? 0 : Math.max(getWidth(), getHeight());
		mCurrentTask = new ImageUrlAsyncTask(cache, size, listener);
		try {
			SDK11.executeOnThreadPool(mCurrentTask, url);
		} catch (RejectedExecutionException e) {
		}
	}

	private void showImage(CacheableBitmapDrawable wrapper, OnImageLoadedListener listener) {
		setImageDrawable(wrapper);
		if (listener != null) {
			listener.onImageLoaded(wrapper);
		}
	}

	/**
	 * Returns null when the download or the decoding fails.
	 */
	private static CacheableBitmapDrawable download(BitmapLruCache cache, String url, int size) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each wait at most 15 seconds.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			byte[] data = out.toByteArray();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (size > 0) {
				// This first pass reads only the dimensions and decodes no pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				int sample = 1;
				// The sample doubles while both sides, halved once more, would still be at least
				// size. Example: a 1000x800 image with size 200 goes to 2 (500x400), then 4
				// (250x200), then stops because 8 gives 125; it decodes at 250x200.
				while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
					sample *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = sample;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// decodeByteArray returns null for data it cannot decode; put returns the cached
			// drawable that is then shown.
			return bitmap != null ? cache.put(url, bitmap) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private class ImageUrlAsyncTask extends AsyncTask<String, Void, CacheableBitmapDrawable> {
		private BitmapLruCache mCache;
		private int mSize;
		private OnImageLoadedListener mListener;

		public ImageUrlAsyncTask(BitmapLruCache cache, int size, OnImageLoadedListener listener) {
			mCache = cache;
			mSize = size;
			mListener = listener;
		}

		@Override
		protected CacheableBitmapDrawable doInBackground(String... params) {
			String url = params[0];
			// Checks the cache again, beyond memory, before any download.
			CacheableBitmapDrawable result = mCache.get(url);
			if (result == null) {
				result = download(mCache, url, mSize);
			}
			return result;
		}

		@Override
		protected void onPostExecute(CacheableBitmapDrawable result) {
			super.onPostExecute(result);
			// Clearing this means the next loadImage has no finished task to cancel.
			mCurrentTask = null;
			if (result != null) {
				showImage(result, mListener);
			}
		}
	}

	public interface OnImageLoadedListener {
		void onImageLoaded(CacheableBitmapDrawable result);
	}
}
