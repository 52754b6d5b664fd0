/*
 * Describes an object to store by its key, content stream and metadata.
 */
package cn.zenvavo.storage.api.core;

import java.io.InputStream;

/**
 * <pre>
 * 存储对象
 * </pre>
 *
 */
public interface StorageObject {

	Metadata getMetadata();

	String getKey();

	InputStream getInputStream();
}
