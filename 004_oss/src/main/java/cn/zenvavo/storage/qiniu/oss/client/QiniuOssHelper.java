/*
 * Wraps one Qiniu bucket's operations on the Qiniu SDK: copying within the bucket, deleting,
 * uploading, and CDN URL refresh. The constructor builds an Auth from the keys, then the managers
 * from that Auth and the shared South China configuration. It also creates an upload token and
 * caches it in a volatile field. Upload reads the whole stream into memory and tries once with the
 * cached token. On a QiniuException it refreshes the token under a lock and tries once more.
 */
package cn.zenvavo.storage.qiniu.oss.client;

import cn.zenvavo.storage.api.core.StorageObject;
import cn.zenvavo.storage.api.core.impl.AbstractStorageObject;
import cn.zenvavo.storage.api.exception.StorageException;
import cn.zenvavo.storage.api.util.StorageKeyUtils;

import com.google.gson.Gson;
import com.qiniu.cdn.CdnManager;
import com.qiniu.cdn.CdnResult;
import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.DefaultPutRet;
import com.qiniu.util.Auth;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 七牛云存储空间相关操作封装类
 *
 */
public class QiniuOssHelper {
	/** log */
	private static final Logger log = LoggerFactory.getLogger(QiniuOssHelper.class);

	/** 七牛AK */
	private String accessKey;
	/** 七牛SK */
	private String secretKey;
	/**七牛cdn配置的Bucket */
	private String bucket;
	// 文件未找到
	public static final int FILE_NOT_FOUND = 612;
	// 复制成功
	public static final int COPY_SUCCESS = 200;

	// 构造一个指定华南区域的配置类
	static Configuration cfg = new Configuration(Region.huanan());
	/** 空间管理类 */
	private BucketManager bucketManager;
	/** 上传管理 */
	private UploadManager uploadManager;
	/** 上传凭证 */
	private volatile String upToken;
	/** 鉴权 */
	private Auth auth;
	/**七牛预刷新类 */
	private CdnManager cdnManager;

	/**
	 * 3600 * 24 * 30 = 2,592,000 seconds, so each token lasts thirty days; the constructor and
	 * every refresh use it.
	 */
	private static final long TOKEN_EXPIRE = 3600 * 24 * 30;

	/**
	 * 构造方法
	 *
	 * @param accessKey 业务空间AK
	 * @param secretKey 业务空间SK
	 */
	protected QiniuOssHelper(String accessKey, String secretKey, String bucket) {

		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.bucket = bucket;

		// Auth must exist first because the bucket manager, CDN manager and upload token are all
		// built from it; the upload manager needs only the static cfg.
		auth = Auth.create(accessKey, secretKey);
		bucketManager = new BucketManager(auth, cfg);
		cdnManager = new CdnManager(auth);
		uploadManager = new UploadManager(cfg);
		//上传凭证
		 upToken = auth.uploadToken(bucket,null,TOKEN_EXPIRE,null,true);
	}

	public void copy(String fromFileKey, String toFileKey, boolean force) {

		try {
			log.info("qiniu cloud copy fromFileKey:[{}],toFileKey:[{}],force:[{}]", fromFileKey, toFileKey, force);
			// Source and target are both in this helper's bucket, and a returned response's status
			// code is only logged.
			Response copyResponse = bucketManager.copy(bucket, fromFileKey, bucket, toFileKey, force);
			log.info("qiniu cloud copyResponse code:[{}],error:[{}]", copyResponse.statusCode, copyResponse.error);


		} catch (QiniuException ex) {
			// A missing source (FILE_NOT_FOUND) is not logged; every failure is thrown except an existing
			// target (614) without force, which stays as it was.
			if (ex.code() != FILE_NOT_FOUND) {
				log.error("qiniu copy ex fromFileKey:[{}],toFileKey:[{}],force:[{}], error: [{}] ", fromFileKey, toFileKey, force, ex.error());
			}
			// With force false and code 614, the method returns quietly; with force true and code
			// 614, or code 612 under either flag, it throws.
			if (force || ex.code() != 614) {
				throw new StorageException("qiniu copy failed", ex);
			}
		}

	}

