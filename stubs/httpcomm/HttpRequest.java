package httpcomm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Stand-in for the HTTP library the portal uses. It sends a request through MIDP's Connector and
 * HttpConnection and brings back the status, the body and the content type.
 */
public class HttpRequest {
	private String url, method;
	private byte[] body;
	private Hashtable headers;

	public HttpRequest(String url, String method, byte[] body, Hashtable headers) {
		this.url = url;
		this.method = method;
		this.body = body;
		this.headers = headers;
	}

	/**
	 * The alternate-server flag and the last argument do not change where the request goes.
	 */
	public static HttpResponse sendHttpRequest(HttpRequest request, boolean altServer, String extra)
			throws IOException {
		HttpConnection conn = (HttpConnection) Connector.open(request.url);
		try {
			conn.setRequestMethod(request.method);
			for (Enumeration e = request.headers.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				conn.setRequestProperty(key, (String) request.headers.get(key));
			}
			if (request.body != null) {
				OutputStream out = conn.openOutputStream();
				out.write(request.body);
				out.close();
			}
			HttpResponse response = new HttpResponse();
			response.code = conn.getResponseCode();
			response.contentType = conn.getType();
			try {
				InputStream in = conn.openInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n = in.read(buf); n != -1; n = in.read(buf))
					data.write(buf, 0, n);
				in.close();
				response.data = data.toByteArray();
			} catch (IOException e) {
				// An error status has no body to read; the response then holds none.
			}
			return response;
		} finally {
			conn.close();
		}
	}
}
