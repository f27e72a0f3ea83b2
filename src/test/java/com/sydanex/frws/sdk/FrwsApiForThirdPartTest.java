package com.sydanex.frws.sdk;

import com.sydanex.framework.core.frws.file.ByteFileObj;
import com.sydanex.framework.core.frws.file.IByteFileObj;
import com.sydanex.framework.core.frws.file.IStreamFileObj;
import com.sydanex.framework.core.frws.file.StreamFileObj;
import com.sydanex.frws.sdk.core.obj.ApplyDirectUploadResultObj;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.FileMultiplexingParamObj;
import com.sydanex.frws.sdk.core.obj.UploadParamObj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Upload, download, delete, describe, direct-upload applications, reuse and the RDP fallback in http mode,
 * through FrwsApiForThirdPart and the stand-ins.
 */
public class FrwsApiForThirdPartTest {

    private static String rootUrl;

    @BeforeClass
    public static void startStandIns() throws IOException {
        rootUrl = StandIns.start();
    }

    /**
     * Fills every field an upload needs with fixed organization and operator values; only bizId
     * and bizType vary, and passing empty or null for either lets tests check the refusal.
     */
    static UploadParamObj uploadParam(String bizId, String bizType) {
        UploadParamObj param = new UploadParamObj();
        param.setOrgSysCode("ORG1");
        param.setOrgName("测试机构");
        param.setOperDxmc("张三");
        param.setOperDxbs("u001");
        param.setBizId(bizId);
        param.setBizType(bizType);
        return param;
    }

    /**
     * Uploads through the stream API, declaring bytes.length as the size up front.
     */
    static FileInfoObj uploadStream(String name, byte[] bytes, String bizId, String bizType) {
        return FrwsApiForThirdPart.uploadStreamFile(new StreamFileObj(name, bytes.length, new ByteArrayInputStream(bytes)),
                uploadParam(bizId, bizType));
    }

