package com.sydanex.frws.sdk;

import com.sydanex.framework.core.frws.file.ByteFileObj;
import com.sydanex.framework.core.frws.file.IByteFileObj;
import com.sydanex.framework.core.frws.file.IStreamFileObj;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.sydanex.frws.sdk.FrwsApiForThirdPartTest.assertRefused;
import static com.sydanex.frws.sdk.FrwsApiForThirdPartTest.readAll;
import static com.sydanex.frws.sdk.FrwsApiForThirdPartTest.uploadParam;
import static com.sydanex.frws.sdk.FrwsApiForThirdPartTest.uploadStream;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Direct mode: the SDK writing the bytes itself through StorageManager into OssFileStorage.
 */
public class DirectModeTest {

    @Before
    public void switchToDirectMode() throws IOException {
        StandIns.start();
        System.setProperty("frws.client.storeApi.type", "direct");
    }

    @After
    public void switchBack() {
        // The property is JVM-wide, so leaving it set would put later test classes in direct mode
        // too.
        System.clearProperty("frws.client.storeApi.type");
    }

    @Test
    public void uploadsDownloadsAndDeletesThroughTheStorage() throws IOException {
        byte[] bytes = "直传内容".getBytes(StandardCharsets.UTF_8);
        FileInfoObj byteFile = FrwsApiForThirdPart.uploadByteFile(new ByteFileObj("直传.txt", bytes), uploadParam("DIR-1", "T1"));
        FileInfoObj streamFile = uploadStream("流.txt", bytes, "DIR-2", "T1");
        assertEquals(StandIns.STORAGE_MARK, byteFile.getStorageMark());
        // The path also serves as the assertion message, so a mismatch shows the actual path.
        assertTrue(byteFile.getFilePath(), byteFile.getFilePath().endsWith("/" + byteFile.getId() + "_直传.txt"));

        // One byte upload must come back whole both by file id and by bizId.
        for (IByteFileObj file : new IByteFileObj[]{FrwsApiForThirdPart.downloadByteFileByFileId(byteFile.getId()),
                FrwsApiForThirdPart.downloadByteFileByBizId("DIR-1")}) {
            assertEquals("直传.txt", file.getFileName());
            assertArrayEquals(bytes, file.getBytes());
        }
        IStreamFileObj byId = FrwsApiForThirdPart.downloadStreamFileByFileId(streamFile.getId());
        assertEquals("流.txt", byId.getFileName());
        assertArrayEquals(bytes, readAll(byId.getInputStream()));
        IStreamFileObj byBizId = FrwsApiForThirdPart.downloadStreamFileByBizId("DIR-2");
        assertArrayEquals(bytes, readAll(byBizId.getInputStream()));

        // Deleting by id removes the record, so the later lookup returns null instead of failing.
        FrwsApiForThirdPart.deleteFileByFileId(byteFile.getId());
        assertNull(FrwsApiForThirdPart.getFileInfoByFileId(byteFile.getId()));
        FrwsApiForThirdPart.deleteFileByBizId("DIR-2");
        assertTrue(FrwsApiForThirdPart.getFileInfoList("DIR-2").isEmpty());
        // A Chinese bizId must survive the direct path, and a lookup by it must find the same
        // record.
        FileInfoObj chinese = uploadStream("中.txt", bytes, "直传-3", "T1");
        assertEquals(chinese.getId(), FrwsApiForThirdPart.getFileInfoByBizId("直传-3").getId());
        FrwsApiForThirdPart.deleteFileByBizId("直传-3");
        assertTrue(FrwsApiForThirdPart.getFileInfoList("直传-3").isEmpty());
    }

    @Test
    public void refusesEmptyFilesAndPathsOutsideTheStorage() {
        // Three refusals, each matched by a substring of the exception message: empty content, a
        // name that climbs out with "../", and saveUploadFileInfo called with the wrong access
        // key.
        assertRefused("不能上传空文件",
                () -> FrwsApiForThirdPart.uploadByteFile(new ByteFileObj("空.txt", new byte[0]), uploadParam("DIR-3", "T1")));
        assertRefused("文件名或存储路径不合法",
                () -> FrwsApiForThirdPart.uploadByteFile(new ByteFileObj("../a.txt", new byte[]{1}), uploadParam("DIR-3", "T1")));
        FileInfoObj info = new FileInfoObj();
        info.setOperTime(new Date());
        assertRefused("访问授权码无效", () -> FrwsApiForFrwsClient.saveUploadFileInfo("wrong-key", info));
    }

    @Test
    public void endsInTheCodesOwnErrorForAStorageMarkWithNoStorage() {
        // Saves a record straight through FrwsApiForFrwsClient with the right key but a storage
        // mark that no setting defines, so the download must fail with the SDK's own message
        // naming that mark.
        FileInfoObj info = new FileInfoObj();
        info.setId("no-storage-file");
        info.setBizId("DIR-4");
        info.setBizType("T1");
        info.setStorageMark("nostorage");
        info.setFilePath("2026/1/1/no-storage-file_a.txt");
        info.setOperTime(new Date());
        FrwsApiForFrwsClient.saveUploadFileInfo(StandIns.KEY, info);
        assertRefused("未找到标识为nostorage的storage", () -> FrwsApiForThirdPart.downloadByteFileByBizIdBizType("DIR-4", "T1"));
    }
}
