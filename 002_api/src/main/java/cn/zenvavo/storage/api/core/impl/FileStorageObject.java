/*
 * Wraps a file as a storage object. The public constructors fill in the file length as the size
 * and take the extension from the file name. The private constructor opens a FileInputStream
 * before the superclass stores it.
 */
package cn.zenvavo.storage.api.core.impl;

import cn.zenvavo.storage.api.core.Metadata;
import cn.zenvavo.storage.api.exception.StorageException;
import cn.zenvavo.storage.api.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Objects;

public class FileStorageObject extends AbstractStorageObject {
    private File file;

    public FileStorageObject(File file) {
        this(null,file,null);
    }

    public FileStorageObject(String key, File file) {
        this(key,file,null);
    }

    public FileStorageObject(String key, File file, Metadata metadata) {
        this(key,file,metadata,file.length(), FileUtils.getExtension(file.getName()));
    }

    /**
     * The stream is opened in a static helper because it must be passed to super before this.file
     * can be set.
     */
    private FileStorageObject(String key, File file, Metadata metadata, Long size, String ext) {
        super(key, getInputStream(file),metadata,size,ext);
        this.file = file;
    }

    /**
     * Rejects a null file or a directory. If the file is missing or unreadable, the
     * FileNotFoundException is rethrown as a StorageException.
     */
    private static InputStream getInputStream(File file){
        Objects.requireNonNull(file);
        if(file.isDirectory()){
            throw new StorageException("file can't be directory");
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new StorageException(e);
        }
        return inputStream;
    }

    public File getFile() {
        return file;
    }
}
