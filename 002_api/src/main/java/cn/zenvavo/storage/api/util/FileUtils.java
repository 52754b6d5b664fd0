package cn.zenvavo.storage.api.util;

import org.apache.commons.io.FilenameUtils;

public class FileUtils {

	/**
	 * Example: "a.png" gives "png"; a name without a dot gives "".
	 */
	public static String getExtension(String name) {
		return FilenameUtils.getExtension(name);
	}
}
