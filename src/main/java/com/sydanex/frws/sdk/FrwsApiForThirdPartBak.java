/*
 * Static entry points let an external business system upload, download and delete files, and read
 * file metadata, in the file store, with no file-system permission check. Each call first builds
 * or fills a parameter object carrying the access key from configuration (checkToken) plus fileId
 * or bizId and optional operator fields. File transfers are handed to the FileStoreServiceFactory
 * instance. Metadata queries and upload-address requests go to the FrwsServerServiceFactory
 * instance, whose result status and data are checked before the data is re-serialised to JSON and
 * parsed into SDK objects. Missing keys or empty ids fail with a RuntimeException before any
 * remote call.
 */
package com.sydanex.frws.sdk;

import com.sydanex.framework.core.frws.file.IByteFileObj;
import com.sydanex.framework.core.frws.file.IStreamFileObj;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.frws.sdk.client.FileStoreServiceFactory;
import com.sydanex.frws.sdk.core.conf.FrwsConfig;
import com.sydanex.frws.sdk.core.cons.FrwsConstants;
import com.sydanex.frws.sdk.core.obj.ApplyDirectUploadResultObj;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.OperValidateResultObj;
import com.sydanex.frws.sdk.core.obj.ServerInteractResultObj;
import com.sydanex.frws.sdk.core.obj.UploadParamObj;
import com.sydanex.frws.sdk.core.obj.VisitParamObj;
import com.sydanex.frws.sdk.server.FrwsServerServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 供第三方业务系统使用的FRWS API
 */
public class FrwsApiForThirdPartBak {

    /**
     * One shared logger for all static methods; it records validation failures and wrapped remote
     * errors before they are rethrown or returned.
     */
    private static Logger logger = LoggerFactory.getLogger(FrwsApiForThirdPartBak.class);

    /**
     * 上传字节数组文件-无文件系统权限控制
     * @param file - 字节数组文件
     */
    public static FileInfoObj uploadByteFile(IByteFileObj file, UploadParamObj uploadParam) {
        //1、校验access token
        uploadParam.setAt(checkToken(""));

        //2、校验bizId和bizType是否为空
        if (
                StringUtils.isEmpty(uploadParam.getBizId())
                        || StringUtils.isEmpty(uploadParam.getBizType())
        ){
            // The access key was already copied into uploadParam, so it is masked here and never
            // written to the log; the other fields are logged so the caller can see which id was
            // missing.
            logger.error("当前传入的参数:{");
            logger.error(" at:******");
            logger.error(" orgSysCode:{}",uploadParam.getOrgSysCode());
            logger.error(" orgName:{}",uploadParam.getOrgName());
            logger.error(" operDxmc:{}",uploadParam.getOperDxmc());
            logger.error(" operDxbs:{}",uploadParam.getOperDxbs());
            logger.error(" bizId:{}",uploadParam.getBizId());
            logger.error(" bizType:{}",uploadParam.getBizType());
            logger.error("}");
            // Reached only after the access key passed, so a missing configuration key is reported
            // before a missing bizId or bizType.
            throw new RuntimeException("bizId或bizType不能为空");
        }

        //3、调用FileService进行处理
        return FileStoreServiceFactory.getInstance().uploadByteFile(file, uploadParam);
    }

