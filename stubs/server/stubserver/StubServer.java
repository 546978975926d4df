/*
 * Stand-in for the app's API servers (api.php?act=…&oprate=… under the host names in stubs/hosts),
 * which can't be had here. A small HTTP/1.1 server on 127.0.0.1 port 80, and port 443 with the
 * self-signed certificate the build makes (target/stubserver.p12). Tests and the start example
 * call start() in their own JVM; main() runs it alone.
 *
 * Plain sockets rather than com.sun.net.httpserver: that server answers 404 to a request line
 * "GET //api.php?…" before any handler runs, and the app sends such URLs.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

	/** JVM-wide: Robolectric loads this class once per sandbox, system properties are shared. */
	private static final String RUNNING = "stubserver.reset";
	/** JVM-wide as well: the request lines that sent a token or password over plain HTTP. */
	private static final String CLEARTEXT = "stubserver.cleartext";
	/** JVM-wide as well: while set, the API answers 503, as a server that is down. */
	private static final String DOWN = "stubserver.down";

	/**
	 * Starts the server once per JVM (later calls return at once). Data from -Dstubserver.data
	 * (default stubs/data), certificate from -Dstubserver.keystore (default target/stubserver.p12,
	 * password changeit). Clients in this JVM (HttpsURLConnection, Apache HttpClient/loopj,
	 * Volley) are made to trust that certificate.
	 */
	public static synchronized void start() {
		if (System.getProperties().get(RUNNING) != null) {
			return;
		}
		try {
			File store = new File(System.getProperty("stubserver.keystore", "target/stubserver.p12"));
			final Api api = new Api(new File(System.getProperty("stubserver.data", "stubs/data")));
			char[] pass = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(store);
			try {
				ks.load(in, pass);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			SSLContext.setDefault(ssl);
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
			// Apache HttpClient's SSLSocketFactory.getSocketFactory() builds its own context from these
			System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			System.getProperties().put(CLEARTEXT, Collections.synchronizedList(new ArrayList<String>()));
			InetAddress lo = InetAddress.getLoopbackAddress();
			listen(new ServerSocket(80, 50, lo), api);
			listen(ssl.getServerSocketFactory().createServerSocket(443, 50, lo), api);
			System.getProperties().put(RUNNING, new Runnable() {
				public void run() {
					api.reset();
				}
			});
		} catch (Exception e) {
			throw new RuntimeException("stub server did not start", e);
		}
	}

	/** Back to the seed data: no users but the seed ones, no tokens, marks, logs, uploads. */
	public static void reset() {
		Object r = System.getProperties().get(RUNNING);
		if (r != null) {
			((Runnable) r).run();
			cleartextCredentials().clear();
			System.clearProperty(DOWN);
		}
	}

	/**
	 * The request lines since the last reset that carried a token or password over plain HTTP, where
	 * anyone on the network could read them.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> cleartextCredentials() {
		return (List<String>) System.getProperties().get(CLEARTEXT);
	}

	/** Takes the API down (every api.php request answers 503) or brings it back up; reset() brings it back. */
	public static void down(boolean down) {
		if (down) {
			System.setProperty(DOWN, "1");
		} else {
			System.clearProperty(DOWN);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub server on 127.0.0.1:80 (http) and :443 (https)");
		Thread.currentThread().join();
	}

	private static void listen(final ServerSocket server, final Api api) {
		Thread t = new Thread("stubserver-" + server.getLocalPort()) {
			public void run() {
				while (true) {
					final Socket s;
					try {
						s = server.accept();
					} catch (IOException e) {
						return;
					}
					Thread c = new Thread("stubserver-conn") {
						public void run() {
							serve(s, api);
						}
					};
					c.setDaemon(true);
					c.start();
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** One connection: requests one after another while the client keeps it alive. */
	static void serve(Socket s, Api api) {
		try {
			s.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			while (true) {
				String line = readLine(in);
				if (line == null) {
					break;
				}
				if (line.length() == 0) {
					continue;
				}
				String[] rl = line.split(" ");
				Map<String, String> h = new HashMap<String, String>();
				String hl;
				while ((hl = readLine(in)) != null && hl.length() > 0) {
					int c = hl.indexOf(':');
					if (c > 0) {
						h.put(hl.substring(0, c).trim().toLowerCase(), hl.substring(c + 1).trim());
					}
				}
				if ("100-continue".equalsIgnoreCase(h.get("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				Req r = new Req(rl[0], rl.length > 1 ? rl[1] : "/", h, readBody(in, h));
				if (!(s instanceof SSLSocket) && (r.params.containsKey("token") || r.params.containsKey("pwd"))) {
					cleartextCredentials().add(line);
				}
				boolean close = "close".equalsIgnoreCase(h.get("connection")) || rl.length < 3
						|| "HTTP/1.0".equals(rl[2]);
				respond(out, r, api, close);
				if (close) {
					break;
				}
			}
		} catch (IOException e) {
			// client went away or idled out
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void respond(OutputStream out, Req r, Api api, boolean close) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		String extra = "";
		try {
			if (r.path.equals("api.php") && System.getProperty(DOWN) != null) {
				status = 503;
				type = "text/plain";
				body = "down".getBytes(StandardCharsets.UTF_8);
			} else if (r.path.equals("api.php")) {
				body = api.handle(r).getBytes(StandardCharsets.UTF_8);
			} else {
				Part m = r.path.startsWith("media/") ? api.media(r.path.substring(6)) : null;
				if (m == null) {
					status = 404;
					type = "text/plain";
					body = ("not found: /" + r.path).getBytes(StandardCharsets.UTF_8);
				} else {
					type = m.type;
					body = m.bytes;
					extra = "Accept-Ranges: bytes\r\n";
					// a resumed download asks for "bytes=FROM-"
					Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(r.headers.get("range")));
					if (range.matches() && Integer.parseInt(range.group(1)) < body.length) {
						int from = Integer.parseInt(range.group(1));
						int to = range.group(2).length() == 0 ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(range.group(2)));
						status = 206;
						extra += "Content-Range: bytes " + from + "-" + to + "/" + body.length + "\r\n";
						body = Arrays.copyOfRange(body, from, to + 1);
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		String reason = status == 200 ? "OK" : status == 206 ? "Partial Content" : status == 404 ? "Not Found" : status == 503 ? "Service Unavailable" : "Server Error";
		String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\n" + extra + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		if (!"HEAD".equals(r.method)) {
			out.write(body);
		}
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		if (c == -1 && b.size() == 0) {
			return null;
		}
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
			while (true) {
				String size = readLine(in);
				if (size == null) {
					break;
				}
				int semi = size.indexOf(';');
				int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
				if (n == 0) {
					String t;
					while ((t = readLine(in)) != null && t.length() > 0) {
					}
					break;
				}
				copy(in, b, n);
				readLine(in);
			}
		} else if (h.get("content-length") != null) {
			copy(in, b, Integer.parseInt(h.get("content-length")));
		}
		return b.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream b, int n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int k = in.read(buf, 0, Math.min(n, buf.length));
			if (k < 0) {
				throw new IOException("short body");
			}
			b.write(buf, 0, k);
			n -= k;
		}
	}

	/** A request: path without leading slashes ("//api.php" = "api.php"), query and form fields, uploads. */
	static class Req {
		final String method;
		final String path;
		final Map<String, String> headers;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, Part> files = new LinkedHashMap<String, Part>();

		Req(String method, String target, Map<String, String> headers, byte[] body) {
			this.method = method;
			this.headers = headers;
			// a URL's raw (unescaped) non-ASCII characters come as UTF-8 bytes
			target = new String(target.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			int q = target.indexOf('?');
			String p = q < 0 ? target : target.substring(0, q);
			while (p.startsWith("/")) {
				p = p.substring(1);
			}
			path = p;
			if (q >= 0) {
				form(target.substring(q + 1));
			}
			String ct = headers.get("content-type");
			if (ct == null || body.length == 0) {
				return;
			}
			if (ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				form(new String(body, StandardCharsets.ISO_8859_1));
			} else if (ct.toLowerCase().startsWith("multipart/form-data")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
				if (m.find()) {
					multipart(body, m.group(1));
				}
			}
		}

		private void form(String s) {
			for (String kv : s.split("&")) {
				if (kv.length() == 0) {
					continue;
				}
				int e = kv.indexOf('=');
				params.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
			}
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				start += 2;
				int next = indexOf(body, delim, start);
				int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || split < 0 || split > next) {
					break;
				}
				String head = new String(body, start, split - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, split + 4, Math.max(split + 4, next - 2));
				String name = attr(head, "(?:^|[;\\s])name");
				String filename = attr(head, "filename");
				if (name != null) {
					if (filename == null) {
						params.put(name, new String(content, StandardCharsets.UTF_8));
					} else {
						Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
						files.put(name, new Part(filename, t.find() ? t.group(1).trim() : "application/octet-stream", content));
					}
				}
				pos = next;
			}
		}

		private static String attr(String head, String key) {
			Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer: for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		String p(String name) {
			return params.get(name);
		}

		int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	/** An uploaded file. */
	static class Part {
		final String filename;
		final String type;
		final byte[] bytes;

		Part(String filename, String type, byte[] bytes) {
			this.filename = filename;
			this.type = type;
			this.bytes = bytes;
		}
	}
}
