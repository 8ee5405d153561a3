/*
 * Tests build layouts, generate a PDF into a temporary folder and inspect it through shared
 * helpers. layout() derives variants of sample.tlf by chained string replacement, and generate()
 * writes the PDF and loads it into the pdf field. text(), textBounds() and image() all read that
 * field, so they only work after generate(). Checks compare extracted text, glyph positions in
 * points, or rendered pixel colours.
 */
package quaretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Reportを呼び出し側と同じように使い、書き出したPDFをPDFBoxで読み戻して確かめる
public class ReportTest {

	/**
	 * Every test starts from this layout, either directly or through a copy rewritten by layout().
	 */
	private static final String SAMPLE = "example/sample.tlf";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * generate() reassigns this without closing the old document, so tests that generate twice
	 * close it themselves first.
	 */
	private PDDocument pdf;

	@After
	public void close() throws Exception {
		// Stays null if a test fails before generate() loads anything.
		if (pdf != null) pdf.close();
	}

	@Test
	public void opensLayout() throws Exception {
		Report report = new Report(SAMPLE);
		report.addPage();
		generate(report);
		assertEquals(1, pdf.getNumberOfPages());
		// With no values set, the exact text is just the layout's three own lines, so empty text
		// blocks add nothing.
		assertEquals("quaretix sample\nCourier New\nTimes New Roman\n", text(1));
		try {
			// A missing layout path must surface as FileNotFoundException from the constructor;
			// any other outcome fails the test.
			new Report("no-such-layout.tlf");
			fail();
		} catch (FileNotFoundException e) {
			// ok
		}
	}

	@Test
	public void drawsLayoutShapes() throws Exception {
		Report report = new Report(SAMPLE);
		report.addPage();
		generate(report);
		// Scale 1 renders at 72 dpi, so pixel coordinates equal PDF points measured from the
		// top-left corner.
		BufferedImage img = image(0, 1);
		assertEquals(0xffee00, rgb(img, 140, 180));	// rectの塗り
		assertEquals(0x0000ff, rgb(img, 40, 180));	// rectの枠
		assertTrue(isRed(rgb(img, 43, 240)));	// line
		assertTrue(inked(img, 345, 150, 455, 210));	// ellipse
		assertEquals(0x00a000, rgb(img, 275, 165));	// 埋め込み画像
		// text-anchor: start, middle, end
		Map<String, float[]> at = textBounds(1);
		// Index 0 is the left edge, 1 the right edge and 2 the baseline. The middle check averages
		// both edges, so the centred string must sit at x=297.
		assertEquals(50, at.get("quaretix sample")[0], 0.5);
		assertEquals(297, (at.get("Courier New")[0] + at.get("Courier New")[1]) / 2, 0.5);
		assertEquals(545, at.get("Times New Roman")[1], 0.5);
		assertEquals(60, at.get("quaretix sample")[2], 0.5);
		pdf.close();

		// 塗りなし(none)のrect、パーサが分けて渡す文字参照入りのテキスト
		report = new Report(layout("fill=\\\"#ffee00\\\"", "fill=\\\"none\\\"", ">quaretix sample<", ">Tom &amp; Jerry<"));
		report.addPage();
		generate(report);
		img = image(0, 1);
		// The inside is now white while the border stays blue, so a none fill draws only the
		// outline.
		assertEquals(0xffffff, rgb(img, 140, 180));
		assertEquals(0x0000ff, rgb(img, 40, 180));
		// The &amp; reference must be decoded and joined with its neighbouring characters into a
		// single string.
		assertTrue(text(1).startsWith("Tom & Jerry\n"));
	}

	@Test
	public void fillsTextBlocks() throws Exception {
		Report report = new Report(SAMPLE);
		// Both setters return the page, so the calls chain, and the map form fills the note
		// alongside the title.
		report.addPage().setItemValue("title", "見積書").setItemValues(Collections.singletonMap("note", "No. 1"));
		generate(report);
		assertTrue(text(1).endsWith("見積書\nNo. 1\n"));
		// The title block puts its text at left x=50 and baseline y=300.
		assertEquals(50, textBounds(1).get("見積書")[0], 0.5);
		assertEquals(300, textBounds(1).get("見積書")[2], 0.5);
	}

