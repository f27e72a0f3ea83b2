/*
 * Stores, reads and deletes files as objects in an Aliyun OSS bucket, keying each object as root
 * directory plus "/" plus the caller's path. Every operation first obtains a client from
 * getOssClient. When the single-instance setting is off, each call gets a fresh client that the
 * operation must shut down itself, either in a finally block or, for downloadStream, through the
 * OssInputStreamWatcher attached to the returned stream. Connection settings come from overridable
 * getters that cache lazily loaded property values in fields.
 */
package com.sydanex.frwsClient.storage;

import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.OSSObject;
import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.frws.storage.AbstractFileStorage;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.frws.sdk.core.conf.FrwsConfig;
import com.sydanex.frws.sdk.core.cons.FrwsConstants;
import com.sydanex.frws.sdk.core.httpclient.part.CustomAutoCloseInputStream;
import com.sydanex.frws.sdk.core.httpclient.part.CustomResponseConsumedWatcher;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * oss文件存储
 *
 */
public class OssFileStorage extends AbstractFileStorage {
    private static final Logger LOG = LoggerFactory.getLogger(OssFileStorage.class);

    private String endpoint;

    private String accessKeyId;

    private String accessKeySecret;

    private String bucketName;

    /**
     * Set only by getOssClient while the single-instance setting is on; the per-call clients built
     * otherwise are never stored here.
     */
    private OSSClient ossClient;

    /**
     * 获取OSS容器下的根路径,默认用存储器名称
     */
    private String getRootPath() {
        return getName();
    }

    /**
     * 是否用单例
     */
    private Boolean isUseSingle() {
        // A null or empty setting keeps false, and any text other than "true" (case ignored) also
        // gives false. The setting is read afresh on every call.
        Boolean useSingle = false;
        String useSingleStr = FrwsConfig.getValue(FrwsConstants.CLIENT_STORE_OSS_USE_SINGLE, "false");
        if (StringUtils.isNotEmpty(useSingleStr)) {
            try {
                useSingle = Boolean.valueOf(useSingleStr);
            } catch (Exception e) {
                //ignore
            }
        }
        return useSingle;
    }

    /**
     * 获取ossClient实例,配置为单例时复用同一实例,否则每次新建
     */
    public final synchronized OSSClient getOssClient() {
        // Synchronized so that two threads cannot both see a null field and each build a shared
        // client.
        if (isUseSingle()) {
            if (ossClient == null) {
                ClientConfiguration config = new ClientConfiguration();
                // Each setting first gets its hard default and is overwritten only if the
                // configured text parses as an integer; e.g. "abc" for max connections leaves 100
                // in place.
                config.setMaxConnections(100);
                //最大连接数
                String maxConnections = FrwsConfig.getValue(FrwsConstants.MAX_TOTAL_CONNECTIONS, "100");
                if (StringUtils.isNotEmpty(maxConnections)) {
                    try {
                        Integer connections = Integer.valueOf(maxConnections);
                        config.setMaxConnections(connections);
                    } catch (Exception e) {
                        //ignore
                    }
                }
                config.setConnectionTimeout(60000);
                //连接超时时间
                String connectTimeOut = FrwsConfig.getValue(FrwsConstants.CONNECTION_TIMEOUT, "60000");
                if (StringUtils.isNotEmpty(connectTimeOut)) {
                    try {
                        Integer timeout = Integer.valueOf(connectTimeOut);
                        config.setConnectionTimeout(timeout);
                    } catch (Exception e) {
                        //ignore
                    }
                }
                config.setSocketTimeout(30000);
                //读写超时时间
                String soTimeOut = FrwsConfig.getValue(FrwsConstants.SO_TIMEOUT, "30000");
                if (StringUtils.isNotEmpty(soTimeOut)) {
                    try {
                        Integer socketTimeout = Integer.valueOf(soTimeOut);
                        config.setSocketTimeout(socketTimeout);
                    } catch (Exception e) {
                        //ignore
                    }
                }
                config.setIdleConnectionTime(120000);
                //空闲连接保持时间
                String idleHoldTime = FrwsConfig.getValue(FrwsConstants.IDLE_CONNECTIONS_MAX_HOLDTIME, "120000");
                if (StringUtils.isNotEmpty(idleHoldTime)) {
                    try {
                        Integer holdTime = Integer.valueOf(idleHoldTime);
                        config.setIdleConnectionTime(holdTime);
                    } catch (Exception e) {
                        //ignore
                    }
                }
                config.setUseReaper(true);
                // With retries disabled, a failed request surfaces at once as an exception in the
                // calling operation's catch block.
                config.setMaxErrorRetry(0);
                // The endpoint and credentials are read through the getters, so subclass overrides
                // apply; values that change afterwards do not reach an already built shared
                // client.
                ossClient = new OSSClient(getEndpoint(), getAccessKeyId(), getAccessKeySecret(), config);
            }
            return ossClient;
        } else {
            // Per-call clients use the SDK's default configuration rather than the tuned values
            // above, and are not cached; the calling operation owns each one and must shut it
            // down.
            OSSClient newOssClient = new OSSClient(getEndpoint(), getAccessKeyId(), getAccessKeySecret());
            return newOssClient;
        }
    }

