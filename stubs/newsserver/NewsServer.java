/*
 * Stand-in for the app's news server (logic/NetConstants.BASEURL on host
 * wireless.newsapp.example), which can't be had here. It serves the files of a content folder by
 * their path on 127.0.0.1, requests in absolute form (GET http://host/path) included, and points
 * java.net.HttpURLConnection at itself through the JVM's standard proxy setting, so the app's URLs
 * stay as they are. Every answer has a Content-Length; a "Range: bytes=N-" request gets a 206 with
 * the bytes from N on. An optional rate, in bytes a second, paces the bodies as a slow link would.
 * The sample content, laid out as the site, is stubs/site.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsServer {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private final File root;
	private final HttpServer server;
	private volatile int bytesPerSecond;

	/** Serves root on the given port, 0 for one of its own choosing. */
	public NewsServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::serve);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Sets http.proxyHost and http.proxyPort, so that the app's requests come here. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	/** Paces every body to this many bytes a second; 0 sends at full speed. */
	public void setRate(int bytesPerSecond) {
		this.bytesPerSecond = bytesPerSecond;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				send(exchange, 404, "not found\n".getBytes("UTF-8"), 0);
				return;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			String name = file.getName();
			exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=utf-8"
					: name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
			String range = exchange.getRequestHeaders().getFirst("Range");
			Matcher matcher = range == null ? null : RANGE.matcher(range);
			// Only the open-ended "bytes=N-" form is honoured here. Ranges with an end, suffix
			// ranges and lists of ranges all get the whole file with a 200, which HTTP allows a
			// server to do when it ignores Range.
			if (matcher == null || !matcher.matches()) {
				send(exchange, 200, data, 0);
			} else if (Long.parseLong(matcher.group(1)) >= data.length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(exchange, 416, new byte[0], 0);
			} else {
				int from = Integer.parseInt(matcher.group(1));
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + (data.length - 1) + "/" + data.length);
				send(exchange, 206, data, from);
			}
		} finally {
			exchange.close();
		}
	}

	private void send(HttpExchange exchange, int code, byte[] data, int from) throws IOException {
		int length = data.length - from;
		// -1 tells the JDK server there is no body, and it then sends Content-Length: 0
		exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
		OutputStream out = exchange.getResponseBody();
		for (int at = from; at < data.length;) {
			// paced, a tenth of a second's worth at a time
			int rate = bytesPerSecond;
			int size = Math.min(rate > 0 ? Math.max(1, rate / 10) : 4096, data.length - at);
			out.write(data, at, size);
			out.flush();
			at += size;
			if (rate > 0) {
				try {
					Thread.sleep(1000L * size / rate);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		out.close();
	}
}
