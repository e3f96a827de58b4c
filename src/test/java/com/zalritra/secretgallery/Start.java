/*
 * Prints a text dump of the app's launcher screen. It asks the package manager for the launch
 * intent, turns the intent's component name into an activity class, sets that activity up and
 * walks its view tree. Any dialog still showing is printed the same way after the latest toast
 * text.
 */
package com.zalritra.secretgallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: Robolectric is the host that loads the app. It registers the MediaStore
 * stand-in, launches the manifest's launcher activity (Locker) and prints what its screen shows.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zalritra.secretgallery");
		// asSubclass fails at once if the launcher component is not an Activity.
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
		print(screen.getWindow().getDecorView());
		// Prints null when no toast was shown.
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog is printed only while it is still showing; a dismissed one is skipped.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog: " + shadowOf(dialog).getTitle());
			print(dialog.getWindow().getDecorView());
		}
	}

	static void print(View view) {
		// Hidden or gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty focusable text views are marked [input], which tells entry fields apart from
			// empty labels.
			String hint = text.getText().length() == 0 && text.isFocusable() ? "[input]" : "";
			System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + hint);
		}
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) System.out.println("ImageView: [image]");
		if (view instanceof ViewGroup) {
			// Recurses depth-first in child order, so the output follows the layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
