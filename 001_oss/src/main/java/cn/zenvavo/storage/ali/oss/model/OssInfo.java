package cn.zenvavo.storage.ali.oss.model;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @ClassName: OssInfo
 * @Description: OSS信息
 */
@Data
@Accessors(chain = true)
public class OssInfo {
    /**
     * 存储的文件 key
     */
    private String fileName;
}