    /**
     * 上传流文件-无文件系统权限控制
     * @param file - 流式文件
     */
    public static FileInfoObj uploadStreamFile(IStreamFileObj file, UploadParamObj uploadParam) {

        //1、校验access token
        uploadParam.setAt(checkToken(""));

        //2、校验bizId和bizType是否为空
        if (
                StringUtils.isEmpty(uploadParam.getBizId())
                        || StringUtils.isEmpty(uploadParam.getBizType())
        ){
            // Same masked parameter dump as the byte-array upload, written before rejecting a
            // missing bizId or bizType.
            logger.error("当前传入的参数:{");
            logger.error(" at:******");
            logger.error(" orgSysCode:{}",uploadParam.getOrgSysCode());
            logger.error(" orgName:{}",uploadParam.getOrgName());
            logger.error(" operDxmc:{}",uploadParam.getOperDxmc());
            logger.error(" operDxbs:{}",uploadParam.getOperDxbs());
            logger.error(" bizId:{}",uploadParam.getBizId());
            logger.error(" bizType:{}",uploadParam.getBizType());
            logger.error("}");
            // Thrown before the stream is handed to the file store, so nothing is uploaded when
            // either business key is empty.
            throw new RuntimeException("bizId或bizType不能为空");
        }

        //3、调用FileService进行处理
        return FileStoreServiceFactory.getInstance().uploadStreamFile(file, uploadParam);
    }
    /**
     * 根据fileId下载字节数组文件-无文件系统权限控制
     * @param fileId - 文件id
     */
    public static IByteFileObj downloadByteFileByFileId(String fileId, String... params) {
        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByFileId(fileId, params);
        //2、调用FileStoreService进行文件下载
        IByteFileObj fileObj = FileStoreServiceFactory.getInstance().downloadByteFile(visitParam);
        // The result is passed back unchanged from the file store service; this method adds only
        // the parameter building and validation.
        return fileObj;
    }

    /**
     * 根据fileId下载流文件-无文件系统权限控制
     * @param fileId - 文件id
     */
    public static IStreamFileObj downloadStreamFileByFileId(String fileId, String... params){
        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByFileId(fileId, params);
        //2、调用FileStoreService进行文件下载
        IStreamFileObj fileObj = FileStoreServiceFactory.getInstance().downloadStreamFile(visitParam);
        // Same path as the byte download, but the file store returns a stream object instead of a
        // byte array.
        return fileObj;
    }

