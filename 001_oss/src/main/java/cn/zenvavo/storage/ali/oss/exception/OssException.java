/*
 * Unchecked OSS storage error; it carries only a message, with no wrapped cause.
 */
package cn.zenvavo.storage.ali.oss.exception;

import cn.zenvavo.storage.api.exception.StorageException;

/**
 * 阿里云oss 异常
 */
public class OssException extends StorageException {
    private static final long serialVersionUID = 3571906383547519432L;

    public OssException(String message) {
        super(message);
    }
}
