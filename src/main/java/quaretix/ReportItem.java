/*
 * Stores one layout item's per-page overrides as string key/value pairs. The value, image source
 * and display flag go under fixed keys, and style setters use the caller's own key. Each setter
 * returns this, so calls can be chained.
 */
package quaretix;

import java.util.HashMap;
import java.util.Map;

public class ReportItem {

	private Map<String, String> property = new HashMap<String, String>();

	public ReportItem setValue(final String value) {
		property.put("value", value);
		return this;
	}

	/**
	 * A key that is present but was set to null returns null rather than defaultVal.
	 */
	public String getValue(String defaultVal) {
		if (property.containsKey("value")) {
			return property.get("value");
		}
		return defaultVal;
	}

	public ReportItem setStyle(String k, String v) {
		property.put(k, v);
		return this;
	}

	public ReportItem setSource(String src) {
		property.put("image_src", src);
		return this;
	}

	public ReportItem hide() {
		property.put("display", "false");
		return this;
	}

	public ReportItem show() {
		property.put("display", "true");
		return this;
	}

	public boolean has(String k) {
		return property.containsKey(k);
	}

	public String get(String k) {
		if (!has(k)) {
			return null;
		}
		return property.get(k);
	}

}