    /**
     * 根据bizId获取最新文件内容-无文件系统权限控制
     * @param bizId - 业务id
     */
    public static IByteFileObj downloadByteFileByBizId(String bizId, String... params){
        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);
        //2、调用FileStoreService进行文件下载
        IByteFileObj fileObj = FileStoreServiceFactory.getInstance().downloadByteFile(visitParam);
        // Lookup is by bizId alone, so the file store picks which file under that bizId is
        // returned.
        return fileObj;
    }

    /**
     * 根据bizId和bizType获取最新文件内容-无文件系统权限控制
     * @param bizId - 业务id
     * @param bizType - 业务类型
     */
    public static IByteFileObj downloadByteFileByBizIdBizType(String bizId, String bizType, String... params){
        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);
        // The builder runs first, so an empty bizId or a missing access key is reported before an
        // empty bizType.
        if(StringUtils.isEmpty(bizType)) {
            logger.error("通过bizId和bizType下载文件，bizType不能为空");
            throw new RuntimeException("通过bizId和bizType下载文件，bizType不能为空");
        }
        // bizType is set only on this path; the builder never sets it, so bizId-only calls leave
        // it at the object's default.
        visitParam.setBizType(bizType);

        //2、调用FileStoreService进行文件下载
        IByteFileObj fileObj = FileStoreServiceFactory.getInstance().downloadByteFile(visitParam);
        // Returns the file store's result as is.
        return fileObj;
    }

    /**
     * 根据bizId获取最新流文件内容-无文件系统权限控制
     * @param bizId - 业务id
     */
    public static IStreamFileObj downloadStreamFileByBizId(String bizId, String... params){

        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

        //2、调用FileStoreService进行文件下载
        IStreamFileObj fileObj = FileStoreServiceFactory.getInstance().downloadStreamFile(visitParam);
        // Same as downloadByteFileByBizId, but the content comes back as a stream object.
        return fileObj;
    }

    /**
     * 根据bizId和bizType获取最新流文件内容-无文件系统权限控制
     * @param bizId - 业务id
     * @param bizType - 业务类型
     */
    public static IStreamFileObj downloadStreamFileByBizIdBizType(String bizId, String bizType, String... params){

        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);
        // Checked after the builder, so bizId and the access key are validated first.
        if(StringUtils.isEmpty(bizType)) {
            logger.error("通过bizId和bizType下载文件，bizType不能为空");
            throw new RuntimeException("通过bizId和bizType下载文件，bizType不能为空");
        }
        visitParam.setBizType(bizType);
        //2、调用FileStoreService进行文件下载
        IStreamFileObj fileObj = FileStoreServiceFactory.getInstance().downloadStreamFile(visitParam);
        // Returns the stream object produced by the file store.
        return fileObj;
    }
    /**
     * 根据fileId删除文件-无文件系统权限控制
     * @param fileId - 文件id
     */
    public static void deleteFileByFileId(String fileId, String... params){

        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByFileId(fileId, params);
        //2、调用FileStoreService进行文件删除
        FileStoreServiceFactory.getInstance().deleteFile(visitParam);

    }

    /**
     * bizId删除文件-无文件系统权限控制
     * @param bizId - 业务id
     */
    public static void deleteFileByBizId(String bizId, String... params){
        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);
        //2、调用FileStoreService进行文件删除
        FileStoreServiceFactory.getInstance().deleteFile(visitParam);
    }

    /**
     * bizId和bizType删除文件-无文件系统权限控制
     * @param bizId - 业务id
     * @param bizType - 业务类型
     */
    public static void deleteFileByBizIdBizType(String bizId, String bizType, String... params){

        // Builds the parameters without bizType; the builder throws for an empty bizId or an unset
        // access key.
        VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);
        // An empty bizType stops the delete before any remote call is made.
        if(StringUtils.isEmpty(bizType)) {
            logger.error("通过bizId和bizType删除文件，bizType不能为空");
            throw new RuntimeException("通过bizId和bizType删除文件，bizType不能为空");
        }
        visitParam.setBizType(bizType);
        // Deletion is delegated; this method returns nothing, so failures surface only as
        // exceptions from the file store service.
        FileStoreServiceFactory.getInstance().deleteFile(visitParam);

    }

    /**
     * 根据fileId获取文件描述信息-无文件系统权限控制
     * @param fileId - 文件id
     */
    public static FileInfoObj getFileInfoByFileId(String fileId, String... params){
        // Stays null when the server returns an empty list, so callers must handle a null result
        // for an unknown fileId.
        FileInfoObj result = null;
        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByFileId(fileId, params);
        // Built outside the try, so an empty fileId or missing key throws its own message
        // unwrapped.
        try {
            //2、从main server获取文件描述信息列表
            ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory.getInstance().getFileInfoList(visitParam);
            // A false status or null data is turned into an exception carrying the server message,
            // which the catch below then wraps again.
            if (!serverInteractResultObj.getStatus() || serverInteractResultObj.getData() == null) {
                throw new RuntimeException(serverInteractResultObj.getMsg());
            }

            // The data is re-serialised to JSON and parsed back so it can be read as a typed
            // FileInfoObj list whatever object type the server client produced.
            String jsonStr = JsonUtil.getJsonString(serverInteractResultObj.getData());
            List<FileInfoObj> fileInfoList = JsonUtil.getListFromJsonString(jsonStr, FileInfoObj.class);
            if (fileInfoList != null && fileInfoList.size() > 0) {
                // The last element is taken; with a list of three entries, index 2 is returned.
                result = fileInfoList.get(fileInfoList.size() - 1);
            }
            return result;
        } catch (Exception e) {
            logger.error("根据fileId获取文件描述信息失败:{}",e.getMessage());
            // Only the message is kept, so the cause's stack trace is lost; a server message "x"
            // becomes "根据fileId获取文件描述信息失败:x".
            throw new RuntimeException("根据fileId获取文件描述信息失败:"+e.getMessage());
        }

    }

    /**
     * 根据bizId获取文件描述信息-无文件系统权限控制
     * @param bizId - 业务id
     */
    public static FileInfoObj getFileInfoByBizId(String bizId, String... params){

        // Null is returned when the parsed list is null or empty.
        FileInfoObj result = null;
        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);
        // Builder errors (empty bizId, missing key) are thrown before this try and are not
        // wrapped.
        try {
            //2、从main server获取文件描述信息列表
            ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory.getInstance().getFileInfoList(visitParam);
            // Turns a failed or empty server reply into an exception carrying the server message,
            // caught and wrapped below.
            if (!serverInteractResultObj.getStatus() || serverInteractResultObj.getData() == null) {
                throw new RuntimeException(serverInteractResultObj.getMsg());
            }

            String jsonStr = JsonUtil.getJsonString(serverInteractResultObj.getData());
            List<FileInfoObj> fileInfoList = JsonUtil.getListFromJsonString(jsonStr, FileInfoObj.class);
            if (fileInfoList != null && fileInfoList.size() > 0) {
                // The last entry of the list is treated as the result, matching the fileId
                // variant.
                result = fileInfoList.get(fileInfoList.size() - 1);
            }
            return result;
        } catch (Exception e) {
            logger.error("根据bizId获取文件描述信息失败:{}",e.getMessage());
            // Unlike the fileId variant, the original exception is kept as the cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * 根据bizId和bizType获取文件描述信息-无文件系统权限控制
     * @param bizId - 业务id
     * @param bizType - 业务类型
     */
    public static FileInfoObj getFileInfoByBizIdBizType(String bizId, String bizType, String... params){
        // Stays null if the server returns no entries for this bizId and bizType.
        FileInfoObj result = null;
        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);
        // Validation happens outside the try, so this message reaches the caller without the
        // wrapping used for remote errors.
        if(StringUtils.isEmpty(bizType)) {
            logger.error("通过bizId和bizType获取最新文件描述信息，bizType不能为空");
            throw new RuntimeException("通过bizId和bizType获取最新文件描述信息，bizType不能为空");
        }
        // Adding bizType narrows the server's list to one business type before the last entry is
        // chosen.
        visitParam.setBizType(bizType);
        try {
            //2、从main server获取文件描述信息列表
            ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory.getInstance().getFileInfoList(visitParam);
            if (!serverInteractResultObj.getStatus() || serverInteractResultObj.getData() == null) {
                throw new RuntimeException(serverInteractResultObj.getMsg());
            }

            String jsonStr = JsonUtil.getJsonString(serverInteractResultObj.getData());
            List<FileInfoObj> fileInfoList = JsonUtil.getListFromJsonString(jsonStr, FileInfoObj.class);
            if (fileInfoList != null && fileInfoList.size() > 0) {
                // The last element of the parsed list is returned; an empty list leaves result
                // null.
                result = fileInfoList.get(fileInfoList.size() - 1);
            }
            return result;
        } catch (Exception e) {
            logger.error("根据bizId和bizType获取文件描述信息失败:{}",e.getMessage());
            // Every failure inside the try, including a false server status, reaches the caller as
            // a RuntimeException whose cause is the original exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * 根据bizId获取文件描述信息列表-无文件系统权限控制
     * @param bizId - 业务id
     */
    public static List<FileInfoObj> getFileInfoList(String bizId, String... params){
        // This empty list is replaced by the parsed server list on success and is never returned
        // on failure, since failures throw.
        List<FileInfoObj> fileInfoList = new ArrayList<>(0);
        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);
        try {
            //2、从main server获取文件描述信息列表
            ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory.getInstance().getFileInfoList(visitParam);
            // A false status or null data ends the call with an exception rather than an empty
            // list.
            if (!serverInteractResultObj.getStatus() || serverInteractResultObj.getData() == null) {
                throw new RuntimeException(serverInteractResultObj.getMsg());
            }

            String jsonStr = JsonUtil.getJsonString(serverInteractResultObj.getData());
            // The whole list is returned in server order; nothing is chosen or filtered here.
            fileInfoList = JsonUtil.getListFromJsonString(jsonStr, FileInfoObj.class);
            return fileInfoList;
        } catch (Exception e) {
            logger.error("根据bizId获取文件描述信息失败:{}",e.getMessage());
            // The error log reuses the bizId-only message; the caller gets the original exception
            // as the cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * 根据bizId和bizType获取文件信息列表-无文件系统权限控制
     * @param bizId - 业务id
     * @param bizType - 业务类型
     */
    public static List<FileInfoObj> getFileInfoListByBizIdBizType(String bizId, String bizType, String... params){
        // Replaced by the parsed list on success; all failures throw instead of returning it.
        List<FileInfoObj> fileInfoList = new ArrayList<>(0);
        //1、构建VisitParamObj
        VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);
        // An empty bizType is rejected after bizId, before any server call.
        if(StringUtils.isEmpty(bizType)) {
            logger.error("通过bizId和bizType获取文件描述信息列表，bizType不能为空");
            throw new RuntimeException("通过bizId和bizType获取文件描述信息列表，bizType不能为空");
        }
        visitParam.setBizType(bizType);
        try {
            //2、从main server获取文件描述信息列表
            ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory.getInstance().getFileInfoList(visitParam);
            if (!serverInteractResultObj.getStatus() || serverInteractResultObj.getData() == null) {
                throw new RuntimeException(serverInteractResultObj.getMsg());
            }

            String jsonStr = JsonUtil.getJsonString(serverInteractResultObj.getData());
            // Returns every entry for the bizId and bizType pair, unlike
            // getFileInfoByBizIdBizType, which keeps only the last.
            fileInfoList = JsonUtil.getListFromJsonString(jsonStr, FileInfoObj.class);
            return fileInfoList;
        } catch (Exception e) {
            logger.error("根据bizId和bizType获取文件描述信息失败:{}",e.getMessage());
            // Wraps the original exception so the server message stays available as the cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the SDK access key from configuration; the result is used as the "at" value on
     * upload, visit and direct-upload parameters.
     */
    private static String checkToken(String visitToken){
        String authKey = FrwsConfig.getValue(FrwsConstants.FRWS_SDK_KEY,"");
        // An unset key defaults to an empty string, which is rejected here, so every public method
        // fails fast when the SDK key is not configured.
        if("".equals(authKey)) {
            throw new RuntimeException("请设置接口访问授权码");
        }
        return authKey;
    }

    // 可选参数依次为：operDxmc、operDxbs、vt
    private static VisitParamObj buildVisitParamObjByFileId(String fileId, String... params) {
        // An empty fileId fails before the access key is read.
        if (StringUtils.isEmpty(fileId)) {
            logger.error("通过fileId访问文件信息，fileId不能为空");
            throw new RuntimeException("通过fileId访问文件信息，fileId不能为空");
        }
        //解析可选参数
        String operDxmc = "";
        String operDxbs = "";
        String vt = "";
        // Optional parameters are positional: ("a") sets only operDxmc; ("a","b","c") sets
        // operDxmc, operDxbs and vt. Extra elements past the third are ignored, and a null element
        // is copied as null.
        if (params != null && params.length > 0) {
            operDxmc = params[0];
            if (params.length > 1) {
                operDxbs = params[1];
            }

            if (params.length > 2) {
                vt = params[2];
            }
        }
        // The key check runs after parameter parsing, so a missing key is reported only for a
        // non-empty fileId.
        String at = checkToken(vt);

        VisitParamObj visitParam = new VisitParamObj();
        visitParam.setAt(at);
        visitParam.setVt(vt);
        // Only fileId identifies the file here; bizId and bizType are left unset.
        visitParam.setFileId(fileId);
        visitParam.setOperDxbs(operDxbs);
        visitParam.setOperDxmc(operDxmc);
        return visitParam;
    }

    // 可选参数依次为：operDxmc、operDxbs、vt
    private static VisitParamObj buildVisitParamObjByBizId(String bizId, String... params) {
        // An empty bizId fails before the access key is read.
        if (StringUtils.isEmpty(bizId)) {
            logger.error("通过bizId访问文件信息，bizId不能为空");
            throw new RuntimeException("通过bizId访问文件信息，bizId不能为空");
        }
        //解析可选参数
        String operDxmc = "";
        String operDxbs = "";
        String vt = "";
        // Same positional parsing as the fileId builder: index 0 is operDxmc, 1 is operDxbs, 2 is
        // vt, and missing positions stay empty strings.
        if (params != null && params.length > 0) {
            operDxmc = params[0];
            if (params.length > 1) {
                operDxbs = params[1];
            }

            if (params.length > 2) {
                vt = params[2];
            }
        }
        // Reads the configured access key; this throws if the key is unset.
        String at = checkToken(vt);

        VisitParamObj visitParam = new VisitParamObj();
        visitParam.setAt(at);
        visitParam.setVt(vt);
        // Only bizId is set; callers that need bizType set it on the returned object.
        visitParam.setBizId(bizId);
        visitParam.setOperDxbs(operDxbs);
        visitParam.setOperDxmc(operDxmc);
        return visitParam;
    }

    /**
     * 申请直接上传，获取上传地址
     * 可选参数依次为：orgSysCode、orgName、operDxmc、operDxbs
     */
    public static ApplyDirectUploadResultObj applyDirectUpload(String... params) {

        //1.校验access token
        String at = checkToken("");

        // Each optional value defaults to an empty string; unlike the visit builders, a null
        // element is also turned into an empty string.
        String orgSysCode = "";
        String orgName = "";
        String operDxmc = "";
        String operDxbs = "";

        if (params != null && params.length > 0) {
            orgSysCode = params[0] == null ? "" : params[0];
            if (params.length > 1) {
                orgName = params[1] == null ? "" : params[1];
            }
            if (params.length > 2) {
                operDxmc = params[2] == null ? "" : params[2];
            }
            if (params.length > 3) {
                operDxbs = params[3] == null ? "" : params[3];
            }
        }
        // The result object carries the caller's inputs and the access key, so the caller can send
        // them along with the upload.
        ApplyDirectUploadResultObj result = new ApplyDirectUploadResultObj();
        result.setAt(at);
        result.setOrgSysCode(orgSysCode);
        result.setOrgName(orgName);
        result.setOperDxmc(operDxmc);
        result.setOperDxbs(operDxbs);

        String uploadUrl = "";
        try {
            //2.到main server进行上传校验,并获取上传文件根地址
            ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory.getInstance().uploadValidate(at, orgSysCode);
            // A failed server check is returned as an unsuccessful result with the server message
            // rather than thrown.
            if (!serverInteractResultObj.getStatus() || serverInteractResultObj.getData() == null) {
                result.setIsSuccess(false);
                result.setMsg(serverInteractResultObj.getMsg());
                return result;
            }

            if (serverInteractResultObj.getData() != null) {
                String jsonStr = JsonUtil.getJsonString(serverInteractResultObj.getData());
                // The server data is re-serialised and parsed as a validation result that decides
                // success and supplies the root URL.
                OperValidateResultObj validateResult = JsonUtil.getObjectFromJsonString(jsonStr, OperValidateResultObj.class);
                if (validateResult.getIsSuccess()) {
                    //2.1拼接上传地址
                    if (!StringUtils.isEmpty(validateResult.getClientRootUrl())) {
                        String clientRootUrl = validateResult.getClientRootUrl();
                        // The upload address is the client root plus a slash and the fixed upload
                        // path; a root "R" yields "R/" followed by
                        // FrwsConstants.CLIENT_UPLOAD_URL.
                        uploadUrl = clientRootUrl + "/" + FrwsConstants.CLIENT_UPLOAD_URL;
                        result.setUploadUrl(uploadUrl);
                        result.setIsSuccess(true);
                        result.setMsg("申请成功");
                    } else {
                        // A successful validation with no root URL still counts as a failed
                        // application, since no upload address can be built.
                        result.setIsSuccess(false);
                        result.setMsg("未能获取到对应的上传地址");
                    }
                } else {
                    result.setIsSuccess(false);
                    // The server's own rejection message is passed to the caller unchanged.
                    result.setMsg(validateResult.getMsg());
                }
            }
            return result;
        } catch (Exception e) {
            logger.error("申请失败:{}",e.getMessage());
            // The access key is masked; only orgSysCode is logged alongside the failure.
            logger.error("{at:******,orgSysCode:{}}", orgSysCode);
            result.setIsSuccess(false);
            result.setMsg("申请失败:" + e.getMessage());
            // Exceptions in the server step are turned into an unsuccessful result; only the
            // access-key check before the try can make this method throw.
            return result;
        }
    }
}
