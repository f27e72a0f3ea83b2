/*
 * Stores, fetches and deletes files on a remote file client over HTTP, using the
 * commons-httpclient library. Each operation first puts the configured auth key into the caller's
 * parameter object. It then asks the server-side service from FrwsServerServiceFactory to validate
 * the request and return the client's root URL, and posts to that root plus a fixed path. Uploads
 * and deletes send multipart forms and read a JSON reply with status, data and msg fields.
 * Downloads send form parameters and take the file name from the Content-disposition header. A
 * single instance, built lazily by getInstance, holds the auth key and HttpClient that every call
 * shares.
 */
package com.sydanex.frws.sdk.client.http;

import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.frws.file.ByteFileObj;
import com.sydanex.framework.core.frws.file.IByteFileObj;
import com.sydanex.framework.core.frws.file.IStreamFileObj;
import com.sydanex.framework.core.frws.file.StreamFileObj;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.core.utils.reflect.PropertyUtil;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.frws.sdk.core.FileStoreService;
import com.sydanex.frws.sdk.core.conf.FrwsConfig;
import com.sydanex.frws.sdk.core.cons.FrwsConstants;
import com.sydanex.frws.sdk.core.httpclient.HttpClientUtil;
import com.sydanex.frws.sdk.core.httpclient.part.CustomAutoCloseInputStream;
import com.sydanex.frws.sdk.core.httpclient.part.CustomFilePart;
import com.sydanex.frws.sdk.core.httpclient.part.InputStreamWatcher;
import com.sydanex.frws.sdk.core.httpclient.part.StreamFilePartSource;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.OperValidateResultObj;
import com.sydanex.frws.sdk.core.obj.ServerInteractResultObj;
import com.sydanex.frws.sdk.core.obj.UploadParamObj;
import com.sydanex.frws.sdk.core.obj.VisitOperValidateResultObj;
import com.sydanex.frws.sdk.core.obj.VisitParamObj;
import com.sydanex.frws.sdk.server.FrwsServerServiceFactory;

import java.net.URLDecoder;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 基于http的文件存储服务实现
 */
