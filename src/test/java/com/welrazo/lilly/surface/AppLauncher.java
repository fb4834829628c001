/*
 * Finds this package's MAIN/LAUNCHER activity through the package manager, builds it with
 * Robolectric all the way to resumed, and prints its lifecycle state and the readable content of
 * its window. The same depth-first walk then prints the latest dialog when one is showing, so the
 * output matches what a user sees first on launch.
 */
package com.welrazo.lilly.surface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Starts the app in its host, Robolectric, as the launcher does: the activity that the manifest
 * gives for MAIN/LAUNCHER, brought to resumed, then prints what its screen and its first dialog
 * show. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The query is limited to this application's package, so only its own launcher activities
        // can match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // The first match is taken. An empty result throws IndexOutOfBoundsException, and when
        // there are several launcher entries the order of the package manager's list decides.
        String name = found.get(0).activityInfo.name;
        // Keeps the MAIN action and LAUNCHER category from the query and names the resolved class
        // explicitly, as a home screen's launch intent would.
        Intent intent = new Intent(main).setClassName(context, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class comes from a manifest name, so the compiler cannot check that it extends
        // Activity; a wrong entry fails at the cast or in buildActivity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
        // setup() runs create, start, post-create and resume and makes the window visible, so the
        // views printed below are attached and laid out.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        // The cast needs the launcher activity to implement LifecycleOwner, as AndroidX activities
        // do; a plain Activity would throw ClassCastException here.
        System.out.println("== " + name + " (" + ((LifecycleOwner) activity).getLifecycle().getCurrentState() + ")");
        print(activity.getWindow().getDecorView());
        // Only the most recently shown dialog is checked, and it is null when none was shown, so
        // earlier dialogs are not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top");
            print(dialog.getWindow().getDecorView());
        }
    }

    /** Prints each visible text, switch state, spinner choice and described image, in order. */
    private static void print(View view) {
        // An invisible or gone view returns before the recursion, so its whole subtree is skipped
        // even when its children are visible.
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getClass().getSimpleName();
        // A spinner prints its class name and selected item and stops, so the views of its adapter
        // are never walked.
        if (view instanceof Spinner) {
            System.out.println(name + ": " + ((Spinner) view).getSelectedItem());
            return;
        }
        // Non-empty text wins over a content description. Checkable text views add their state,
        // e.g. a checked switch reading Vibrate prints "Switch: Vibrate [on]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof Checkable ? (((Checkable) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(name + ": " + ((TextView) view).getText() + state);
        } else if (view.getContentDescription() != null) {
            System.out.println(name + " (" + view.getContentDescription() + ")");
        }
        // Children are visited in index order after their parent, which gives a top-down listing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
