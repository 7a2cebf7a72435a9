/*
 * Builds a GET URL from a base and URL-encoded parameters, returns a 200 reply read fully as UTF-8
 * text, and returns an empty string for any other status or after logging any exception.
 */
package com.valvizo.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET requests to the push server. The URLs end in '?', so the encoded parameters follow.
 */
public class NetWorkHttp {

	/**
	 * Returns the reply body as text, or "" on any failure.
	 */
	public static String HttpReq(String url, Map<String, String> params)
	{
		try
		{
			StringBuilder query = new StringBuilder(url);
			for (Map.Entry<String, String> entry : params.entrySet())
			{
				if (query.charAt(query.length() - 1) != '?')
					query.append('&');
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
			// Connecting and reading may each take up to 15 s; a timeout throws and is caught
			// below, so the call returns "".
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, which stops the loop.
			while ((length = in.read(buffer)) > 0)
				body.write(buffer, 0, length);
			in.close();
			return body.toString("UTF-8");
		}
		catch (Exception e)
		{
			NtfUtil.SaveLogServer("HttpReq failed: " + e);
			return "";
		}
	}
}
