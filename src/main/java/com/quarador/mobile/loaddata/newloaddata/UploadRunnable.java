/*
 * Extends HttpRunnableFather with a run method that does nothing. It also holds two private
 * helpers that behave like those in HttpRunnable: one reads a stream into a UTF-8 string, and the
 * other finds the first Set-Cookie attribute whose name contains SESSIONID and hands it to
 * onCookIDListener.
 */
package com.quarador.mobile.loaddata.newloaddata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class UploadRunnable extends HttpRunnableFather {
	private long totalSize;

	@Override
	public void run() {
	}

	/**
	 * Returns null when reading fails, and in that case the stream is left open, since it is
	 * closed only on the success path.
	 */
	private String streamToStr(InputStream is) {

		try {
			ByteArrayOutputStream bos = null;
			byte[] data = null;

			bos = new ByteArrayOutputStream();
			int len = -1;
			byte[] datas = new byte[1024];
			while ((len = is.read(datas)) != -1) {
				bos.write(datas, 0, len);
			}
			is.close();
			bos.close();
			data = bos.toByteArray();
			String resultString = new String(data, "UTF-8");//转化为字符串格式!!!
			return resultString;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存cookID
	 */
	private void getCookies(HttpResponse httpResponse) {
		Header[] headers = httpResponse.getHeaders("Set-Cookie");
		if (headers == null) {
			return;
		}
		for (int i = 0; i < headers.length; i++) {
			String value = headers[i].getValue();
			String[] va = value.split(";");
			for (int j = 0; j < va.length; j++) {
				// split("=")[0] keeps just the attribute name, for example "Path" from "Path=/",
				// and the first name containing SESSIONID ends the whole scan.
				String string = va[j].split("=")[0].trim();
				if (string != null && string.indexOf("SESSIONID") >= 0) {
					if (onCookIDListener != null) {
						onCookIDListener.onCookID(va[j]);
					}
					return;
				}
			}
		}
	}
}
