/*
 * Shows the news headlines found for the stock named in the "stockName" extra, and opens a tapped
 * one in WebViewActivity. onCreate builds the themed list over the still empty newsItems list and
 * starts FeedTask, which reads the Google News RSS search for that name off the main thread.
 * FeedTask's onPostExecute then appends the parsed items to that same list and notifies the
 * adapter, so rows appear only once the fetch ends.
 */
package com.lorrilix.yourstock.rss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.xsgstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import k1.MapListAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import r1.AppConfig;
import r1.ThemeSettings;

/**
 * Lists the headlines of the stock's news feed and opens a tapped one in the in-app browser.
 */
public class StockNewsActivity extends Activity {
	private String stockName;
	/**
	 * Backs the adapter. Each map holds "title", the only key shown, and "link". The list is
	 * filled in place and never replaced, so the adapter keeps seeing it.
	 */
	private List<Map<String, Object>> newsItems = new ArrayList<Map<String, Object>>();
	private MapListAdapter adapter;

	/**
	 * position indexes newsItems directly, which holds because the list shows exactly these maps
	 * in the same order.
	 */
	private void openNews(int position) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", (String) newsItems.get(position).get("link"));
		intent.putExtra("company", stockName);
		intent.putExtra("isJavaScript", true);
		intent.putExtra("buttonLayoutVisibility", true);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_news);

		// The starting intent must carry extras, or getExtras() gives null and this line throws.
		stockName = getIntent().getExtras().getString("stockName");
		((TextView) findViewById(R.id.tvNewsTitle)).setText(stockName);

		int theme = new ThemeSettings(this).getTheme();
		ListView listView = findViewById(R.id.newsList);
		listView.setBackgroundColor(theme == AppConfig.THEME_WHITE ? Color.WHITE : Color.BLACK);
		adapter = new MapListAdapter(this, newsItems, R.layout.blog_list_item, new String[] { "title" },
				new int[] { R.id.tvBlog }, theme);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> openNews(position));

		// Uri.encode percent-encodes the name, so a space becomes %20 in the q parameter.
		new FeedTask().execute("https://news.google.com/rss/search?q=" + Uri.encode(stockName));
	}

	private class FeedTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(String... urls) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			// Any failure ends parsing: the network, the XML, or an item with no title or link,
			// whose item(0) is null. Items added before the failure are still returned.
			try (InputStream in = new URL(urls[0]).openStream()) {
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("item");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element node = (Element) nodes.item(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("title", node.getElementsByTagName("title").item(0).getTextContent());
					item.put("link", node.getElementsByTagName("link").item(0).getTextContent());
					items.add(item);
				}
			} catch (Exception e) {
				// unreadable feed: no headlines
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> items) {
			newsItems.addAll(items);
			adapter.notifyDataSetChanged();
		}
	}
}
