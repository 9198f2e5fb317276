package com.prireto.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.viewpagerindicator.CirclePageIndicator;
import com.visualsoftware.eyecolourchanger.R;

/**
 * Shows the help images as swipeable pages with a dot indicator.
 */
public class HelpScreenFragmentActivity extends FragmentActivity {
	ViewPager viewPager;
	CirclePageIndicator circlePageIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		bindview();
		init();
	}

	private void bindview() {
		viewPager = (ViewPager) findViewById(R.id.help_pager);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
	}

	private void init() {
		viewPager.setAdapter(new HelpAdapter(getSupportFragmentManager()));
		circlePageIndicator.setViewPager(viewPager);
	}

	class HelpAdapter extends FragmentStatePagerAdapter {
		public HelpAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Two fixed pages, matching the help1 and help2 images.
			return 2;
		}

		@Override
		public Fragment getItem(int index) {
			return new ImageFragment(index);
		}

		/**
		 * The page index passed to the constructor chooses the image: 0 shows help1, and any other
		 * index shows help2. It is kept in the arguments, and the class is static with an empty
		 * constructor, so the fragment manager can make the page again after a restart.
		 */
		public static class ImageFragment extends Fragment {
			int num;

			public ImageFragment() {
			}

			public ImageFragment(int num) {
				Bundle args = new Bundle();
				args.putInt("num", num);
				setArguments(args);
			}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				num = getArguments().getInt("num");
				// Inflates with the activity's inflater.
				View view = getActivity().getLayoutInflater().inflate(R.layout.helpitem, container,
						false);
				ImageView help = (ImageView) view.findViewById(R.id.current_image);
				if (num == 0)
					help.setBackgroundResource(R.drawable.help1);
				else
					help.setBackgroundResource(R.drawable.help2);
				return view;
			}
		}
	}
}
