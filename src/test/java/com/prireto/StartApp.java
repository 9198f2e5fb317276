/*
 * Asks the package manager for the app's launch intent, builds the activity that intent names
 * under Robolectric through its full setup lifecycle, and prints its decor view tree. Each view is
 * printed on one line with its class, resource id name, text for TextViews and visibility. Each
 * level of the tree is indented two more spaces than its parent.
 */
package com.prireto;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host as a tap on its icon would, and prints the screen. Left out of the
 * normal test run; `mvn -q test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws if the launch class is not an Activity, so the test fails before any
		// lifecycle runs.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives create, start, postCreate, resume and visible, so the printed tree is the
		// laid-out screen.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		System.out.println("Started " + cls.getName());
		print(activity.getWindow().getDecorView(), "");
	}

	private void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " id=" + name(view);
		String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
		// Any state other than VISIBLE or GONE is printed as invisible.
		String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
		System.out.println(indent + view.getClass().getName() + id + text + " " + visibility);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
		}
	}

	private String name(View view) {
		try {
			// Ids not defined in resources throw here, so the numeric id is printed instead.
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return String.valueOf(view.getId());
		}
	}
}
