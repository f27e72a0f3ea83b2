package com.sydanex.frws.sdk;

import com.sydanex.frwsClient.storage.OssFileStorage;
import frws.stubs.FrwsStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the server stand-ins once for the test JVM, on a free port of 127.0.0.1, and points the
 * settings at them (the SDK's http services read their settings once).
 */
public class StandIns {

    public static final String KEY = "test-key";

    /** the storage mark that the stand-in server hands out; a storage on OSS is defined under it */
    public static final String STORAGE_MARK = "oss1";

    /** a file that only RDP holds */
    public static final String RDP_BIZ_ID = "RDP-BIZ";
    public static final String RDP_FILE_ID = "rdp001";
    public static final String RDP_FILE_NAME = "旧档案.txt";
    public static final byte[] RDP_BYTES = "来自RDP的文件".getBytes(StandardCharsets.UTF_8);

    private static FrwsStandIn standIn;

    public static synchronized String start() throws IOException {
        if (standIn == null) {
            // RDP folder layout is <root>/<bizId>/<fileId>_<name>, for example
            // RDP-BIZ/rdp001_旧档案.txt.
            File bizDir = new File(Files.createTempDirectory("rdp").toFile(), RDP_BIZ_ID);
            bizDir.mkdir();
            Files.write(new File(bizDir, RDP_FILE_ID + "_" + RDP_FILE_NAME).toPath(), RDP_BYTES);
            standIn = new FrwsStandIn(0, KEY, STORAGE_MARK, bizDir.getParentFile());
            String url = standIn.getRootUrl();
            // Set before any SDK service reads its settings, because they are read only once.
            System.setProperty("frws.sdk.key", KEY);
            System.setProperty("frws.client.serverRootUrl", url);
            System.setProperty("frws.rdp.url", url);
            // two connections at most: a download that does not release its connection blocks the next ones
            System.setProperty("frws.httpclient.max.connections", "2");
            System.setProperty("ossConfig.ENDPOINT", url);
            System.setProperty("ossConfig.ACCESS_KEY_ID", "test-id");
            System.setProperty("ossConfig.ACCESS_KEY_SECRET", "test-secret");
            System.setProperty("ossConfig.bucketName", "frws");
            // Defines the storage that the server's storage mark refers to.
            System.setProperty("frws.storage." + STORAGE_MARK + ".class", OssFileStorage.class.getName());
        }
        return standIn.getRootUrl();
    }
}
