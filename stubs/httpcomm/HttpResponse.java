package httpcomm;

/**
 * Stand-in for the HTTP library's answer: the status, the body and the content type.
 */
public class HttpResponse {
	int code;
	byte[] data;
	String contentType;

	public int getResponseCode() {
		return code;
	}

	public byte[] getResponseData() {
		return data;
	}

	public String getContentType() {
		return contentType;
	}
}
