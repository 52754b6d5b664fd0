/*
 * Receives progress events during transfers such as StorageClient downloads.
 */
package cn.zenvavo.storage.api.core;

public interface ProgressListener {

	void onProgressChanged(ProgressEvent progressEvent);
}
