/*
 * Lets one storage instance carry its own OSS connection settings. Each of the four getters reads
 * its key from the extra-parameter map. It falls back to the inherited value, loaded from
 * properties, when the map is null or empty, lacks the key, or holds an empty string.
 * OssFileStorage builds its clients through these overridable getters, so per-instance values
 * apply to every upload, download and delete.
 */
package com.sydanex.frwsClient.storage;

import com.sydanex.framework.core.utils.StringUtils;

import java.util.Map;

public class ExtraOssFileStorage extends OssFileStorage {

    /**
     * oss配置信息,取本类配置为主,为空时取父类配置
     */
    @Override
    public String getEndpoint() {
        String endpoint = "";
        Map<String, String> extraParams = this.getExtraParams();
        // The size check sends an empty map down the same path as a null one. A missing key yields
        // null, which the isEmpty check below also treats as absent.
        if(extraParams != null && extraParams.size() > 0) {
            endpoint = extraParams.get("endpoint");
        }
        if (StringUtils.isEmpty(endpoint)) {
            endpoint = super.getEndpoint();
        }
        return endpoint;
    }

    /**
     * oss配置信息,取本类配置为主,为空时取父类配置
     */
    @Override
    public String getAccessKeyId() {
        String accessKeyId = "";
        Map<String, String> extraParams = this.getExtraParams();
        if(extraParams != null && extraParams.size() > 0) {
            accessKeyId = extraParams.get("accessKeyId");
        }
        if (StringUtils.isEmpty(accessKeyId)) {
            accessKeyId = super.getAccessKeyId();
        }
        return accessKeyId;
    }

    /**
     * oss配置信息,取本类配置为主,为空时取父类配置
     */
    @Override
    public String getAccessKeySecret() {
        String accessKeySecret = "";
        Map<String, String> extraParams = this.getExtraParams();
        if(extraParams != null && extraParams.size() > 0) {
            accessKeySecret = extraParams.get("accessKeySecret");
        }
        if (StringUtils.isEmpty(accessKeySecret)) {
            accessKeySecret = super.getAccessKeySecret();
        }
        return accessKeySecret;
    }

    /**
     * oss配置信息,取本类配置为主,为空时取父类配置
     */
    @Override
    public String getBucketName() {
        String bucketName = "";
        Map<String, String> extraParams = this.getExtraParams();
        if(extraParams != null && extraParams.size() > 0) {
            bucketName = extraParams.get("bucketName");
        }
        if (StringUtils.isEmpty(bucketName)) {
            bucketName = super.getBucketName();
        }
        return bucketName;
    }

}
