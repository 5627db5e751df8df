/*
 * Starts one screen from the command line and prints what it shows. It runs as a Robolectric test
 * so the screen gets an Android environment. AsyncTask work runs at once on the calling thread.
 * The view tree is then printed, followed by the next started intent, if any.
 */
package com.lorrilix.yourstock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.WebHostStub;

/**
 * Not a test: starts -Dscreen with the extras -Dextras ("name=value,...") as Android would, with the
 * stand-ins, and prints what it shows and what it opens next (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		WebHostStub.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent();
		// Entries without "=" are skipped, and every value is put as a String. For example,
		// "a=b=c" puts "b" under "a".
		for (String extra : System.getProperty("extras", "").split(","))
			if (extra.contains("="))
				intent.putExtra(extra.split("=")[0], extra.split("=")[1]);
		// -Dscreen is relative to this package, for example rss.StockNewsActivity.
		Class<?> screen = Class.forName("com.lorrilix.yourstock." + System.getProperty("screen"));
		Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
		print(activity.findViewById(android.R.id.content));
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null)
			System.out.println("opens " + next.getComponent().getShortClassName() + " " + next.getExtras());
	}

	private void print(View view) {
		// AdapterView is tested before ViewGroup, which it extends, so lists print their items
		// rather than their child rows. Buttons print as TextViews.
		if (view instanceof AdapterView)
			for (int i = 0; i < ((AdapterView<?>) view).getCount(); i++)
				System.out.println(((AdapterView<?>) view).getItemAtPosition(i));
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		else if (view instanceof TextView)
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
	}
}
