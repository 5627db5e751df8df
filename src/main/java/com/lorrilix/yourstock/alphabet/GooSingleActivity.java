/*
 * Shows one stock's quote details, using the stockNumber, stockName and stockType extras it is
 * started with. onCreate reads those extras, creates a QuoteHandler and starts a QuoteFetchTask
 * through fetchQuote. The task reports back to the handler on the main thread. A non-empty result
 * fills the quote text views and clears the loading state. An empty result, or message code 5,
 * opens the Google quote page and closes this screen. The refresh, news and chart buttons re-fetch
 * the quote, open StockNewsActivity, or pick an external chart page; external pages open in
 * WebViewActivity or a browser depending on AppConfig.USE_WEBVIEW.
 */
package com.lorrilix.yourstock.alphabet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.xsgstock.R;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import i1.AdController;

import j1.QuoteFetchTask;

import java.lang.ref.WeakReference;

import r1.AppConfig;

public class GooSingleActivity extends Activity implements View.OnClickListener {
	private Button btn_news, btn_chart, btn_refresh;
	private String stockNumber, stockName, stockType;
	private QuoteHandler quoteHandler;
	private ProgressDialog progressDialog;
	/**
	 * Set to false in onCreate when stockType matches an entry of AppConfig.EXCLUDED_STOCK_TYPES;
	 * fetchQuote then returns at once, so neither the first load nor refresh requests anything.
	 */
	private boolean quoteAvailable = true;
	/**
	 * A result with exactly this many fields is mapped through limitedFields; any other count is
	 * mapped through fullFields.
	 */
	private int limitedQuoteFieldNum = 8;
	private AdController adController;
	/**
	 * Text views in the order of the semicolon-separated fields of a full result, with CDP as the
	 * seventh; nine entries.
	 */
	private int fullFields[] = { R.id.tvOpen, R.id.tvHigh, R.id.tvLow, R.id.tvMktCap, R.id.tvPeRatio, R.id.tvDivYield,
			R.id.tvCDP, R.id.tvWk52High, R.id.tvWk52Low };
	/**
	 * The same order without CDP, eight entries, matching limitedQuoteFieldNum.
	 */
	private int limitedFields[] = { R.id.tvOpen, R.id.tvHigh, R.id.tvLow, R.id.tvMktCap, R.id.tvPeRatio,
			R.id.tvDivYield, R.id.tvWk52High, R.id.tvWk52Low };
	private boolean adsEnabled = AppConfig.ADS_ENABLED;

	/**
	 * The WebView path hides the page's button row; in the browser path a failure to start an
	 * activity is swallowed, so a tap may simply do nothing.
	 */
	private void openUrl(String url, String browserTitle) {
		if (AppConfig.USE_WEBVIEW) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", browserTitle);
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", false);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		} else
			try {
				Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
				// no browser could be started; ignore
			}
	}

	/**
	 * Swaps in the "down" images so the disabled state is visible; enableButtons restores the
	 * selector images.
	 */
	private void disableButtons() {
		btn_news.setEnabled(false);
		btn_refresh.setEnabled(false);
		btn_chart.setEnabled(false);

		btn_chart.setBackgroundResource(R.drawable.img_chart_down);
		btn_news.setBackgroundResource(R.drawable.img_news_down);
		btn_refresh.setBackgroundResource(R.drawable.img_refresh_down);
	}

