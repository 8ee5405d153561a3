/*
 * Turns a TLFMapper layout and a list of ReportPage overrides into a PDF file. createPDF adds one
 * PDF page per ReportPage in list order. For each page it draws the mapper's Text, Rect, Line,
 * Image and Ellipse items in mapper order, binding each item to that page first. A drawItem
 * overload for each kind reads position and style by key, then flips y from top-down layout units
 * to PDF's bottom-up origin. Fonts are built once per renderer, on the first text draw.
 */
package quaretix.render;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

import quaretix.ReportPage;
import quaretix.struct.AbstractItem;
import quaretix.struct.Ellipse;
import quaretix.struct.Image;
import quaretix.struct.Line;
import quaretix.struct.Rect;
import quaretix.struct.TLFMapper;
import quaretix.struct.Text;

public class PDFRender {

	private TLFMapper mapper;
	private List<ReportPage> pages;

	/**
	 * Filled by getFont; keyed by font-family name.
	 */
	private Map<String, PDFRenderFont> fonts;

	public PDFRender(TLFMapper mapper, List<ReportPage> pages) {
		this.mapper = mapper;
		this.pages = pages;
	}

	public File createPDF(String path) throws Exception {
		// Create a new document
		PDDocument document = new PDDocument();

		for (ReportPage page : pages) {
			drawPage(document, page);
		}

		// The document must be saved before it is closed, because closing releases the resources
		// that saving writes out.
		document.save(path);
		document.close();

		return new File(path);
	}

	private void drawPage(PDDocument document, ReportPage rpage) throws Exception {

		PDRectangle bgPage = PDRectangle.A4;

		// Page config
		String paperType = mapper.getConfig().getPage().getPaperType();
		// Any paper type other than A3 keeps the A4 default.
		switch (paperType) {
		case "A3":
			bgPage = PDRectangle.A3;
			break;
		}

		boolean isLandscape = false;
		String ori = mapper.getConfig().getPage().getOrientation();
		if ("landscape".equals(ori)) {
			isLandscape = true;
		}

		// Create a new blank page and add it to the document
		PDPage page = new PDPage(bgPage);
		// Landscape keeps the portrait media box and only rotates how the page is shown, so width
		// and height below are still the portrait values.
		if (isLandscape) {
			page.setRotation(90);
		}
		document.addPage(page);

		float page_height = page.getMediaBox().getHeight();
		float page_width = page.getMediaBox().getWidth();

		// Start a new content stream which will "hold" the to be created
		// content
		try (PDPageContentStream contentStream = new PDPageContentStream(document, page);) {

			if (isLandscape) {
				// The matrix maps a layout point (x, y) to (page_width - y, x), so landscape
				// content lands on the portrait box that the 90 degree rotation shows sideways.
				// The landscape height is the portrait width, hence the swap used for the y flip.
				contentStream.transform(new Matrix(0, 1, -1, 0, page_width, 0));
				page_height = page_width;
			}

			List<AbstractItem> items = mapper.getItems();
			// Items of any other class are skipped without drawing.
			for (AbstractItem item : items) {
				// The same item objects are reused for every page, so each one is rebound to the
				// current page before it is drawn.
				item.setReportPage(rpage);
				if (item instanceof Text) {
					drawItem(document, contentStream, (Text) item, page_height);
				} else if (item instanceof Rect) {
					drawItem(document, contentStream, (Rect) item, page_height);
				} else if (item instanceof Line) {
					drawItem(document, contentStream, (Line) item, page_height);
				} else if (item instanceof Image) {
					drawItem(document, contentStream, (Image) item, page_height);
				} else if (item instanceof Ellipse) {
					drawItem(document, contentStream, (Ellipse) item, page_height);
				}
			}

		}
	}

