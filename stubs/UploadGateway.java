/*
 * Serves two loopback HTTP contexts from the store folder and port that main sets before starting
 * the server, and both handlers then read them. An upload is accepted only as a multipart POST
 * with a boundary, and only if its jad and jar parts both carry a file name. parse splits the body
 * into parts, and the last path element of each file name names the file written into the next
 * free numbered folder. MIDlet-Name and MIDlet-Version are read back from the written JAD for the
 * reply page. download maps a path under /midlets/ to a regular file inside the store and picks
 * its content type from the extension.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the hosting service's upload gateway, which this machine does not have. It is not
 * part of the designer: a single-file program using only the JDK, started from the project root with
 *   java stubs/UploadGateway.java [port] [folder]
 * (defaults 8080 and uploads). The designer reaches it through its Network settings (use proxy,
 * host localhost, this port): UploadDialog posts its multipart form to the fixed address of the
 * service, and the proxy request arrives here. Each upload's JAD and JAR are stored in
 * <folder>/<n>/ and the answer is an HTML page built from what was received. The licence fields
 * (key_md5, trial_begin) are neither evaluated nor stored. GET /midlets/<n>/<file> serves the
 * stored files.
 */
public final class UploadGateway {
	private static Path store;
	private static int port;

	public static void main(String[] args) throws IOException {
		port = (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
		store = Paths.get((args.length > 1) ? args[1] : "uploads").toAbsolutePath();
		Files.createDirectories(store);

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/gateway/upload-midlet.script", UploadGateway::upload);
		server.createContext("/midlets/", UploadGateway::download);
		System.out.println("UploadGateway listening on http://localhost:" + port + "/, storing into " + store);
		System.out.flush();
		server.start();
	}

	static void upload(HttpExchange exchange) throws IOException {
		try {
			if (!exchange.getRequestMethod().equals("POST")) {
				reply(exchange, 405, page("Method not allowed", "<p>Uploads are sent with POST.</p>"));
				return;
			}
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String boundary = null;
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				int pos = type.toLowerCase().indexOf("boundary=");
				if (pos >= 0) {
					boundary = type.substring(pos + 9).split(";")[0].trim();
					if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
						boundary = boundary.substring(1, boundary.length() - 1);
					}
				}
			}
			if (boundary == null || boundary.length() == 0) {
				reply(exchange, 400, page("Bad request", "<p>Expected a multipart/form-data body with a boundary.</p>"));
				return;
			}

			byte[] body = readAll(exchange.getRequestBody());
			List<Part> parts = parse(body, boundary);
			Part jad = find(parts, "jad");
			Part jar = find(parts, "jar");
			for (Part required : new Part[] { jad, jar }) {
				if (required == null || required.fileName == null || required.fileName.length() == 0) {
					String missing = (required == jad) ? "jad" : "jar";
					reply(exchange, 400, page("Bad request", "<p>The part " + escape(missing) + " with a file is missing.</p>"));
					return;
				}
			}
			String jadName = lastElement(jad.fileName);
			String jarName = lastElement(jar.fileName);
			if (jadName.equals("..") || jarName.equals("..")) {
				reply(exchange, 400, page("Bad request", "<p>Refused file name.</p>"));
				return;
			}

			Path folder = store.resolve(String.valueOf(nextNumber()));
			Files.createDirectories(folder);
			Files.write(folder.resolve(jadName), jad.data);
			Files.write(folder.resolve(jarName), jar.data);

			String midletName = "";
			String midletVersion = "";
			for (String line : new String(Files.readAllBytes(folder.resolve(jadName)), StandardCharsets.UTF_8).split("\r?\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).trim();
				if (key.equals("MIDlet-Name")) {
					midletName = line.substring(colon + 1).trim();
				} else if (key.equals("MIDlet-Version")) {
					midletVersion = line.substring(colon + 1).trim();
				}
			}

			String link = "http://localhost:" + port + "/midlets/" + folder.getFileName() + "/"
					+ URLEncoder.encode(jadName, "UTF-8").replace("+", "%20");
			StringBuilder html = new StringBuilder();
			html.append("<p>Received ").append(escape(text(parts, "program"))).append(' ')
					.append(escape(text(parts, "version"))).append(" (locale ").append(escape(text(parts, "locale")))
					.append(").</p>\n");
			html.append("<p>MIDlet ").append(escape(midletName)).append(' ').append(escape(midletVersion)).append("</p>\n");
			html.append("<ul>\n");
			html.append("<li>").append(escape(jadName)).append(": ").append(jad.data.length).append(" bytes</li>\n");
			html.append("<li>").append(escape(jarName)).append(": ").append(jar.data.length).append(" bytes</li>\n");
			html.append("</ul>\n");
			html.append("<p>Download: <a href=\"").append(escape(link)).append("\">").append(escape(link)).append("</a></p>\n");
			reply(exchange, 200, page("Upload stored", html.toString()));
		} catch (IOException error) {
			reply(exchange, 500, page("Server error", "<p>" + escape(String.valueOf(error.getMessage())) + "</p>"));
		}
	}

