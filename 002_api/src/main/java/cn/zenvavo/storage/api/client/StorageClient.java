/*
 * Declares the storage operations a backend implements. The default methods wrap files, streams
 * and byte arrays into StorageObject instances and send them to the single abstract upload, and
 * file downloads are routed through the OutputStream download.
 */
package cn.zenvavo.storage.api.client;

import cn.zenvavo.storage.api.core.Metadata;
import cn.zenvavo.storage.api.core.ProgressListener;
import cn.zenvavo.storage.api.core.StorageObject;
import cn.zenvavo.storage.api.core.impl.FileStorageObject;
import cn.zenvavo.storage.api.core.impl.InputStreamStorageObject;
import cn.zenvavo.storage.api.exception.StorageException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 虚拟存储
 */
public interface StorageClient {

	String upload(StorageObject storageObject);

	default String upload(String key,File file){
		return upload(new FileStorageObject(key,file));
	}

	default String upload(String key,InputStream in){
		return upload(new InputStreamStorageObject(key,in));
	}

	default String upload(String key,byte[] bytes){
		return upload(new InputStreamStorageObject(key,new ByteArrayInputStream(bytes)));
	}

	/**
	 * Passes a null listener, so the abstract download receives null when no progress reporting is
	 * wanted.
	 */
	default void download(String key, OutputStream out){
		download(key,out,null);
	}

	void download(String key, OutputStream out, ProgressListener progressListener);

	void copy(String sourceKey, String targetKey,boolean overwrite);

	default void download(String key,File file){
		download(key,file,null);
	}

	/**
	 * Opens the file for writing, creating or truncating it, and closes it through
	 * try-with-resources after the stream download returns. An IOException from opening or closing
	 * the file is rethrown as a StorageException.
	 */
	default void download(String key,File file,ProgressListener progressListener){
		try (FileOutputStream out = new FileOutputStream(file)) {
			download(key,out,progressListener);
		} catch (IOException e) {
			throw new StorageException("download file error",e);
		}
	}

	void delete(String key);

	boolean exists(String key);

	Metadata getMetadata(String key);
}
