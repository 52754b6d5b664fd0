/*
 * StorageException subtype for Qiniu errors; its constructors pass a message, a cause, or both to
 * the parent, and the client throws it when configuration is empty.
 */
package cn.zenvavo.storage.qiniu.oss.exception;

import cn.zenvavo.storage.api.exception.StorageException;

public class QiniuOssStorageException extends StorageException {
	private static final long serialVersionUID = 4940428529508460704L;

	public QiniuOssStorageException(String message) {
		super(message);
	}

	public QiniuOssStorageException(Throwable cause) {
		super(cause);
	}

	public QiniuOssStorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
