/*
 * Stores an error code, message and location together with the time the object was created, and
 * turns them into a UTF-8 encoded JSON object.
 */
package unnamed;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReport {
	private final long timestamp;
	private final String errorCode;
	private final String message;
	private final String location;
	
	public final Charset charset = Charset.forName("utf-8");
	
	public ErrorReport(String errorCode, String message, String location) {
		this.timestamp = System.currentTimeMillis();
		this.errorCode = errorCode;
		this.message = message;
		this.location = location;
	}
	
	public byte[] toBytes() {		
		try {
			JSONObject json = new JSONObject();
			json.put("timestamp", timestamp);
			json.put("errorCode", errorCode);
			json.put("message", message);
			json.put("location", location);

			return json.toString().getBytes(charset);
		} catch (JSONException e) {
			//ignore
		}
		
		// Reached only when building the JSON throws a JSONException, so callers of toBytes must
		// be ready for a null array.
		return null;
	}
}
