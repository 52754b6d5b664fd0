/*
 * Models one OSS directory as a tree node: it inherits the common OssInfo fields and holds its
 * files and child directories, with Lombok giving chained setters and equality and toString that
 * include the parent fields.
 */
package cn.zenvavo.storage.ali.oss.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * @ClassName: DirectoryOssInfo
 * @Description: 目录OSS信息
 */
@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DirectoryOssInfo extends OssInfo {
    /**
     * Both lists start empty rather than null, so entries can be added directly.
     */
    private List<FileOssInfo> fileInfos = new ArrayList<>();
    private List<DirectoryOssInfo> directoryInfos = new ArrayList<>();
}
