/*
 * Generates random object names of 30 alphanumeric characters, adding a dot and the extension when
 * one is given. For example, "pdf" gives 30 characters followed by ".pdf".
 */
package cn.zenvavo.storage.api.util;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;

public class StorageKeyUtils {

    public static String getRandomName(String extension) {
        String suffix = "";
        if(StringUtils.isNotEmpty(extension)){
            suffix = "." + extension;
        }
        return RandomStringUtils.randomAlphanumeric(30)+ suffix;
    }

}