	/**
	 * The field is nulled only when the dialog was showing, so the next showProgress builds a
	 * fresh dialog. Buttons are re-enabled either way, so every path that ends a fetch restores
	 * them.
	 */
	private void dismissProgress() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		} catch (Exception e) {
		}
		enableButtons();
	}

	private void enableButtons() {
		btn_news.setEnabled(true);
		btn_refresh.setEnabled(true);
		btn_chart.setEnabled(true);

		btn_chart.setBackgroundResource(R.drawable.img_chart_selector);
		btn_news.setBackgroundResource(R.drawable.img_news_selector);
		btn_refresh.setBackgroundResource(R.drawable.img_refresh_selector);
	}

	/**
	 * For stockNumber "ABC" and stockType "XYZ" the URL ends in quote/ABC:XYZ. The activity
	 * finishes after starting the page, so going back skips this screen.
	 */
	private void openGoogleQuotePage() {
		String url = "https://www.google.com.sg/finance/quote/" + stockNumber + ":" + stockType;

		dismissProgress();

		if (AppConfig.USE_WEBVIEW) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", "Google");
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", true);
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		} else
			try {
				Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
				// no browser could be started; ignore
			}
		finish();
	}

	/**
	 * String.split drops trailing empty strings, so "a;b;;" counts as two fields. For example,
	 * eight fields fill limitedFields and set CDP to "-"; nine fill fullFields. In the full
	 * branch, filling stops after the ninth field.
	 */
	private void showQuoteResult(String result) {
		if (result == null || result.equals("") || result.length() <= 0)
			return;

		String[] fields = result.split(";");

		if (fields.length != limitedQuoteFieldNum) {
			for (int i = 0; i < fields.length; i++) {
				if (i < fullFields.length)
					((TextView) findViewById(fullFields[i])).setText(fields[i]);
				else
					return;
			}
		} else {
			for (int i = 0; i < fields.length; i++) {
				if (i < fullFields.length)
					((TextView) findViewById(limitedFields[i])).setText(fields[i]);
				else
					break;
			}

			// the short result carries no CDP value
			((TextView) findViewById(R.id.tvCDP)).setText("-");
		}
	}

	private void fetchQuote() {
		if (!quoteAvailable)
			return;

		// The progress dialog disables the buttons until the handler calls dismissProgress, which
		// prevents a second request while one is pending.
		showProgress(getString(R.string.str_read_stock_quote));

		String reqUrl = "https://www.google.com.sg/search?q=" + stockType + ":+" + stockNumber;

		// The result comes back through quoteHandler rather than a return value.
		new QuoteFetchTask(this, quoteHandler).execute(reqUrl);
	}

	private void bindButtons() {
		btn_chart = findViewById(R.id.btnChart);
		btn_chart.setOnClickListener(this);

		btn_news = findViewById(R.id.btnNews);
		btn_news.setOnClickListener(this);

		btn_refresh = findViewById(R.id.btnRefresh);
		btn_refresh.setOnClickListener(this);
	}

	private void openBloomberg() {
		// For example, "abc" becomes "ABC:SP".
		String formattedStockNumber = stockNumber.toUpperCase() + ":SP";
		String reqUrl = "https://www.bloomberg.com/quote/" + formattedStockNumber;
		openUrl(reqUrl, "Bloomberg");
	}

	private void openGoogleFinance() {
		String reqUrl = "https://www.google.com.sg/finance/quote/" + stockNumber + ":" + stockType;
		openUrl(reqUrl, "Google");
	}

	/**
	 * Each menu item opens one external page. Any item click returns true, marking the click
	 * handled.
	 */
	private void showChartMenu(View v) {
		PopupMenu menu = new PopupMenu(this, v);
		menu.getMenuInflater().inflate(R.menu.menu_stock_goo_chart, menu.getMenu());
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_yahoo_chart:
					openYahooChart();
					break;
				case R.id.menu_bloomberg_finance:
					openBloomberg();
					break;
				case R.id.str_google_finance:
					openGoogleFinance();
					break;
				}
				return true;
			}
		});
		menu.show();
	}

	/**
	 * An existing dialog is reused by changing its message rather than stacking a second one.
	 */
	private void showProgress(String message) {
		disableButtons();
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, null, message);
		else
			progressDialog.setMessage(message);

	}

	private void openYahooChart() {
		// For example, "ABC" gives chart/ABC.SI.
		String reqUrl = "https://sg.finance.yahoo.com/chart/" + stockNumber + ".SI";
		openUrl(reqUrl, "Google");
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller before the default back handling closes the screen.
		setResult(RESULT_OK);

		super.onBackPressed();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnRefresh)
			fetchQuote();
		else if (v.getId() == R.id.btnNews) {
			// Buttons are disabled only around startActivity and re-enabled right after it
			// returns.
			disableButtons();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("stockNumber", stockNumber);
			bundle.putString("stockName", stockName);
			bundle.putString("stockType", stockType);
			bundle.putInt("from", 0);
			intent.putExtras(bundle);
			intent.setClass(this, StockNewsActivity.class);
			startActivity(intent);
			enableButtons();
		} else if (v.getId() == R.id.btnChart) {
			showChartMenu(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goo_single);

		// Assumes the launching intent carries extras; stockName also titles the screen.
		Bundle bundle = getIntent().getExtras();
		stockNumber = bundle.getString("stockNumber");
		stockName = bundle.getString("stockName");
		stockType = bundle.getString("stockType");

		@SuppressWarnings("unused")
		String stockId = bundle.getString("stockId");
		quoteAvailable = true;
		// Any match clears the flag, and later non-matches never set it back.
		for (String excludedStockType : AppConfig.EXCLUDED_STOCK_TYPES) {
			if (excludedStockType.equals(stockType))
				quoteAvailable = false;
		}

		((TextView) findViewById(R.id.tvGooSingletitle)).setText(stockName);

		bindButtons();
		// The handler must exist before fetchQuote, since the task is given it.
		quoteHandler = new QuoteHandler(this);
		fetchQuote();

		// adController is created only under this flag, and each lifecycle method checks the same
		// flag before using it.
		if (adsEnabled) {
			adController = new AdController(this);
			adController.loadAd();
		}
	}

	@Override
	public void onDestroy() {
		if (adsEnabled) {
			adController.destroy();
		}
		super.onDestroy();
		// Closes any loading dialog still open when the screen goes away.
		dismissProgress();
	}

	@Override
	public void onPause() {
		if (adsEnabled) {
			adController.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adsEnabled) {
			adController.resume();
		}
	}

	/**
	 * Bound to the main looper, so handleMessage can touch views. It holds the activity weakly and
	 * ignores messages once that reference is cleared.
	 */
	public class QuoteHandler extends Handler {
		private final WeakReference<GooSingleActivity> mActivity;

		public QuoteHandler(GooSingleActivity activity) {
			super(Looper.getMainLooper());
			mActivity = new WeakReference<GooSingleActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			GooSingleActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				/*
				 * no break on an empty quote: falls through to open the quote page.
				 */
				case 1:
					// A null value is not equal to "", so it goes to showQuoteResult, which
					// ignores it, and the loading state still ends. Only an exact empty string
					// falls through.
					String quoteResult = msg.getData().getString("rtnValue");
					if (!"".equals(quoteResult)) {
						showQuoteResult(quoteResult);
						dismissProgress();
						break;
					}
				case 5:
					openGoogleQuotePage();
					break;
				}
			}
		}
	}
}
