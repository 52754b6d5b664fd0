/*
 * Adapts the generic StorageClient contract to Alibaba Cloud OSS by passing each operation, except
 * metadata lookup, to a single AliOssHelper built once in the constructor. The constructor checks
 * the required settings before any OSS client is created, and every later call relies on that
 * helper being present.
 */
package cn.zenvavo.storage.ali.oss.client;

import cn.zenvavo.storage.ali.oss.exception.OssException;
import cn.zenvavo.storage.api.client.StorageClient;
import cn.zenvavo.storage.api.core.Metadata;
import cn.zenvavo.storage.api.core.ProgressListener;
import cn.zenvavo.storage.api.core.StorageObject;
import cn.zenvavo.storage.model.config.ClientConfig;

import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云oss 文件存储客户端
 */
public class AliOssStorageClient implements StorageClient {

    private static final Logger log = LoggerFactory.getLogger(AliOssStorageClient.class);

    private final AliOssHelper aliOssHelper;

    public AliOssStorageClient(String domain,
                               String endpoint,
                               String accessKey,
                               String secretKey,
                               String bucket,
                               ClientConfig clientConfig) {
        // Endpoint and client config are not checked here because the helper falls back to the
        // trimmed domain when endpoint is null; an empty-string endpoint is passed through
        // unchanged.
        if (StringUtils.isNotEmpty(domain)
                && StringUtils.isNotEmpty(accessKey)
                && StringUtils.isNotEmpty(secretKey)
                && StringUtils.isNotEmpty(bucket)) {
            log.info("AliyunOssStorageClient 初始化  ------");
            log.info("domain: {}", domain);
            // The helper strips one trailing slash from the domain, so upload URLs joined as
            // domain, "/" and file name avoid a doubled slash in that case.
            aliOssHelper = new AliOssHelper(domain, endpoint, accessKey, secretKey, bucket, clientConfig);
            log.info("AliyunOssStorageClient 初始化成功 ------ domain={}, endpoint={}, bucket={}, clientConfig={}",
                    domain, endpoint, bucket, clientConfig
            );
        } else {
            // Thrown before the helper or OSS client exists, so a failed construction leaves no
            // client behind.
            throw new OssException("初始化错误, 配置参数不能为空");
        }
    }

    @Override
    public String upload(StorageObject object) {
        // Returns the public URL; an empty key gets a random name from the extension only for
        // AbstractStorageObject, otherwise StorageException is thrown.
        return aliOssHelper.upload(object);
    }

    @Override
    public void download(String key,
                         OutputStream outputStream,
                         ProgressListener listener) {
        // The listener is forwarded, but the helper does not report progress with it.
        aliOssHelper.download(key, outputStream, listener);
    }

    @Override
    public void copy(String fromFileKey,
                     String toFileKey,
                     boolean force) {
        aliOssHelper.copy(fromFileKey, toFileKey, force);
    }

    @Override
    public void delete(String key) {
        aliOssHelper.delete(key);
    }

    @Override
    public boolean exists(String key) {
        return aliOssHelper.exists(key);
    }

    @Override
    public Metadata getMetadata(String key) {
        // Always throws, so callers must handle UnsupportedOperationException.
        throw new UnsupportedOperationException("获取元数据方法未实现!");
    }
}