	@Test
	public void restylesHidesAndShowsBlockOnOnePage() throws Exception {
		// Flips the note block's default display to false, so it appears only where show() is
		// called.
		Report report = new Report(layout("note\\\",\\\"display\\\":\\\"true", "note\\\",\\\"display\\\":\\\"false"));
		ReportPage first = report.addPage();
		first.item("title").setValue("Moved").setStyle("x", "200");
		first.item("note").setValue("Shown").show();
		ReportPage second = report.addPage();
		second.item("title").setValue("Hidden").hide();
		second.item("note").setValue("Not shown");
		generate(report);
		// setStyle("x", "200") moves only page one's title, whose left edge lands at 200 points.
		assertEquals(200, textBounds(1).get("Moved")[0], 0.5);
		assertTrue(text(1).contains("Shown"));
		// hide() removes the title on page two, and the note keeps its hidden default even though
		// a value was set.
		assertFalse(text(2).contains("Hidden"));
		assertFalse(text(2).contains("Not shown"));
	}

	@Test
	public void drawsImageBlockSource() throws Exception {
		Report report = new Report(SAMPLE);
		report.addPage().item("photo").setSource("example/photo.png");
		report.addPage();
		report.addPage().item("photo").show();	// 画像の指定がないページ
		generate(report);
		// image() takes a zero-based page index while text() takes a one-based page number. Only
		// the page with a source shows red; a page with show() but no source stays white.
		assertEquals(0xff0000, rgb(image(0, 1), 325, 325));
		assertEquals(0xffffff, rgb(image(1, 1), 325, 325));
		assertEquals(0xffffff, rgb(image(2, 1), 325, 325));
	}

	@Test
	public void eachPageHasItsOwnValues() throws Exception {
		Report report = new Report(SAMPLE);
		report.addPage().setItemValue("title", "One");
		report.addPage().setItemValue("title", "Two");
		report.addPage();
		generate(report);
		// The third page sets nothing and must not inherit the second page's value.
		assertEquals(3, pdf.getNumberOfPages());
		assertTrue(text(1).contains("One") && !text(1).contains("Two"));
		assertTrue(text(2).contains("Two") && !text(2).contains("One"));
		assertFalse(text(3).contains("Two"));
	}

	@Test
	public void setsUpPageFromLayout() throws Exception {
		Report a3 = new Report(layout("\"A4\"", "\"A3\""));
		a3.addPage();
		generate(a3);
		// 841.89 by 1190.55 points is A3 portrait, with no rotation.
		assertEquals(841.89, pdf.getPage(0).getMediaBox().getWidth(), 0.01);
		assertEquals(1190.55, pdf.getPage(0).getMediaBox().getHeight(), 0.01);
		assertEquals(0, pdf.getPage(0).getRotation());
		pdf.close();

		Report landscape = new Report(layout("portrait", "landscape"));
		landscape.addPage();
		generate(landscape);
		// Landscape comes out as a 90-degree page rotation, so the rendered image is wider than
		// tall, and the rect fill is still found at (140, 180).
		assertEquals(90, pdf.getPage(0).getRotation());
		BufferedImage img = image(0, 1);
		assertTrue(img.getWidth() > img.getHeight());
		assertEquals(0xffee00, rgb(img, 140, 180));
	}

	@Test
	public void embedsFonts() throws Exception {
		Report report = new Report(SAMPLE);
		report.addPage().setItemValue("title", "日本語").setItemValue("note", "明朝");
		generate(report);
		PDPage page = pdf.getPage(0);
		Set<String> names = new HashSet<>();
		for (COSName name : page.getResources().getFontNames()) {
			// Embedded subsets carry a six-letter tag and a plus sign, e.g. "ABCDEF+IPAGothic"
			// becomes "IPAGothic", so only base names are compared.
			names.add(page.getResources().getFont(name).getName().replaceFirst("^[A-Z]{6}\\+", ""));
		}
		assertEquals(new HashSet<>(Arrays.asList("Helvetica", "Courier", "Times-Roman", "IPAGothic", "IPAMincho")), names);
	}

	@Test
	public void strokeTypes() throws Exception {
		// 点線のrectの後に、太さ2の赤い線(y=240)を4倍で描き、x=45から545までの色の切り替わりを数える
		assertEquals(0, strokeChanges("solid"));
		// The dashed count must exceed 100, and dotted must be about twice dashed, within 0.2 of
		// that ratio.
		int dashed = strokeChanges("dashed");
		int dotted = strokeChanges("dotted");
		assertTrue(dashed > 100);
		assertEquals(2, dotted / (float) dashed, 0.2);
	}

	@Test
	public void layoutShapesWithDisplayFalseAreNotDrawn() throws Exception {
		// Sets every x-display attribute to false, after which no text is extracted and the upper
		// 290 points must contain no non-white pixel.
		Report report = new Report(layout("x-display=\\\"true\\\"", "x-display=\\\"false\\\""));
		report.addPage();
		generate(report);
		assertEquals("", text(1).trim());
		assertFalse(inked(image(0, 1), 0, 0, 595, 290));
	}

