/*
 * Runs storage operations against one bucket through an injected OSS client, passing each key to
 * the matching client call for that fixed bucket. Download streams the fetched object's body into
 * the caller's stream and wraps I/O failures in StorageException. Copy calls isExist first unless
 * forced, so an unforced copy takes two requests.
 */
package cn.zenvavo.storage.ali.oss.service.impl;

import cn.zenvavo.storage.ali.oss.model.OssInfo;
import cn.zenvavo.storage.ali.oss.service.AliOssService;
import cn.zenvavo.storage.api.exception.StorageException;

import com.aliyun.oss.OSS;
import com.aliyun.oss.model.OSSObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * aliyun oss 服务操作实现, 作用于一个 bucket
 */
public class AliOssServiceImpl implements AliOssService {

    private static final Logger log = LoggerFactory.getLogger(AliOssServiceImpl.class);

    private final String bucketName;

    private final OSS ossClient;

    /**
     * Both values are fixed for the object's life, and every call targets this bucket through this
     * client.
     */
    public AliOssServiceImpl(String bucketName, OSS ossClient) {
        this.bucketName = bucketName;
        this.ossClient = ossClient;
    }

    @Override
    public OssInfo upLoad(InputStream inputStream, String key) {
        // The stored key is the given key, so it is returned unchanged as the file name.
        ossClient.putObject(bucketName, key, inputStream);
        return new OssInfo().setFileName(key);
    }

    @Override
    public void downLoad(OutputStream outputStream, String key) {
        // try-with-resources closes the fetched object and its content, but leaves the caller's
        // outputStream open.
        try (OSSObject ossObject = ossClient.getObject(bucketName, key)) {
            IOUtils.copy(ossObject.getObjectContent(), outputStream);
        } catch (IOException e) {
            throw new StorageException("download failed, key: " + key, e);
        }
    }

    @Override
    public void copy(String fromFileKey, String toFileKey, boolean force) {
        // With force false and the target present, the call logs and returns, leaving the target
        // unchanged; with force true the copy always runs.
        if (!force && isExist(toFileKey)) {
            log.info("copy skipped, target exists: fromFileKey={}, toFileKey={}", fromFileKey, toFileKey);
            return;
        }
        ossClient.copyObject(bucketName, fromFileKey, bucketName, toFileKey);
    }

    @Override
    public void delete(String key) {
        ossClient.deleteObject(bucketName, key);
    }

    @Override
    public boolean isExist(String key) {
        return ossClient.doesObjectExist(bucketName, key);
    }
}
