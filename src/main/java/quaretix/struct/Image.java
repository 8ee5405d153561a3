/*
 * Describes an image item whose generic keys such as width or x are mapped to the stored property
 * names of either an s-image element or an s-iblock JSON block; getImage then yields the picture
 * as a file.
 */
package quaretix.struct;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import net.arnx.jsonic.util.Base64;

public class Image extends AbstractItem {

	public Image(String type){
		nameMapper = new HashMap<>();
		switch(type){
		case "s-image":
			nameMapper.put("display", "s-image-x-display");
			nameMapper.put("width", "s-image-width");
			nameMapper.put("height", "s-image-height");
			nameMapper.put("x", "s-image-x");
			nameMapper.put("y", "s-image-y");
			break;
		case "s-iblock":
			nameMapper.put("display", "display");
			nameMapper.put("width", "svg-attrs-width");
			nameMapper.put("height", "svg-attrs-height");
			nameMapper.put("x", "svg-attrs-x");
			nameMapper.put("y", "svg-attrs-y");
			break;
		}

	}

	/**
	 * An embedded data URI takes precedence and is written to a temporary file; otherwise the page
	 * entry's image_src path is used, and null results when neither exists.
	 */
	public File getImage() throws Exception {
		String src = get("s-image-xlink:href");
		if(src != null) return createTempImageFile(src);
		if(pageItem == null || !pageItem.has("image_src")) return null;
		return new File(pageItem.get("image_src"));
	}

	private File createTempImageFile(String src) throws Exception {

		int divPoint = src.indexOf(',');
		String type = src.substring(0, divPoint).replaceAll("data:image/", "").replaceAll(";base64", "");
		File tmpFile = File.createTempFile("temp-file-name", "." + type);

		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
		bos.write(Base64.decode(src.substring(divPoint+1)));
		bos.close();
		return tmpFile;
	}
}
