/*
 * Stand-in for the four servers that the FRWS SDK talks to and that can't be had here, all on one
 * port of 127.0.0.1, working in memory on what they are sent:
 * - the FRWS server (rest/frws/server/*): access key checks, validations, file descriptions;
 * - the FRWS client file node (rest/frws/client/*): the bytes of files uploaded over http;
 * - the RDP platform (/zfpt/api/wjqy/*): older files, read from a folder holding one sub-folder per
 *   bizId, each file in it named <fileId>_<name>;
 * - Aliyun OSS, path style as the Aliyun SDK sends to an IP endpoint: PUT, GET, DELETE /bucket/key.
 * Start: FrwsStandIn <port> <accessKey> <storageMark> <rdpDir>
 */
package frws.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.core.utils.reflect.PropertyUtil;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.OperValidateResultObj;
import com.sydanex.frws.sdk.core.obj.ServerInteractResultObj;
import com.sydanex.frws.sdk.core.obj.VisitOperValidateResultObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class FrwsStandIn implements HttpHandler {

    private final HttpServer server;

    private final String accessKey;

    private final String storageMark;

    private final File rdpDir;

    /** file descriptions, oldest first */
    private final List<FileInfoObj> fileInfos = new ArrayList<>();

    /** the FRWS client's bytes, by filePath */
    private final Map<String, byte[]> clientFiles = new HashMap<>();

    /** OSS objects, by /bucket/key */
    private final Map<String, byte[]> ossObjects = new HashMap<>();

    public FrwsStandIn(int port, String accessKey, String storageMark, File rdpDir) throws IOException {
        this.accessKey = accessKey;
        this.storageMark = storageMark;
        this.rdpDir = rdpDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        FrwsStandIn standIn = new FrwsStandIn(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("FRWS stand-ins listening on " + standIn.getRootUrl());
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** a reply: status, body, whether it is JSON, and the Content-disposition file name when it is a file */
    private static class Reply {
        int status;
        byte[] body;
        boolean json;
        String fileName;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/rest/frws/server/")) {
                reply = json(server(path.substring("/rest/frws/server/".length()), form(exchange)));
            } else if (path.startsWith("/rest/frws/client/")) {
                reply = client(path.substring("/rest/frws/client/".length()), exchange);
            } else if (path.startsWith("/zfpt/api/wjqy/")) {
                reply = rdp(path.substring("/zfpt/api/wjqy/".length()), form(exchange));
            } else {
                reply = oss(exchange.getRequestMethod(), path, exchange.getRequestBody());
            }
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().add("Content-Type", reply.fileName != null ? "application/octet-stream"
                : reply.json ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
        if (reply.fileName != null) {
            exchange.getResponseHeaders().add("Content-disposition",
                    "attachment;filename=" + URLEncoder.encode(reply.fileName, "UTF-8"));
        }
        exchange.sendResponseHeaders(reply.status, reply.body == null ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (reply.body != null) {
                out.write(reply.body);
            }
        }
    }

    // ---------------------------------------------------------------- FRWS server

    private synchronized ServerInteractResultObj server(String call, Map<String, String> p) {
        boolean keyOk = accessKey.equals(p.get("at"));
        switch (call) {
            case "uploadValidate": {
                OperValidateResultObj validate = new OperValidateResultObj();
                if (keyOk) {
                    validate.setIsSuccess(true);
                    validate.setStorageMark(storageMark);
                    validate.setGroupMark(p.get("osc"));
                    validate.setAuthAppMark("stand-in-app");
                    validate.setClientAppMark("stand-in-client");
                    validate.setClientRootUrl(getRootUrl());
                } else {
                    validate.setMsg("访问授权码无效");
                }
                return result(true, "", validate);
            }
            case "visitValidate": {
                VisitOperValidateResultObj validate = new VisitOperValidateResultObj();
                FileInfoObj newest = keyOk ? newest(p) : null;
                if (!keyOk) {
                    validate.setMsg("访问授权码无效");
                } else if (newest == null) {
                    validate.setMsg("未找到要访问的文件");
                } else {
                    validate.setIsSuccess(true);
                    validate.setStorageMark(newest.getStorageMark());
                    validate.setGroupMark(newest.getGroupMark());
                    validate.setAuthAppMark(newest.getAuthAppMark());
                    validate.setClientAppMark(newest.getClientAppMark());
                    validate.setFilePath(newest.getFilePath());
                    validate.setClientRootUrl(getRootUrl());
                }
                return result(true, "", validate);
            }
            default:
                break;
        }
        if (!keyOk) {
            return result(false, "访问授权码无效", null);
        }
        switch (call) {
            case "saveFileInfo": {
                Map<String, String> fields = new HashMap<>(p);
                String operTime = fields.remove("operTime");
                FileInfoObj info = PropertyUtil.mapToObject(fields, FileInfoObj.class);
                info.setOperTime(StringUtils.isEmpty(operTime) ? new Date() : parseGmt(operTime));
                fileInfos.add(info);
                return result(true, "", info);
            }
            case "getFileInfoList":
                return result(true, "", matching(p));
            case "deleteFileInfo":
                return result(true, "删除了" + delete(p) + "条文件描述信息", null);
            case "fileMultiplexing": {
                List<FileInfoObj> sources = new ArrayList<>();
                List<String> sourceFileIds = StringUtils.splitString2List(p.get("sourceFileIds"), ",");
                for (FileInfoObj info : fileInfos) {
                    if (sourceFileIds.isEmpty() ? matches(info, "", p.get("sourceBizId"), p.get("sourceBizType"))
                            : sourceFileIds.contains(info.getId())) {
                        sources.add(info);
                    }
                }
                if (sources.isEmpty()) {
                    return result(false, "未找到被复用的文件", null);
                }
                List<FileInfoObj> copies = new ArrayList<>();
                for (FileInfoObj source : sources) {
                    FileInfoObj copy = JsonUtil.getObjectFromJsonString(JsonUtil.getJsonString(source), FileInfoObj.class);
                    copy.setId(StringUtils.getGuid32());
                    copy.setBizId(StringUtils.isEmpty(p.get("bizId")) ? source.getBizId() : p.get("bizId"));
                    copy.setBizType(StringUtils.isEmpty(p.get("bizType")) ? source.getBizType() : p.get("bizType"));
                    copy.setOperDxmc(p.get("operDxmc"));
                    copy.setOperDxbs(p.get("operDxbs"));
                    copy.setOperTime(new Date());
                    copies.add(copy);
                }
                fileInfos.addAll(copies);
                return result(true, "", copies);
            }
            default:
                return result(false, "未知的接口:" + call, null);
        }
    }

    /** by fileId when it is given, else by bizId and, when given, bizType; oldest first */
    private List<FileInfoObj> matching(Map<String, String> p) {
        List<FileInfoObj> found = new ArrayList<>();
        for (FileInfoObj info : fileInfos) {
            if (matches(info, p.get("fileId"), p.get("bizId"), p.get("bizType"))) {
                found.add(info);
            }
        }
        return found;
    }

    /** the newest matching description, or null */
    private FileInfoObj newest(Map<String, String> p) {
        List<FileInfoObj> found = matching(p);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** removes the matching descriptions, and the bytes that no description points at any more; how many went */
    private int delete(Map<String, String> p) {
        List<FileInfoObj> found = matching(p);
        fileInfos.removeAll(found);
        Iterator<String> paths = clientFiles.keySet().iterator();
        while (paths.hasNext()) {
            String filePath = paths.next();
            if (fileInfos.stream().noneMatch(info -> filePath.equals(info.getFilePath()))) {
                paths.remove();
            }
        }
        return found.size();
    }

    private static boolean matches(FileInfoObj info, String fileId, String bizId, String bizType) {
        if (StringUtils.isNotEmpty(fileId)) {
            return fileId.equals(info.getId());
        }
        return StringUtils.isNotEmpty(bizId) && bizId.equals(info.getBizId())
                && (StringUtils.isEmpty(bizType) || bizType.equals(info.getBizType()));
    }

    private static Date parseGmt(String operTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(operTime);
        } catch (Exception e) {
            throw new IllegalArgumentException("operTime:" + operTime);
        }
    }

    private static ServerInteractResultObj result(boolean status, String msg, Object data) {
        ServerInteractResultObj result = new ServerInteractResultObj();
        result.setStatus(status);
        result.setMsg(msg);
        result.setData(data);
        return result;
    }

    private static Reply json(Object obj) {
        Reply reply = new Reply(200, JsonUtil.getJsonString(obj).getBytes(StandardCharsets.UTF_8));
        reply.json = true;
        return reply;
    }

    // ---------------------------------------------------------------- FRWS client

    private Reply client(String call, HttpExchange exchange) throws Exception {
        if ("download".equals(call)) {
            Map<String, String> p = form(exchange);
            synchronized (this) {
                if (!accessKey.equals(p.get("at"))) {
                    return new Reply(403, null);
                }
                FileInfoObj newest = newest(p);
                byte[] bytes = newest == null ? null : clientFiles.get(newest.getFilePath());
                if (bytes == null) {
                    return new Reply(404, null);
                }
                Reply reply = new Reply(200, bytes);
                reply.fileName = newest.getStoreName();
                return reply;
            }
        }
        Map<String, String> p = new HashMap<>();
        FileItem file = null;
        for (List<FileItem> items : multipart(exchange).values()) {
            FileItem item = items.get(0);
            if (item.isFormField()) {
                p.put(item.getFieldName(), item.getString());
            } else {
                file = item;
            }
        }
        synchronized (this) {
            if (!accessKey.equals(p.get("at"))) {
                return json(result(false, "访问授权码无效", null));
            }
            if ("delete".equals(call)) {
                delete(p);
                return json(result(true, "", null));
            }
            if (!"upload".equals(call) || file == null) {
                return json(result(false, "upload".equals(call) ? "未收到文件" : "未知的接口:" + call, null));
            }
            FileInfoObj info = new FileInfoObj();
            info.setId(StringUtils.getGuid32());
            info.setRealName(file.getName());
            info.setStoreName(info.getId() + "_" + file.getName());
            info.setFileType(StringUtils.getExtension(info.getStoreName()));
            info.setFileSize(file.getSize());
            String storePath = StringUtils.isEmpty(p.get("storePath")) ? "" : p.get("storePath") + "/";
            info.setFilePath(new SimpleDateFormat("yyyy/M/d/").format(new Date()) + storePath + info.getStoreName());
            info.setBizId(p.get("bizId"));
            info.setBizType(p.get("bizType"));
            info.setOrgSysCode(p.get("orgSysCode"));
            info.setOrgName(p.get("orgName"));
            info.setOperDxmc(p.get("operDxmc"));
            info.setOperDxbs(p.get("operDxbs"));
            info.setOperTime(new Date());
            info.setStorageMark(storageMark);
            info.setGroupMark(p.get("orgSysCode"));
            info.setAuthAppMark("stand-in-app");
            info.setClientAppMark("stand-in-client");
            clientFiles.put(info.getFilePath(), file.get());
            fileInfos.add(info);
            return json(result(true, "", info));
        }
    }

    private static Map<String, List<FileItem>> multipart(HttpExchange exchange) throws Exception {
        FileUpload upload = new FileUpload(new DiskFileItemFactory());
        upload.setHeaderEncoding("UTF-8");
        return upload.parseParameterMap(new RequestContext() {
            @Override
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            @Override
            public int getContentLength() {
                return -1;
            }

            @Override
            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            @Override
            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        });
    }

    // ---------------------------------------------------------------- RDP

    private Reply rdp(String call, Map<String, String> p) throws IOException {
        List<File> found = new ArrayList<>();
        String bizId = p.get("bizId");
        String fileId = p.get("fileId");
        File[] bizDirs = rdpDir == null || (StringUtils.isEmpty(bizId) && StringUtils.isEmpty(fileId)) ? null
                : rdpDir.listFiles(dir -> dir.isDirectory() && (StringUtils.isEmpty(bizId) || dir.getName().equals(bizId)));
        for (File bizDir : bizDirs == null ? new File[0] : bizDirs) {
            File[] files = bizDir.listFiles(f -> f.isFile() && f.getName().contains("_")
                    && (StringUtils.isEmpty(fileId) || f.getName().startsWith(fileId + "_")));
            Arrays.sort(files);
            found.addAll(Arrays.asList(files));
        }
        if ("download".equals(call)) {
            if (found.isEmpty()) {
                return new Reply(404, null);
            }
            File file = found.get(0);
            Reply reply = new Reply(200, Files.readAllBytes(file.toPath()));
            reply.fileName = file.getName().substring(file.getName().indexOf('_') + 1);
            return reply;
        }
        if (!"getFileInfoList".equals(call)) {
            return new Reply(404, null);
        }
        List<FileInfoObj> infos = new ArrayList<>();
        for (File file : found) {
            FileInfoObj info = new FileInfoObj();
            String name = file.getName();
            info.setId(name.substring(0, name.indexOf('_')));
            info.setRealName(name.substring(name.indexOf('_') + 1));
            info.setStoreName(name);
            info.setFileType(StringUtils.getExtension(name));
            info.setFileSize(file.length());
            info.setBizId(file.getParentFile().getName());
            info.setFilePath(info.getBizId() + "/" + name);
            info.setOperTime(new Date(file.lastModified()));
            infos.add(info);
        }
        return json(infos);
    }

    // ---------------------------------------------------------------- OSS

    private synchronized Reply oss(String method, String key, InputStream body) throws IOException {
        // Requests are served without checking the Authorization signature or whether the bucket
        // exists, so any path is accepted here, unlike OSS, which answers 403 to a bad signature
        // and 404 NoSuchBucket when the bucket is missing.
        switch (method) {
            // PUT stores the whole body and answers 200 with no ETag header, unlike OSS, whose
            // PutObject reply carries the object's ETag.
            case "PUT":
                ossObjects.put(key, readAll(body));
                return new Reply(200, null);
            case "GET":
                // GET ignores Range and conditional headers and returns the whole object with the
                // text/plain type that handle sets, unlike OSS, which answers a Range with 206 and
                // returns the Content-Type stored with the object.
                byte[] bytes = ossObjects.get(key);
                // A missing key gets a 404 whose error XML holds only Code and Message, without
                // the RequestId, HostId and Key fields that OSS puts in its NoSuchKey error.
                return bytes == null ? new Reply(404, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                        + "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8))
                        : new Reply(200, bytes);
            case "DELETE":
                ossObjects.remove(key);
                return new Reply(204, null);
            // HEAD, POST and every other method get 405 here, whereas OSS serves HEAD as
            // HeadObject and takes POST for calls such as starting a multipart upload or deleting
            // several objects.
            default:
                return new Reply(405, null);
        }
    }

    // ---------------------------------------------------------------- request bodies

    /** the query and the url-encoded form body, decoded as UTF-8 */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                p.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int size; (size = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, size);
        }
        return out.toByteArray();
    }
}
