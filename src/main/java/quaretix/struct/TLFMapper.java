/*
 * Holds a layout's page settings (config) and its SVG markup, and turns the SVG into a list of
 * items on request. getItems feeds the stored SVG string through a SAX parser, and the handler
 * collects the items as events arrive, so setSvg has to be called before getItems.
 */
package quaretix.struct;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * tlfファイル(JSON)の構造を表すクラス
 * configにページの条件、svgに帳票の図形を持つ
 *
 */
public class TLFMapper {

	private Config config;
	private String svg;

	public void setConfig(Config config){
		this.config = config;
	}
	public Config getConfig(){
		return this.config;
	}
	public void setSvg(String svg){
		this.svg = svg;
	}

	// svgを解釈して図形とブロックの一覧を返す
	public List<AbstractItem> getItems() throws Exception {
		// Each call builds a fresh handler and parser, so the SVG is parsed again every time and
		// nothing is kept between calls.
		SvgHandler handler = new SvgHandler();
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		// SHAPEコメントを受け取るためLexicalHandlerとしても登録する
		parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
		// The lexical-handler property has to be in place before parse starts, or the handler
		// never receives comments.
		parser.parse(new InputSource(new StringReader(svg)), handler);
		return handler.getParseResult();
	}

	// configの中身、ページの条件だけを持つ
	public static class Config {

		private Page page;

		public void setPage(Page page){
			this.page = page;
		}
		public Page getPage(){
			return this.page;
		}
	}
}