	public void delete(String key) {
		try {
			log.info("删除 key: {}", key);
			// A missing key (612) is swallowed without logging, so deleting the same key twice
			// succeeds; any other code is logged and rethrown.
			bucketManager.delete(bucket, key);
		} catch (QiniuException ex) {
			if (ex.code() != FILE_NOT_FOUND) {
				log.error("key: {}, error: {} ", key, ex.error());
				throw new StorageException("qiniu delete failed", ex);
			}
		}

	}

	/**七牛上传
	 * 	@param object 上传对象
	 * @return key
	 */
	public String upload(StorageObject object) {
		Objects.requireNonNull(object);
		// The key is resolved before the stream is read, so an empty key fails without consuming
		// any bytes.
		String key = getKey(object);
		InputStream inputStream = Objects.requireNonNull(object.getInputStream());
		byte[] data;
		try {
			// The stream is read once, so that the retry sends the same bytes again.
			data = IOUtils.toByteArray(inputStream);
		} catch (IOException e) {
			throw new StorageException(e);
		}
		try {
			// Any QiniuException, not just an expired token, triggers one token refresh and one
			// retry; a second failure throws a StorageException that carries no cause.
			return upload(new ByteArrayInputStream(data), key, upToken);
		} catch (QiniuException e) {
			log.info("上传文件错误, 刷新token后重试. key:{}, exception:{}", key, e);
			refreshToken();
			try {
				return upload(new ByteArrayInputStream(data), key, upToken);
			} catch (QiniuException ex) {
				log.error("上传文件错误 key:{}, error:{}", key, ex);
				throw new StorageException("qiniu upload failed");
			}
		}
	}

	private String upload(InputStream inputStream, String key, String upToken) throws QiniuException {
		// The returned key is the one parsed from the server's JSON body.
		Response response = uploadManager.put(inputStream, key, upToken, null, null);
		// 解析上传成功的结果
		DefaultPutRet putRet = new Gson().fromJson(response.bodyString(), DefaultPutRet.class);
		return putRet.key;
	}


	/**预刷新url用于重新加载缓存
	 *
	 * @param urls  用于重新加载缓存的url
	 */
	public void cdnRefreshUrls(String[] urls) {
		try {

			log.info("qiniu cloud cdn RefreshUrls urls: {}", urls);
			CdnResult.RefreshResult refreshResult = cdnManager.refreshUrls(urls);
			log.info("cdnRefreshUrls result code:[{}],error:[{}]", refreshResult.code, refreshResult.error);

		} catch (QiniuException ex) {
			// CDN errors never propagate, so a copy that already succeeded still completes for the
			// caller.
			if (ex.code() != FILE_NOT_FOUND) {
				log.error("urls: {}, error: {} ", urls, ex.error());
			}
		}
	}


	private String getKey(StorageObject object) {
		String key = object.getKey();
		// Only AbstractStorageObject gets a random name from its extension; any other object with
		// an empty key reaches validateKey and throws.
		if (StringUtils.isEmpty(key) && object instanceof AbstractStorageObject) {
			AbstractStorageObject o = (AbstractStorageObject) object;
			key = StorageKeyUtils.getRandomName(o.getExt());
		}
		validateKey(key);
		return key;
	}

	/**
	 * Synchronized so that concurrent failing uploads replace the token one at a time; the
	 * volatile field makes the new token visible to other threads.
	 */
	private synchronized void refreshToken() {
		log.info("refresh token");
		//上传凭证
		upToken = auth.uploadToken(bucket,null,TOKEN_EXPIRE,null, true);
	}

	/**
	 * A null or empty key throws a StorageException.
	 */
	protected void validateKey(String key) {
		if (StringUtils.isEmpty(key)) {
			throw new StorageException("storage key is null");
		}
	}
}
