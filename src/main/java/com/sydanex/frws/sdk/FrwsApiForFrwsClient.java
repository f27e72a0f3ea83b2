/*
 * Wraps the remote file-service calls from a shared server-service factory for client code: upload
 * and visit validation, saving and listing file descriptions, and deleting them. Each
 * data-returning method checks the interaction status and non-null data, then turns the untyped
 * data into a typed object by writing it to JSON and reading it back. The two validation methods
 * report failure inside their returned result object. The save and list methods throw a
 * RuntimeException on failure instead.
 */
package com.sydanex.frws.sdk;

import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.OperValidateResultObj;
import com.sydanex.frws.sdk.core.obj.ServerInteractResultObj;
import com.sydanex.frws.sdk.core.obj.VisitOperValidateResultObj;
import com.sydanex.frws.sdk.core.obj.VisitParamObj;
import com.sydanex.frws.sdk.server.FrwsServerServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class FrwsApiForFrwsClient {

    public static OperValidateResultObj uploadValidate(String authToken, String orgSysCode) {
        OperValidateResultObj result = new OperValidateResultObj();

        // The factory is fetched on every call, so each method uses whatever instance getInstance
        // supplies at that moment.
        ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory.getInstance().uploadValidate(authToken, orgSysCode);

        if (serverInteractResultObj.getStatus() && serverInteractResultObj.getData() != null) {
            try {
                // Serialising and re-parsing converts the generic payload into the target class
                // without hand-mapping each field.
                String responseJson = JsonUtil.getJsonString(serverInteractResultObj.getData());
                result = JsonUtil.getObjectFromJsonString(responseJson, OperValidateResultObj.class);
            } catch (Exception ex) {
                // The parse did not complete, so result is still the freshly built empty object,
                // and only the failure flag and message are set on it.
                result.setIsSuccess(false);
                result.setMsg("服务器交互结果异常：" + ex.getMessage());
            }
        } else {
            result.setIsSuccess(false);
            result.setMsg("服务器交互结果异常：" + serverInteractResultObj.getMsg());
        }

        return result;
    }

    /**
     * 验证当前访问操作
     */
    public static VisitOperValidateResultObj visitValidate(VisitParamObj visitParam) {
        VisitOperValidateResultObj result = new VisitOperValidateResultObj();

        // Same status, data and conversion handling as uploadValidate, returning a
        // VisitOperValidateResultObj.
        ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory.getInstance().visitValidate(visitParam);

        if (serverInteractResultObj.getStatus() && serverInteractResultObj.getData() != null) {
            try {
                String responseJson = JsonUtil.getJsonString(serverInteractResultObj.getData());
                result = JsonUtil.getObjectFromJsonString(responseJson, VisitOperValidateResultObj.class);
            } catch (Exception ex) {
                result.setIsSuccess(false);
                result.setMsg("服务器交互结果异常：" + ex.getMessage());
            }
        } else {
            result.setIsSuccess(false);
            result.setMsg("服务器交互结果异常：" + serverInteractResultObj.getMsg());
        }

        return result;
    }

    public static FileInfoObj saveUploadFileInfo(String authToken, FileInfoObj fileInfo) {
        FileInfoObj result = new FileInfoObj();
        try {
            ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory.getInstance().saveUploadFileInfo(authToken, fileInfo);
            if (serverInteractResultObj.getStatus() && serverInteractResultObj.getData() != null) {
                String responseJson = JsonUtil.getJsonString(serverInteractResultObj.getData());
                result = JsonUtil.getObjectFromJsonString(responseJson, FileInfoObj.class);
            } else {
                // This exception is caught by the handler below and re-wrapped, so callers see the
                // save-failure prefix followed by the server's message.
                throw new RuntimeException(serverInteractResultObj.getMsg());
            }

        } catch (Exception e) {
            throw new RuntimeException("保存文件描述信息失败:" + e.getMessage());
        }


        return result;
    }

    public static void deleteFileInfo(VisitParamObj visitParam) {

        // The returned interaction result is not inspected, so a failed delete does not surface
        // here.
        FrwsServerServiceFactory.getInstance().deleteFileInfo(visitParam);

    }

    public static List<FileInfoObj> getFileInfoList(VisitParamObj visitParam) {
        // Every path either replaces this empty list with the parsed list or throws.
        List<FileInfoObj> result = new ArrayList<>(0);
        try {
            ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory.getInstance().getFileInfoList(visitParam);


            if (serverInteractResultObj.getStatus() && serverInteractResultObj.getData() != null) {
                String responseJson = JsonUtil.getJsonString(serverInteractResultObj.getData());
                result = JsonUtil.getListFromJsonString(responseJson, FileInfoObj.class);
            } else {
                throw new RuntimeException(serverInteractResultObj.getMsg());
            }

        } catch (Exception e) {
            // The whole exception is kept as the cause, unlike saveUploadFileInfo, which keeps
            // only its message.
            throw new RuntimeException(e);
        }
        return result;
    }
}
