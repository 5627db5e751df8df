/*
 * Build-time switches and constants shared by the app.
 */
package r1;

/**
 * Settings fixed at build time.
 */
public class AppConfig {
	public static final boolean ADS_ENABLED = true;
	// true: web pages open in the in-app browser rather than an external one
	public static final boolean USE_WEBVIEW = true;
	// stock types with no quote to fetch
	public static final String[] EXCLUDED_STOCK_TYPES = { "INDEX" };
	/**
	 * The only theme value the shown code checks for; any other value counts as dark.
	 */
	public static final int THEME_WHITE = 0;
}
