/*
 * Defines a string key-value store attached to each stored object.
 */
package cn.zenvavo.storage.api.core;

import java.util.Map;

/**
 * 对象元数据
 *
 */
public interface Metadata {

	Map<String, String> getMetadata();

	void putData(String key, String value);

	String getData(String key);

	void removeData(String key);
}
