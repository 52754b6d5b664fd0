/*
 * Wraps a stream supplied by the caller as a storage object. Every constructor forwards to the
 * five-argument one and passes null for anything omitted. A missing metadata therefore becomes
 * empty, and size and ext stay null unless they are given.
 */
package cn.zenvavo.storage.api.core.impl;

import cn.zenvavo.storage.api.core.Metadata;

import java.io.InputStream;

public class InputStreamStorageObject extends AbstractStorageObject {
    public InputStreamStorageObject(String key, InputStream inputStream) {
        this(key,inputStream,null);
    }

    public InputStreamStorageObject(String key, InputStream inputStream, Metadata metadata) {
        this(key,inputStream,metadata,null,null);
    }

    public InputStreamStorageObject(String key, InputStream inputStream, Long size, String ext) {
        this(key,inputStream,null,size,ext);
    }

    /**
     * Omits the key, so getKey returns null.
     */
    public InputStreamStorageObject(InputStream inputStream, Long size, String ext) {
        this(null,inputStream,null,size,ext);
    }

    public InputStreamStorageObject(String key, InputStream inputStream, Metadata metadata, Long size, String ext) {
        super(key, inputStream, metadata,size,ext);
    }
}
