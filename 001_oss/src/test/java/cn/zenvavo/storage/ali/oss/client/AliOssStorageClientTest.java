/*
 * Exercises AliOssStorageClient end to end against an in-memory AliOssStubServer on a free local
 * port, started once for the class and stopped after all tests. The client gets a public base of
 * endpoint plus "/bkt/", the same endpoint for the API and bucket "bkt", so returned URLs can be
 * checked against that base and fetched back over plain HTTP. All tests share one stub, and their
 * keys differ so one test's objects do not affect another's. The download and bytes helpers turn
 * stored objects into UTF-8 strings.
 */
package cn.zenvavo.storage.ali.oss.client;

import cn.zenvavo.storage.ali.oss.exception.OssException;
import cn.zenvavo.storage.api.core.Metadata;
import cn.zenvavo.storage.api.core.StorageObject;
import cn.zenvavo.storage.api.core.impl.FileStorageObject;
import cn.zenvavo.storage.api.exception.StorageException;
import cn.zenvavo.storage.model.config.ClientConfig;
import cn.zenvavo.storage.stubs.AliOssStubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AliOssStorageClientTest {

    private static AliOssStubServer stub;
    private static String endpoint;
    private static AliOssStorageClient client;

    @TempDir
    File dir;

    @BeforeAll
    static void start() throws IOException {
        // Port 0 makes the stub take a free port, which getPort reads back.
        stub = new AliOssStubServer(0);
        endpoint = "http://127.0.0.1:" + stub.getPort();
        client = new AliOssStorageClient(endpoint + "/bkt/", endpoint, "ak", "sk", "bkt", new ClientConfig());
    }

    @AfterAll
    static void stop() {
        stub.close();
    }

    @Test
    void createRejectsAnEmptySetting() {
        // The bucket argument is empty here, and construction must fail with OssException.
        assertThrows(OssException.class,
                () -> new AliOssStorageClient(endpoint, endpoint, "ak", "sk", "", new ClientConfig()));
    }

    @Test
    void uploadStoresEachFormAndReturnsItsPublicUrl() throws IOException {
        // The returned URL keeps the raw space, but fetching it needs %20; the stub stores objects
        // under the decoded path, so both refer to the same object.
        String url = client.upload("docs/a b.txt", bytes("bytes form"));
        assertEquals(endpoint + "/bkt/docs/a b.txt", url);
        assertEquals("bytes form", IOUtils.toString(new URL(endpoint + "/bkt/docs/a%20b.txt"), StandardCharsets.UTF_8));

        client.upload("stream.txt", new ByteArrayInputStream(bytes("stream form")));
        assertEquals("stream form", download("stream.txt"));

        File file = new File(dir, "photo.png");
        Files.write(file.toPath(), bytes("file form"));
        String randomUrl = client.upload(new FileStorageObject(file));
        // A FileStorageObject has no key given, so the client is expected to pick a random
        // 30-character alphanumeric name that keeps ".png"; the stored key is the part after the
        // last slash.
        assertTrue(randomUrl.matches(endpoint + "/bkt/[A-Za-z0-9]{30}\\.png"), randomUrl);
        assertEquals("file form", download(randomUrl.substring(randomUrl.lastIndexOf('/') + 1)));

        // The object's getKey returns null, and upload must throw StorageException rather than
        // store it.
        StorageObject keyless = new StorageObject() {
            public Metadata getMetadata() {
                return null;
            }

            public String getKey() {
                return null;
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(bytes("no key"));
            }
        };
        assertThrows(StorageException.class, () -> client.upload(keyless));
    }

    @Test
    void downloadWritesTheStoredBytesToAStreamAndAFile() throws IOException {
        client.upload("down.txt", bytes("stored bytes"));
        assertEquals("stored bytes", download("down.txt"));

        File file = new File(dir, "down.txt");
        client.download("down.txt", file);
        assertEquals("stored bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    void copyOverwritesAnExistingTargetOnlyWhenForced() {
        client.upload("source.txt", bytes("new"));
        client.upload("target.txt", bytes("old"));

        // Unforced copy onto an existing target keeps "old", forced copy writes "new", and
        // unforced copy to an absent key still copies.
        client.copy("source.txt", "target.txt", false);
        assertEquals("old", download("target.txt"));
        client.copy("source.txt", "target.txt", true);
        assertEquals("new", download("target.txt"));
        client.copy("source.txt", "fresh.txt", false);
        assertEquals("new", download("fresh.txt"));
    }

    @Test
    void existsIsTrueOnlyWhileTheKeyIsStored() {
        client.upload("gone.txt", bytes("x"));
        assertTrue(client.exists("gone.txt"));
        client.delete("gone.txt");
        assertFalse(client.exists("gone.txt"));
        assertFalse(client.exists("never.txt"));
    }

    /**
     * Downloads the key into memory through the shared client and decodes the bytes as UTF-8.
     */
    private static String download(String key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        client.download(key, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
