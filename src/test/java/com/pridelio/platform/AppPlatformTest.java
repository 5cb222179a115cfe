package com.pridelio.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Installs the Umeng shadow for every test in the class, so MobclickAgent.onEvent is recorded
 * instead of run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppPlatformTest.Umeng.class)
public class AppPlatformTest {
	@Implements(MobclickAgent.class)
	public static class Umeng {
		/**
		 * Holds only the latest call's context and id, and is never reset between tests.
		 */
		static Object[] event;

		@Implementation
		protected static void onEvent(Context context, String id) {
			event = new Object[] {context, id};
		}
	}

	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Activity activity;

	@Before
	public void start() throws Exception {
		activity = Start.launch();
		// The ads are static and outlive a test: each test starts with none loaded or cached.
		AppPlatform._interstitial = null;
		AppPlatform.mGDTInterstitial = null;
		AppPlatform.isGDTInterstitialLoaded = false;
		// Showing uses up any interstitial an earlier test cached; it runs before the output is
		// redirected, so its line never reaches the buffer.
		Chartboost.sharedChartboost().showInterstitial();
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
	}

	/**
	 * Gives everything printed since the last call and empties the buffer, so each assertion sees
	 * only the lines from the calls just before it.
	 */
	private String printed() {
		String text = out.toString();
		out.reset();
		return text;
	}

	@Test
	public void startsAppActivityAsTheEngineContextWithUmeng() {
		assertTrue(activity instanceof AppActivity);
		assertSame(activity, Cocos2dxActivity.getContext());
		assertTrue(UMConfigure.getInitStatus());
	}

	/**
	 * Leaves the files dir holding only the given files, shares name, checks the chooser's title
	 * and that the stream is a file URI for name in external storage, and returns the send intent
	 * the chooser wraps.
	 */
	private Intent share(String name, String... files) throws Exception {
		// Umeng keeps files there too: only the test's own stay, so the first file is known.
		try (Stream<Path> all = Files.walk(activity.getFilesDir().toPath())) {
			// Reverse order deletes children before the directories that hold them.
			all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		for (String file : files) {
			// Writing each name as its file's content lets copied() tell which source was sent
			// out.
			Files.write(new File(activity.getFilesDir(), file).toPath(), file.getBytes());
		}
		AppPlatform.shareMsg("Share it", "Subject", "Text", name);
		// Waits for the chooser, since shareMsg starts it from another thread.
		Intent chooser = Start.awaitStarted(activity);
		assertEquals("Share it", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), name)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		return send;
	}