    public void upload(String filePath, byte[] fileData) {
        // Both checks run before a client is created, so these errors leave nothing to shut down.
        if (StringUtils.isEmpty(filePath)) {
            LOG.error("文件存储失败:文件路径不能为空；oss:" + getBucketName());
            throw new ProgramException("上传文件失败:文件路径不能为空；oss:" + getBucketName());
        }
        if (fileData == null || fileData.length == 0) {
            LOG.error("文件存储失败:不能存储0字节的文件；oss:" + getBucketName());
            throw new ProgramException("文件存储失败:不能存储0字节的文件；oss:" + getBucketName());
        }
        OSSClient client = getOssClient();
        CustomAutoCloseInputStream in = null;
        try {
            in = new CustomAutoCloseInputStream(new ByteArrayInputStream(fileData), null);
            // Key example: root "docs" and path "a/b.txt" give "docs/a/b.txt".
            client.putObject(getBucketName(), getRootDir() + "/" + filePath, in);
        } catch (Exception e) {
            LOG.error("往阿里云OSS的{}容器中存储文件{}异常:{}", getBucketName(), getRootDir() + "/" + filePath, e.getMessage());
            throw new ProgramException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    //ignore
                }
                in = null;
            }
            // Runs whether or not the put succeeded, so a per-call client is shut down even on
            // error while the shared client stays open.
            if (!isUseSingle() && client != null) {
                client.shutdown();
                client = null;
            }
        }
    }

    public byte[] download(String filePath) {

        byte[] resultData = null;
        OSSObject ossObj = null;
        ByteArrayOutputStream outputStream = null;
        CustomAutoCloseInputStream inputStream = null;

        OSSClient client = getOssClient();
        try {
            ossObj = client.getObject(getBucketName(), getRootDir() + "/" + filePath);
            // This watcher carries no client, so closing the stream only closes the OSSObject; the
            // per-call client is shut down in the outer finally instead.
            inputStream = new CustomAutoCloseInputStream(new BufferedInputStream(ossObj.getObjectContent()), new OssInputStreamWatcher(ossObj));

            outputStream = new ByteArrayOutputStream(1024 * 4);
            byte[] data = new byte[1024 * 4];
            int size = 0;
            // Copies in 4 KB chunks until read returns -1, holding the whole object in memory;
            // e.g. a 10,000-byte object takes three reads of 4096, 4096 and 1808 bytes.
            while ((size = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, size);
            }
            resultData = outputStream.toByteArray();
            return resultData;
        } catch (Exception e) {
            LOG.error("从{}下载文件{}异常:{}", getBucketName(), getRootDir() + "/" + filePath, e.getMessage());
            throw new ProgramException(e);
        } finally {
            try {
                // The nested try keeps a close failure from skipping the client shutdown in the
                // outer finally, which runs even after the return above.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }
                    if (ossObj != null) {
                        ossObj.close();
                        ossObj = null;
                    }
                } catch (Exception e) {
                    //ignore
                }
            } finally {
                if (!isUseSingle() && client != null) {
                    client.shutdown();
                    client = null;
                }
            }
        }
    }

    public void delete(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            LOG.error("文件删除失败:文件路径不能为空；oss:" + getBucketName());
            throw new ProgramException("文件删除失败:文件路径不能为空；oss:" + getBucketName());
        }
        OSSClient client = getOssClient();
        try {
            client.deleteObject(getBucketName(), getRootDir() + "/" + filePath);
        } catch (Exception e) {
            // A failed delete is only logged, not rethrown, so callers see no error.
            LOG.error("文件删除失败；oss:" + getBucketName() + ":" + e.getMessage());
        } finally {
            if (!isUseSingle() && client != null) {
                client.shutdown();
                client = null;
            }
        }

    }

    @Override
    public String getRootDir() {
        // With no root directory set, the storage name becomes the root and is stored, so later
        // calls reuse it.
        String rootDir = super.getRootDir();
        if (StringUtils.isEmpty(rootDir)) {
            rootDir = getRootPath();
            this.setRootDir(rootDir);
        }
        return rootDir;
    }

    public InputStream downloadStream(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            LOG.error("文件读取失败:文件路径不能为空；oss:" + getBucketName());
            throw new ProgramException("文件读取失败:文件路径不能为空；oss:" + getBucketName());
        }
        InputStream resultInputStream = null;
        OSSClient client = getOssClient();

        try {
            // The client cannot be shut down here, because the returned stream still reads through
            // it. In non-single mode the watcher receives the client and shuts it down when the
            // stream calls responseConsumed.
            OSSObject ossObj = client.getObject(getBucketName(), getRootDir() + "/" + filePath);
            CustomResponseConsumedWatcher watcher = null;
            if (isUseSingle()) {
                watcher = new OssInputStreamWatcher(ossObj);
            } else {
                watcher = new OssInputStreamWatcher(ossObj, client);
            }
            resultInputStream = new CustomAutoCloseInputStream(new BufferedInputStream(ossObj.getObjectContent()), watcher);
            return resultInputStream;
        } catch (Exception e) {
            LOG.error("从{}读取文件{}异常:{}", getBucketName(), getRootDir() + "/" + filePath, e.getMessage());
            // No stream reaches the caller on failure, so a per-call client is shut down here
            // before rethrowing.
            if (!isUseSingle() && client != null) {
                client.shutdown();
                client = null;
            }
            throw new ProgramException(e);
        }
    }

    public void uploadStream(String filePath, InputStream fileInputStream) {
        if (StringUtils.isEmpty(filePath)) {
            LOG.error("文件存储失败:文件路径不能为空；oss:" + getBucketName());
            throw new ProgramException("文件存储失败:文件路径不能为空；oss:" + getBucketName());
        }
        OSSClient client = getOssClient();
        try {
            // The caller's stream is wrapped without a watcher, so nothing is released through it.
            // A per-call client is shut down right after a successful put, or in the catch block
            // if the put fails.
            client.putObject(getBucketName(), getRootDir() + "/" + filePath, new CustomAutoCloseInputStream(new BufferedInputStream(fileInputStream), null));
            if (!isUseSingle()) {
                client.shutdown();
            }
        } catch (Exception e) {
            LOG.error("往阿里云OSS的{}容器中存储文件{}异常:{}", getBucketName(), getRootDir() + "/" + filePath, e.getMessage());
            if (!isUseSingle() && client != null) {
                client.shutdown();
                client = null;
            }
            throw new ProgramException(e);
        }
    }

    /**
     * Each getter loads its property only while its field is empty and then caches it, so a
     * property missing at first is looked up again on the next call.
     */
    public String getEndpoint() {
        if (StringUtils.isEmpty(endpoint)) {
            endpoint = PropertiesManager.getProp("ossConfig.ENDPOINT");
        }
        return endpoint;
    }

    public String getAccessKeyId() {
        if (StringUtils.isEmpty(accessKeyId)) {
            accessKeyId = PropertiesManager.getProp("ossConfig.ACCESS_KEY_ID");
        }
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        if (StringUtils.isEmpty(accessKeySecret)) {
            accessKeySecret = PropertiesManager.getProp("ossConfig.ACCESS_KEY_SECRET");
        }
        return accessKeySecret;
    }

    public String getBucketName() {
        if (StringUtils.isEmpty(bucketName)) {
            bucketName = PropertiesManager.getProp("ossConfig.bucketName");
        }
        return bucketName;
    }

}
