/*
 * Runs the app's screens under Robolectric against the local web host and checks three things:
 * what each screen shows, which WebViewActivity intent it starts, and its ad calls. setUp makes
 * every AsyncTask queue its work in tasks instead of running it. A test can therefore look at a
 * screen before its fetch finishes, then call runTasks to let the fetch and its result land. Quote
 * screens are compared as the title and field texts joined, each followed by ";".
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.xsgstock.R;
import com.lorrilix.yourstock.alphabet.GooSingleActivity;
import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import j1.QuoteFetchTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import r1.AppConfig;
import stub.WebHostStub;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The expected shown() text for the first stock: the title, then the nine fields, each
	 * followed by ";".
	 */
	private static final String D05 = "DBS Group;38.10;38.52;37.95;108.3B;9.81;5.14%;B;39.60;30.06;";
	private final List<Runnable> tasks = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		// start returns at once after its first call in a JVM, so every test may call it.
		WebHostStub.start();
		// background work waits for runTasks
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
	}

	/**
	 * Runs queued work in order and idles the main looper after each item, so onPostExecute runs.
	 * The list is checked afresh each time, so work queued by a result also runs.
	 */
	private void runTasks() {
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Intent stock(String number, String type) {
		return new Intent().putExtra("stockNumber", number).putExtra("stockName", "DBS Group")
				.putExtra("stockType", type);
	}

	private GooSingleActivity open(String number, String type) {
		return Robolectric.buildActivity(GooSingleActivity.class, stock(number, type)).setup().get();
	}

	private String shown(Activity activity) {
		String shown = "";
		for (int id : new int[] { R.id.tvGooSingletitle, R.id.tvOpen, R.id.tvHigh, R.id.tvLow, R.id.tvMktCap,
				R.id.tvPeRatio, R.id.tvDivYield, R.id.tvCDP, R.id.tvWk52High, R.id.tvWk52Low })
			shown += ((TextView) activity.findViewById(id)).getText() + ";";
		return shown;
	}

	private Intent assertOpened(Activity activity, String url, boolean buttonRow) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("url"));
		// The default is the opposite of buttonRow, so an intent without the extra fails the
		// check.
		assertEquals(buttonRow, next.getBooleanExtra("buttonLayoutVisibility", !buttonRow));
		return next;
	}

	@Test
	public void blogListFollowsTheme() {
		for (int theme : new int[] { AppConfig.THEME_WHITE, 1 }) {
			// commit writes before the activity is built, so the theme read during its creation
			// sees the new value.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putInt("theme", theme).commit();
			BlogActivity activity = Robolectric.buildActivity(BlogActivity.class).setup().get();
			ListView list = activity.findViewById(R.id.blogList);
			TextView item = (TextView) list.getAdapter().getView(0, null, list);
			int background = ((ColorDrawable) activity.findViewById(R.id.rLBlog).getBackground()).getColor();
			assertEquals("The Fifth Person", item.getText().toString());
			assertEquals(theme == AppConfig.THEME_WHITE ? Color.WHITE : Color.BLACK, background);
			// The text color is the inverse of the background with full alpha. White 0xFFFFFFFF
			// gives 0x00000000 | BLACK, which is BLACK. Black 0xFF000000 gives 0x00FFFFFF | BLACK,
			// which is WHITE.
			assertEquals(~background | Color.BLACK, item.getCurrentTextColor());
		}
	}

	@Test
	public void tappedBlogOpensItsAddress() {
		BlogActivity activity = Robolectric.buildActivity(BlogActivity.class).setup().get();
		((ListView) activity.findViewById(R.id.blogList)).performItemClick(null, 2, 2);
		assertEquals("Dr Wealth", assertOpened(activity, "https://www.drwealth.com", true).getStringExtra("company"));
	}

	@Test
	public void webViewLoadsUrlWithButtonRowAsAsked() {
		// Both values are tried, so JavaScript and the button row must follow the extras rather
		// than a fixed setting.
		for (boolean asked : new boolean[] { true, false }) {
			Intent intent = new Intent().putExtra("url", "https://blog.seedly.sg").putExtra("company", "Seedly")
					.putExtra("isJavaScript", asked).putExtra("buttonLayoutVisibility", asked);
			WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
			WebView webView = activity.findViewById(R.id.webView);
			assertEquals("https://blog.seedly.sg", shadowOf(webView).getLastLoadedUrl());
			assertEquals("Seedly", activity.getTitle());
			assertEquals(asked, webView.getSettings().getJavaScriptEnabled());
			assertEquals(asked ? View.VISIBLE : View.GONE, activity.findViewById(R.id.llButtons).getVisibility());
		}
	}

	@Test
	public void adFollowsEachScreen() {
		for (ActivityController<?> screen : new ActivityController<?>[] { Robolectric.buildActivity(BlogActivity.class),
				Robolectric.buildActivity(GooSingleActivity.class, stock("D05", "SGX")) }) {
			// Clears the log so only this screen's calls are collected.
			ShadowLog.clear();
			// setup runs create, start and resume, then pause and destroy follow. The expected log
			// has each call name followed by a space.
			screen.setup().pause().destroy();
			String calls = "";
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdController"))
				calls += item.msg + " ";
			assertEquals("loadAd resume pause destroy ", calls);
		}
	}

	@Test
	public void quoteOnOpenFillsNineOrEightFields() {
		GooSingleActivity activity = open("D05", "SGX");
		// Checked before runTasks, while the fetch is still queued, so these assertions see the
		// loading state.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.findViewById(R.id.btnNews).isEnabled());
		runTasks();
		assertFalse(dialog.isShowing());
		assertTrue(activity.findViewById(R.id.btnNews).isEnabled());
		assertEquals(D05, shown(activity));

		activity = open("C6L", "SGX");
		runTasks();
		// The test expects "-" in the CDP field for this stock.
		assertEquals("DBS Group;6.52;6.60;6.48;19.4B;7.92;6.13%;-;7.95;6.10;", shown(activity));
	}

	@Test
	public void noQuoteOrUnreadablePageOpensQuotePageAndCloses() {
		GooSingleActivity noQuote = open("ZZZ", "SGX");
		runTasks();
		// A stock with no quote values is expected to open its quote page with the button row and
		// to finish.
		assertOpened(noQuote, "https://www.google.com.sg/finance/quote/ZZZ:SGX", true);
		// INDEX is an excluded stock type, so opening this screen queues no fetch, and the task
		// started below is the only one.
		GooSingleActivity unreadable = open("D05", "INDEX");
		// No server context answers /unreadable, so HttpServer replies 404, openStream throws, and
		// the task sends message 5.
		new QuoteFetchTask(unreadable, unreadable.new QuoteHandler(unreadable))
				.execute("https://www.google.com.sg/unreadable");
		runTasks();
		assertOpened(unreadable, "https://www.google.com.sg/finance/quote/D05:INDEX", true);
		assertTrue(noQuote.isFinishing() && unreadable.isFinishing());
	}

	@Test
	public void excludedStockTypeFetchesNothing() {
		GooSingleActivity activity = open("STI", "INDEX");
		// No dialog and no queued task show that no fetch started, while the refresh button stays
		// enabled.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(tasks.isEmpty() && activity.findViewById(R.id.btnRefresh).isEnabled());
	}

	@Test
	public void refreshFetchesQuoteAgain() {
		GooSingleActivity activity = open("D05", "SGX");
		runTasks();
		((TextView) activity.findViewById(R.id.tvOpen)).setText("");
		// tvOpen was just cleared, so the check below passes only if this refresh fills it again.
		activity.findViewById(R.id.btnRefresh).performClick();
		runTasks();
		assertEquals(D05, shown(activity));
	}

	@Test
	public void chartMenuOpensEachAddress() {
		GooSingleActivity activity = open("D05", "SGX");
		activity.findViewById(R.id.btnChart).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The expected address of each menu item, in menu order. Each one opens without the button
		// row.
		String[] urls = { "https://sg.finance.yahoo.com/chart/D05.SI", "https://www.bloomberg.com/quote/D05:SP",
				"https://www.google.com.sg/finance/quote/D05:SGX" };
		for (int i = 0; i < urls.length; i++) {
			popup.getMenu().performIdentifierAction(popup.getMenu().getItem(i).getItemId(), 0);
			assertOpened(activity, urls[i], false);
		}
	}

	@Test
	public void newsButtonListsHeadlinesAndOpensOne() {
		GooSingleActivity activity = open("D05", "SGX");
		activity.findViewById(R.id.btnNews).performClick();
		// The news button's own intent builds StockNewsActivity, so the extras it carries are the
		// ones under test.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		StockNewsActivity news = Robolectric.buildActivity(StockNewsActivity.class, intent).setup().get();
		runTasks();
		ListView list = news.findViewById(R.id.newsList);
		assertEquals(2, list.getCount());
		// The host sends "&" as "&amp;" and the XML parser turns it back, so the title keeps its
		// "&".
		assertEquals("DBS raises dividend & plans buyback", ((Map<?, ?>) list.getItemAtPosition(1)).get("title"));
		list.performItemClick(null, 1, 1);
		assertOpened(news, "https://news.example.sg/dbs-dividend", true);
	}

	@Test
	public void backGivesResultOk() {
		GooSingleActivity activity = open("D05", "SGX");
		activity.onBackPressed();
		// Back is expected to set RESULT_OK before the screen closes.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
