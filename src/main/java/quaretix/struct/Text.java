/*
 * Describes a text item, mapping generic style keys to the property names used by an s-text
 * element or an s-tblock JSON block, and returns either parsed character data or a report-page
 * value.
 */
package quaretix.struct;

import java.util.HashMap;

public class Text extends AbstractItem {

	private String text;

	public Text(String type) {
		nameMapper = new HashMap<>();
		switch(type){
		case "s-text":
			nameMapper.put("display", "s-text-x-display");
			nameMapper.put("font-family", "s-text-font-family");
			nameMapper.put("x", "s-text-l0-x");
			nameMapper.put("y", "s-text-l0-y");
			nameMapper.put("font-size", "s-text-font-size");
			nameMapper.put("text-anchor", "s-text-text-anchor");
			nameMapper.put("fill", "s-text-fill");
			break;
		case "s-tblock":
			nameMapper.put("display", "display");
			nameMapper.put("font-family", "svg-attrs-font-family");
			nameMapper.put("x", "svg-attrs-x");
			nameMapper.put("y", "svg-attrs-y");
			nameMapper.put("font-size", "svg-attrs-font-size");
			nameMapper.put("text-anchor", "svg-attrs-text-anchor");
			nameMapper.put("fill", "svg-attrs-fill");
			break;
		}
	}

	// characterで読み込んだ文字列を書き込む
	public void setText(String text) {
		this.text = text;
	}
	public String getText() {

		// With a page entry attached, the item's value property is used as the key passed to the
		// entry's getValue.
		if (pageItem != null) {
			return pageItem.getValue(get("value"));
		}
		return text;
	}

}
