/*
 * Stand-in for the app's attendance backend (RequestUrl.API, "https://attendance.example"), which
 * can't be had: a small HTTPS server on the JDK alone (com.sun.net.httpserver) listening on port
 * 443 of the address attendance.example resolves to (stubs/hosts, given to the JVM as
 * -Djdk.net.hosts.file, points it at 127.0.0.1; without it the loopback address), its state in
 * memory seeded from stubs/attendance-seed.json. Its key is the self-signed one the build makes
 * (target/attendance.p12, password changeit, or -Dattendance.keyStore), which the tests' JVM
 * trusts.
 *
 * In-process: AttendanceServer.start() (once per JVM). Alone:
 * java -cp target/classes attendance.server.AttendanceServer [port]
 */
package attendance.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AttendanceServer {
	private static final int PORT = 443;
	/** The server this class loader started; null when none or another class loader's runs. */
	private static Api api;
	private static int port = PORT;
	private static boolean started;

	/** Starts the server on port 443 once per JVM; returns at once when it already runs. */
	public static synchronized void start() {
		start(PORT, true);
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, false);
	}

	/**
	 * In-process the threads are daemons, so they don't keep the JVM alive; alone the server keeps
	 * running until killed.
	 */
	private static synchronized void start(int port, final boolean daemon) {
		if (started) {
			return;
		}
		try {
			final Api newApi = new Api(State.load());
			final HttpsServer newServer;
			try {
				newServer = HttpsServer.create(new InetSocketAddress(address(), port), 50);
			} catch (BindException e) {
				// Bound by an earlier start, e.g. from another class loader: that server answers.
				AttendanceServer.port = port;
				System.out.println("[attendance-server] 端口 " + port + " 已被占用，使用已运行的服务");
				started = true;
				return;
			}
			newServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
			newServer.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(newApi, ex);
				}
			});
			ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "attendance-server");
					t.setDaemon(daemon);
					return t;
				}
			});
			newServer.setExecutor(pool);
			// The dispatcher thread takes its daemon flag from the thread that starts it.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					newServer.start();
				}
			}, "attendance-server-start");
			starter.setDaemon(daemon);
			starter.start();
			starter.join();
			api = newApi;
			AttendanceServer.port = port;
			started = true;
			System.out.println("[attendance-server] 已启动 https://" + address().getHostAddress() + ":" + port);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("考勤服务启动失败", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("考勤服务启动被中断", e);
		}
	}

	/** TLS with the build's self-signed key for attendance.example and attendance-server.example. */
	private static SSLContext tls() throws IOException, GeneralSecurityException {
		char[] password = System.getProperty("attendance.keyStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(System.getProperty("attendance.keyStore", "target/attendance.p12"));
		try {
			keys.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		// the first provider's TLS: under Robolectric that is Conscrypt, with which the JDK's own
		// TLS can't start
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		return tls;
	}

	/** Where the app's API host points. */
	private static InetAddress address() {
		try {
			return InetAddress.getByName("attendance.example");
		} catch (java.net.UnknownHostException e) {
			return InetAddress.getLoopbackAddress();
		}
	}

	private static void serve(Api api, HttpExchange ex) throws IOException {
		Api.Reply reply;
		String line = ex.getRequestMethod() + " " + ex.getRequestURI();
		try {
			Request req = Request.read(ex);
			reply = api.handle(req);
			if (!req.params.isEmpty()) {
				line += " " + req.params;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Api.reply(-1, "服务器内部错误", null);
		}
		System.out.println("[attendance-server] " + line + " -> " + reply.status + " code " + reply.code);
		ex.getResponseHeaders().set("Content-Type", reply.contentType);
		ex.sendResponseHeaders(reply.status, reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/**
	 * Asks the running server over HTTPS: used when another class loader or another process started
	 * it. Returns the reply's data as text, or null.
	 */
	@SuppressWarnings("unchecked")
	private static String control(String pathAndQuery) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://attendance.example:" + port + pathAndQuery).openConnection();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			Map<String, Object> reply = (Map<String, Object>) Json.read(new String(out.toByteArray(), "UTF-8"));
			Object data = reply.get("data");
			return data == null ? null : data.toString();
		} catch (IOException e) {
			throw new IllegalStateException("考勤服务没有运行", e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The last verification code issued for a phone or mail target (A4), as the SMS or mail would
	 * have carried it; null when none.
	 */
	public static String lastCode(String target) {
		return api != null ? api.lastCode(target) : control("/test/lastCode?target=" + encode(target));
	}

	/** The last new password set by a forgotten-password request for that phone or mail; null when none. */
	public static String lastPassword(String target) {
		return api != null ? api.lastPassword(target) : control("/test/lastPassword?target=" + encode(target));
	}

	/** The macs of the Wi-Fi list the employee last uploaded after a punch, "[a, b]"; null when none. */
	public static String wifiScan(String employeeKey) {
		return api != null ? api.wifiScan(employeeKey) : control("/test/wifiScan?employeeKey=" + encode(employeeKey));
	}

	/** The employee's stored punches, "clockState yyyy-MM-dd HH:mm:ss" each, in the order stored. */
	public static String punches(String employeeKey) {
		return api != null ? api.punches(employeeKey) : control("/test/punches?employeeKey=" + encode(employeeKey));
	}

	/** The push client id last sent for the account (user pk). */
	public static String clientId(String userPk) {
		return api != null ? api.clientId(userPk) : control("/test/clientId?userPk=" + encode(userPk));
	}

	/** The version the update check (H3) offers from now on. */
	public static void setVersion(String number, String url, boolean force) {
		if (api != null) {
			api.setVersion(number, url, force);
		} else {
			control("/test/version?number=" + encode(number) + "&url=" + encode(url) + "&force=" + force);
		}
	}
}
