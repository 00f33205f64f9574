package json;

/**
 * Stand-in for the JSON library the portal uses; org.json does the parsing.
 */
public class JSONArray {
	private org.json.JSONArray array;

	public JSONArray(String text) {
		array = new org.json.JSONArray(text);
	}

	public int length() {
		return array.length();
	}

	/**
	 * An object element comes back as a json.JSONObject.
	 */
	public Object get(int i) {
		Object o = array.get(i);
		return o instanceof org.json.JSONObject ? new JSONObject((org.json.JSONObject) o) : o;
	}
}
