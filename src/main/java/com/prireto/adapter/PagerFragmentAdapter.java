package com.prireto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prireto.utils.Cache;
import com.prireto.utils.LoadImage;
import com.visualsoftware.eyecolourchanger.R;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Pager with one fragment per path. Each fragment loads its bitmap through the shared Cache.
 */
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
		// The notify call makes the pager take the new length from getCount.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Fragment getItem(int position) {
		// The position is passed to the fragment's constructor, not in an arguments Bundle.
		FragmentPhoto f = new FragmentPhoto(position, this);
		return f;
	}

	class FragmentPhoto extends Fragment {
		int num;
		FragmentStatePagerAdapter adapter;

		public FragmentPhoto(int position, PagerFragmentAdapter pagerAdapter) {
			adapter = pagerAdapter;
			num = position;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.item, container, false);

			ImageView currentPhoto = (ImageView) v
					.findViewById(R.id.current_image);

			// Cache.getInstance takes height before width.
			Cache.getInstance(context, height, width).loadBitmap(paths[num],
					currentPhoto, getActivity(), adapter);

			return v;
		}

		Bitmap getPhoto(Uri selectedImage) {
			InputStream ims = null;
			try {
				// If the URI cannot be opened, ims stays null and the error is only printed.
				ims = context.getContentResolver().openInputStream(selectedImage);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// Read only the image bounds to compute the scale
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, the decode returns null and fills only outWidth and
			// outHeight.
			Bitmap bitmap = BitmapFactory.decodeStream(ims, null, bitmapOptions);
			int imageWidth = bitmapOptions.outWidth;
			int imageHeight = bitmapOptions.outHeight;
			float scale = 1f;
			try {
				// The stream is reopened because the bounds pass consumed the first one.
				ims = context.getContentResolver().openInputStream(selectedImage);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// The longer side is scaled down to width, and images no larger than width keep a
			// scale of 1. Example: 3000x4000 with width 1000 gives scale 0.25, which requests
			// 750x1000.
			if (imageWidth < imageHeight) {
				if (imageHeight > (1.0f * width)) {
					scale = (1.0f * width) / (1.0f * imageHeight);
				}
			} else {
				if (imageWidth > (1.0f * width)) {
					scale = (1.0f * width) / (1.0f * imageWidth);
				}
			}
			bitmap = LoadImage.decodeSampledBitmapFromResource(context,
					selectedImage, (int) (imageWidth * scale),
					(int) (imageHeight * scale));

			return bitmap;
		}
	}
}
