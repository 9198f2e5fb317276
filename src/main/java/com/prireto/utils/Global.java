/*
 * Static helpers that apply bundled fonts to text views, convert dp to pixels and give a Pictures
 * folder path under external storage.
 */
package com.prireto.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.io.File;

public class Global {


    /**
     * Overloads are chosen by the argument's declared type: an Activity gets the Ubuntu font here,
     * while a plain Context reference gets the sketch font from the Context version.
     */
    public static void setFont(Activity mContext, TextView tv) {
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Ubuntu-Regular.ttf");
        tv.setTypeface(typeFace);
    }

    public static void setHeaderFont(Activity mContext, int tvid) {
        // findViewById returns null when the id is not in the activity's layout, and the
        // setTypeface call then throws.
        TextView tv = (TextView) mContext.findViewById(tvid);
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/ItsaSketch.ttf");
        tv.setTypeface(typeFace);
    }


    public static void setFont(Context mContext, TextView tv) {
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/ItsaSketch.ttf");
        tv.setTypeface(typeFace);
    }

    public static void setHeaderFont(Context mContext, TextView tv) {
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/Ubuntu-Regular.ttf");
        tv.setTypeface(typeFace);
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The cast truncates toward zero: 3 dp at density 1.5 gives 4, not 5.
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Built once when the class loads; it ends with a separator, so file names can be appended
     * directly.
     */
    public static String appFolder = Environment.getExternalStorageDirectory() + "/Pictures" + File.separator;


}
