package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the quote search page and the news feed, which cannot be reached here: a server on
 * 127.0.0.1 that answers the search "q" from stubs/quotes.txt and stubs/news.txt, to which every
 * https request is sent as plain http. It starts once a JVM.
 */
public class WebHostStub {
	public static synchronized void start() throws IOException {
		if (System.getProperty("webhost.stub.port") != null)
			return;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/search", exchange -> answer(exchange, quotePage(query(exchange))));
		server.createContext("/rss/search", exchange -> answer(exchange, feed(query(exchange))));
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("webhost.stub.port", String.valueOf(port));
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			protected URLConnection openConnection(URL url) throws IOException {
				return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
			}
		});
	}

	private static String query(HttpExchange exchange) {
		return URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceAll("(^|.*&)q=([^&]*).*", "$2"),
				java.nio.charset.StandardCharsets.UTF_8);
	}

	// "SGX: D05" finds the row "SGX:D05": a label and a value cell for each value it has
	private static String quotePage(String query) throws IOException {
		List<String> rows = Files.readAllLines(Paths.get("stubs/quotes.txt"));
		String[] labels = rows.get(0).split(";");
		String page = "<html><body><table>";
		for (String row : rows) {
			String[] values = row.split(";", -1);
			if (values[0].equals(query.replace(" ", "")))
				for (int i = 1; i < values.length; i++)
					if (!values[i].isEmpty())
						page += "<tr><td>" + labels[i] + "</td><td>" + values[i] + "</td></tr>";
		}
		return page + "</table></body></html>";
	}

	// the RSS items of the stock named
	private static String feed(String query) throws IOException {
		String feed = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>";
		for (String row : Files.readAllLines(Paths.get("stubs/news.txt"))) {
			String[] item = row.split(";");
			if (item[0].equalsIgnoreCase(query))
				feed += ("<item><title>" + item[1] + "</title><link>" + item[2] + "</link></item>").replace("&", "&amp;");
		}
		return feed + "</channel></rss>";
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