public class FileStoreServiceHttpImp implements FileStoreService{
	private Logger logger = LoggerFactory.getLogger(FileStoreServiceHttpImp.class);
	/**
	 * Shared connection client used by uploadStreamFile and both download methods; uploadByteFile
	 * and deleteFile post through HttpClientUtil.postMethod instead.
	 */
	private HttpClient client = null;
	/**
	 * Read once at construction; every operation copies it into the request's "at" field, and
	 * uploadValidate also passes it directly to the server.
	 */
	private String authKey = "";
	/**
	 * Private so instances come only from getInstance; a missing key makes construction throw, so
	 * no instance exists without one.
	 */
	private FileStoreServiceHttpImp(){
		authKey = FrwsConfig.getValue(FrwsConstants.FRWS_SDK_KEY, "");
		if("".equals(authKey)){
			throw new RuntimeException("请设置FrwsService接口访问授权码");
		}
		client = HttpClientUtil.getHttpClientInstance();
	}
	/* (non-Javadoc)
	 * @see com.sydanex.frws.sdk.core.FileStoreService#uploadByteFile(com.sydanex.framework.core.frws.file.IByteFileObj, com.sydanex.frws.sdk.core.obj.UploadParamObj)
	 */
	@Override
	public FileInfoObj uploadByteFile(IByteFileObj file,UploadParamObj uploadParam) {
		FileInfoObj fileInfoObj = null;
		// Overwrites whatever "at" the caller set, mutating the caller's object; the "at"
		// multipart field below reads this value back.
		uploadParam.setAt(authKey);
		//1.先进行验证,获取验证结果
		String clientRootUrl= uploadValidate(uploadParam);
		//2.拼接路径
		String url = clientRootUrl+"/"+FrwsConstants.CLIENT_UPLOAD_URL;
		//3.开始post上传
		try {
			// The whole file is already in memory as a byte array; the file name names both the
			// source and the part, whereas uploadStreamFile names its part "file".
			ByteArrayPartSource source = new ByteArrayPartSource(file.getFileName(),
					file.getBytes());
			CustomFilePart cf = new CustomFilePart(file.getFileName(),source);
			// Each text value goes through processNull because StringPart rejects null values;
			// only the fields given "UTF-8" here are sent in that charset, the rest use
			// StringPart's default charset.
			Part[] parts = {       
					new StringPart("at", processNull(uploadParam.getAt())),
					new StringPart("orgSysCode" , processNull(uploadParam.getOrgSysCode())),
					new StringPart("orgName" , processNull(uploadParam.getOrgName()),"UTF-8"),
					new StringPart("operDxmc" , processNull(uploadParam.getOperDxmc()),"UTF-8"),
					new StringPart("operDxbs" , processNull(uploadParam.getOperDxbs())),
					new StringPart("bizId" , processNull(uploadParam.getBizId()),"UTF-8"),
					new StringPart("bizType" , processNull(uploadParam.getBizType()),"UTF-8"),
					new StringPart("storePath" , processNull(uploadParam.getStorePath())),
					cf};
		  String response = HttpClientUtil.postMethod(url, parts);
		  //说明调用正常
		  Map<String,Object> map = JsonUtil.jsonStringToMap(response);
		  String dataStr = JsonUtil.getJsonString(map.get("data"));
		  // Success needs status true and a non-empty data object; a missing status key fails the
		  // Boolean unboxing, which the catch below reports as an upload failure.
		  if(((Boolean)map.get("status")).booleanValue() && StringUtils.isNotEmpty(dataStr)){
			  fileInfoObj =JsonUtil.getObjectFromJsonString(dataStr, FileInfoObj.class);
		  }else{
			  throw new RuntimeException("文件上传失败:"+map.get("msg"));
		  }
		} catch (Exception e) {
			// Every failure in the HTTP stage, including the throw just above, is logged and
			// rethrown with only its message text, so the original exception is not attached as
			// the cause.
			logger.error("文件上传失败:"+e.getMessage());
			throw new RuntimeException("文件上传失败:"+e.getMessage());
		}
		return fileInfoObj;
	}
	/* (non-Javadoc)
	 * @see com.sydanex.frws.sdk.core.FileStoreService#uploadStreamFile(com.sydanex.framework.core.frws.file.IStreamFileObj, com.sydanex.frws.sdk.core.obj.UploadParamObj)
	 */
	@Override
	public FileInfoObj uploadStreamFile(IStreamFileObj file,UploadParamObj uploadParam) {
		uploadParam.setAt(authKey);
		//1.先进行验证,获取验证结果
		String clientRootUrl= uploadValidate(uploadParam);
		//2.拼接路径
		String url = clientRootUrl+"/"+FrwsConstants.CLIENT_UPLOAD_URL;
		FileInfoObj fileInfoObj = null;
		//3.开始post上传
		PostMethod method = new PostMethod(url);
		// Sets the charset used when the method encodes its content.
		method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		try {
			// The stream source is read only when the request entity is written during
			// executeMethod, not when the part is built.
			CustomFilePart filePart = new CustomFilePart("file",new StreamFilePartSource(file));
			Part[] parts = {       
					new StringPart("at", processNull(uploadParam.getAt())),
					new StringPart("orgSysCode" , processNull(uploadParam.getOrgSysCode())),
					new StringPart("orgName" , processNull(uploadParam.getOrgName()),"UTF-8"),
					new StringPart("operDxmc" , processNull(uploadParam.getOperDxmc()),"UTF-8"),
					new StringPart("operDxbs" , processNull(uploadParam.getOperDxbs())),
					new StringPart("bizId" , processNull(uploadParam.getBizId()),"UTF-8"),
					new StringPart("bizType" , processNull(uploadParam.getBizType()),"UTF-8"),
					new StringPart("storePath" , processNull(uploadParam.getStorePath())),
					filePart};
			// The multipart entity takes its boundary and settings from the method's params, so
			// the charset set above applies to it.
			MultipartRequestEntity mre = new MultipartRequestEntity(parts, method.getParams());
			method.setRequestEntity(mre);
			String result = "";
			// Only HTTP 200 is accepted; any other code becomes a ProgramException that the catch
			// below rewraps.
			int statusCode = client.executeMethod(method);

			if(statusCode==HttpStatus.SC_OK){
				result = method.getResponseBodyAsString();
				Map<String,Object> map = JsonUtil.jsonStringToMap(result);
				String dataStr = JsonUtil.getJsonString(map.get("data"));
				if(((Boolean)map.get("status")).booleanValue() && StringUtils.isNotEmpty(dataStr)){
					fileInfoObj =JsonUtil.getObjectFromJsonString(dataStr, FileInfoObj.class);
				}else{
			         throw new ProgramException(""+map.get("msg"));
				}
			}else{
		         throw new ProgramException("与frwsClient交互异常，http代码:"+statusCode);
			}
		} catch (Exception e) {
			logger.error("文件上传失败:"+e.getMessage());
			throw new ProgramException("文件上传失败:"+e.getMessage());
		}finally{
			// Released on every path, which is possible here because the reply was read fully into
			// a string before this point.
			method.releaseConnection();
		}
		return fileInfoObj;
	}
	/* (non-Javadoc)
	 * @see com.sydanex.frws.sdk.core.FileStoreService#downloadByteFile(com.sydanex.frws.sdk.core.obj.VisitParamObj)
	 */
	@Override
	public IByteFileObj downloadByteFile(VisitParamObj visitParam){
		// Created before the request, but only returned filled in when the request succeeds, since
		// every failure throws.
		ByteFileObj byteFileObj = new ByteFileObj();
		visitParam.setAt(authKey);
		//1.先进行验证,获取验证结果
		String clientRootUrl= visitValidate(visitParam);
		//2.拼接路径
		String url = clientRootUrl+"/"+FrwsConstants.CLIENT_DOWNLOAD_URL;
		//3.开始post下载
		PostMethod method = new PostMethod(url);
		method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		// Parameters are sent as URL-encoded form fields here, not multipart; processNull is
		// needed because PostMethod.addParameter rejects null values.
		method.addParameter("at", processNull(visitParam.getAt()));
		method.addParameter("vt", processNull(visitParam.getVt()));
		method.addParameter("operDxmc", processNull(visitParam.getOperDxmc()));
		method.addParameter("operDxbs", processNull(visitParam.getOperDxbs()));
		method.addParameter("fileId", processNull(visitParam.getFileId()));
		method.addParameter("bizId", processNull(visitParam.getBizId()));
		method.addParameter("bizType", processNull(visitParam.getBizType()));		
		Header header = null;
		try {
			int statusCode = client.executeMethod(method);
	        if (statusCode != HttpStatus.SC_OK) { 		 
	     	 throw new RuntimeException("下载文件时返回的http_status为:"+statusCode);
	     	}	
	        header = method.getResponseHeader("Content-disposition");
	        if(header == null){
	        	throw new RuntimeException("下载文件时返回的响应头Content-disposition为空");
	        }
	        String contentDisposition = header.getValue();
	        // Takes the text after the first "=" in the header and URL-decodes it as UTF-8; with
	        // no "=" the whole header value is used.
	        String fileName = URLDecoder.decode(contentDisposition.substring(contentDisposition.indexOf("=")+1, contentDisposition.length()),"UTF-8");
	        // Drops everything up to the first "_": "attachment;filename=123_report.pdf" gives
	        // "123_report.pdf", then "report.pdf"; a name with no "_" stays whole because indexOf
	        // returns -1 and the cut starts at 0.
	        byteFileObj.setFileName(fileName.substring(fileName.indexOf("_")+1, fileName.length()));
	        // getResponseBody reads the entire body into memory before the finally block frees the
	        // connection.
	        byteFileObj.setBytes(method.getResponseBody());
		} catch (Exception e) {
			logger.error("文件下载失败:"+e.getMessage());
			throw new RuntimeException("文件下载失败:"+e.getMessage());
		}finally{
			method.releaseConnection();
		}
        return byteFileObj;
	}

