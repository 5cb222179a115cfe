// The start: it does the part of the game's native side, which is not in this project. It starts
// AppActivity in Robolectric as Android does, copies the files named in -Dfiles into the app's files
// dir, then makes the calls in -Dcalls ("method,arg,...;method,...") and prints what each gave back.
package com.pridelio.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Finds the manifest's launcher activity for the app's own package, loads that class (a
	 * ClassCastException if it is not an Activity) and takes it through create, start and resume
	 * with setup(); Android gives a null intent when there is no launcher entry, and that fails
	 * here.
	 */
	static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void run() throws Exception {
		Activity activity = launch();
		// With no -Dfiles the default gives one empty name, which is skipped below, as is an empty
		// entry such as the middle of "a.png,,b.png"; Files.copy without options fails if the
		// target already exists.
		for (String name : System.getProperty("files", "").split(",")) {
			if (!name.isEmpty()) {
				File from = new File(name);
				Files.copy(from.toPath(), new File(activity.getFilesDir(), from.getName()).toPath());
			}
		}
		// -Dcalls has no default: without it getProperty gives null and split throws.
		for (String call : System.getProperty("calls").split(";")) {
			// The -1 limit keeps trailing empty fields, so "shareMsg,Title,Sub,Text," yields four
			// arguments, the last one empty.
			String[] parts = call.split(",", -1);
			// Takes the first declared method with that name and argument count;
			// getDeclaredMethods has no fixed order, so which overload wins is not fixed, and
			// invoking with a null target needs the method to be static.
			Method method = Arrays.stream(AppPlatform.class.getDeclaredMethods())
					.filter(m -> m.getName().equals(parts[0]) && m.getParameterCount() == parts.length - 1).findFirst()
					.orElseThrow(() -> new NoSuchMethodException(call));
			Object[] args = new Object[parts.length - 1];
			for (int i = 0; i < args.length; i++) {
				// An int parameter gets its field parsed (a NumberFormatException for "abc");
				// every other parameter gets the raw String, so a parameter of any other type
				// fails in invoke.
				args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(parts[i + 1]) : parts[i + 1];
			}
			method.setAccessible(true);
			System.out.println("> " + call);
			System.out.println("  returned " + method.invoke(null, args));
			// Runs what the call posted to the main thread before its started activities are read.
			shadowOf(Looper.getMainLooper()).idle();
			// shareMsg starts its chooser from a thread of its own: wait for it.
			for (Intent started = parts[0].equals("shareMsg") ? awaitStarted(activity) : nextStarted(activity); started != null;
					started = nextStarted(activity)) {
				System.out.println("  started " + describe(started));
			}
			printAdViews(activity.getWindow().getDecorView());
		}
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	/**
	 * Polls every 20 ms for up to five seconds and gives null if nothing was started by then.
	 */
	static Intent awaitStarted(Activity activity) throws InterruptedException {
		Intent started = null;
		for (long end = System.currentTimeMillis() + 5000; started == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			started = nextStarted(activity);
		}
		return started;
	}

	static String describe(Intent intent) {
		String text = intent.getAction() + " type=" + intent.getType() + " data=" + intent.getData();
		Bundle extras = intent.getExtras();
		// An extra holding an Intent, such as a chooser's EXTRA_INTENT, is described inside
		// brackets, and an array is listed element by element.
		for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
			Object value = extras.get(key);
			text += " " + key + "=" + (value instanceof Intent ? "[" + describe((Intent) value) + "]"
					: value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
		}
		return text;
	}

	/**
	 * Walks the view tree depth first and prints every AdMob or GDT banner with its visibility
	 * (anything neither VISIBLE nor GONE shows as INVISIBLE), its top in the window and the root's
	 * height.
	 */
	static void printAdViews(View view) {
		if (view instanceof com.google.android.gms.ads.AdView || view instanceof com.qq.e.ads.AdView) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			String shown = view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
			System.out.println("  " + view.getClass().getName() + " " + shown + " top=" + at[1] + " of " + view.getRootView().getHeight());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printAdViews(((ViewGroup) view).getChildAt(i));
		}
	}
}
