package json;

/**
 * Stand-in for the JSON library the portal uses; an object read by org.json.
 */
public class JSONObject {
	private org.json.JSONObject object;

	JSONObject(org.json.JSONObject object) {
		this.object = object;
	}

	public String getString(String key) {
		return object.getString(key);
	}
}
