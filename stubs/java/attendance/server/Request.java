/*
 * Part of the stand-in for the app's attendance backend (RequestUrl.API, "https://attendance.example"),
 * which can't be had: one HTTP request, with its parameters read alike from the query, a form body
 * and the text fields of a multipart body, its uploaded file and its raw body.
 */
package attendance.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

class Request {
	final String method;
	/** The path without trailing '?' or '/', e.g. "/mobile/employee". */
	final String path;
	final Map<String, String> params = new LinkedHashMap<String, String>();
	final byte[] body;
	final String contentType;
	/** The first file of a multipart body, null when none. */
	byte[] file;
	String fileType = "";

	Request(String method, String rawPath, String rawQuery, byte[] body, String contentType) {
		this.method = method;
		this.path = normalize(rawPath);
		this.body = body;
		this.contentType = contentType == null ? "" : contentType.toLowerCase();
		readForm(rawQuery);
		if (this.contentType.startsWith("multipart/")) {
			readMultipart(contentType);
		} else if (this.contentType.startsWith("application/x-www-form-urlencoded")
				|| this.contentType.length() == 0 && body.length > 0 && text().indexOf('=') > 0) {
			readForm(text());
		}
	}

	static Request read(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new Request(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
				out.toByteArray(), ex.getRequestHeaders().getFirst("Content-Type"));
	}

	/** Lenient paths: "//" as "/", no trailing '?' or '/'. */
	static String normalize(String path) {
		String p = path == null ? "/" : path.replaceAll("/+", "/");
		while (p.length() > 1 && (p.endsWith("?") || p.endsWith("/"))) {
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	/** The parameter's value, "" when absent. */
	String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	String text() {
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** name=value pairs joined by '&'; a name may carry stray leading '?' from a "??" URL. */
	private void readForm(String form) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			while (name.startsWith("?")) {
				name = name.substring(1);
			}
			params.put(name, value);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The parts of a multipart/form-data body: text fields become params, the first file is kept. */
	private void readMultipart(String type) {
		int b = type.toLowerCase().indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start);
				int contentStart = headEnd + 4;
				int contentEnd = next - 2 >= contentStart ? next - 2 : contentStart;
				byte[] content = new byte[contentEnd - contentStart];
				System.arraycopy(body, contentStart, content, 0, content.length);
				readPart(head, content);
			}
			pos = next;
		}
	}

	private void readPart(String head, byte[] content) {
		String name = headerValue(head, "name");
		String filename = headerValue(head, "filename");
		String partType = "";
		for (String line : head.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-type:")) {
				partType = line.substring(13).trim();
			}
		}
		if (filename != null || partType.startsWith("image/") || partType.startsWith("application/octet-stream")) {
			if (file == null) {
				file = content;
				fileType = partType;
			}
		} else if (name != null) {
			try {
				params.put(name, new String(content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A value such as name="x" of a Content-Disposition header. */
	private static String headerValue(String head, String key) {
		String lower = head.toLowerCase();
		int i = lower.indexOf("; " + key + "=");
		if (i < 0) {
			i = lower.indexOf(";" + key + "=");
			if (i < 0) {
				return null;
			}
			i -= 1;
		}
		int start = i + key.length() + 3;
		if (start < head.length() && head.charAt(start) == '"') {
			int end = head.indexOf('"', start + 1);
			return end < 0 ? head.substring(start + 1) : head.substring(start + 1, end);
		}
		int end = start;
		while (end < head.length() && head.charAt(end) != ';' && head.charAt(end) != '\r') {
			end++;
		}
		return head.substring(start, end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
