/*
 * Resolves the launcher activity of the app's own package and drives it through Robolectric's
 * create, start and resume setup. It then prints the activity's class name and walks the window's
 * view tree. Each visible text view is printed with its kind, text and hint.
 */
package com.ellavio.nemt_a_one_transit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher would, under Robolectric, and prints what its first screen shows.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher match; a package with no launcher activity fails here
        // with an index error.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("== " + info.activityInfo.name);
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Editable fields are labelled "field" and other text views by class name. For
            // example, a Button showing OK with no hint prints "[Button] OK".
            String kind = view instanceof EditText ? "field" : view.getClass().getSimpleName();
            String hint = text.getHint() == null ? "" : " (" + text.getHint() + ")";
            System.out.println("[" + kind + "] " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