	private static String copied(String name) throws Exception {
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath()));
	}

	@Test
	public void shareMsgCopiesTheNamedImageOutAndSharesIt() throws Exception {
		Intent send = share("b.png", "a.png", "b.png");
		assertEquals("b.png", copied("b.png"));
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareMsgSharesTheFirstFileWhenTheNamedOneIsMissing() throws Exception {
		share("missing.png", "a.png");
		assertEquals("a.png", copied("missing.png"));
	}

	@Test
	public void shareMsgSharesNothingWhenTheCopyCannotBeWritten() throws Exception {
		// An array lets the handler lambda record an exception thrown on the worker thread.
		Throwable[] failed = {null};
		var handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed[0] = e);
		// An empty a.png gives shareMsg a file to fall back to, so only the write into the missing
		// nested directory can fail.
		new File(activity.getFilesDir(), "a.png").createNewFile();
		// Threads alive now are noted so that only the ones started by shareMsg are joined, for at
		// most five seconds each.
		var before = Thread.getAllStackTraces().keySet();
		AppPlatform.shareMsg("Share it", "Subject", "Text", "no/such/dir.png");
		for (Thread thread : Thread.getAllStackTraces().keySet()) if (!before.contains(thread)) thread.join(5000);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(failed[0]);
		// No uncaught failure and no started activity: the failed copy must end the share quietly.
		assertNull(Start.nextStarted(activity));
	}

	@Test
	public void showAdMobFullAdFallsBackToChartboostThenShowsTheLoadedAd() {
		// Each show prints its own line, so the output names the network used: the first call gets
		// Chartboost while no AdMob ad is loaded, and the second shows the AdMob ad that the first
		// call left loaded.
		Chartboost.sharedChartboost().cacheInterstitial();
		AppPlatform.showAdMobFullAd("ca-app-pub-1");
		assertEquals("Chartboost interstitial shown\n", printed());
		AppPlatform.showAdMobFullAd("ca-app-pub-1");
		assertEquals("AdMob interstitial shown: ca-app-pub-1\n", printed());
	}

	@Test
	public void showGDTInterstitialShowsAReceivedAdOnce() {
		Chartboost.sharedChartboost().cacheInterstitial();
		AppPlatform.showGDTInterstitial("app", "pos");
		assertEquals("Chartboost interstitial shown\n", printed());
		AppPlatform.showGDTInterstitial("app", "pos");
		assertEquals("GDT interstitial shown: app pos\n", printed());
		// Chartboost was cached only once and only cacheInterstitial makes it ready, so this third
		// line needs the earlier calls to have cached it again; the GDT ad, shown once, is used
		// up.
		AppPlatform.showGDTInterstitial("app", "pos");
		assertEquals("Chartboost interstitial shown\n", printed());
	}

	@Test
	public void showWithChartBoostADCachesThenShowsAndSetChartBoostOnlyStores() {
		// Nothing is cached yet, so the first call shows nothing; the second one shows, and the
		// cache must be filled again after that show.
		AppPlatform.showWithChartBoostAD();
		assertEquals("", printed());
		AppPlatform.showWithChartBoostAD();
		assertEquals("Chartboost interstitial shown\n", printed());
		assertTrue(Chartboost.sharedChartboost().hasCachedInterstitial());
		// setChartBoost only stores the id and signature and prints nothing.
		AppPlatform.setChartBoost("id", "signature");
		assertEquals("id", AppPlatform.ChartBoostID);
		assertEquals("signature", AppPlatform.ChartBoosSignature);
		assertEquals("", printed());
	}

	@Test
	public void openUrlViewsTheAddress() {
		AppPlatform.openUrl("http://example.com/page");
		Intent view = Start.nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/page"), view.getData());
	}

	@Test
	public void emailUsSendsToSupport() {
		AppPlatform.emailUs("Help", "Body");
		Intent send = Start.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] {"support@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Help", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void isInstallAppAsksThePackageManager() {
		// The app's own package counts as installed; an unknown one does not.
		assertTrue(AppPlatform.isInstallApp(activity.getPackageName()));
		assertFalse(AppPlatform.isInstallApp("com.example.none"));
	}

	@Test
	public void umengAnalysisHandsTheEventToMobclickAgent() {
		AppPlatform.umengAnalysis("level_up");
		assertArrayEquals(new Object[] {activity, "level_up"}, Umeng.event);
	}

	/** The content's newest layout after a layout pass. */
	private ViewGroup newestLayout() {
		// Idling runs the posted view additions and the layout pass, so children and positions are
		// current.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	private TextView bannerAtTheBottom(String word) {
		ViewGroup layout = newestLayout();
		// The layout's bottom edge must equal its parent's height, which puts it flush with the
		// bottom of the content.
		assertEquals(((View) layout.getParent()).getHeight(), layout.getBottom());
		TextView banner = (TextView) layout.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(word, banner.getText().toString());
		return banner;
	}

	@Test
	public void showAdMobBannerViewShowsAndHidesOneBanner() {
		AppPlatform.hiddenAdmobBannerView();
		// Hiding before any banner was shown must not add a layout.
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		AppPlatform.showAdMobBannerView("ca-app-pub-2", AppPlatform.BANNER_TYPE_TOP);
		TextView banner = bannerAtTheBottom("AdMob");
		AppPlatform.hiddenAdmobBannerView();
		assertEquals(View.GONE, banner.getVisibility());
		// Clearing the text proves that the next show loads the ad again into the same view
		// instead of making a new one.
		banner.setText("");
		AppPlatform.showAdMobBannerView("ca-app-pub-2", AppPlatform.BANNER_TYPE_TOP);
		assertSame(banner, bannerAtTheBottom("AdMob"));
	}

	@Test
	public void showGDTBannerViewShowsAndHidesABanner() {
		AppPlatform.showGDTBannerView("app", "banner", AppPlatform.BANNER_TYPE_TOP);
		TextView banner = bannerAtTheBottom("GDT");
		AppPlatform.hiddenGDTBannerView();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void createRelativeLayoutPlacesItsLayoutAtTheTopOrBottom() {
		AppPlatform.createRelativeLayout(AppPlatform.BANNER_TYPE_TOP, activity);
		assertEquals(0, newestLayout().getTop());
		// Type 2 puts the layout at the bottom.
		AppPlatform.createRelativeLayout(2, activity);
		ViewGroup bottom = newestLayout();
		assertEquals(((View) bottom.getParent()).getHeight(), bottom.getBottom());
	}
}
