/*
 * Checks application start-up: Robolectric creates the application, which sets its static context
 * and initialises the image loader. The launch intent resolves to StreamActivity. The test builds
 * that activity through its lifecycle and prints the view tree. printViews walks the views
 * recursively, printing each one with an id, and each view that has no children, at a growing
 * indent.
 */
package com.torritra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnolin.mazsdk.PersistanceManager;
import com.zalnolin.mazsdk.StreamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, and the README's start command: the host creates the application named in the manifest, runs its
 * onCreate, and opens the launcher activity. Prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void hostStartsAppAndLauncherActivity() {
		MagAppZineApp app = (MagAppZineApp) RuntimeEnvironment.getApplication();
		assertTrue(MagAppZineApp.getMAZAppContext() == app);
		assertEquals(65, PersistanceManager.getApplicationVersion(app));
		assertTrue(ImageLoader.getInstance().isInited());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launch);
		assertEquals(StreamActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so its layout is inflated
		// before the views are printed.
		Activity activity = Robolectric.buildActivity(StreamActivity.class, launch).setup().get();

		System.out.println("Application: " + app.getClass().getName() + " (" + app.getAppName() + ")");
		System.out.println("Activity:    " + activity.getClass().getName());
		printViews(activity.getWindow().getDecorView(), "  ");
		assertNotNull(((StreamActivity) activity).getStreamListContainerView());
	}

	/**
	 * A ViewGroup with no id is not printed, but its children still are, each one level deeper. A
	 * view with an id is labelled with its resource entry name.
	 */
	private static void printViews(View view, String indent) {
		if (view.getId() != View.NO_ID || !(view instanceof ViewGroup)) {
			String name = view.getId() != View.NO_ID ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(indent + view.getClass().getName() + name);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printViews(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
