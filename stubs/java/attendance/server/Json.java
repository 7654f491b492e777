/*
 * Part of the stand-in for the app's attendance backend (RequestUrl.API, "https://attendance.example"),
 * which can't be had: a tiny JSON reader and writer on the JDK alone. Objects are LinkedHashMaps,
 * arrays are Lists, numbers are Long or Double, plus String, Boolean and null.
 */
package attendance.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Json {
	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	/** A new empty object, kept in insertion order. */
	public static Map<String, Object> obj() {
		return new LinkedHashMap<String, Object>();
	}

	public static List<Object> arr() {
		return new ArrayList<Object>();
	}

	// ---------------------------------------------------------------- writing

	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String) {
			quote(sb, (String) value);
		} else if (value instanceof Number || value instanceof Boolean) {
			// A Double NaN or infinity is written as NaN or Infinity, which standard JSON has no
			// form for.
			sb.append(value.toString());
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			Iterator<Object> it = ((List<Object>) value).iterator();
			while (it.hasNext()) {
				write(sb, it.next());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append(']');
		} else {
			quote(sb, value.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	// ---------------------------------------------------------------- reading

	/** Parses one JSON value; throws IllegalArgumentException on malformed text. */
	public static Object read(String text) {
		Json p = new Json(text);
		p.skipSpace();
		Object value = p.value();
		p.skipSpace();
		if (p.pos != text.length()) {
			throw p.error("多余的字符");
		}
		return value;
	}

	private Object value() {
		if (pos >= text.length()) {
			throw error("意外的结尾");
		}
		char c = text.charAt(pos);
		if (c == '{') {
			return object();
		} else if (c == '[') {
			return array();
		} else if (c == '"') {
			return string();
		} else if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		} else if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		} else if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		return number();
	}

	private Map<String, Object> object() {
		Map<String, Object> map = obj();
		pos++;
		skipSpace();
		if (peek() == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (peek() != '"') {
				throw error("缺少键名");
			}
			String key = string();
			skipSpace();
			expect(':');
			skipSpace();
			map.put(key, value());
			skipSpace();
			if (peek() == ',') {
				pos++;
			} else {
				expect('}');
				return map;
			}
		}
	}

	private List<Object> array() {
		List<Object> list = arr();
		pos++;
		skipSpace();
		if (peek() == ']') {
			pos++;
			return list;
		}
		while (true) {
			skipSpace();
			list.add(value());
			skipSpace();
			if (peek() == ',') {
				pos++;
			} else {
				expect(']');
				return list;
			}
		}
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		pos++;
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				char e = text.charAt(pos++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default:
					sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
		throw error("字符串没有结束");
	}

	private Object number() {
		int start = pos;
		// A leading plus sign, as in +5, is accepted here and read as 5 by Long.valueOf, whereas
		// JSON numbers may not start with a plus sign.
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String s = text.substring(start, pos);
		if (s.length() == 0) {
			throw error("无法识别的值");
		}
		if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
			return Double.valueOf(s);
		}
		return Long.valueOf(s);
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private void expect(char c) {
		if (peek() != c) {
			throw error("缺少 '" + c + "'");
		}
		pos++;
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON " + what + "，位置 " + pos);
	}

	// ---------------------------------------------------------------- helpers for parsed values

	/** The text of a value: "" for null or a missing key, numbers without a trailing ".0". */
	public static String str(Map<String, Object> obj, String key) {
		Object v = obj.get(key);
		return v == null ? "" : v.toString();
	}

	public static int num(Map<String, Object> obj, String key) {
		Object v = obj.get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		String s = v == null ? "" : v.toString().trim();
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> list(Map<String, Object> obj, String key) {
		Object v = obj.get(key);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				if (o instanceof Map) {
					out.add((Map<String, Object>) o);
				}
			}
		}
		return out;
	}

	/** The strings of an array value; empty when missing. */
	@SuppressWarnings("unchecked")
	public static List<String> strings(Map<String, Object> obj, String key) {
		Object v = obj.get(key);
		List<String> out = new ArrayList<String>();
		if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				out.add(o == null ? "" : o.toString());
			}
		}
		return out;
	}
}
