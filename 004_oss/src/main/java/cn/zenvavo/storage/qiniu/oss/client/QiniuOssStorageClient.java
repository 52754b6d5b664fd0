package cn.zenvavo.storage.qiniu.oss.client;

import cn.zenvavo.storage.api.client.StorageClient;
import cn.zenvavo.storage.api.core.Metadata;
import cn.zenvavo.storage.api.core.ProgressListener;
import cn.zenvavo.storage.api.core.StorageObject;
import cn.zenvavo.storage.api.exception.StorageException;
import cn.zenvavo.storage.api.util.HttpClientUtils;
import cn.zenvavo.storage.qiniu.oss.exception.QiniuOssStorageException;

import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 七牛云oss存储空间
 * <p>
 *
 */
public class QiniuOssStorageClient implements StorageClient {
	/** log */
	private static final Logger log = LoggerFactory.getLogger(QiniuOssStorageClient.class);

	/**七牛域名设置 */
	private String domain;
	/**七牛存储封装类*/
	private QiniuOssHelper qiniuOssHelper;

	/**
	 * 构造方法
	 *
	 * @param domain          七牛域名
	 * @param accessKey 业务空间AK
	 * @param secretKey 业务空间SK
	 */
	public QiniuOssStorageClient(String domain, String accessKey, String secretKey, String bucket) {
		// All four settings must be non-empty, or QiniuOssStorageException is thrown.
		if (StringUtils.isNotEmpty(domain)
				&& StringUtils.isNotEmpty(accessKey)
				&& StringUtils.isNotEmpty(secretKey)
				&& StringUtils.isNotEmpty(bucket)
		) {
			log.info("初始化  ------");
			log.info("domain: {}", domain);
			this.domain = domain;
			qiniuOssHelper = new QiniuOssHelper(accessKey, secretKey, bucket);
			log.info("初始化成功：{}", domain);
		} else {
			throw new QiniuOssStorageException("初始化错误, 配置参数不能为空");
		}
	}

	/**
	 * 上传文件
	 *
	 * @param object 文件对像
	 * @return 文件key
	 */
	@Override
	public String upload(StorageObject object) {
		return qiniuOssHelper.upload(object);
	}

	/**
	 * 下载文件
	 *
	 * @param key            文件key
	 * @param outputStream   输出流
	 * @param listener 下载进度回调函数
	 */
	@Override
	public void download(String key, OutputStream outputStream, ProgressListener listener) {
		try {
			// Downloads go over HTTP through the public domain URL, and any failure is wrapped in
			// StorageException.
			HttpClientUtils.downloadStream(getHttpPath(key), outputStream);
		} catch (Exception e) {
			log.error("下载文件错误, key: {}", key);
			throw new StorageException("下载文件错误", e);
		}
	}

	/**复制文件, 强制覆盖时刷新CDN缓存
	 *
	 * @param fromFileKey 要复制的文件key
	 * @param toFileKey   复制后的文件key
	 * @param force       true强制覆盖
	 */
	@Override
	public void copy(String fromFileKey, String toFileKey, boolean force) {
		// A failed copy throws StorageException, so the CDN refresh runs only after a copy that
		// succeeded.
		qiniuOssHelper.copy(fromFileKey, toFileKey, force);
		// Only an overwrite can leave stale content cached under the target URL.
		if(force){
			String toHttpPath = getHttpPath(toFileKey);
			String urls[] = new String[]{toHttpPath};
			//预刷新URL用于重新加载缓存
			qiniuOssHelper.cdnRefreshUrls(urls);
		}

	}

	/**
	 * 刪除文件
	 *
	 * @param key 文件key
	 */
	@Override
	public void delete(String key) {
		qiniuOssHelper.delete(key);
	}

	/** 检查文件是否存在
	 *
	 * @param key 文件key
	 * @return true-存在; false-不存在
	 */
	@Override
	public boolean exists(String key) {
		// Existence is checked through the public URL, so it depends on the domain serving the
		// key.
		return HttpClientUtils.exist(getHttpPath(key));
	}

	/**
	 * 获取文件元数据信息
	 *
	 * @param key 文件key
	 * @return 文件metadata
	 */
	@Override
	public Metadata getMetadata(String key) {
		throw new UnsupportedOperationException("获取元数据方法未实现!");
	}

	/**
	 * Domain "d" with key "a/b.png" gives "d/a/b.png"; a domain ending in "/" yields a double
	 * slash.
	 */
	private String getHttpPath(String key) {
		return domain + "/" + key;
	}



}
