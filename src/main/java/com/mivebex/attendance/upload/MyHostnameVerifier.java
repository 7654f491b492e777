/*
 * Accepts a host only when hostname and session are both non-null and the platform's default HTTPS
 * hostname verifier also accepts them.
 */
package com.mivebex.attendance.upload;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		// 交由系统默认的主机名校验
		return hostname != null && session != null
				&& HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
