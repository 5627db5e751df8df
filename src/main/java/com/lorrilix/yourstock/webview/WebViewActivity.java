/*
 * Shows one web page in a WebView. The title, the JavaScript setting and the button row come from
 * the starting intent's extras, and the back, forward and reload buttons drive that WebView.
 */
package com.lorrilix.yourstock.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrilix.xsgstock.R;

/**
 * In-app browser: loads the "url" extra under the "company" title, with JavaScript and the row of page
 * buttons as the caller's extras ask.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	/**
	 * Only the three buttons registered in onCreate reach here, so any id other than back or
	 * forward is the reload button.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack)
			webView.goBack();
		else if (v.getId() == R.id.btnForward)
			webView.goForward();
		else
			webView.reload();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		Bundle bundle = getIntent().getExtras();
		setTitle(bundle.getString("company"));
		// Bundle.getBoolean gives false for a missing extra, so the button row stays hidden and
		// JavaScript stays off unless the caller asks for them.
		findViewById(R.id.llButtons).setVisibility(bundle.getBoolean("buttonLayoutVisibility") ? View.VISIBLE : View.GONE);
		for (int id : new int[] { R.id.btnBack, R.id.btnForward, R.id.btnReload })
			findViewById(id).setOnClickListener(this);

		webView = findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(bundle.getBoolean("isJavaScript"));
		webView.loadUrl(bundle.getString("url"));
	}
}
