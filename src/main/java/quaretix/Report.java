/*
 * Loads a report layout from a JSON file with JSONIC and keeps the pages that callers add.
 * generate then hands the layout and those pages to PDFRender to write the PDF.
 */
package quaretix;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;

import quaretix.render.PDFRender;
import quaretix.struct.TLFMapper;

public class Report {

	private TLFMapper mapper;

	private List<ReportPage> pages;

	public Report(String jsonFilePath) throws Exception {
		mapper = JSON.decode(new FileReader(jsonFilePath), TLFMapper.class);
		pages = new ArrayList<ReportPage>();
	}

	/**
	 * Pages are rendered in the order they are added here, and each one becomes one PDF page.
	 */
	public ReportPage addPage() {
		ReportPage page = new ReportPage();
		pages.add(page);
		return page;
	}

	public void generate(String path) throws Exception {
		PDFRender render = new PDFRender(mapper, pages);
		render.createPDF(path);
	}

}
