package cn.zenvavo.storage.ali.oss.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * @ClassName: FileOssInfo
 * @Description: 文件OSS信息
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class FileOssInfo extends OssInfo {
}