	private void drawItem(PDDocument document, PDPageContentStream contentStream, Text item, float page_height)
			throws Exception {
		// Hidden items and items without text return before any font is loaded.
		if (!item.getBool("display")) {
			return;
		}

		String text = item.getText();
		if (text == null) {
			return;
		}

		PDFont font = getFont(document, item.get("font-family"));

		float x = item.getFloat("x");
		// Layout y counts down from the top, so subtracting it from page_height gives PDF's upward
		// y, which newLineAtOffset uses as the text baseline.
		float y = page_height - item.getFloat("y");
		float fontSize = item.getFloat("font-size");

		// Adjust for Text-Anchor
		float fontWidth = (font.getStringWidth(text) / 1000) * fontSize;

		// getStringWidth is in thousandths of an em, so dividing by 1000 and multiplying by
		// fontSize gives points. A 500-unit string at size 12 is 6 points wide, so middle moves x
		// left by 3.
		String anchor = item.get("text-anchor");
		switch (anchor) {
		case "middle":
			x -= (fontWidth / 2);
			break;
		case "end":
			x -= fontWidth;
			break;
		case "start":
		default:
			// nothing
		}

		// Color.decode parses strings such as #FF0000; the non-stroking color is what text glyphs
		// are painted with.
		contentStream.setNonStrokingColor(Color.decode(item.get("fill")));
		contentStream.beginText();
		contentStream.setFont(font, fontSize);
		contentStream.newLineAtOffset(x, y);
		contentStream.showText(text);
		contentStream.endText();

	}

	private void drawItem(PDDocument document, PDPageContentStream contentStream, Rect item, float page_height)
			throws Exception {

		if (!item.getBool("s-rect-x-display")) {
			return;
		}

		float x = item.getFloat("s-rect-x");
		float height = item.getFloat("s-rect-height");
		float width = item.getFloat("s-rect-width");
		// Layout y is the rectangle's top edge, so height is also subtracted to reach PDF's
		// lower-left corner. With page_height 842, y 100 and height 50, the corner is at 692.
		float y = page_height - item.getFloat("s-rect-y") - height;

		// 塗りなし(none)は白と同じく塗らない
		String fill = item.get("s-rect-fill", "none");
		Color bgColor = "none".equals(fill) ? Color.white : Color.decode(fill);
		if (!Color.white.equals(bgColor)) {
			// The fill gets its own path because fill consumes the current path; the outline
			// re-adds the rectangle below.
			contentStream.addRect(x, y, width, height);
			contentStream.setNonStrokingColor(bgColor);
			contentStream.fill();
		}

		String strokeType = item.get("s-rect-x-stroke-type");
		// The array gives on and off lengths in points, and the second argument is the phase.
		// Dashed is 2 on and 2 off.
		switch (strokeType) {
		case "dashed":
			contentStream.setLineDashPattern(new float[] { 2, 2 }, 2);
			break;
		case "dotted":
			contentStream.setLineDashPattern(new float[] { 1, 1 }, 1);
			break;
		case "plain":
		default:
			// solid line; clear any dash pattern left by a previous item
			contentStream.setLineDashPattern(new float[] {}, 0);
		}

		contentStream.addRect(x, y, width, height);
		contentStream.setStrokingColor(Color.decode(item.get("s-rect-stroke")));
		contentStream.setLineWidth(item.getFloat("s-rect-stroke-width"));
		contentStream.stroke();

	}

	private void drawItem(PDDocument document, PDPageContentStream contentStream, Line item, float page_height)
			throws Exception {

		if (!item.getBool("s-line-x-display")) {
			return;
		}

		float x1 = item.getFloat("s-line-x1");
		// Each endpoint is flipped on its own; unlike rectangles and images, no height term
		// applies.
		float y1 = page_height - item.getFloat("s-line-y1");
		float x2 = item.getFloat("s-line-x2");
		float y2 = page_height - item.getFloat("s-line-y2");

		String strokeType = item.get("s-line-x-stroke-type");
		switch (strokeType) {
		case "dashed":
			contentStream.setLineDashPattern(new float[] { 2, 2 }, 2);
			break;
		case "dotted":
			contentStream.setLineDashPattern(new float[] { 1, 1 }, 1);
			break;
		case "plain":
		default:
			// solid line; clear any dash pattern left by a previous item
			contentStream.setLineDashPattern(new float[] {}, 0);
		}

		contentStream.setStrokingColor(Color.decode(item.get("s-line-stroke")));
		contentStream.setLineWidth(item.getFloat("s-line-stroke-width"));

		contentStream.moveTo(x1, y1);
		contentStream.lineTo(x2, y2);
		contentStream.stroke();

	}

