// Company server replacement (stand-in for the app's .NET SOAP service that can't be had): SOAP over HTTP on localhost.
package companyserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The company server's replacement: reads the SOAP 1.1 envelope the app sends (SecurityToken header,
 * one method element with one "model" parameter), routes on the URL's last segment minus ".asmx"
 * (case-insensitive) to a Handler, and answers the MethodResult text. Also serves the app's web pages,
 * stored photos and the update APK.
 */
public class CompanyServer {
	public static final int DEFAULT_PORT = 8086;
	static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	static {
		ROUTES.put("userserver", new UserServer());
		ROUTES.put("smsserver", new SmsServer());
		ROUTES.put("corpserver", new CorpServer());
		ROUTES.put("employeeserver", new EmployeeServer());
		ROUTES.put("enumserver", new EnumServer());
		ROUTES.put("pointserver", new PointServer());
		ROUTES.put("visitserver", new VisitServer());
		ROUTES.put("taskserver", new TaskServer());
		ROUTES.put("workrepserver", new WorkrepServer());
		ROUTES.put("noticeserver", new NoticeServer());
		ROUTES.put("layoutserver", new LayoutServer());
		ROUTES.put("orderserver", new OrderServer());
		ROUTES.put("stockserver", new StockServer());
		ROUTES.put("checkprojserver", new CheckprojServer());
		ROUTES.put("checkdocserver", new CheckdocServer());
		ROUTES.put("reportserver", new ReportServer());
		ROUTES.put("photoserver", new PhotoServer());
	}

	private static HttpServer server;
	private static volatile Store store;

	/** starts on port (0 = a free port) unless already running; returns the listening port */
	public static synchronized int start(int port) {
		if (server != null)
			return server.getAddress().getPort();
		try {
			if (store == null)
				store = new Store();
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
			server.createContext("/", CompanyServer::serve);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "companyserver");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			return server.getAddress().getPort();
		} catch (IOException e) {
			server = null;
			throw new IllegalStateException("companyserver: cannot listen on " + port, e);
		}
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** the live store (loaded from the seed on first use) */
	public static synchronized Store store() {
		if (store == null)
			store = new Store();
		return store;
	}

	/** drops all saved data: a fresh store from the seed */
	public static synchronized void reset() {
		store = new Store();
	}

	/** start command: port from args[0] or 8086; blocks */
	public static void main(String[] a) throws Exception {
		int port = start(a.length > 0 ? Integer.parseInt(a[0]) : DEFAULT_PORT);
		System.out.println("companyserver listening on http://localhost:" + port + "/");
		Thread.currentThread().join();
	}

	private static void serve(HttpExchange x) throws IOException {
		try {
			if ("POST".equalsIgnoreCase(x.getRequestMethod()))
				soap(x);
			else
				page(x);
		} catch (Throwable t) {
			t.printStackTrace();
			send(x, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	/** the Call of a SOAP envelope posted to path */
	static Call parse(String path, byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Call c = new Call();
		String last = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		c.server = last.endsWith(".asmx") ? last.substring(0, last.length() - 5) : last;
		c.header = new LinkedHashMap<String, String>();
		Element env = d.getDocumentElement();
		for (Element part : children(env)) {
			if ("Header".equals(name(part))) {
				for (Element token : children(part))
					if ("SecurityToken".equals(name(token)))
						for (Element field : children(token))
							c.header.put(name(field), field.getTextContent().trim());
			} else if ("Body".equals(name(part))) {
				for (Element m : children(part)) {
					c.method = name(m);
					for (Element p : children(m))
						c.raw = p.getTextContent();
					break;
				}
			}
		}
		c.model = new JsonObject();
		if (c.raw != null && !c.raw.trim().isEmpty()) {
			try {
				JsonElement e = JsonParser.parseString(c.raw);
				if (e.isJsonObject())
					c.model = e.getAsJsonObject();
			} catch (RuntimeException ignored) {
				// not JSON: handlers read raw
			}
		}
		return c;
	}

	private static void soap(HttpExchange x) throws Exception {
		Call c = parse(x.getRequestURI().getPath(), readAll(x.getRequestBody()));
		c.store = store();
		String host = x.getRequestHeaders().getFirst("Host");
		c.base = "http://" + (host != null ? host : "localhost:" + x.getLocalAddress().getPort()) + "/";
		Handler h = ROUTES.get(c.server);
		String result;
		if (h == null || c.method == null)
			result = Reply.fail("0", "no such server or method: " + c.server + "/" + c.method);
		else
			result = h.handle(c);
		if (result == null)
			result = "";
		String m = c.method == null ? "Unknown" : c.method;
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
				+ m + "Response xmlns=\"http://tempuri.org/\"><" + m + "Result>" + escape(result) + "</" + m
				+ "Result></" + m + "Response></soap:Body></soap:Envelope>";
		send(x, HttpURLConnection.HTTP_OK, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** GET: about/protocol pages, the notice page, stored photos, the update APK */
	private static void page(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> q = query(x.getRequestURI().getRawQuery());
		Store s = store();
		if (path.startsWith("/photo/")) {
			byte[] b = s.photo(path.substring("/photo/".length()));
			if (b != null) {
				send(x, HttpURLConnection.HTTP_OK, "image/jpeg", b);
				return;
			}
		} else if (path.endsWith(".apk")) {
			JsonObject v = s.obj("Version");
			if (path.endsWith("/" + Call.str(v, "Apk"))) {
				send(x, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", apk(v));
				return;
			}
		} else if (path.endsWith("/base/pubnotice/get")) {
			JsonObject n = s.find("Notice", q.get("taskId"));
			if (n != null) {
				html(x, Call.str(n, "Caption"), "<p>" + escape(Call.str(n, "PubBeginDate")) + "</p>" + Call.str(n, "Info"));
				return;
			}
		} else if (path.startsWith("/about")) {
			JsonObject corp = s.obj("About");
			html(x, Call.str(corp, "Title"), Call.str(corp, "Html"));
			return;
		} else if (path.startsWith("/protocol")) {
			JsonObject p = s.obj("Protocol");
			html(x, Call.str(p, "Title"), Call.str(p, "Html"));
			return;
		}
		send(x, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
	}

	/** the update package: a small zip holding the version's text */
	static byte[] apk(JsonObject v) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write((Call.str(v, "Version") + "\n" + Call.str(v, "Info")).getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return b.toByteArray();
	}

	private static void html(HttpExchange x, String title, String body) throws IOException {
		String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
				+ escape(title) + "</h3>" + (body == null ? "" : body) + "</body></html>";
		send(x, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			try (OutputStream o = x.getResponseBody()) {
				o.write(b);
			}
		}
	}

	static String escape(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(ch);
			}
		}
		return b.toString();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null)
			return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static String name(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static java.util.List<Element> children(Element e) {
		java.util.List<Element> l = new java.util.ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				l.add((Element) n);
		return l;
	}
}
