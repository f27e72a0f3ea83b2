/*
 * Releases what backs a downloaded OSS stream once the stream reports it has been consumed: it
 * closes the OSSObject and, if one was given, shuts down the client. The one-argument constructor
 * suits the shared client, which must stay open. The two-argument form hands over a per-call
 * client.
 */
package com.sydanex.frwsClient.storage;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.OSSObject;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.frws.sdk.core.httpclient.part.CustomResponseConsumedWatcher;

/**
 * OSSObject流关闭监听器
 *
 */
public class OssInputStreamWatcher implements CustomResponseConsumedWatcher {

    private Logger logger = LoggerFactory.getLogger(OssInputStreamWatcher.class);

    private OSSClient client;

    private OSSObject ossObject;

    public OssInputStreamWatcher(OSSObject ossObj, OSSClient ossClient) {
        this.client = ossClient;
        this.ossObject = ossObj;
    }

    public OssInputStreamWatcher(OSSObject ossObj) {
        this.ossObject = ossObj;
    }

    @Override
    public void responseConsumed() {
        // Both fields are nulled after use, so a second call does nothing.
        if (ossObject != null) {
            try {
                ossObject.close();
            } catch (Exception e) {
                logger.error("OSSObject close fail:{}", e.getMessage());
            } finally {
                if (ossObject != null) {
                    ossObject = null;
                }
            }
        }
        if (client != null) {
            client.shutdown();
            client = null;
        }
    }
}
