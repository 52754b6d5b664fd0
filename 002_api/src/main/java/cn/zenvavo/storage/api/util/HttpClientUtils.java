/*
 * Downloads URL content into files or streams and checks whether a URL exists, handing the work to
 * HttpConnectionPoolUtils.
 */
package cn.zenvavo.storage.api.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class HttpClientUtils {

	public static void downloadFile(String url, File file) throws IOException {
		// Commons IO opens the file and creates any missing parent directories. The finally block
		// closes the file quietly even when the download throws.
		FileOutputStream outputStream = org.apache.commons.io.FileUtils.openOutputStream(file);
		try {
			downloadStream(url,outputStream);
		} finally {
			IOUtils.closeQuietly(outputStream);
		}
	}

	public static void downloadStream(String url, OutputStream outputStream) {
		HttpConnectionPoolUtils.downloadStream(url,outputStream);
	}

	public static boolean exist(String url){
		return HttpConnectionPoolUtils.exist(url);
	}
}