	/* (non-Javadoc)
	 * @see com.sydanex.frws.sdk.core.FileStoreService#downloadStreamFile(com.sydanex.frws.sdk.core.obj.VisitParamObj)
	 */
	@Override
	public IStreamFileObj downloadStreamFile(VisitParamObj visitParam) {
		visitParam.setAt(authKey);
		//1.先进行验证,获取验证结果
		String clientRootUrl= visitValidate(visitParam);
		//2.拼接路径
		String url = clientRootUrl+"/"+FrwsConstants.CLIENT_DOWNLOAD_URL;
		//3.开始post下载
		IStreamFileObj resultStreamFileObj = null;
		// Unlike downloadByteFile, this method has no finally block, so on success the connection
		// stays open behind the returned stream.
		PostMethod method = new PostMethod(url);
		method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		method.addParameter("at", processNull(visitParam.getAt()));
		method.addParameter("vt", processNull(visitParam.getVt()));
		method.addParameter("operDxmc", processNull(visitParam.getOperDxmc()));
		method.addParameter("operDxbs", processNull(visitParam.getOperDxbs()));
		method.addParameter("fileId", processNull(visitParam.getFileId()));
		method.addParameter("bizId", processNull(visitParam.getBizId()));
		method.addParameter("bizType", processNull(visitParam.getBizType()));		
		Header header = null;
		try {
			int statusCode = client.executeMethod(method);
	        if (statusCode != HttpStatus.SC_OK) { 		 
	     	 throw new RuntimeException("下载文件时返回的http_status为:"+statusCode);
	     	}	
	        header = method.getResponseHeader("Content-disposition");
	        if(header == null){
	        	throw new RuntimeException("下载文件时返回的响应头Content-disposition为空");
	        }
			//流读取完毕后由InputStreamWatcher释放连接
			CustomAutoCloseInputStream inputStream = new CustomAutoCloseInputStream(method.getResponseBodyAsStream(),new InputStreamWatcher(method));
	        String contentDisposition = header.getValue();
	        String fileName = URLDecoder.decode(contentDisposition.substring(contentDisposition.indexOf("=")+1, contentDisposition.length()),"UTF-8");
	        // Same name rule as downloadByteFile: text after the first "=", decoded, then
	        // everything after the first "_".
	        fileName = fileName.substring(fileName.indexOf("_")+1, fileName.length());
	        resultStreamFileObj = new StreamFileObj(fileName,inputStream);
	        return resultStreamFileObj;
		} catch (Exception e) {
			logger.error("文件下载失败:"+e.getMessage());
			// Since the success path does not release the connection, every failure path must
			// release it here.
			if(method!=null){
				method.releaseConnection();
			}
			throw new ProgramException("文件下载失败:"+e.getMessage());
		}
	}
	/* (non-Javadoc)
	 * @see com.sydanex.frws.sdk.core.FileStoreService#deleteFile(com.sydanex.frws.sdk.core.obj.VisitParamObj)
	 */
	@Override
	public void deleteFile(VisitParamObj visitParam) {
		visitParam.setAt(authKey);
		//1.先进行验证,获取验证结果
		String clientRootUrl= visitValidate(visitParam);
		//2.拼接路径
		String url = clientRootUrl+"/"+FrwsConstants.CLIENT_DELETE_URL;
		//3.开始post删除
		Part[] parts = {       
				new StringPart("at", processNull(visitParam.getAt())),
				new StringPart("vt", processNull(visitParam.getVt())),
				new StringPart("operDxmc" , processNull(visitParam.getOperDxmc()),"UTF-8"),
				new StringPart("operDxbs" , processNull(visitParam.getOperDxbs())),
				new StringPart("bizId" , processNull(visitParam.getBizId())),
				new StringPart("bizType" , processNull(visitParam.getBizType())),
				new StringPart("fileId" , processNull(visitParam.getFileId()))};
		try {
		  String response = HttpClientUtil.postMethod(url, parts);
		  Map<String,Object> map = JsonUtil.jsonStringToMap(response);
		  // Unlike the uploads, a missing status is checked explicitly and treated as a failure
		  // with the server's msg.
		  Boolean status = (Boolean)map.get("status");
		  if(status==null || !status.booleanValue()){
			  throw new RuntimeException(""+map.get("msg"));
		  }
		} catch (Exception e) {
			logger.error("删除文件失败:"+e.getMessage());
			throw new ProgramException("删除文件失败:"+e.getMessage());
		}
		return;
	}
	//校验文件上传
	private String uploadValidate(UploadParamObj uploadParam){
		//1.触发服务端校验，返回校验结果
		ServerInteractResultObj serverInteractResult = FrwsServerServiceFactory.getInstance().uploadValidate(authKey, uploadParam.getOrgSysCode());
		// Needs both a true status and non-null data; otherwise the server's msg becomes the
		// exception text.
		if(serverInteractResult.getStatus() && serverInteractResult.getData()!=null){
			//校验正常
			OperValidateResultObj validateResultObj = null;
			try {
				// The data is expected to be a Map and is copied onto the result object by
				// property name; any conversion failure is replaced by a generic message.
				validateResultObj = PropertyUtil.mapToObject((Map)serverInteractResult.getData(), OperValidateResultObj.class);
			} catch (Exception e) {
				throw new RuntimeException("未能获取到校验结果");
			}
			if(!validateResultObj.getIsSuccess()){
				throw new RuntimeException(validateResultObj.getMsg());					
			}else{
				//校验正常
				//1.获取客户端返回的根路径地址
				String clientRootUrl = validateResultObj.getClientRootUrl();
				// An empty root URL logs the request fields with the key masked, then the result's
				// properties, before throwing; a failure while logging those properties is ignored
				// so the real error still surfaces.
				if(StringUtils.isEmpty(clientRootUrl)){
					logger.error("当前传入的参数:{");
					logger.error(" at:******");
					logger.error(" orgSysCode:"+uploadParam.getOrgSysCode());
					logger.error(" orgName:"+uploadParam.getOrgName());
					logger.error(" operDxmc:"+uploadParam.getOperDxmc());
					logger.error(" operDxbs:"+uploadParam.getOperDxbs());
					logger.error(" bizId:"+uploadParam.getBizId());
					logger.error(" bizType:"+uploadParam.getBizType());
					logger.error("}");
					logger.error("\n");
					try {
						logger.error("当前校验结果:{"+PropertyUtil.getObjectRootProps(validateResultObj));
					} catch (Exception e) {}
					throw new RuntimeException("未获取到FrwsClient应用的根地址");
				}
				return clientRootUrl;
			}
		}else{
			throw new RuntimeException(serverInteractResult.getMsg());
		}
	}
	//客户端下载，访问操作做校验
	private String visitValidate(VisitParamObj visitParam){
		//1.触发服务端校验，返回校验结果
		ServerInteractResultObj serverInteractResult = FrwsServerServiceFactory.getInstance().visitValidate(visitParam);
		if(serverInteractResult.getStatus() && serverInteractResult.getData()!=null){
			//校验正常
			VisitOperValidateResultObj validateResultObj = null;
			try {
				// The Map data is copied by property name onto VisitOperValidateResultObj; a
				// conversion error becomes the generic "no result" exception.
				validateResultObj = PropertyUtil.mapToObject((Map)serverInteractResult.getData(), VisitOperValidateResultObj.class);
			} catch (Exception e) {
				throw new RuntimeException("未能获取到校验结果");
			}
			if(!validateResultObj.getIsSuccess()){
				throw new RuntimeException(validateResultObj.getMsg());					
			}else{
				//校验正常
				//1.获取客户端返回的根路径地址
				String clientRootUrl = validateResultObj.getClientRootUrl();
				// A blank root URL would give a request path with no host, so it is rejected here
				// after logging the masked parameters.
				if(StringUtils.isEmpty(clientRootUrl)){
					logger.error("当前传入的VisitParam参数:{");
					logger.error(" at:******");
					logger.error(" operDxmc:"+visitParam.getOperDxmc());
					logger.error(" operDxbs:"+visitParam.getOperDxbs());
					logger.error(" bizId:"+visitParam.getBizId());
					logger.error(" bizType:"+visitParam.getBizType());
					logger.error(" fileId:"+visitParam.getFileId());
					logger.error("}");
					logger.error("\n");
					try {
						logger.error("当前校验结果:{"+PropertyUtil.getObjectRootProps(validateResultObj));
					} catch (Exception e) {}
					throw new RuntimeException("未获取到FrwsClient应用的根地址");
				}
				return clientRootUrl;
			}
		}else{
			throw new RuntimeException(serverInteractResult.getMsg());
		}
	}
	
	/**
	 * Returns "" for null so every form field and multipart part is sent, just empty, instead of
	 * failing in the HTTP library.
	 */
	private String processNull(String obj){
		if(obj == null){
			return "";
		}
		return obj;
	}
	/**
	 * Lazily created shared instance; it stays null if construction throws, so the next
	 * getInstance call tries again.
	 */
	private static FileStoreService apiInstance = null;
	/**
	 * Synchronized so concurrent first calls cannot build two instances.
	 */
	public synchronized static FileStoreService getInstance(){
		if(apiInstance==null){
			apiInstance = new FileStoreServiceHttpImp();
		}
		return apiInstance;
	}
}
