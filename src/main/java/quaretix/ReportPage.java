/*
 * Maps item ids to ReportItem overrides for a single page, creating an item on first access so
 * that setters never meet a missing id.
 */
package quaretix;

import java.util.HashMap;
import java.util.Map;

public class ReportPage {

	private Map<String, ReportItem> items = new HashMap<String, ReportItem>();

	/**
	 * Repeated calls with the same id return the same instance, so later setters add to earlier
	 * ones.
	 */
	public ReportItem item(final String id) {
		if (!has(id)) {
			items.put(id, new ReportItem());
		}
		return items.get(id);
	}

	public boolean has(final String id) {
		return items.containsKey(id);
	}

	public ReportPage setItemValue(final String id, final String value) {
		item(id).setValue(value);
		return this;
	}

	public ReportPage setItemValues(final Map<String, String> values) {
		values.forEach((k, v) -> {
			item(k).setValue(v);
		});
		return this;
	}

}