	private void drawItem(PDDocument document, PDPageContentStream contentStream, Image item, float page_height)
			throws Exception {
		if (!item.getBool("display")) {
			return;
		}

		File file = item.getImage();
		if (file == null) {
			return;
		}

		float width = item.getFloat("width");
		float height = item.getFloat("height");

		float x = item.getFloat("x");
		// As with rectangles, the layout y marks the top edge, so height is subtracted to get the
		// lower-left corner.
		float y = page_height - item.getFloat("y") - height;

		// The decoder is chosen from the file suffix, and the image is added to this document.
		PDImageXObject pdImage = PDImageXObject.createFromFileByExtension(file, document);

		// TODO
		String type = item.get("type");
		if ("s-iblock".equals(type)) {
			System.out.println("todo");
		}

		// The image is scaled to fill width by height points, whatever its pixel size.
		contentStream.drawImage(pdImage, x, y, width, height);

	}

	private void drawItem(PDDocument document, PDPageContentStream contentStream, Ellipse ellipse, float page_height)
			throws Exception {

		if (!ellipse.getBool("s-ellipse-x-display")) {
			return;
		}

		float rx = ellipse.getFloat("s-ellipse-rx");
		float ry = ellipse.getFloat("s-ellipse-ry");

		float cx = ellipse.getFloat("s-ellipse-cx");
		// Only the centre is flipped; the radii are distances and stay as given.
		float cy = page_height - ellipse.getFloat("s-ellipse-cy");

		// kap scales each radius to the distance of the curve control points from the quarter's
		// end points; for rx 10, ox is about 5.52.
		final float kap = 0.5522848f;
		// The path starts at the rightmost point and runs counterclockwise through top, left and
		// bottom, one cubic curve per quarter. No color, width or dash is set here, so the stroke
		// uses the state earlier items left in this stream.
		float ox = kap * rx;
		float oy = kap * ry;
		// Move to Start
		contentStream.moveTo(cx + rx, cy);
		// draw Top-Right
		contentStream.curveTo(cx + rx, cy + oy, cx + ox, cy + ry, cx, cy + ry);
		// draw Top-Left
		contentStream.curveTo(cx - ox, cy + ry, cx - rx, cy + oy, cx - rx, cy);
		// draw Bottom-Left
		contentStream.curveTo(cx - rx, cy - oy, cx - ox, cy - ry, cx, cy - ry);
		// draw Bottom-Right
		contentStream.curveTo(cx + ox, cy - ry, cx + rx, cy - oy, cx + rx, cy);
		// Stroke
		contentStream.stroke();

	}

	private PDFont getFont(PDDocument document, String face) throws Exception {
		// The TrueType entries are bound to the document passed on this first call.
		if (fonts == null) {
			fonts = new HashMap<String, PDFRenderFont>();
			fonts.put("Helvetica", new PDFRenderFont(PDType1Font.HELVETICA));
			fonts.put("Courier New", new PDFRenderFont(PDType1Font.COURIER));
			fonts.put("Times New Roman", new PDFRenderFont(PDType1Font.TIMES_ROMAN));

			Properties prop = new Properties();
			// fontname.xml is a Properties XML file mapping family names to classpath TrueType
			// paths. Its entries are put after the three standard fonts, so a matching name
			// replaces them.
			prop.loadFromXML(getClass().getResourceAsStream("/quaretix/fonts/fontname.xml"));
			for (Map.Entry<Object, Object> e : prop.entrySet()) {
				fonts.put(e.getKey().toString(), new PDFRenderFont(e.getValue().toString(), document));
			}
		}
		// A TrueType file is read only when its family is first requested here.
		return fonts.get(face).getFont();
	}
}
