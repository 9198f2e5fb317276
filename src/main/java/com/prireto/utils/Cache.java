package com.prireto.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.visualsoftware.eyecolourchanger.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Bitmap cache keyed by content URI strings, shared through one static instance. Misses are
 * decoded on an AsyncTask while the ImageView shows a rotating loading image.
 */
public class Cache {
	
	private LruCache<String, Bitmap> mBitmapCache;
	private ArrayList<String> mCurrentTasks;
	Context context;
	Animation rotateAnim;
	static Cache cache;
	int width;
	int height;
	int which;
	/**
	 * Creates new instance of the cache with a fixed memory size.
	 *
	 * @param size
	 *            The size in bytes of the cache.
	 */
	public Cache(int size, Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
		mBitmapCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap b) {

				// Counts 4 bytes per pixel so the LRU budget is in bytes. For example, a 1000x800
				// bitmap costs 3,200,000 bytes.
				return b.getHeight() * b.getWidth() * 4;
			}
		};

		mCurrentTasks = new ArrayList<String>();

		rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotateanim);

	}

	/**
	 * Returns the instance of the cache, creating it if it hasn't been created
	 * yet.
	 */
	public static Cache getInstance(Context context, int height, int width) {

		// Built only on the first call. Later calls return the same instance and ignore their
		// arguments.
		if (cache == null) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// One eighth of the app's memory class in bytes. A memory class of 64 MB gives an 8 MB
			// budget, or 8,388,608 bytes.
			int size = (am.getMemoryClass() * 1024 * 1024) / 8;
			RetainCache cacheWrapper = RetainCache.getOrCreateRetainableCache();

			cache = cacheWrapper.mRetainedCache;
			cache = new Cache(size, context, width, height);
			// The instance built here is also kept in the retainable wrapper.
			cacheWrapper.mRetainedCache = cache;
		}

		return  cache;
	}

	/**
	 * Adds a bitmap to the cache.
	 *
	 * @param key
	 *            The key for the bitmap
	 * @param bitmap
	 *            The bitmap to add to the cache.
	 */
	private void addBitmapToCache(String key, Bitmap bitmap) {
		// adds bitmap to cache
		if (getBitmapFromCache(key) == null) {
			// Stores only when the key is absent, so the first decoded bitmap for a key wins.
			mBitmapCache.put(key, bitmap);
		}
	}

	/**
	 * @param key
	 *            The unique image Key.
	 * @return The bitmap saved in cache, null if it does not exist; a default
	 *         image if the key is null.
	 */
	private Bitmap getBitmapFromCache(String key) {
		 if (key == null)
			 return  BitmapFactory.decodeResource(context.getResources(), R.drawable.android);
		 return mBitmapCache.get(key);
	}

	/**
	 * Load an image specified by the key into the imageView. If the image is not
	 * present in the cache, it will be loaded in the background from its content
	 * uri.
	 * 
	 * @param imageKey
	 *            The unique key of the image.
	 * @param imageView
	 *            The ImageView to load the image into.
	 * @param context
	 *            The current context.
	 */

	public void loadBitmap(String imageKey, ImageView imageView, Context context, FragmentStatePagerAdapter adapter) {
		this.context = context;
		// A null key yields the default drawable, so it never starts a background load.
		final Bitmap bitmap = getBitmapFromCache(imageKey);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			adapter.notifyDataSetChanged();
		}else {
			// The loading image keeps its own size while it spins.
			imageView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			imageView.setImageResource(R.drawable.loading);
			imageView.startAnimation(rotateAnim);
			BitmapLoaderTask task = new BitmapLoaderTask(imageKey, adapter, imageView);
			task.execute();

		}

	}

	/**
	 * Decodes on the calling thread on a miss, and does not add the result to the cache.
	 */
	public Bitmap getBitmap(String imageKey){
		Bitmap bitmap = getBitmapFromCache(imageKey);
		if (bitmap == null){
			bitmap = getPhoto(Uri.parse(imageKey));
		}
		return bitmap;
	}

	public void clear(){
		mBitmapCache.evictAll();
	}

	Bitmap getPhoto(Uri selectedImage){
		InputStream inputStream = null;
		try {
			// If the open fails, the stream stays null and the exception is only printed.
			inputStream = context.getContentResolver().openInputStream(selectedImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth/outHeight without allocating pixels. It consumes the
		// stream, and the decode below opens its own, so it is closed here.
		BitmapFactory.decodeStream(inputStream, null, options);
		int pW = options.outWidth;
		int pH = options.outHeight;
		try {
			if (inputStream != null)
				inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Scales the longer side down to width and never scales up. For example, 3000x2000 with
		// width 1080 gives scaleF 0.36 and a target of 1080x720.
		float scaleF = 1;
		if (pW < pH){
			if (pH > width){
				scaleF = width * 1f / pH;
			}
		}else {
			if (pW > width){
				scaleF = width * 1f / pW;
			}
		}
		return LoadImage.decodeSampledBitmapFromResource(context, selectedImage, (int)(pW * scaleF), (int)(pH * scaleF));
	}

	private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {
		private FragmentStatePagerAdapter adapter;
		private ImageView imageView;
		private String mImageKey;

		/**
		 * Constructor of <code>BitmapLoaderTask</code>
		 * 
		 * @param imageKey
		 *            The key of the image to load.
		 * @param imageView
		 *            The <code>ImageView</code> to import the image in.
		 */
		public BitmapLoaderTask(String imageKey, FragmentStatePagerAdapter adapter, ImageView imageView) {
			this.adapter = adapter;
			this.imageView = imageView;
			mImageKey = imageKey;
		}

		@Override
		protected void onPreExecute() {
			// Add this task to the ArrayList mCurrentTasks of existing tasks
			mCurrentTasks.add(mImageKey);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			try {
				// decode the image from its content uri
				bitmap = getPhoto(Uri.parse(mImageKey));
				if (bitmap != null)
					addBitmapToCache(mImageKey, bitmap);
			}  catch (Exception e) {
				if (e != null){
					e.printStackTrace();
				}
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap param) {

			// Remove this task from mCurrentTasks, as it has finished
			mCurrentTasks.remove(mImageKey);

			// The loading image stops turning, also when the picture could not be read.
			imageView.clearAnimation();
			if (param != null) {
				// Full size again once the real bitmap arrives.
				imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				imageView.setImageBitmap(param);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
