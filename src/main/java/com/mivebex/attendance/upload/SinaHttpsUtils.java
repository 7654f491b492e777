/*
 * Uploads one image file synchronously over HttpURLConnection. The multipart body has an
 * employeeKey text part and a pic file part. The whole response is then read into an UploadParser.
 * Every outcome, including bad input and exceptions, is reported through the returned parser's
 * code and message rather than by throwing. The finally block closes the file, reader, stream and
 * connection, whichever path was taken.
 */
package com.mivebex.attendance.upload;

import android.text.TextUtils;

import com.mivebex.attendance.parser.BaseParser;
import com.mivebex.attendance.parser.UploadParser;

import custom.android.util.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 图片上传：把图片文件和employeeKey以multipart/form-data POST到服务器。
 * 在后台线程调用；结果总是一个UploadParser，失败时code不为0并带有提示。
 */
public enum SinaHttpsUtils {

	/**
	 * Enum singleton with no per-call state; each call works only on its own locals.
	 */
	INSTANCE;

	private static final String BOUNDARY = "----MiveBexUploadBoundary";
	private static final String LINE_END = "\r\n";

	public UploadParser httpsPostWithPic(String URI, String imagePath, String employeeKey) {
		UploadParser parser = new UploadParser();
		// Checked before any connection opens: a null or empty URI or path, or a missing file,
		// returns ERROR at once.
		if (TextUtils.isEmpty(URI) || TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
			parser.setCode(BaseParser.ERROR);
			parser.setMsg("图片不存在");
			return parser;
		}

		HttpURLConnection httpURLCon = null;
		InputStream is = null;
		BufferedReader in = null;
		FileInputStream fis = null;
		try {
			URL url = new URL(URI);
			httpURLCon = (HttpURLConnection) url.openConnection();
			if (httpURLCon instanceof HttpsURLConnection) {
				((HttpsURLConnection) httpURLCon).setHostnameVerifier(new MyHostnameVerifier());
			}
			httpURLCon.setRequestMethod("POST");
			httpURLCon.setDoOutput(true);
			httpURLCon.setDoInput(true);
			httpURLCon.setUseCaches(false);
			httpURLCon.setRequestProperty("Connection", "Keep-Alive");
			httpURLCon.setRequestProperty("Charset", "UTF-8");
			// The body below uses the same boundary string, so the two must change together.
			httpURLCon.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			OutputStream os = httpURLCon.getOutputStream();
			// employeeKey字段
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"employeeKey\"").append(LINE_END);
			sb.append(LINE_END);
			// A null employeeKey is sent as an empty field rather than left out.
			sb.append(employeeKey == null ? "" : employeeKey).append(LINE_END);
			// 图片文件字段
			File file = new File(imagePath);
			sb.append("--").append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"pic\"; filename=\"").append(file.getName())
					.append("\"").append(LINE_END);
			// The part is labelled image/png whatever the file's real format.
			sb.append("Content-Type: image/png").append(LINE_END);
			sb.append(LINE_END);
			os.write(sb.toString().getBytes("utf-8"));
			fis = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies the file in 4096-byte chunks until read returns -1.
			while ((len = fis.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			// LINE_END first ends the file data, then the boundary with trailing dashes ends the
			// body.
			os.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("utf-8"));
			os.flush();

			int statusCode = httpURLCon.getResponseCode();
			Config.e("ResponseCode:" + statusCode);
			// Only 200 reads the normal stream; any other status reads the error body, which may
			// be null.
			if (statusCode == 200) {
				is = httpURLCon.getInputStream();
			} else {
				is = httpURLCon.getErrorStream();
			}

			String retLine = "";
			if (is != null) {
				in = new BufferedReader(new InputStreamReader(is, "utf-8"));
				String line;
				while ((line = in.readLine()) != null) {
					// readLine drops line breaks, so a multi-line response is joined into one
					// string.
					retLine += line;
				}
			}
			Config.e("ResponseContent:" + retLine);
			parser.resJson = retLine;
			parser.parse(retLine);
			// UploadUtil shows the message of a failed upload
			if (parser.getCode() != BaseParser.SUCCESS && TextUtils.isEmpty(parser.getMsg())) {
				parser.setMsg("上传失败");
			}
		} catch (Exception e) {
			Config.e(e);
			// Any exception thrown in the block, from URL parsing to I/O or parsing, replaces the
			// result with ERROR and a network message.
			parser.setCode(BaseParser.ERROR);
			parser.setMsg("上传失败，请检查网络");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (httpURLCon != null) {
				// disconnect comes last, after the streams taken from the connection are closed.
				httpURLCon.disconnect();
			}
		}
		return parser;
	}
}
