/*
 * Wraps either a ready PDFont or a classpath TrueType path and document. The TrueType font is
 * loaded on the first getFont call and cached.
 */
package quaretix.render;

import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

public class PDFRenderFont {

	private PDDocument doc = null;
	
	private PDFont font = null;

	private String ttfPath = null;
	
	public PDFRenderFont(PDFont font) {
		this.font = font;
	}
	
	public PDFRenderFont(String ttfPath, PDDocument doc) {
		this.ttfPath = ttfPath;
		this.doc = doc;
	}

	/**
	 * After the first load, later calls return the cached font without reading the resource again.
	 */
	public PDFont getFont() throws Exception {
		if (font == null) {
			try (InputStream inputStream = getClass().getResourceAsStream(ttfPath);) {
				font = PDType0Font.load(doc, inputStream);
			}

		}
		return font;
	}
}
