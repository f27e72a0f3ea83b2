/*
 * Sends file-service requests to a remote server as form POSTs and turns each JSON reply into a
 * ServerInteractResultObj. One shared instance, created lazily by getInstance, holds the server
 * root URL from configuration and an HttpClient from HttpClientUtil. Every operation appends its
 * own path constant to that root and follows the same steps: build the PostMethod, add parameters
 * with nulls turned into empty strings, execute, then parse the body on 200 or abort and report
 * the status. The connection is released in finally. Exceptions raised after the method is built
 * are caught and returned as a failed result rather than thrown.
 */
package com.sydanex.frws.sdk.server.http;

import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.frws.sdk.core.FrwsServerService;
import com.sydanex.frws.sdk.core.conf.FrwsConfig;
import com.sydanex.frws.sdk.core.cons.FrwsConstants;
import com.sydanex.frws.sdk.core.httpclient.HttpClientUtil;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.FileMultiplexingParamObj;
import com.sydanex.frws.sdk.core.obj.ServerInteractResultObj;
import com.sydanex.frws.sdk.core.obj.VisitParamObj;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.DateUtil;

public class FrwsServerServiceHttpImp
  implements FrwsServerService
{
  /**
   * Shared by every request on the singleton; each call builds its own PostMethod and releases it
   * afterwards.
   */
  private HttpClient client = null;

  /**
   * Server root without a trailing slash expected, because each URL is built as baseUrl + "/" +
   * path.
   */
  private String baseUrl = "";
  private static FrwsServerServiceHttpImp serverInstance = null;

  /**
   * Private, so getInstance is the only way in. A missing or empty root URL makes construction
   * throw, so no instance ever exists without one.
   */
  private FrwsServerServiceHttpImp()
  {
    this.baseUrl = FrwsConfig.getValue(FrwsConstants.CLIENT_SERVER_ROOT_URL, "");
    if ("".equals(this.baseUrl)) {
      throw new RuntimeException("请设置FrwsServer服务端根地址");
    }
    this.client = HttpClientUtil.getHttpClientInstance();
  }

  /**
   * Posts the full file description, plus the auth token as "at", to the save endpoint.
   */
  @Override
  public ServerInteractResultObj saveUploadFileInfo(String authToken, FileInfoObj file)
  {
    ServerInteractResultObj result = new ServerInteractResultObj();
    PostMethod method = new PostMethod(this.baseUrl + "/" + FrwsConstants.SERVER_FILEINFO_SAVE_URL);
    // Declares UTF-8 for the form body so non-ASCII values such as real file names are encoded
    // consistently.
    method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");

    try
    {
      method.addParameter("id", processNull(file.getId()));
      method.addParameter("realName", processNull(file.getRealName()));
      method.addParameter("storeName", processNull(file.getStoreName()));
      method.addParameter("fileType", processNull(file.getFileType()));
      // String.valueOf never returns null, so processNull has no effect on this field; a size of
      // 2048 is sent as "2048".
      method.addParameter("fileSize", processNull(String.valueOf(file.getFileSize())));
      method.addParameter("filePath", processNull(file.getFilePath()));
      method.addParameter("bizId", processNull(file.getBizId()));
      method.addParameter("bizType", processNull(file.getBizType()));
      method.addParameter("storageMark", processNull(file.getStorageMark()));
      method.addParameter("groupMark", processNull(file.getGroupMark()));

      method.addParameter("operDxbs", processNull(file.getOperDxbs()));
      method.addParameter("operDxmc", processNull(file.getOperDxmc()));
      // The operation time is sent as a fourteen-digit yyyyMMddHHmmss string, built by
      // HttpClient's DateUtil.
      method.addParameter("operTime", processNull(DateUtil.formatDate(file
        .getOperTime(), "yyyyMMddHHmmss")));
      method.addParameter("clientAppMark", processNull(file.getClientAppMark()));
      method.addParameter("authAppMark", processNull(file.getAuthAppMark()));
      method.addParameter("orgName", processNull(file.getOrgName()));
      method.addParameter("orgSysCode", processNull(file.getOrgSysCode()));

      method.addParameter("at", processNull(authToken));

      int statusCode = this.client.executeMethod(method);
      if (statusCode == HttpStatus.SC_OK) {
        String responseBody = method.getResponseBodyAsString();
        // On 200 the fresh result is replaced by the object parsed from the body; a parse failure
        // is handled by the catch block.
        result = JsonUtil.getObjectFromJsonString(responseBody, ServerInteractResultObj.class);
      } else {
        // Abort drops the connection instead of leaving an unread body on it. The status code goes
        // into the message so the caller can see what the server answered.
        method.abort();
        result.setStatus(false);
        result.setMsg("保存文件描述信息时返回的http_status为:" + statusCode);
      }

    }
    catch (Exception e)
    {
      result.setStatus(false);
      // getMessage can be null, in which case the message ends in "null".
      result.setMsg("接口调用异常:" + e.getMessage());
    }finally {
      // Runs on every path, including after abort, so the connection is handed back to the client
      // even when parsing or execution fails.
      method.releaseConnection();
    }
    return result;
  }

  /**
   * Asks the server to delete a file description, identified by the visit fields, through the
   * delete endpoint.
   */
  @Override
  public ServerInteractResultObj deleteFileInfo(VisitParamObj visitParam)
  {
    ServerInteractResultObj result = new ServerInteractResultObj();
    PostMethod method = new PostMethod(this.baseUrl + "/" + FrwsConstants.SERVER_FILEINFO_DELETE_URL);
    method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
    try
    {
      // A null visitParam throws here inside the try and comes back as a failed result, not as an
      // exception.
      method.addParameter("at", processNull(visitParam.getAt()));
      method.addParameter("vt", processNull(visitParam.getVt()));
      method.addParameter("fileId", processNull(visitParam.getFileId()));
      method.addParameter("bizId", processNull(visitParam.getBizId()));
      method.addParameter("operDxmc", processNull(visitParam.getOperDxmc()));
      method.addParameter("operDxbs", processNull(visitParam.getOperDxbs()));
      method.addParameter("bizType", processNull(visitParam.getBizType()));

      int statusCode = this.client.executeMethod(method);
      if (statusCode == HttpStatus.SC_OK) {
        String responseBody = method.getResponseBodyAsString();
        result = JsonUtil.getObjectFromJsonString(responseBody, ServerInteractResultObj.class);
      } else {
        method.abort();
        result.setStatus(false);
        result.setMsg("删除文件描述信息时返回的http_status为:" + statusCode);
      }

    }
    catch (Exception e)
    {
      result.setStatus(false);
      result.setMsg("接口调用异常:" + e.getMessage());
    } finally {
      method.releaseConnection();
    }
    return result;
  }

  /**
   * Checks with the server whether an upload is allowed for the given token and organisation code,
   * sent as "at" and "osc".
   */
  @Override
  public ServerInteractResultObj uploadValidate(String authToken, String orgSysCode)
  {
    ServerInteractResultObj result = new ServerInteractResultObj();
    // No content charset is set on this request, so HttpClient's default applies to the form body.
    PostMethod method = new PostMethod(this.baseUrl + "/" + FrwsConstants.SERVER_UPLOAD_VALIDATE_URL);
    try {
      method.addParameter("at", processNull(authToken));
      method.addParameter("osc", processNull(orgSysCode));

      int statusCode = this.client.executeMethod(method);
      if (statusCode == HttpStatus.SC_OK) {
        String responseBody = method.getResponseBodyAsString();
        result = JsonUtil.getObjectFromJsonString(responseBody, ServerInteractResultObj.class);
      } else {
        method.abort();
        result.setStatus(false);
        result.setMsg("上传校验时返回的http_status为:" + statusCode);
      }
    }
    catch (Exception e)
    {
      result.setStatus(false);
      result.setMsg("接口调用异常:" + e.getMessage());
    } finally {
      method.releaseConnection();
    }
    return result;
  }

  /**
   * Sends the same seven visit fields as deleteFileInfo, but to the visit-validation endpoint.
   * Whether access is granted is read from the returned result's status and message.
   */
  @Override
  public ServerInteractResultObj visitValidate(VisitParamObj visitParam)
  {
    ServerInteractResultObj result = new ServerInteractResultObj();
    PostMethod method = new PostMethod(this.baseUrl + "/" + FrwsConstants.SERVER_VISIT_VALIDATE_URL);
    method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
    try {
      method.addParameter("at", processNull(visitParam.getAt()));
      method.addParameter("vt", processNull(visitParam.getVt()));
      method.addParameter("fileId", processNull(visitParam.getFileId()));
      method.addParameter("bizId", processNull(visitParam.getBizId()));
      method.addParameter("operDxmc", processNull(visitParam.getOperDxmc()));
      method.addParameter("operDxbs", processNull(visitParam.getOperDxbs()));
      method.addParameter("bizType", processNull(visitParam.getBizType()));

      int statusCode = this.client.executeMethod(method);
      if (statusCode == HttpStatus.SC_OK) {
        String responseBody = method.getResponseBodyAsString();
        result = JsonUtil.getObjectFromJsonString(responseBody, ServerInteractResultObj.class);
      } else {
        method.abort();
        result.setStatus(false);
        result.setMsg("访问校验时返回的http_status为:" + statusCode);
      }
    }
    catch (Exception e)
    {
      result.setStatus(false);
      result.setMsg("接口调用异常:" + e.getMessage());
    } finally {
      method.releaseConnection();
    }
    return result;
  }

  /**
   * PostMethod.addParameter rejects null values, so every field goes through here first; an unset
   * field is sent as an empty parameter instead of failing the request.
   */
  private String processNull(String obj) {
    if (obj == null)
      return "";
    return obj;
  }

  /**
   * Fetches file descriptions matching the visit fields. Whatever the server returns, including
   * the list, arrives only in the parsed result object.
   */
  @Override
  public ServerInteractResultObj getFileInfoList(VisitParamObj visitParam)
  {
    ServerInteractResultObj result = new ServerInteractResultObj();
    PostMethod method = new PostMethod(this.baseUrl + "/" + FrwsConstants.SERVER_GET_FILEINFOLIST_URL);
    method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
    try {
      method.addParameter("at", processNull(visitParam.getAt()));
      method.addParameter("vt", processNull(visitParam.getVt()));
      method.addParameter("fileId", processNull(visitParam.getFileId()));
      method.addParameter("bizId", processNull(visitParam.getBizId()));
      method.addParameter("operDxmc", processNull(visitParam.getOperDxmc()));
      method.addParameter("operDxbs", processNull(visitParam.getOperDxbs()));
      method.addParameter("bizType", processNull(visitParam.getBizType()));

      int statusCode = this.client.executeMethod(method);
      if (statusCode == HttpStatus.SC_OK) {
        String responseBody = method.getResponseBodyAsString();
        result = JsonUtil.getObjectFromJsonString(responseBody, ServerInteractResultObj.class);
      } else {
        method.abort();
        result.setStatus(false);
        result.setMsg("获取文件描述信息时返回的http_status为:" + statusCode);
      }
    }
    catch (Exception e)
    {
      result.setStatus(false);
      result.setMsg("接口调用异常:" + e.getMessage());
    } finally {
      method.releaseConnection();
    }
    return result;
  }

  /**
   * Synchronized so concurrent first calls create a single instance. If the constructor throws,
   * serverInstance stays null and the next call tries again.
   */
  public static synchronized FrwsServerService getInstance()
  {
    if (serverInstance == null) {
      serverInstance = new FrwsServerServiceHttpImp();
    }

    return serverInstance;
  }

  /**
   * Copies files from a source business record to the target bizId and bizType in params, via the
   * multiplexing endpoint.
   */
  @Override
  public ServerInteractResultObj fileMultiplexing(FileMultiplexingParamObj params)
  {
    ServerInteractResultObj result = new ServerInteractResultObj();
    PostMethod method = new PostMethod(this.baseUrl + "/" + FrwsConstants.SERVER_FILE_MULTIPLEXING_URL);
    method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
    try {
      method.addParameter("at", processNull(params.getAt()));
      method.addParameter("vt", processNull(params.getVt()));
      method.addParameter("bizId", processNull(params.getBizId()));
      method.addParameter("bizType", processNull(params.getBizType()));
      method.addParameter("operDxmc", processNull(params.getOperDxmc()));
      method.addParameter("operDxbs", processNull(params.getOperDxbs()));
      method.addParameter("sourceBizId", processNull(params.getSourceBizId()));
      method.addParameter("sourceBizType", processNull(params.getSourceBizType()));
      // Sends the comma-separated string, not the list. A caller that used setSourceFileIdList
      // still reaches here, because that setter rewrites sourceFileIds.
      method.addParameter("sourceFileIds", processNull(params.getSourceFileIds()));

      int statusCode = this.client.executeMethod(method);
      if (statusCode == HttpStatus.SC_OK) {
        String responseBody = method.getResponseBodyAsString();
        result = JsonUtil.getObjectFromJsonString(responseBody, ServerInteractResultObj.class);
      } else {
        method.abort();
        result.setStatus(false);
        // Same failure handling as the other calls: abort, mark failed, and report the HTTP
        // status.
        result.setMsg("文件复用时返回的http_status为:" + statusCode);
      }
    }
    catch (Exception e)
    {
      result.setStatus(false);
      result.setMsg("接口调用异常:" + e.getMessage());
    } finally {
      method.releaseConnection();
    }
    return result;
  }
}
