package cn.zenvavo.storage.model.config;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 *
 * 存储平台或客户端配置
 *
 * </P>
 */
@Data
@Accessors(chain = true)
public class ClientConfig {

    // 是否支持cname
    private boolean supportCname;
}
