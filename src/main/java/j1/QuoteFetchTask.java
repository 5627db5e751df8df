/*
 * Fetches the page off the main thread and pairs each label cell with the value cell right after
 * it. It keeps the values of the known labels in LABELS order. The message is sent in
 * onPostExecute, so the handler gets it on the main thread.
 */
package j1;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a quote search page and sends the handler message 1 with the quote's values joined by ";"
 * under "rtnValue", or message 5 when the page cannot be read.
 */
public class QuoteFetchTask extends AsyncTask<String, Void, Message> {
	/**
	 * Fixes the order of the joined values. A missing label is skipped rather than left empty, so
	 * a page without "CDP score" gives eight values, and the last two move up one place.
	 */
	private static final String[] LABELS = { "Open", "High", "Low", "Mkt cap", "P/E ratio", "Div yield", "CDP score",
			"52-wk high", "52-wk low" };
	// a label cell followed by its value cell
	private static final Pattern CELLS = Pattern.compile("<td[^>]*>([^<]*)</td>\\s*<td[^>]*>([^<]*)</td>");
	private Handler handler;

	public QuoteFetchTask(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	protected Message doInBackground(String... urls) {
		Message msg = handler.obtainMessage(5);
		try (Scanner scanner = new Scanner(new URL(urls[0]).openStream(), "UTF-8")) {
			Map<String, String> cells = new HashMap<String, String>();
			// With the delimiter \A, next() returns the whole page. An empty page gives "", which
			// finds no cells, so the handler gets message 1 with an empty rtnValue.
			Matcher matcher = CELLS.matcher(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
			while (matcher.find())
				cells.put(matcher.group(1).trim(), matcher.group(2).trim());

			StringJoiner values = new StringJoiner(";");
			for (String label : LABELS)
				if (cells.containsKey(label))
					values.add(cells.get(label));
			msg.what = 1;
			msg.getData().putString("rtnValue", values.toString());
		} catch (Exception e) {
			// unreadable page: message 5
		}
		return msg;
	}

	@Override
	protected void onPostExecute(Message msg) {
		msg.sendToTarget();
	}
}
