/*
 * Unchecked base exception for storage failures, built from a message, a cause or both, so callers
 * need not declare it.
 */
package cn.zenvavo.storage.api.exception;

/**
 * 存储异常
 */
public class StorageException extends RuntimeException {
	private static final long serialVersionUID = -2740383924815137362L;

	public StorageException(String message) {
		super(message);
	}

	public StorageException(Throwable cause) {
		super(cause);
	}

	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
