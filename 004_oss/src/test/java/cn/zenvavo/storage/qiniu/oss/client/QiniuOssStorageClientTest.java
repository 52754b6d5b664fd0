/*
 * Exercises QiniuOssStorageClient against an in-memory QiniuStubServer that serves every host of a
 * custom region and also acts as the bucket's public domain. The static QiniuOssHelper.cfg is
 * replaced before the client is built. JVM-wide proxy properties send plain-http CDN refresh calls
 * to the stub. These settings are process-wide, so stop() clears the properties. The tests share
 * the stub and its list of refreshed URLs, which the copy test checks.
 */
package cn.zenvavo.storage.qiniu.oss.client;

import cn.zenvavo.storage.api.core.impl.FileStorageObject;
import cn.zenvavo.storage.api.exception.StorageException;
import cn.zenvavo.storage.qiniu.oss.exception.QiniuOssStorageException;
import cn.zenvavo.storage.stubs.QiniuStubServer;

import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class QiniuOssStorageClientTest {

	private static QiniuStubServer stub;
	private static String domain;
	private static QiniuOssStorageClient client;

	@TempDir
	File dir;

	@BeforeAll
	static void start() throws IOException {
		stub = new QiniuStubServer(0);
		String host = "127.0.0.1:" + stub.getPort();
		// Every host role points at the stub, so upload, resource-management and API requests all
		// reach it.
		Region region = new Region.Builder().region("z2").srcUpHost(host).accUpHost(host)
				.rsHost(host).rsfHost(host).apiHost(host).iovipHost(host).build();
		QiniuOssHelper.cfg = new Configuration(region);
		// HTTPS is turned off because the stub serves plain HTTP only.
		QiniuOssHelper.cfg.useHttpsDomains = false;
		// the CDN refresh goes to a fixed http address: send it to the stand-in
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
		// Downloads use this domain, so public GETs reach the stub's GET branch; the copy test
		// expects refreshed URLs of the form domain + "/key".
		domain = "http://" + host + "/bkt";
		client = new QiniuOssStorageClient(domain, "ak", "sk", "bkt");
	}

	@AfterAll
	static void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		stub.close();
	}

	@Test
	void createRejectsAnEmptySetting() {
		// An empty secret key must be refused at construction with QiniuOssStorageException.
		assertThrows(QiniuOssStorageException.class, () -> new QiniuOssStorageClient(domain, "ak", "", "bkt"));
	}

	@Test
	void uploadStoresEachFormUnderItsKey() throws IOException {
		// Upload returns the key itself here, not a URL.
		assertEquals("docs/a.txt", client.upload("docs/a.txt", bytes("bytes form")));
		assertEquals("bytes form", download("docs/a.txt"));

		client.upload("stream.txt", new ByteArrayInputStream(bytes("stream form")));
		assertEquals("stream form", download("stream.txt"));

		File file = new File(dir, "photo.png");
		Files.write(file.toPath(), bytes("file form"));
		String key = client.upload(new FileStorageObject(file));
		assertTrue(key.matches("[A-Za-z0-9]{30}\\.png"), key);
		assertEquals("file form", download(key));

		// The next mkblk request answers 401, yet the upload must still succeed, so the client is
		// expected to retry.
		stub.rejectNextUpload();
		client.upload("retried.txt", new ByteArrayInputStream(bytes("sent again")));
		assertEquals("sent again", download("retried.txt"));
	}

	@Test
	void downloadWritesTheStoredBytesToAFileAndFailsOnAMissingKey() throws IOException {
		client.upload("down.txt", bytes("stored bytes"));
		File file = new File(dir, "down.txt");
		client.download("down.txt", file);
		assertEquals("stored bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// After download the file must no longer be held open, so the client is expected to close
		// what it wrote to.
		assertFalse(isOpen(file));

		assertThrows(StorageException.class, () -> download("never.txt"));
	}

	@Test
	void copyOverwritesOnlyWhenForcedAndThenRefreshesTheTarget() {
		client.upload("source.txt", bytes("new"));
		client.upload("target.txt", bytes("old"));

		client.copy("source.txt", "target.txt", false);
		assertEquals("old", download("target.txt"));
		// An unforced copy onto an existing target changes nothing and triggers no refresh.
		assertTrue(stub.getRefreshedUrls().isEmpty());

		client.copy("source.txt", "target.txt", true);
		assertEquals("new", download("target.txt"));
		// A forced copy replaces the target and refreshes exactly its public URL, once.
		assertEquals(Collections.singletonList(domain + "/target.txt"), stub.getRefreshedUrls());

		// Copying a missing source, which the stub answers with 612, throws, and no further
		// refresh is recorded.
		assertThrows(StorageException.class, () -> client.copy("never.txt", "target.txt", true));
		assertEquals(Collections.singletonList(domain + "/target.txt"), stub.getRefreshedUrls());
	}

	@Test
	void existsIsTrueOnlyWhileTheKeyIsStored() {
		client.upload("gone.txt", bytes("x"));
		assertTrue(client.exists("gone.txt"));
		client.delete("gone.txt");
		assertFalse(client.exists("gone.txt"));
		assertFalse(client.exists("never.txt"));
	}

	private static String download(String key) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		client.download(key, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Whether this process still holds the file open (Linux: /proc/self/fd). */
	private static boolean isOpen(File file) throws IOException {
		// Each entry is a symlink to an open file; comparing with the file's real path lets a
		// symlinked temp directory still match.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			Path target = file.toPath().toRealPath();
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(target);
				} catch (IOException e) {
					// An entry that can't be read counts as no match rather than failing the whole
					// check.
					return false;
				}
			});
		}
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
