package cn.zenvavo.storage.ali.oss.service;

import cn.zenvavo.storage.ali.oss.model.OssInfo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * aliyun oss 服务操作
 */
public interface AliOssService {

    /**
     * 上传文件
     *
     * @param inputStream 输入流
     * @param key         文件 key
     * @return 存储的文件信息, fileName 为存储的 key
     */
    OssInfo upLoad(InputStream inputStream, String key);

    /**
     * 下载文件, 输出流不关闭
     *
     * @param outputStream 输出流
     * @param key          文件 key
     */
    void downLoad(OutputStream outputStream, String key);

    /**
     * 复制文件, 不强制覆盖时已存在的目标文件保持不变
     *
     * @param fromFileKey 源文件 key
     * @param toFileKey   目标文件 key
     * @param force       是否强制覆盖
     */
    void copy(String fromFileKey, String toFileKey, boolean force);

    void delete(String key);

    boolean isExist(String key);
}
