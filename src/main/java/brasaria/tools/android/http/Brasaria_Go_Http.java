/*
 * HttpURLConnection client that returns the response body as text; the billing requests use it for
 * a form POST.
 */
package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Go_Http {

	public Brasaria_Go_Http(Context con) {
	}

	/**
	 * 发送http请求（在工作线程调用）
	 * @param isGet true:参数拼在url后GET，false:参数作为请求体POST
	 * @param isForm POST时以表单(application/x-www-form-urlencoded)提交
	 * @param retry 失败后重试次数
	 * @return 应答内容，请求失败时为null
	 */
	public String Get_HttpString(String url, String params, boolean isGet, boolean isForm,
			HashMap<String, String> headers, int retry) {
		// Makes retry+1 attempts, so retry 0 means one try. A non-200 status or any exception
		// moves on to the next attempt, and null is returned only after the last attempt fails.
		for (int i = 0; i <= retry; i++) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(isGet ? url + "?" + params : url).openConnection();
				// Each attempt can block for 15 seconds to connect and 15 seconds per read, so
				// this must not run on the main thread.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (headers != null)
					for (Map.Entry<String, String> h : headers.entrySet())
						conn.setRequestProperty(h.getKey(), h.getValue());
				if (!isGet) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					if (isForm)
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = conn.getOutputStream();
					os.write(params.getBytes("UTF-8"));
					os.close();
				}
				// Only HTTP 200 counts as success; for example, a 204 or a 500 is logged and
				// retried.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = is.read(buf)) > 0;)
						bos.write(buf, 0, n);
					is.close();
					// The body is decoded as UTF-8, matching the Accept-Charset header that
					// Brasaria_Statics.getHeader supplies.
					return bos.toString("UTF-8");
				}
				Logs.e("msg", "Get_HttpString, responseCode == " + conn.getResponseCode());
			} catch (Exception e) {
				Logs.e("msg", "Get_HttpString is error, e == " + e);
			}
		}
		return null;
	}
}
