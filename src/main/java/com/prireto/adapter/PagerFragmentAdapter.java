/*
 * Feeds a ViewPager with one FragmentPhoto page per image path. Each page reads its index from its
 * arguments and takes the adapter back from the ViewPager that hosts it. It then asks the Cache
 * singleton to load that path into its ImageView, sized by the adapter's width and height.
 * setPaths swaps the path array and tells the pager the count may have changed. getPhoto decodes a
 * content Uri in two passes: first bounds only, then a sampled decode sized so the longer side
 * fits the adapter width.
 */
package com.prireto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prireto.utils.Cache;
import com.prireto.utils.LoadImage;
import com.visualsoftware.eyecolourchanger.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PagerFragmentAdapter extends FragmentStatePagerAdapter {
	String[] paths;
	Context context;
	int width;
	int height;

	public PagerFragmentAdapter(Context context, FragmentManager fm,
			String[] stringArray, int width, int height) {
		super(fm);
		this.context = context;
		this.paths = stringArray;
		this.width = width;
		this.height = height;
	}

	void setPaths(String[] imagePaths) {
		this.paths = imagePaths;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// paths must not be null; an empty array gives a pager with no pages.
		return paths.length;
	}

	@Override
	public Fragment getItem(int position) {
		// The fragment's constructor keeps the position in its arguments Bundle.
		return new FragmentPhoto(position);
	}

	/**
	 * Static, with an empty constructor and its position in the arguments, so the fragment manager
	 * can make the page again after a restart; it then takes the adapter from its pager.
	 */
	public static class FragmentPhoto extends Fragment {
		int num;
		PagerFragmentAdapter adapter;

		public FragmentPhoto() {
		}

		public FragmentPhoto(int position) {
			Bundle args = new Bundle();
			args.putInt("num", position);
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			num = getArguments().getInt("num");
			// The container must be a ViewPager whose adapter is a PagerFragmentAdapter, or these
			// casts throw ClassCastException; num must also be a valid index into paths.
			adapter = (PagerFragmentAdapter) ((ViewPager) container).getAdapter();
			View v = inflater.inflate(R.layout.item, container, false);

			ImageView currentPhoto = (ImageView) v
					.findViewById(R.id.current_image);

			// Cache receives the height before the width, the reverse of the order in the
			// adapter's constructor.
			Cache.getInstance(adapter.context, adapter.height, adapter.width).loadBitmap(adapter.paths[num],
					currentPhoto, getActivity(), adapter);

			return v;
		}

		Bitmap getPhoto(Uri selectedImage) {
			InputStream ims = null;
			try {
				// If opening fails, ims stays null and the error is only printed.
				ims = adapter.context.getContentResolver().openInputStream(selectedImage);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// Read only the image bounds to compute the scale
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this returns null and only fills outWidth and
			// outHeight, which are -1 when the stream cannot be decoded.
			Bitmap bitmap = BitmapFactory.decodeStream(ims, null, bitmapOptions);
			int imageWidth = bitmapOptions.outWidth;
			int imageHeight = bitmapOptions.outHeight;
			float scale = 1f;
			try {
				// The decode below opens its own stream.
				if (ims != null)
					ims.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The longer side is scaled down to adapter.width, and smaller images keep scale 1.
			// For example, 2000x1000 with width 1080 takes the else branch, gives 0.54 and
			// requests 1080x540.
			if (imageWidth < imageHeight) {
				if (imageHeight > adapter.width) {
					scale = 1.0f * adapter.width / imageHeight;
				}
			} else {
				if (imageWidth > adapter.width) {
					scale = 1.0f * adapter.width / imageWidth;
				}
			}
			// The int casts truncate, so a 999-pixel side at scale 0.5 requests 499 rather than
			// 499.5.
			bitmap = LoadImage.decodeSampledBitmapFromResource(adapter.context,
					selectedImage, (int) (imageWidth * scale),
					(int) (imageHeight * scale));

			return bitmap;
		}
	}
}
