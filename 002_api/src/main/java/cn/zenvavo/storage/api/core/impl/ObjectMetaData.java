/*
 * Stores metadata in a TreeMap ordered case-insensitively, so keys that differ only in case share
 * one entry.
 */
package cn.zenvavo.storage.api.core.impl;

import cn.zenvavo.storage.api.core.Metadata;

import java.util.Map;
import java.util.TreeMap;

public class ObjectMetaData implements Metadata {

	private Map<String, String> userMetadata = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Returns the live map, so changes made through it show up in getData.
	 */
	public Map<String, String> getMetadata() {
		return userMetadata;
	}

	public void putData(String key,String value){
		userMetadata.put(key,value);
	}

	public String getData(String key){
		return userMetadata.get(key);
	}

	@Override
	public void removeData(String key) {
		this.userMetadata.remove(key);
	}

}
