/*
 * Lists blog titles from a string array resource, styled by the theme stored in ThemeSettings.
 * Tapping a row opens the address at the same index of a second array, in WebViewActivity or a
 * browser depending on AppConfig.USE_WEBVIEW. onCreate reads the theme, finds the list and loads
 * both arrays. It then applies the theme, fills the list and binds row clicks. The ad controller
 * follows pause, resume and destroy only when ads are enabled.
 */
package com.lorrilix.yourstock.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.xsgstock.R;
import com.lorrilix.yourstock.webview.WebViewActivity;

import i1.AdController;

import k1.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import r1.AppConfig;
import r1.ThemeSettings;

public class BlogActivity extends Activity {

	/**
	 * Parallel arrays indexed by list position; blogAddresses needs at least as many entries as
	 * blogTitles.
	 */
	private String blogTitles[], blogAddresses[];
	private ListView listView;
	private ThemeSettings settings;
	private List<Map<String, Object>> blogItems;
	private int theme;
	private AdController adController;
	private boolean adsEnabled = AppConfig.ADS_ENABLED;
	private MapListAdapter adapter;

	/**
	 * Unlike a bare link, the WebView here shows its button row; browser start failures are
	 * swallowed.
	 */
	private void openUrl(String url, String browserTitle) {
		if (AppConfig.USE_WEBVIEW) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", browserTitle);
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
	}

	/**
	 * Each title becomes a one-key map whose "tvBlog" value the adapter binds to R.id.tvBlog. Rows
	 * keep array order, so a row's position indexes both arrays.
	 */
	private void populateList() {
		blogItems = new ArrayList<Map<String, Object>>();

		for (String blogTitle : blogTitles) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("tvBlog", blogTitle);
			blogItems.add(item);
		}

		adapter = new MapListAdapter(this, blogItems, R.layout.blog_list_item,
				new String[] { "tvBlog" }, new int[] { R.id.tvBlog }, theme);
		listView.setAdapter(adapter);
	}

	private void bindItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The same position picks both the address and the title shown by the page.
				openUrl(blogAddresses[position], blogTitles[position]);
			}
		});
	}

	/**
	 * Only THEME_WHITE selects the light colours; any other value falls to the dark branch. Only
	 * the dark branch sets a divider colour, while the divider height of 2 applies to both.
	 */
	public void applyTheme(int theme) {
		LinearLayout linearLayout = findViewById(R.id.rLBlog);
		TextView tvBlogTitle = findViewById(R.id.tvBlogTitle);
		LinearLayout llAdView = findViewById(R.id.llAdView);
		if (theme == AppConfig.THEME_WHITE) {
			linearLayout.setBackgroundColor(Color.WHITE);
			tvBlogTitle.setBackgroundResource(R.color.white_theme_title_background);
			tvBlogTitle.setTextColor(Color.WHITE);
			llAdView.setBackgroundResource(R.color.white_theme_ad_background);
			listView.setSelector(R.drawable.listview_highlight_white_theme);
		} else {
			linearLayout.setBackgroundColor(Color.BLACK);
			tvBlogTitle.setBackgroundResource(R.color.black_theme_title_background);
			tvBlogTitle.setTextColor(Color.WHITE);
			llAdView.setBackgroundResource(R.color.black_theme_ad_background);
			listView.setSelector(R.drawable.listview_highlight_balck_theme);
			listView.setDivider(new ColorDrawable(Color.parseColor("#FFC8C7CE")));

		}

		// change list divider height
		listView.setDividerHeight(2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog);

		settings = new ThemeSettings(this);
		theme = settings.getTheme();
		// The list view must be found before applyTheme, which sets its selector and divider.
		listView = findViewById(R.id.blogList);

		blogTitles = getResources().getStringArray(R.array.blog_array);
		blogAddresses = getResources().getStringArray(R.array.blog_address_array);

		applyTheme(theme);
		populateList();
		bindItemClick();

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
		// Empties the row maps the adapter was built from once the screen is destroyed.
		if (blogItems != null)
			blogItems.clear();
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

}
