/*
 * Builds a two-page PDF from the sample layout. Page one fills text blocks, restyles the note and
 * points the image block at a file; page two sets its values from a map and hides the image block.
 */
import java.util.HashMap;
import java.util.Map;

import quaretix.Report;
import quaretix.ReportPage;

// quaretixの使い方の例: example/sample.tlf のレイアウトから2ページのPDFを作る
// 使い方: java -cp "target/classes:target/dependency/*" example/Example.java 出力先.pdf
public class Example {

	public static void main(String[] args) throws Exception {
		Report report = new Report("example/sample.tlf");

		// 1ページ目: テキストブロックに値を入れ、画像ブロックに画像を指定する
		ReportPage first = report.addPage();
		first.setItemValue("title", "見積書のサンプル");
		first.item("note").setValue("page 1 of 2").setStyle("fill", "#cc0000");
		first.item("photo").setSource("example/photo.png");

		// 2ページ目: 値をまとめて入れ、画像ブロックは隠す
		Map<String, String> values = new HashMap<String, String>();
		values.put("title", "Second page");
		values.put("note", "page 2 of 2");
		report.addPage().setItemValues(values).item("photo").hide();

		// args[0] is the output path, and running without an argument throws
		// ArrayIndexOutOfBoundsException before any PDF is written.
		report.generate(args[0]);
	}
}