	@Test
	public void skipsWhatIsNotABlock() throws Exception {
		// Inserts a plain XML comment, which must not become an item. An unknown id given to
		// setItemValue must be ignored without error.
		Report report = new Report(layout("</g></svg>", "<!--a plain comment--></g></svg>"));
		report.addPage().setItemValue("no-such-id", "X").setItemValue("title", "T");
		generate(report);
		assertEquals("quaretix sample\nCourier New\nTimes New Roman\nT\n", text(1));
	}

	private int strokeChanges(String strokeType) throws Exception {
		// The replacements chain: solid becomes dotted, every dotted becomes dashed, then every
		// dashed becomes strokeType, so each stroked shape ends with the requested type.
		Report report = new Report(layout("x-stroke-type=\\\"solid", "x-stroke-type=\\\"dotted",
				"x-stroke-type=\\\"dashed", "x-stroke-type=\\\"" + strokeType));
		report.addPage();
		generate(report);
		// At scale 4 one point spans 4 pixels, so the scan runs x=180..2179 along row 960, the red
		// line at y=240.
		BufferedImage img = image(0, 4);
		int changes = 0;
		for (int x = 45 * 4; x < 545 * 4; x++) {
			// Counts each boundary between red and non-red neighbours. A solid line yields 0, and
			// each dash adds 2.
			if (isRed(rgb(img, x, 240 * 4)) != isRed(rgb(img, x + 1, 240 * 4))) changes++;
		}
		pdf.close();
		return changes;
	}

	// sample.tlfの文字列を順に置き換えたレイアウトを作る (置換前, 置換後, ...)
	private String layout(String... fromTo) throws Exception {
		// Replacements apply in argument order, each to the previous result. assertTrue fails the
		// test when a search string is absent, so an unchanged layout cannot pass unnoticed.
		String tlf = new String(Files.readAllBytes(Paths.get(SAMPLE)), StandardCharsets.UTF_8);
		for (int i = 0; i < fromTo.length; i += 2) {
			assertTrue(tlf.contains(fromTo[i]));
			tlf = tlf.replace(fromTo[i], fromTo[i + 1]);
		}
		// newFile gives a distinct file on each call, so one test can build several layouts.
		File file = tmp.newFile();
		Files.write(file.toPath(), tlf.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	private void generate(Report report) throws Exception {
		// Every call overwrites the same out.pdf.
		File file = new File(tmp.getRoot(), "out.pdf");
		report.generate(file.getPath());
		pdf = PDDocument.load(file);
	}

	private String text(int page) throws Exception {
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setStartPage(page);
		stripper.setEndPage(page);
		return stripper.getText(pdf);
	}

	// 文字列ごとの左端、右端、ベースライン (ページ左上からの点)
	private Map<String, float[]> textBounds(int page) throws Exception {
		Map<String, float[]> bounds = new HashMap<>();
		PDFTextStripper stripper = new PDFTextStripper() {
			@Override
			protected void writeString(String text, List<TextPosition> positions) {
				// The first glyph gives the left edge and baseline; the last glyph's x plus its
				// width gives the right edge.
				TextPosition first = positions.get(0), last = positions.get(positions.size() - 1);
				// Keyed by the string's text, so a repeated string keeps only its last position.
				bounds.put(text, new float[] { first.getXDirAdj(), last.getXDirAdj() + last.getWidthDirAdj(), first.getYDirAdj() });
			}
		};
		stripper.setStartPage(page);
		stripper.setEndPage(page);
		// The returned text is discarded; getText runs only to fire writeString for each string.
		stripper.getText(pdf);
		return bounds;
	}

	private BufferedImage image(int page, int scale) throws Exception {
		return new PDFRenderer(pdf).renderImage(page, scale);
	}

	private static int rgb(BufferedImage img, int x, int y) {
		// Drops the alpha byte so results compare against plain 0xRRGGBB values.
		return img.getRGB(x, y) & 0xffffff;
	}

	// 範囲内に白以外の画素があるか
	private static boolean inked(BufferedImage img, int x0, int y0, int x1, int y1) {
		// The right and bottom bounds are exclusive, and the scan returns at the first non-white
		// pixel.
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if (rgb(img, x, y) != 0xffffff) return true;
			}
		}
		return false;
	}

	private static boolean isRed(int rgb) {
		// The red channel must exceed 0xc0 while the green-blue part stays below 0x6060. For
		// example, 0xff0000 passes, but white 0xffffff fails on its low 0xffff.
		return (rgb >> 16) > 0xc0 && (rgb & 0xffff) < 0x6060;
	}
}
