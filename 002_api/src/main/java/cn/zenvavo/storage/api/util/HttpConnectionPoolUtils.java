/*
 * Runs GET and HEAD requests through one shared Apache HttpClient backed by a pooling connection
 * manager, which is built once when the class loads. Each method closes its response so the
 * connection goes back to the pool, and turns any IOException into StorageException.
 */
package cn.zenvavo.storage.api.util;

import cn.zenvavo.storage.api.exception.StorageException;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 基于连接池的 http 客户端
 */
public class HttpConnectionPoolUtils {

	private static final CloseableHttpClient httpClient = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager())
			.build();

	/**
	 * Copies the body of a 200 answer to the stream, which stays open; any other answer throws
	 * StorageException.
	 */
	public static void downloadStream(String url, OutputStream outputStream) {
		try (CloseableHttpResponse response = httpClient.execute(new HttpGet(url))) {
			// Only exactly 200 counts as success; any other status, such as 404 or 206, throws
			// before a byte is written.
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new StorageException("download failed, status: " + status + ", url: " + url);
			}
			response.getEntity().writeTo(outputStream);
		} catch (IOException e) {
			throw new StorageException("download failed, url: " + url, e);
		}
	}

	public static boolean exist(String url) {
		try (CloseableHttpResponse response = httpClient.execute(new HttpHead(url))) {
			// A non-200 answer such as 404 gives false; only transport failures throw.
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (IOException e) {
			throw new StorageException("exist check failed, url: " + url, e);
		}
	}
}