    /**
     * Drains the stream in reads of up to 1024 bytes and closes it through try-with-resources, so
     * a stream download is released even when a test only wants its bytes; a 3-byte file is one
     * read of 3 and then -1.
     */
    public static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = stream) {
            byte[] buffer = new byte[1024];
            for (int size; (size = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, size);
            }
        }
        return out.toByteArray();
    }

    /**
     * Passes only if the call throws and the message contains the given text. The fail() inside
     * the try throws AssertionError, which is an Error and not an Exception, so the catch cannot
     * swallow it.
     */
    public static void assertRefused(String message, Callable<?> call) {
        try {
            call.call();
            fail("expected: " + message);
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void uploadsAndDescribesFiles() {
        // Two uploads under one bizId with different bizTypes let the later checks tell bizId-only
        // queries apart from bizId-plus-bizType queries.
        FileInfoObj contract = FrwsApiForThirdPart.uploadByteFile(new ByteFileObj("合同.pdf", new byte[]{1, 2, 3}),
                uploadParam("UP-1", "T1"));
        FileInfoObj report = uploadStream("报告.txt", "年度报告".getBytes(StandardCharsets.UTF_8), "UP-1", "T2");
        assertEquals("合同.pdf", contract.getRealName());
        assertEquals(3, contract.getFileSize());
        assertEquals("报告.txt", report.getRealName());

        assertEquals("合同.pdf", FrwsApiForThirdPart.getFileInfoByFileId(contract.getId()).getRealName());
        // By bizId alone, the single lookup returns the report, the later of the two uploads,
        // while the list holds both in upload order.
        assertEquals(report.getId(), FrwsApiForThirdPart.getFileInfoByBizId("UP-1").getId());
        assertEquals(contract.getId(), FrwsApiForThirdPart.getFileInfoByBizIdBizType("UP-1", "T1").getId());
        List<FileInfoObj> all = FrwsApiForThirdPart.getFileInfoList("UP-1");
        assertEquals(Arrays.asList(contract.getId(), report.getId()),
                Arrays.asList(all.get(0).getId(), all.get(1).getId()));
        List<FileInfoObj> t2 = FrwsApiForThirdPart.getFileInfoListByBizIdBizType("UP-1", "T2");
        assertEquals(1, t2.size());
        assertEquals(report.getId(), t2.get(0).getId());
        // a Chinese bizId reaches the server whole
        FileInfoObj chinese = uploadStream("中.txt", new byte[]{4}, "上传-1", "类型");
        assertEquals(chinese.getId(), FrwsApiForThirdPart.getFileInfoListByBizIdBizType("上传-1", "类型").get(0).getId());
    }

    @Test
    public void downloadsFilesEachWay() throws Exception {
        byte[] bytes = "下载内容".getBytes(StandardCharsets.UTF_8);
        // The name holds a space and Chinese characters, to check that they survive every download
        // path.
        FileInfoObj info = uploadStream("报告 2024.txt", bytes, "DL-1", "T1");

        for (IByteFileObj file : Arrays.asList(FrwsApiForThirdPart.downloadByteFileByFileId(info.getId()),
                FrwsApiForThirdPart.downloadByteFileByBizId("DL-1"),
                FrwsApiForThirdPart.downloadByteFileByBizIdBizType("DL-1", "T1"))) {
            assertEquals("报告 2024.txt", file.getFileName());
            assertArrayEquals(bytes, file.getBytes());
        }
        // Each stream download is a Callable, so it is opened only in its turn and drained and
        // closed by readAll before the next one; the client has two connections at most.
        for (Callable<IStreamFileObj> download : Arrays.<Callable<IStreamFileObj>>asList(
                () -> FrwsApiForThirdPart.downloadStreamFileByFileId(info.getId()),
                () -> FrwsApiForThirdPart.downloadStreamFileByBizId("DL-1"),
                () -> FrwsApiForThirdPart.downloadStreamFileByBizIdBizType("DL-1", "T1"))) {
            IStreamFileObj file = download.call();
            assertEquals("报告 2024.txt", file.getFileName());
            assertArrayEquals(bytes, readAll(file.getInputStream()));
        }
        uploadStream("中.txt", bytes, "下载-1", "类型");
        assertArrayEquals(bytes, FrwsApiForThirdPart.downloadByteFileByBizIdBizType("下载-1", "类型").getBytes());
    }

    /**
     * The timeout turns a download that keeps its connection into a failure instead of a hang:
     * with two pooled connections, the third download would wait.
     */
    @Test(timeout = 30000)
    public void streamDownloadReleasesItsConnection() throws IOException {
        FileInfoObj info = uploadStream("a.txt", new byte[]{7, 8, 9}, "DL-2", "T1");
        // the client holds two connections at most: each download must give its own back
        for (int i = 0; i < 3; i++) {
            InputStream in = FrwsApiForThirdPart.downloadStreamFileByFileId(info.getId()).getInputStream();
            while (in.read() != -1) {
                // read to the end, never closed
            }
        }
        // Three streams closed before any read must each release their connection as well.
        for (int i = 0; i < 3; i++) {
            FrwsApiForThirdPart.downloadStreamFileByFileId(info.getId()).getInputStream().close();
        }
        // A last download shows that a connection is still free and the content intact.
        assertArrayEquals(new byte[]{7, 8, 9}, FrwsApiForThirdPart.downloadByteFileByFileId(info.getId()).getBytes());
    }

    @Test
    public void deletesFilesEachWay() {
        // One upload per delete form, plus a second type under DEL-3 that must survive the
        // bizId-plus-bizType delete.
        FileInfoObj byId = uploadStream("a.txt", new byte[]{1}, "DEL-1", "T1");
        uploadStream("b.txt", new byte[]{2}, "DEL-2", "T1");
        uploadStream("c.txt", new byte[]{3}, "DEL-3", "T1");
        FileInfoObj otherType = uploadStream("d.txt", new byte[]{4}, "DEL-3", "T2");

        FrwsApiForThirdPart.deleteFileByFileId(byId.getId());
        assertNull(FrwsApiForThirdPart.getFileInfoByFileId(byId.getId()));
        // After the delete, lookups and downloads by file id or bizId return null rather than
        // throwing.
        assertNull(FrwsApiForThirdPart.downloadByteFileByFileId(byId.getId()));

        FrwsApiForThirdPart.deleteFileByBizId("DEL-2");
        assertTrue(FrwsApiForThirdPart.getFileInfoList("DEL-2").isEmpty());
        assertNull(FrwsApiForThirdPart.downloadByteFileByBizId("DEL-2"));

        FrwsApiForThirdPart.deleteFileByBizIdBizType("DEL-3", "T1");
        assertTrue(FrwsApiForThirdPart.getFileInfoListByBizIdBizType("DEL-3", "T1").isEmpty());
        // Only the T1 file under DEL-3 is gone; a lookup by bizId still finds the T2 one.
        assertEquals(otherType.getId(), FrwsApiForThirdPart.getFileInfoByBizId("DEL-3").getId());
    }

    @Test
    public void appliesForDirectUpload() {
        ApplyDirectUploadResultObj result = FrwsApiForThirdPart.applyDirectUpload("ORG1", "测试机构", "张三", "u001");
        assertTrue(result.getMsg(), result.getIsSuccess());
        assertEquals(rootUrl + "/rest/frws/client/upload", result.getUploadUrl());

        // With no routing parameters, the application does not throw; it returns a failed result
        // carrying the refusal message.
        ApplyDirectUploadResultObj noOrg = FrwsApiForThirdPart.applyDirectUpload();
        assertFalse(noOrg.getIsSuccess());
        assertEquals("用于路由匹配的参数不能为空", noOrg.getMsg());
    }

    @Test
    public void reusesFilesUnderAnotherBizIdOrBizType() {
        byte[] bytes = "复用".getBytes(StandardCharsets.UTF_8);
        FileInfoObj source = uploadStream("复用.txt", bytes, "MUX-1", "T1");

        // Reuse by sourceBizId files MUX-1's files under MUX-2; no bizType is set, and the copy is
        // found under the source's T1.
        FileMultiplexingParamObj byBizId = new FileMultiplexingParamObj();
        byBizId.setBizId("MUX-2");
        byBizId.setSourceBizId("MUX-1");
        FrwsApiForThirdPart.FileMultiplexing(byBizId);
        IByteFileObj reused = FrwsApiForThirdPart.downloadByteFileByBizIdBizType("MUX-2", "T1");
        assertEquals("复用.txt", reused.getFileName());
        assertArrayEquals(bytes, reused.getBytes());
        FileMultiplexingParamObj toChinese = new FileMultiplexingParamObj();
        toChinese.setBizId("复用-3");
        toChinese.setSourceBizId("MUX-1");
        FrwsApiForThirdPart.FileMultiplexing(toChinese);
        assertArrayEquals(bytes, FrwsApiForThirdPart.downloadByteFileByBizIdBizType("复用-3", "T1").getBytes());

        // Reuse by file ids with only a bizType set files a copy of the source under the same
        // bizId with type T9 and a new id.
        FileMultiplexingParamObj byFileIds = new FileMultiplexingParamObj();
        byFileIds.setBizType("T9");
        byFileIds.setSourceFileIdList(Arrays.asList(source.getId()));
        FrwsApiForThirdPart.FileMultiplexing(byFileIds);
        FileInfoObj retyped = FrwsApiForThirdPart.getFileInfoByBizIdBizType("MUX-1", "T9");
        assertFalse(source.getId().equals(retyped.getId()));
        assertArrayEquals(bytes, FrwsApiForThirdPart.downloadByteFileByFileId(retyped.getId()).getBytes());
        // the source stays
        assertArrayEquals(bytes, FrwsApiForThirdPart.downloadByteFileByFileId(source.getId()).getBytes());
    }

    @Test
    public void fallsBackToRdpForFilesOnlyRdpHolds() throws IOException {
        for (IByteFileObj file : Arrays.asList(FrwsApiForThirdPart.downloadByteFileByFileId(StandIns.RDP_FILE_ID),
                FrwsApiForThirdPart.downloadByteFileByBizId(StandIns.RDP_BIZ_ID))) {
            assertEquals(StandIns.RDP_FILE_NAME, file.getFileName());
            assertArrayEquals(StandIns.RDP_BYTES, file.getBytes());
        }
        for (IStreamFileObj file : Arrays.asList(FrwsApiForThirdPart.downloadStreamFileByFileId(StandIns.RDP_FILE_ID),
                FrwsApiForThirdPart.downloadStreamFileByBizId(StandIns.RDP_BIZ_ID))) {
            assertEquals(StandIns.RDP_FILE_NAME, file.getFileName());
            // The stream form must also report the size, here the UTF-8 byte length of the RDP
            // content.
            assertEquals(StandIns.RDP_BYTES.length, file.getFileSize());
            assertArrayEquals(StandIns.RDP_BYTES, readAll(file.getInputStream()));
        }
        for (FileInfoObj info : Arrays.asList(FrwsApiForThirdPart.getFileInfoByFileId(StandIns.RDP_FILE_ID),
                FrwsApiForThirdPart.getFileInfoByBizId(StandIns.RDP_BIZ_ID),
                FrwsApiForThirdPart.getFileInfoList(StandIns.RDP_BIZ_ID).get(0))) {
            assertEquals(StandIns.RDP_FILE_ID, info.getId());
            assertEquals(StandIns.RDP_FILE_NAME, info.getRealName());
        }
    }

    @Test
    public void refusesAnUploadWithoutBizIdOrBizType() {
        // An empty bizId and a null bizType are both refused.
        assertRefused("bizId或bizType不能为空",
                () -> FrwsApiForThirdPart.uploadByteFile(new ByteFileObj("a.txt", new byte[]{1}), uploadParam("", "T1")));
        assertRefused("bizId或bizType不能为空", () -> uploadStream("a.txt", new byte[]{1}, "B", null));
    }

    @Test
    public void refusesBizIdBizTypeCallsWithoutBizType() {
        // Every bizId-plus-bizType call refuses an empty or null bizType. The void delete is
        // wrapped in a lambda that returns null to fit Callable.
        assertRefused("bizType不能为空", () -> FrwsApiForThirdPart.downloadByteFileByBizIdBizType("B", ""));
        assertRefused("bizType不能为空", () -> FrwsApiForThirdPart.downloadStreamFileByBizIdBizType("B", ""));
        assertRefused("bizType不能为空", () -> {
            FrwsApiForThirdPart.deleteFileByBizIdBizType("B", null);
            return null;
        });
        assertRefused("bizType不能为空", () -> FrwsApiForThirdPart.getFileInfoByBizIdBizType("B", ""));
        assertRefused("bizType不能为空", () -> FrwsApiForThirdPart.getFileInfoListByBizIdBizType("B", ""));
    }

    @Test
    public void refusesCallsWithoutFileIdOrBizId() {
        // An empty file id and a null bizId are refused, and so is a reuse request that names
        // neither a source bizId nor source file ids.
        assertRefused("fileId不能为空", () -> FrwsApiForThirdPart.downloadByteFileByFileId(""));
        assertRefused("bizId不能为空", () -> FrwsApiForThirdPart.getFileInfoList(null));
        FileMultiplexingParamObj noSource = new FileMultiplexingParamObj();
        noSource.setBizId("MUX-X");
        assertRefused("sourceBizId和sourceFileIds不能同时为空", () -> {
            FrwsApiForThirdPart.FileMultiplexing(noSource);
            return null;
        });
    }

    /**
     * Changes the JVM-wide key and restores StandIns.KEY in finally, so later tests still
     * authenticate.
     */
    @Test
    public void passesOnTheServersRefusalOfTheKey() {
        try {
            System.setProperty("frws.sdk.key", "wrong-key");
            // With a wrong key, applyDirectUpload reports the server's refusal in its result,
            // while getFileInfoByBizId throws with the same message.
            ApplyDirectUploadResultObj result = FrwsApiForThirdPart.applyDirectUpload("ORG1");
            assertFalse(result.getIsSuccess());
            assertEquals("访问授权码无效", result.getMsg());
            assertRefused("访问授权码无效", () -> FrwsApiForThirdPart.getFileInfoByBizId("UP-1"));

            // An empty key gets a different refusal, one asking for the key to be set.
            System.setProperty("frws.sdk.key", "");
            assertRefused("请设置接口访问授权码", () -> FrwsApiForThirdPart.applyDirectUpload("ORG1"));
        } finally {
            System.setProperty("frws.sdk.key", StandIns.KEY);
        }
    }

    @Test
    public void answersNothingOrAnErrorForAFileNobodyHolds() {
        // For a file nobody holds, lookups and downloads by file id or bizId return null or an
        // empty list. The bizId-plus-bizType download, the delete by id and reuse throw instead.
        assertNull(FrwsApiForThirdPart.downloadByteFileByFileId("nobody"));
        assertNull(FrwsApiForThirdPart.downloadStreamFileByBizId("nobody"));
        assertNull(FrwsApiForThirdPart.getFileInfoByFileId("nobody"));
        assertTrue(FrwsApiForThirdPart.getFileInfoList("nobody").isEmpty());
        assertRefused("未找到要访问的文件", () -> FrwsApiForThirdPart.downloadByteFileByBizIdBizType("nobody", "T1"));
        assertRefused("未找到要访问的文件", () -> {
            FrwsApiForThirdPart.deleteFileByFileId("nobody");
            return null;
        });
        FileMultiplexingParamObj missing = new FileMultiplexingParamObj();
        missing.setBizId("MUX-Y");
        missing.setSourceBizId("nobody");
        assertRefused("未找到被复用的文件", () -> {
            FrwsApiForThirdPart.FileMultiplexing(missing);
            return null;
        });
    }
}
