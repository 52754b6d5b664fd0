/*
 * Checks HttpClientUtils against an AliOssStubServer. An object is stored with a raw HTTP PUT,
 * then downloaded to a file and checked for existence, and a missing key is probed.
 * try-with-resources closes the server at the end.
 */
package cn.zenvavo.storage.api.util;

import cn.zenvavo.storage.api.exception.StorageException;
import cn.zenvavo.storage.stubs.AliOssStubServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.output.NullOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HttpClientUtilsTest {

	@TempDir
	File dir;

	@Test
	void downloadsAndChecksAServedUrlAndFailsOnAMissingOne() throws IOException {
		try (AliOssStubServer server = new AliOssStubServer(0)) {
			String url = "http://127.0.0.1:" + server.getPort() + "/bkt/a.txt";
			// A plain PUT with no copy-source header stores the body under the path, since the
			// stub checks no signature.
			HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
			put.setRequestMethod("PUT");
			put.setDoOutput(true);
			try (OutputStream out = put.getOutputStream()) {
				out.write("served".getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(200, put.getResponseCode());

			// The parent directories "new/dir" do not exist yet, so downloadFile is expected to
			// create them.
			File file = new File(dir, "new/dir/a.txt");
			HttpClientUtils.downloadFile(url, file);
			assertEquals("served", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			assertTrue(HttpClientUtils.exist(url));

			String missing = url.replace("a.txt", "b.txt");
			// The missing URL gives false from exist but an exception from downloadStream.
			assertFalse(HttpClientUtils.exist(missing));
			assertThrows(StorageException.class, () -> HttpClientUtils.downloadStream(missing, NullOutputStream.INSTANCE));
		}
	}
}
