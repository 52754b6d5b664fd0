package cn.zenvavo.storage.ali.oss.client;

import cn.hutool.core.bean.BeanUtil;
import cn.zenvavo.storage.ali.oss.model.OssInfo;
import cn.zenvavo.storage.ali.oss.service.AliOssService;
import cn.zenvavo.storage.ali.oss.service.impl.AliOssServiceImpl;
import cn.zenvavo.storage.api.core.ProgressListener;
import cn.zenvavo.storage.api.core.StorageObject;
import cn.zenvavo.storage.api.core.impl.AbstractStorageObject;
import cn.zenvavo.storage.api.exception.StorageException;
import cn.zenvavo.storage.api.util.StorageKeyUtils;
import cn.zenvavo.storage.model.config.ClientConfig;

import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSS 助手类
 */
public class AliOssHelper {

    private static final Logger log = LoggerFactory.getLogger(AliOssHelper.class);

    /**
     * 域名
     */
    private final String domain;

    /**
     * endpoint
     */
    private final String endpoint;

    /**
     * accessKey
     */
    private final String accessKey;

    /**
     * secretKey
     */
    private final String secretKey;

    /**
     * bucketName
     */
    private final String bucketName;

    /**
     * oss 客户端操作对象
     */
    private final OSS ossClient;

    /**
     * aliyun oss 服务操作类
     */
    private final AliOssService aliOssService;

    public AliOssHelper(String domain,
                        String endpoint,
                        String accessKey,
                        String secretKey,
                        String bucketName,
                        ClientConfig clientConfig) {
        // Only one trailing slash is removed, so "host/" becomes "host" while "host//" keeps one
        // slash; the URL built in upload is domain, "/" and the file name. A null domain throws
        // NullPointerException here.
        if (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }

        this.domain = domain;
        // A null endpoint falls back to the already trimmed domain, but an empty endpoint string
        // is passed through unchanged.
        this.endpoint = Objects.nonNull(endpoint) ? endpoint : domain;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.bucketName = bucketName;

        ClientBuilderConfiguration conf = new ClientBuilderConfiguration();
        // Matching properties are copied onto the SDK configuration; fields not set from
        // clientConfig keep the SDK defaults.
        BeanUtil.copyProperties(clientConfig, conf);
        this.ossClient = new OSSClientBuilder().build(this.endpoint, this.accessKey, this.secretKey, conf);
        // The service shares this same client instance, so both use the endpoint and credentials
        // above.
        aliOssService = new AliOssServiceImpl(this.bucketName, ossClient);
    }

    /**
     * 复制文件
     *
     * @param fromFileKey 源文件 key
     * @param toFileKey   目标文件 key
     * @param force       是否强制覆盖
     */
    public void copy(String fromFileKey, String toFileKey, boolean force) {
        aliOssService.copy(fromFileKey, toFileKey, force);
    }

    /**
     * 删除文件
     *
     * @param key 文件 key
     */
    public void delete(String key) {
        aliOssService.delete(key);
    }

    /**
     * 将文件上传到阿里云oss存储
     *
     * @param object 对象
     */
    public String upload(StorageObject object) {
        Objects.requireNonNull(object);

        // The key is resolved and validated before the stream is touched, so a bad key fails
        // without starting an upload.
        String key = getKey(object);
        InputStream inputStream = Objects.requireNonNull(object.getInputStream());
        return upload(inputStream, key);
    }

    private String upload(InputStream inputStream,
                          String targetName) {
        OssInfo ossInfo = aliOssService.upLoad(inputStream, targetName);
        log.info("upload ossInfo={}", ossInfo);
        // The URL uses the file name reported back by the service, not the key that was passed in.
        return domain + "/" + ossInfo.getFileName();
    }

    /**
     * 获取存储的文件key，若未指定，将生成随机名称
     *
     * @param object 对象
     * @return key
     */
    private String getKey(StorageObject object) {
        String key = object.getKey();

        // A random name is only generated for AbstractStorageObject; any other object with an
        // empty key fails validation below.
        if (StringUtils.isEmpty(key) && object instanceof AbstractStorageObject) {
            AbstractStorageObject o = (AbstractStorageObject) object;
            key = StorageKeyUtils.getRandomName(o.getExt());
        }

        validateKey(key);
        return key;
    }

    /**
     * Null and empty keys are both rejected with the same exception; subclasses may override to
     * add stricter rules.
     */
    protected void validateKey(String key) {
        if (StringUtils.isEmpty(key)) {
            throw new StorageException("storage key is null");
        }
    }

    /**
     * download
     *
     * @param key          存储的key
     * @param outputStream 输出流
     * @param listener     进度
     */
    public void download(String key,
                         OutputStream outputStream,
                         ProgressListener listener) {
        // TODO 进度实现
        aliOssService.downLoad(outputStream, key);
    }

    /**
     * 判断文件是否存在
     *
     * @param key 文件 key
     * @return 是否存在
     */
    public boolean exists(String key) {
        return aliOssService.isExist(key);
    }
}
