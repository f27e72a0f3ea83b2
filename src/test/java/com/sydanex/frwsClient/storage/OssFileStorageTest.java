package com.sydanex.frwsClient.storage;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.frws.storage.FileStorage;
import com.sydanex.framework.core.frws.storage.StorageManager;
import com.sydanex.framework.core.frws.storage.StorageManagerFactory;
import com.sydanex.frws.sdk.StandIns;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.sydanex.frws.sdk.FrwsApiForThirdPartTest.assertRefused;
import static com.sydanex.frws.sdk.FrwsApiForThirdPartTest.readAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * OssFileStorage and ExtraOssFileStorage on the OSS stand-in, as the storage manager hands them out.
 */
public class OssFileStorageTest {

    private static String rootUrl;

    private static StorageManager storageManager;

    @BeforeClass
    public static void defineStorages() throws IOException {
        rootUrl = StandIns.start();
        // These definitions must precede init(null), so that the manager it builds knows the
        // archive and extra marks.
        System.setProperty("frws.storage.archive.class", OssFileStorage.class.getName());
        System.setProperty("frws.storage.archive.rootDir", "archive-root");
        System.setProperty("frws.storage.extra.class", ExtraOssFileStorage.class.getName());
        System.setProperty("frws.storage.extra.extraParams", "bucketName=extra-bucket, accessKeyId=extra-id");
        StorageManagerFactory.init(null);
        storageManager = StorageManagerFactory.getStorageManager();
    }

    @After
    public void clearUseSingle() {
        System.clearProperty("frws.client.store.oss.useSingle");
    }

    /** what the OSS stand-in holds at /bucket/key, or null */
    private static byte[] ossObject(String bucketAndKey) throws Exception {
        URL url = new URL(URI.create(rootUrl + "/").resolve(new URI(null, null, bucketAndKey, null)).toASCIIString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A 404 means no such object; any other status is read as the object's bytes.
        return connection.getResponseCode() == 404 ? null : readAll(connection.getInputStream());
    }

    private static void roundTrip(FileStorage storage, String objectPrefix) throws Exception {
        byte[] bytes = "存储内容".getBytes(StandardCharsets.UTF_8);
        storage.upload("2026/1/2/a_文件.txt", bytes);
        assertArrayEquals(bytes, ossObject(objectPrefix + "/2026/1/2/a_文件.txt"));
        assertArrayEquals(bytes, storage.download("2026/1/2/a_文件.txt"));
        assertArrayEquals(bytes, readAll(storage.downloadStream("2026/1/2/a_文件.txt")));

        storage.uploadStream("2026/1/2/b.txt", new ByteArrayInputStream(bytes));
        assertArrayEquals(bytes, storage.download("2026/1/2/b.txt"));

        ((OssFileStorage) storage).delete("2026/1/2/a_文件.txt");
        assertNull(ossObject(objectPrefix + "/2026/1/2/a_文件.txt"));
        try {
            storage.download("2026/1/2/a_文件.txt");
            fail("a deleted file downloads");
        } catch (ProgramException expected) {
            // the OSS error comes back as the storage's own exception
        }
    }

    @Test
    public void storesUnderItsNameWithOneClient() throws Exception {
        // With useSingle true, the manager returns the same storage for a mark and the storage
        // returns the same client on each call; objects go under bucket frws and a directory named
        // after the mark.
        System.setProperty("frws.client.store.oss.useSingle", "true");
        OssFileStorage storage = (OssFileStorage) storageManager.getStorage(StandIns.STORAGE_MARK);
        assertSame(storage, storageManager.getStorage(StandIns.STORAGE_MARK));
        assertSame(storage.getOssClient(), storage.getOssClient());
        roundTrip(storage, "frws/" + StandIns.STORAGE_MARK);
    }

    @Test
    public void storesUnderItsRootDirWithAClientPerCall() throws Exception {
        // With useSingle false, each getOssClient call builds a new client, and rootDir
        // archive-root takes the place of the mark as the directory.
        System.setProperty("frws.client.store.oss.useSingle", "false");
        OssFileStorage storage = (OssFileStorage) storageManager.getStorage("archive");
        assertNotSame(storage.getOssClient(), storage.getOssClient());
        roundTrip(storage, "frws/archive-root");
    }

    @Test
    public void takesItsExtraParamsBeforeTheGlobalSettings() throws Exception {
        // extraParams supply the bucket and access key id; the secret and endpoint fall back to
        // the ossConfig values StandIns set, and objects land under extra-bucket/extra.
        ExtraOssFileStorage storage = (ExtraOssFileStorage) storageManager.getStorage("extra");
        assertEquals("extra-bucket", storage.getBucketName());
        assertEquals("extra-id", storage.getAccessKeyId());
        assertEquals("test-secret", storage.getAccessKeySecret());
        assertEquals(rootUrl, storage.getEndpoint());
        roundTrip(storage, "extra-bucket/extra");
    }

    @Test
    public void hasNoStorageForAMarkThatNoSettingNames() {
        // A mark that no frws.storage property names yields null, not an exception.
        assertNull(storageManager.getStorage("unknown"));
    }

    @Test
    public void refusesAnEmptyPathOrAnEmptyFile() {
        // The messages differ by method, each matched as a substring: upload with an empty path
        // reports an upload failure; the empty file and uploadStream report a storage failure;
        // downloadStream reports a read failure.
        OssFileStorage storage = (OssFileStorage) storageManager.getStorage(StandIns.STORAGE_MARK);
        assertRefused("上传文件失败:文件路径不能为空", () -> {
            storage.upload("", new byte[]{1});
            return null;
        });
        assertRefused("文件存储失败:不能存储0字节的文件", () -> {
            storage.upload("a.txt", new byte[0]);
            return null;
        });
        assertRefused("文件存储失败:文件路径不能为空", () -> {
            storage.uploadStream(null, new ByteArrayInputStream(new byte[]{1}));
            return null;
        });
        assertRefused("文件读取失败:文件路径不能为空", () -> storage.downloadStream(""));
    }
}