	static void download(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/midlets/".length());
		Path file = store.resolve(path);
		if (!exchange.getRequestMethod().equals("GET") || path.contains("..") || !file.normalize().startsWith(store)
				|| !Files.isRegularFile(file)) {
			reply(exchange, 404, page("Not found", "<p>No such file.</p>"));
			return;
		}
		String type = "application/octet-stream";
		if (path.endsWith(".jad")) {
			type = "text/vnd.sun.j2me.app-descriptor";
		} else if (path.endsWith(".jar")) {
			type = "application/java-archive";
		}
		byte[] data = Files.readAllBytes(file);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	/**
	 * Splits a multipart body at the lines "--boundary"; the closing one is followed by "--".
	 */
	static List<Part> parse(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				break;
			}
			// Rest of the delimiter line.
			int lineEnd = indexOf(body, new byte[] { '\r', '\n' }, pos);
			if (lineEnd < 0) {
				break;
			}
			int headerEnd = indexOf(body, new byte[] { '\r', '\n', '\r', '\n' }, lineEnd);
			int end = indexOf(body, next, lineEnd);
			if (headerEnd < 0 || end < 0) {
				break;
			}
			Part part = new Part();
			String headers = new String(body, lineEnd + 2, Math.max(0, headerEnd - lineEnd - 2), StandardCharsets.UTF_8);
			for (String line : headers.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (name.equalsIgnoreCase("content-disposition")) {
					part.name = parameter(value, "name");
					part.fileName = parameter(value, "filename");
				} else if (name.equalsIgnoreCase("content-type")) {
					part.contentType = value;
				}
			}
			int dataStart = Math.min(headerEnd + 4, end);
			part.data = new byte[end - dataStart];
			System.arraycopy(body, dataStart, part.data, 0, part.data.length);
			parts.add(part);
			pos = end + 2;
		}
		return parts;
	}

	static void reply(HttpExchange exchange, int status, String html) throws IOException {
		byte[] data = html.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&') {
				out.append("&amp;");
			} else if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else if (c == '"') {
				out.append("&quot;");
			} else if (c > 126) {
				out.append("&#").append((int) c).append(';');
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static String page(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body>\n<h2>" + title + "</h2>\n" + body
				+ "</body></html>\n";
	}

	/**
	 * Value of a parameter such as name="jar" in a content-disposition header; null if absent.
	 */
	private static String parameter(String header, String key) {
		for (String item : header.split(";")) {
			int equals = item.indexOf('=');
			if (equals < 0 || !item.substring(0, equals).trim().equalsIgnoreCase(key)) {
				continue;
			}
			String value = item.substring(equals + 1).trim();
			if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			return value;
		}
		return null;
	}

	private static Part find(List<Part> parts, String name) {
		for (Part part : parts) {
			if (name.equals(part.name)) {
				return part;
			}
		}
		return null;
	}

	/**
	 * URL-decoded text of a part without a file name; "" when there is none.
	 */
	private static String text(List<Part> parts, String name) throws UnsupportedEncodingException {
		Part part = find(parts, name);
		if (part == null || part.fileName != null) {
			return "";
		}
		return URLDecoder.decode(new String(part.data, StandardCharsets.ISO_8859_1), "UTF-8");
	}

	private static String lastElement(String fileName) {
		int pos = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(pos + 1);
	}

	/**
	 * 1 + the highest numeric subfolder of the store, so that nothing is overwritten.
	 */
	private static synchronized int nextNumber() throws IOException {
		int highest = 0;
		try (Stream<Path> list = Files.list(store)) {
			for (Path entry : (Iterable<Path>) list::iterator) {
				String name = entry.getFileName().toString();
				if (Files.isDirectory(entry) && name.matches("[0-9]{1,9}")) {
					highest = Math.max(highest, Integer.parseInt(name));
				}
			}
		}
		return highest + 1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) >= 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static final class Part {
		String name;
		String fileName;
		String contentType;
		byte[] data;
	}
}
