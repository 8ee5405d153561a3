/*
 * Stores one drawable item's attributes as a flat string map built from SAX attributes or nested
 * JSON, optionally overridden by a report-page entry matched on the item's id.
 */
package quaretix.struct;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

import quaretix.ReportItem;
import quaretix.ReportPage;

// SVGの中に埋め込まれてるjson情報の構造を表すクラスの基底クラス
public class AbstractItem {

	private Map<String, String> property;
	// attributeとまったく異なる場合の対応を目的とする
	protected Map<String, String> nameMapper = null;
	// ReportItemの情報が適用される場合のデータ
	protected ReportItem pageItem = null;

	public AbstractItem(){
		this.property = new HashMap<>();
	}

	/**
	 * Each key is the prefix, a dash and the qualified name, so prefix s-rect with attribute width
	 * gives s-rect-width.
	 */
	public void parseProperty(Attributes attrs, String prefix) {
		for (int i = 0;i < attrs.getLength();i++) {
			String key = prefix + "-" + attrs.getQName(i);
			property.put(key, attrs.getValue(i));
		}
	}

	/**
	 * Nested maps extend the prefix with their key and a dash, so {svg:{attrs:{x:5}}} under an
	 * empty prefix stores svg-attrs-x as 5; null values are skipped.
	 */
	@SuppressWarnings("rawtypes")
	public void parseProperty(Map<?,?> attrs, String prefix) {
		for (Map.Entry elem : attrs.entrySet()) {
			if(elem.getValue() == null)	continue;
			if(elem.getValue() instanceof Map){
				parseProperty((Map<?,?>)elem.getValue(), prefix + elem.getKey().toString() + "-");
				continue;
			}
			String key = elem.getKey().toString();
			String value = elem.getValue().toString();
			property.put(prefix + key, value);
		}
	}

	// pageItemを設定する
	public void setReportPage(ReportPage page){
		this.pageItem = null;
		String id = get("id");
		if(!page.has(id)) return;
		this.pageItem = page.item(id);
	}

	// keyに対応するデータを返す
	public String get(String key) {
		return get(key, null);
	}
	/**
	 * The page entry is checked with the unmapped key; only the property map lookup uses the
	 * nameMapper alias.
	 */
	public String get(String key, String def) {
		if(pageItem != null && pageItem.has(key)){
			return pageItem.get(key);
		}
		if(nameMapper != null && nameMapper.containsKey(key)) {
			key = nameMapper.get(key);
		}
		return property.getOrDefault(key, def);
	}
	public float getFloat(String key) {
		return Float.parseFloat(get(key, "0"));
	}
	public boolean getBool(String key) {
		return Boolean.parseBoolean(get(key, "false"));
	}
}
