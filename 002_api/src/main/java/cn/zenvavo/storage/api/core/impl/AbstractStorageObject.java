/*
 * Holds the key, content stream, metadata and optional size and extension of an object to store.
 * Every shorter constructor delegates to the five-argument one, and that constructor enforces the
 * invariants.
 */
package cn.zenvavo.storage.api.core.impl;

import cn.zenvavo.storage.api.core.Metadata;
import cn.zenvavo.storage.api.core.StorageObject;

import java.io.InputStream;
import java.util.Objects;

public abstract class AbstractStorageObject implements StorageObject {

    private String key;
    private InputStream inputStream;
    private Metadata metadata;
    private Long size;
    private String ext;

    public AbstractStorageObject(String key, InputStream inputStream) {
        this(key, inputStream, new ObjectMetaData());
    }

    public AbstractStorageObject(String key, InputStream inputStream, Metadata metadata) {
        this(key, inputStream, metadata, null, null);
    }

    /**
     * Leaves the key null, and the metadata becomes an empty ObjectMetaData in the main
     * constructor.
     */
    public AbstractStorageObject(InputStream inputStream, Long size, String ext) {
        this(null, inputStream, null, size, ext);
    }

    /**
     * The stream must be non-null. A null metadata is replaced by an empty ObjectMetaData, so
     * getMetadata never returns null. The key, size and ext may stay null.
     */
    public AbstractStorageObject(String key, InputStream inputStream, Metadata metadata, Long size, String ext) {
        this.key = key;
        this.inputStream = Objects.requireNonNull(inputStream);
        if (metadata == null) {
            metadata = new ObjectMetaData();
        }
        this.metadata = metadata;
        this.size = size;
        this.ext = ext;
    }


    @Override
    public String getKey() {
        return key;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public Metadata getMetadata() {
        return metadata;
    }

    public Long getSize() {
        return size;
    }

    public String getExt() {
        return ext;
    }
}
