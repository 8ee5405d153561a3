/*
 * Builds the list of report items while a SAX parser walks an SVG document. Elements whose class
 * names a known shape add a new item and feed it their attributes; character data is written into
 * the latest item as text; comments beginning with SHAPE carry JSON that adds text or image
 * blocks. getParseResult returns the list in the order the parser reported them.
 */
package quaretix.struct;

import java.io.CharArrayReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAXParserのparseメソッドに渡すDefaultHandlerクラス
 * 各parseはイベント駆動型であるので、
 * イベントに応じて走らせるメソッド内でリスト要素の追加・変更を行う
 *
 */
public class SvgHandler extends DefaultHandler implements LexicalHandler {

	// 出力対象のSVG構造の一覧
	private List<AbstractItem> list;
	// startElementなどで自由に利用できるアイテム
	private AbstractItem item;
	// 要素の開始から読み込んだ文字データ (パーサは分けて渡すことがある)
	private StringBuilder chars = new StringBuilder();

	public SvgHandler() {
		this.list = new ArrayList<>();
	}

	// 要素の読み込み開始時に走らせる処理
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		// Character data is collected per element, so the buffer restarts at each start tag.
		chars.setLength(0);
		//attributeからclassの有無を判定し、その結果で条件分岐する
		String value = attrs.getValue("class");
		if (value == null) return;

		// class属性によってModelクラスを追加、変更する
		switch(value){
		case "s-text":
			list.add(new Text(value));
			break;
		case "s-rect":
			list.add(new Rect());
			break;
		case "s-line":
			list.add(new Line());
			break;
		case "s-image":
			list.add(new Image(value));
			break;
		case "s-ellipse":
			list.add(new Ellipse());
			break;
		}

		//最新のitemを編集する
		if (!list.isEmpty()) {
			item = list.get(list.size() - 1);
		}
		if(item == null) return;

		// 属性をプロパティとして取り込む
		item.parseProperty(attrs, value);
	}

	// 要素の読み込み終了時に走らせる処理
	@Override
	public void endElement(String uri, String localName, String qName) {

	}

	// 文字データの読み込み時に走る処理
	@Override
	public void characters(char[] characters, int offset, int len) {
		// The parser may split one run of text over several calls, so the accumulated buffer, not
		// this chunk, is stored each time.
		chars.append(characters, offset, len);
		((Text) item).setText(chars.toString());
	}

	// コメントが登場したらJSONの解釈を行う
	@Override
	public void comment(char[] charArray, int start, int length) throws SAXException {
		Map<String, Object> data = null;

		// The first five characters read must spell SHAPE for the remaining text to be decoded as
		// JSON; any read or decode error is rethrown as a SAXException.
		CharArrayReader reader = new CharArrayReader(charArray, 0, length-5);

		try {
			char[] cmpStr = new char[5];
			reader.read(cmpStr);

			// コメントがSHAPEを含むか否かで分岐
			if(!"SHAPE".equals(new String(cmpStr))) return;
			// SHAPEを含むのでJSONを解釈する
			data = JSON.decode(reader);
		} catch (Exception e) {
			throw new SAXException(e);
		}

		// 見つけたタグの内容に応じてクラスを変更する
		String type = data.get("type").toString();
		switch(type){
		case "s-tblock":
			Text text = new Text(type);
			text.parseProperty(data, "");
			list.add(text);
			break;
		case "s-iblock":
			Image image = new Image(type);
			image.parseProperty(data, "");
			list.add(image);
			break;
		}
	}

	public List<AbstractItem> getParseResult() {
		return this.list;
	}

	@Override
	public void endCDATA() throws SAXException {

	}

	@Override
	public void endDTD() throws SAXException {

	}

	@Override
	public void endEntity(String name) throws SAXException {

	}

	@Override
	public void startCDATA() throws SAXException {

	}

	@Override
	public void startDTD(String name, String publicId, String systemId)	throws SAXException {

	}

	@Override
	public void startEntity(String name) throws SAXException {

	}
}
