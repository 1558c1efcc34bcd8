// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope over HttpURLConnection and reads the reply into it.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private String url;
	private final int timeout;
	private HttpURLConnection connection;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** Sends the envelope; an HTTP error or a soap:Fault throws. The timeout (ms) bounds connect and each read. */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		envelope.write(buf);
		byte[] request = buf.toByteArray();

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		connection = c;
		c.setConnectTimeout(timeout);
		c.setReadTimeout(timeout);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		c.setFixedLengthStreamingMode(request.length);
		OutputStream out = c.getOutputStream();
		try {
			out.write(request);
		} finally {
			out.close();
		}

		int code = c.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// A fault comes back as HTTP 500 with an envelope; parsing it throws with its faultstring.
			InputStream err = c.getErrorStream();
			if (code == HttpURLConnection.HTTP_INTERNAL_ERROR && err != null) {
				try {
					envelope.parse(err, charset(c.getContentType()));
				} finally {
					err.close();
				}
			}
			throw new IOException("HTTP " + code + " from " + url);
		}
		InputStream in = c.getInputStream();
		try {
			envelope.parse(in, charset(c.getContentType()));
		} finally {
			in.close();
		}
	}

	public ServiceConnection getServiceConnection() throws IOException {
		final HttpURLConnection c = connection;
		return new ServiceConnection() {
			@Override
			public void disconnect() {
				if (c != null) {
					c.disconnect();
				}
			}
		};
	}

	/** The charset named in a Content-Type header, or null to let the parser read it from the document. */
	private static String charset(String contentType) {
		if (contentType == null) {
			return null;
		}
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("charset=")) {
				return part.substring(8).replace("\"", "").trim();
			}
		}
		return null;
	}
}
