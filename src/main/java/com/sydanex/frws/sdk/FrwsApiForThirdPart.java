/*
 * Static entry point that third-party callers use to upload, download, delete and look up files in
 * a file storage service, to apply for direct upload, and to mark existing file data with a new
 * bizId or bizType. Each public method first reads the configured access key through checkToken
 * and checks its arguments. It then builds a VisitParamObj, or fills the parameter object it was
 * given, and hands it to FileStoreServiceFactory for file transfer or to FrwsServerServiceFactory
 * for server queries. Server query results are re-serialized to JSON and parsed into typed
 * objects. Several lookups by fileId or bizId fall back to a second HTTP service whose base URL
 * comes from the "frws.rdp.url" setting; when that setting is empty, the fallback is skipped.
 */
package com.sydanex.frws.sdk;

import com.sydanex.framework.core.frws.file.ByteFileObj;
import com.sydanex.framework.core.frws.file.IByteFileObj;
import com.sydanex.framework.core.frws.file.IStreamFileObj;
import com.sydanex.framework.core.frws.file.StreamFileObj;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.framework.json.jackson.JsonUtil;
import com.sydanex.frws.sdk.client.FileStoreServiceFactory;
import com.sydanex.frws.sdk.core.conf.FrwsConfig;
import com.sydanex.frws.sdk.core.cons.FrwsConstants;
import com.sydanex.frws.sdk.core.httpclient.HttpClientUtil;
import com.sydanex.frws.sdk.core.httpclient.part.CustomAutoCloseInputStream;
import com.sydanex.frws.sdk.core.obj.ApplyDirectUploadResultObj;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.FileMultiplexingParamObj;
import com.sydanex.frws.sdk.core.obj.OperValidateResultObj;
import com.sydanex.frws.sdk.core.obj.ServerInteractResultObj;
import com.sydanex.frws.sdk.core.obj.UploadParamObj;
import com.sydanex.frws.sdk.core.obj.VisitParamObj;
import com.sydanex.frws.sdk.server.FrwsServerServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * 提供给外部访问的客户端文件存储SDK接口
 * 
 */
public class FrwsApiForThirdPart {
	/**
	 * 日志对象
	 */
	private static Logger logger = LoggerFactory
			.getLogger(FrwsApiForThirdPart.class);

	/**
	 * 文件上传方法，参数为待上传字节型文件信息
	 * 
	 * @param file
	 * @param uploadParam
	 *            上传参数，bizId与bizType不能为空
	 * @return
	 */
	public static FileInfoObj uploadByteFile(IByteFileObj file,
			UploadParamObj uploadParam) {
		// 授权检查
		uploadParam.setAt(checkToken(""));

		// The access key is read before this check, so a missing key fails with the checkToken
		// error before bizId or bizType is looked at.
		if (StringUtils.isEmpty(uploadParam.getBizId())
				|| StringUtils.isEmpty(uploadParam.getBizType())) {
			// The parameter dump prints "******" in place of the access key when one is set, so
			// the key itself never reaches the log.
			logger.error("当前传入的参数:{");
			logger.error(" at:" + (StringUtils.isEmpty(uploadParam.getAt()) ? "" : "******"));
			logger.error(" orgSysCode:" + uploadParam.getOrgSysCode());
			logger.error(" orgName:" + uploadParam.getOrgName());
			logger.error(" operDxmc:" + uploadParam.getOperDxmc());
			logger.error(" operDxbs:" + uploadParam.getOperDxbs());
			logger.error(" bizId:" + uploadParam.getBizId());
			logger.error(" bizType:" + uploadParam.getBizType());
			logger.error("}");
			
			// Throws before any upload call, so nothing is sent to the store when either id is
			// empty.
			throw new RuntimeException("bizId或bizType不能为空");
		}

		// The store's FileInfoObj is returned as is; this method adds no fallback and lets upload
		// failures propagate.
		return FileStoreServiceFactory.getInstance().uploadByteFile(file,
				uploadParam);
	}

	/**
	 * 文件上传方法，参数为待上传流型文件信息
	 * 
	 * @param file
	 * @param uploadParam
	 *            上传参数，bizId与bizType不能为空
	 * @return
	 */
	public static FileInfoObj uploadStreamFile(IStreamFileObj file,
			UploadParamObj uploadParam) {
		// 授权检查
		uploadParam.setAt(checkToken(""));

		// Same checks as uploadByteFile; only the delegated call differs, taking a stream file
		// object instead of bytes.
		if (StringUtils.isEmpty(uploadParam.getBizId())
				|| StringUtils.isEmpty(uploadParam.getBizType())) {
			logger.error("当前传入的参数:{");
			logger.error(" at:" + (StringUtils.isEmpty(uploadParam.getAt()) ? "" : "******"));
			logger.error(" orgSysCode:" + uploadParam.getOrgSysCode());
			logger.error(" orgName:" + uploadParam.getOrgName());
			logger.error(" operDxmc:" + uploadParam.getOperDxmc());
			logger.error(" operDxbs:" + uploadParam.getOperDxbs());
			logger.error(" bizId:" + uploadParam.getBizId());
			logger.error(" bizType:" + uploadParam.getBizType());
			logger.error("}");
			
			throw new RuntimeException("bizId或bizType不能为空");
		}

		return FileStoreServiceFactory.getInstance().uploadStreamFile(file,
				uploadParam);
	}

	/**
	 * 根据fileId下载文件，返回Byte型文件
	 * 
	 * @param fileId
	 *            文件在服务器中保存的ID
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static IByteFileObj downloadByteFileByFileId(String fileId, String... params) {

		// Stays null if the store throws, which sends control to the fallback below.
		IByteFileObj fileObj = null;
		// Built outside the try, so an empty fileId or a missing access key is thrown to the
		// caller instead of triggering the fallback.
		VisitParamObj visitParam = buildVisitParamObjByFileId(fileId, params);
		// Any exception from the store is logged by message only and swallowed, so the fallback
		// download still runs.
		try{
			// 先在本地文件服务器获取
			fileObj = FileStoreServiceFactory.getInstance().downloadByteFile(
					visitParam);
			
		}catch(Exception e){
			logger.error("从文件服务器中下载文件失败:" + e.getMessage());
		}

		// A non-null result from the store wins; the fallback service is asked only when the store
		// returned null or failed.
		if (fileObj != null) {
			return fileObj;
		}

		// 从rdp中获取
		fileObj = downloadFileFromRdp("", fileId);

		// Null when both the store and the fallback produced nothing, including when the fallback
		// URL is not configured.
		return fileObj;
	}

	/**
	 * 根据fileId下载文件，返回Stream型文件
	 * 
	 * @param fileId
	 *            文件在服务器中保存的ID
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static IStreamFileObj downloadStreamFileByFileId(String fileId, String... params) {

		IStreamFileObj streamFileObj = null;
		// Argument and key errors from building the parameters escape to the caller; only the
		// store call is guarded.
		VisitParamObj visitParam = buildVisitParamObjByFileId(fileId, params);

		// The catch here is for RuntimeException; since the method declares no checked exceptions,
		// this covers the store's failures, which are logged without their message before falling
		// back.
		try{
			streamFileObj = FileStoreServiceFactory.getInstance()
					.downloadStreamFile(visitParam);
		}catch(RuntimeException e){
			logger.error("从文件服务器中未下载到文件");	
		}

		if (streamFileObj != null) {
			return streamFileObj;
		}
		
		// The fallback is queried by fileId, with an empty bizId.
		IByteFileObj byteFileObj = downloadFileFromRdp("", fileId);

		// The fallback returns bytes, which are wrapped into a stream object whose size is the
		// array length; for example, a 2048-byte result gives a fileSize of 2048.
		if (byteFileObj != null && byteFileObj.getBytes() != null) {
			long fileSize = byteFileObj.getBytes().length;
			// The stream reads from the in-memory copy, so no HTTP connection is held open while
			// the caller reads it.
			InputStream inputStream = new CustomAutoCloseInputStream(
					new ByteArrayInputStream(byteFileObj.getBytes()), null);
			String fileName = byteFileObj.getFileName();

			streamFileObj = new StreamFileObj(fileName, fileSize, inputStream);
		}

		// Null when neither source yielded a file or the fallback body was empty.
		return streamFileObj;
	}

	/**
	 * 根据bizId下载文件，返回Byte型文件
	 * 
	 * @param bizId
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static IByteFileObj downloadByteFileByBizId(String bizId, String... params) {
		
		IByteFileObj fileObj = null;
		// Built outside the try, so an empty bizId or missing key is thrown rather than leading to
		// the fallback.
		VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

		try {
			fileObj = FileStoreServiceFactory.getInstance().downloadByteFile(
					visitParam);
		} catch (Exception e) {
			// The store's exception is logged without its message and swallowed, so the fallback
			// below still runs.
			logger.error("从文件服务器中未下载到文件");
		}
		
		if(fileObj != null){
			return fileObj;
		}

		// The fallback is queried by bizId, with an empty fileId.
		fileObj = downloadFileFromRdp(bizId, "");

		return fileObj;
	}

	/**
	 * 通过bizId和bizType下载文件，返回文件的Byte型表示
	 * 
	 * @param bizId
	 * @param bizType
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static IByteFileObj downloadByteFileByBizIdBizType(String bizId,
			String bizType, String... params) {

		// Built before the bizType check, so an empty bizId or a missing key is reported ahead of
		// an empty bizType.
		VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

		if (StringUtils.isEmpty(bizType)) {
			logger.error("通过bizId和bizType下载文件，bizType不能为空");
			throw new RuntimeException("通过bizId和bizType下载文件，bizType不能为空");
		}

		// Adding bizType narrows the lookup; unlike the bizId-only variant, there is no fallback
		// and store exceptions reach the caller.
		visitParam.setBizType(bizType);

		IByteFileObj fileObj = FileStoreServiceFactory.getInstance()
				.downloadByteFile(visitParam);

		return fileObj;
	}

	/**
	 * 根据bizId下载文件，返回Stream型文件
	 * 
	 * @param bizId
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static IStreamFileObj downloadStreamFileByBizId(String bizId, String... params) {

		IStreamFileObj streamFileObj = null;
		// Parameter errors propagate; only the store call below is guarded.
		VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

		try {
			streamFileObj = FileStoreServiceFactory.getInstance()
					.downloadStreamFile(visitParam);
		} catch (RuntimeException e) {
			logger.error("从文件服务器中未下载到文件");
		}

		if(streamFileObj != null){
			return streamFileObj;
		}

		// The fallback sees only bizId; the stream object is then rebuilt from the returned bytes
		// in the same way as in the fileId variant.
		IByteFileObj byteFileObj = downloadFileFromRdp(bizId, "");

		if (byteFileObj != null && byteFileObj.getBytes() != null) {
			long fileSize = byteFileObj.getBytes().length;
			InputStream inputStream = new CustomAutoCloseInputStream(
					new ByteArrayInputStream(byteFileObj.getBytes()), null);
			String fileName = byteFileObj.getFileName();

			streamFileObj = new StreamFileObj(fileName, fileSize, inputStream);
		}

		return streamFileObj;
	}

	/**
	 * 根据bizId和bizType下载文件，返回Stream型文件
	 * 
	 * @param bizId
	 * @param bizType
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static IStreamFileObj downloadStreamFileByBizIdBizType(String bizId,
			String bizType, String... params) {

		// Same order as the byte variant: bizId and the key are checked first, then bizType; store
		// failures are not caught.
		VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

		if (StringUtils.isEmpty(bizType)) {
			logger.error("通过bizId和bizType下载文件，bizType不能为空");
			throw new RuntimeException("通过bizId和bizType下载文件，bizType不能为空");
		}

		visitParam.setBizType(bizType);

		IStreamFileObj fileObj = FileStoreServiceFactory.getInstance()
				.downloadStreamFile(visitParam);

		return fileObj;
	}

	/**
	 * 根据fileId删除文件
	 * 
	 * @param fileId
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 */
	public static void deleteFileByFileId(String fileId, String... params) {
		// No fallback: a failure in deleteFile propagates to the caller.
		VisitParamObj visitParam = buildVisitParamObjByFileId(fileId, params);

		FileStoreServiceFactory.getInstance().deleteFile(visitParam);
	}

	/**
	 * 根据bizId删除文件
	 * 
	 * @param bizId
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 */
	public static void deleteFileByBizId(String bizId, String... params) {
		VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

		FileStoreServiceFactory.getInstance().deleteFile(visitParam);
	}

	/**
	 * 根据bizId和bizType删除文件
	 * 
	 * @param bizId
	 * @param bizType
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 */
	public static void deleteFileByBizIdBizType(String bizId, String bizType,
			String... params) {
		// Parameters are built first, so an empty bizId or a missing key is reported before an
		// empty bizType.
		VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

		if (StringUtils.isEmpty(bizType)) {
			logger.error("通过bizId和bizType删除文件，bizType不能为空");
			throw new RuntimeException("通过bizId和bizType删除文件，bizType不能为空");
		}

		visitParam.setBizType(bizType);

		FileStoreServiceFactory.getInstance().deleteFile(visitParam);
	}

	/**
	 * 根据fileId获取文件信息
	 * 
	 * @param fileId
	 *            文件在服务器中保存的ID
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static FileInfoObj getFileInfoByFileId(String fileId,
			String... params) {
		// Set only from a non-empty server list or from the fallback; null otherwise.
		FileInfoObj result = null;

		VisitParamObj visitParam = buildVisitParamObjByFileId(fileId, params);

		// Every failure inside this try, including a non-success status, is rethrown, so the
		// fallback runs only when the server succeeded but listed no files.
		try {
			ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory
					.getInstance().getFileInfoList(visitParam);
			// Null data with a success status also takes the else branch and throws, so a null
			// data payload never reaches the fallback.
			if (serverInteractResultObj.getStatus()
					&& serverInteractResultObj.getData() != null) {
				// The generic data payload is turned back into JSON and parsed as a list of
				// FileInfoObj to get typed objects.
				String jsonStr = JsonUtil.getJsonString(serverInteractResultObj
						.getData());
				List<FileInfoObj> fileInfoList = JsonUtil
						.getListFromJsonString(jsonStr, FileInfoObj.class);

				// With three entries, the element at index 2 is returned.
				if (fileInfoList != null && fileInfoList.size() > 0) {
					// 只返回列表中的最后一个文件信息
					result = fileInfoList.get(fileInfoList.size() - 1);
				}

			} else {
				throw new RuntimeException(serverInteractResultObj.getMsg());
			}
		} catch (Exception e) {
			logger.error("根据fileId获取文件描述信息失败:{}", e.getMessage());
			// Only the message is carried into the new exception; the original exception is not
			// attached as its cause.
			throw new RuntimeException("根据fileId获取文件描述信息失败:"+e.getMessage());
		}
		
		// The fallback's first element is taken, whereas the server path takes the last.
		if(result == null){
			List<FileInfoObj> fileList = getFileInfoListFromRdp("", fileId);
			if(fileList != null && fileList.size() > 0){
				result = fileList.get(0);
			}
		}

		return result;
	}

	/**
	 * 根据bizId获取文件信息，若某一个bizId对应多个，则只返回列表中的最后一个
	 * 
	 * @param bizId
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static FileInfoObj getFileInfoByBizId(String bizId, String... params) {
		FileInfoObj result = null;

		// Same flow as the fileId lookup, but keyed by bizId; if the server returns several
		// records, the last one is used.
		VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

		try {
			ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory
					.getInstance().getFileInfoList(visitParam);
			if (serverInteractResultObj.getStatus()
					&& serverInteractResultObj.getData() != null) {
				String jsonStr = JsonUtil.getJsonString(serverInteractResultObj
						.getData());
				List<FileInfoObj> fileInfoList = JsonUtil
						.getListFromJsonString(jsonStr, FileInfoObj.class);

				if (fileInfoList != null && fileInfoList.size() > 0) {
					// 只返回列表中的最后一个文件信息
					result = fileInfoList.get(fileInfoList.size() - 1);
				}

			} else {
				throw new RuntimeException(serverInteractResultObj.getMsg());
			}

		} catch (Exception e) {
			logger.error("根据bizId获取文件描述信息失败:{}", e.getMessage());
			// Unlike the fileId lookup, the caught exception is kept as the cause.
			throw new RuntimeException(e);
		}

		// The fallback runs only after a successful but empty server answer; its first entry is
		// used.
		if(result == null){
			List<FileInfoObj> fileList = getFileInfoListFromRdp(bizId, "");
			if(fileList != null && fileList.size() > 0){
				result = fileList.get(0);
			}
		}
		
		return result;
	}

	/**
	 * 通过bizId和bizType获取文件描述信息，只返回列表中的最后一个
	 * 
	 * @param bizId
	 * @param bizType
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static FileInfoObj getFileInfoByBizIdBizType(String bizId,
			String bizType, String... params) {
		FileInfoObj result = null;

		// Parameter and key errors come before the bizType check.
		VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

		if (StringUtils.isEmpty(bizType)) {
			logger.error("通过bizId和bizType获取最新文件描述信息，bizType不能为空");
			throw new RuntimeException("通过bizId和bizType获取最新文件描述信息，bizType不能为空");
		}

		// With bizType set, this lookup has no fallback; an empty server list yields null.
		visitParam.setBizType(bizType);

		try {
			ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory
					.getInstance().getFileInfoList(visitParam);
			if (serverInteractResultObj.getStatus()
					&& serverInteractResultObj.getData() != null) {
				String jsonStr = JsonUtil.getJsonString(serverInteractResultObj
						.getData());
				List<FileInfoObj> fileInfoList = JsonUtil
						.getListFromJsonString(jsonStr, FileInfoObj.class);

				if (fileInfoList != null && fileInfoList.size() > 0) {
					// 只返回列表中的最后一个文件信息
					result = fileInfoList.get(fileInfoList.size() - 1);
				}

			} else {
				throw new RuntimeException(serverInteractResultObj.getMsg());
			}

		} catch (Exception e) {
			logger.error("根据bizId和bizType获取文件描述信息失败:{}", e.getMessage());
			throw new RuntimeException(e);
		}

		// Null when the server list was empty or did not parse into any entries.
		return result;
	}

	/**
	 * 通过bizId获取文件信息列表
	 * 
	 * @param bizId
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static List<FileInfoObj> getFileInfoList(String bizId,
			String... params) {

		// Replaced by the parse result below, which may itself be empty.
		List<FileInfoObj> fileInfoList = new ArrayList<FileInfoObj>(0);

		// Empty bizId or a missing key throws here, outside the try.
		VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

		try {
			ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory
					.getInstance().getFileInfoList(visitParam);
			if (serverInteractResultObj.getStatus()
					&& serverInteractResultObj.getData() != null) {
				String jsonStr = JsonUtil.getJsonString(serverInteractResultObj
						.getData());
				fileInfoList = JsonUtil.getListFromJsonString(jsonStr,
						FileInfoObj.class);

			} else {
				// A failed status or null data is thrown and rewrapped by the catch, so the
				// fallback is not reached on server errors.
				throw new RuntimeException(serverInteractResultObj.getMsg());
			}
		} catch (Exception e) {
			logger.error("根据bizId获取文件描述信息失败:{}", e.getMessage());
			throw new RuntimeException(e);
		}

		// The fallback list replaces the server result even when it is empty too; the fallback
		// returns an empty list when unconfigured or on error.
		if(fileInfoList == null || fileInfoList.size() == 0){
			fileInfoList = getFileInfoListFromRdp(bizId, "");
		}

		return fileInfoList;
	}

	/**
	 * 通过bizId和bizType获取文件信息列表
	 * 
	 * @param bizId
	 * @param bizType
	 * @param params
	 *            依次为operDxmc、operDxbs、vt
	 * @return
	 */
	public static List<FileInfoObj> getFileInfoListByBizIdBizType(String bizId,
			String bizType, String... params) {
		// Returned unchanged only if the parsing step is never reached; otherwise replaced by the
		// parser's result.
		List<FileInfoObj> fileInfoList = new ArrayList<FileInfoObj>(0);

		VisitParamObj visitParam = buildVisitParamObjByBizId(bizId, params);

		if (StringUtils.isEmpty(bizType)) {
			logger.error("通过bizId和bizType获取文件描述信息列表，bizType不能为空");
			throw new RuntimeException("通过bizId和bizType获取文件描述信息列表，bizType不能为空");
		}

		// This variant has no fallback, so an empty server list is returned as is.
		visitParam.setBizType(bizType);

		try {
			ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory
					.getInstance().getFileInfoList(visitParam);
			if (serverInteractResultObj.getStatus()
					&& serverInteractResultObj.getData() != null) {
				String jsonStr = JsonUtil.getJsonString(serverInteractResultObj
						.getData());
				fileInfoList = JsonUtil.getListFromJsonString(jsonStr,
						FileInfoObj.class);

			} else {
				throw new RuntimeException(serverInteractResultObj.getMsg());
			}

		} catch (Exception e) {
			logger.error("根据bizId和bizType获取文件描述信息失败:{}", e.getMessage());
			throw new RuntimeException(e);
		}

		// Whatever the JSON parser produced for the server data is returned, with no null-to-empty
		// conversion.
		return fileInfoList;
	}

	/**
	 * 检查授权信息，返回配置的授权码
	 * 
	 * @param visitToken
	 * @return
	 */
	private static String checkToken(String visitToken) {
		// 取配置上的授权码，为空则报错，其中visitToken暂未使用

		String authKey = FrwsConfig.getValue(FrwsConstants.FRWS_SDK_KEY, "");
		// The config default is "", so an absent setting and an empty setting both throw; the
		// visitToken argument plays no part in the result.
		if ("".equals(authKey)) {
			throw new RuntimeException("请设置接口访问授权码");
		}

		return authKey;
	}

	/**
	 * 根据FileId构建visitPramObj
	 * 
	 * @param fileId
	 * @param params
	 * @return
	 */
	private static VisitParamObj buildVisitParamObjByFileId(String fileId,
			String... params) {
		// The id is checked before the access key, so an empty fileId is reported first.
		if (StringUtils.isEmpty(fileId)) {
			logger.error("通过fileId访问文件信息，fileId不能为空");
			throw new RuntimeException("通过fileId访问文件信息，fileId不能为空");
		}

		String operDxmc = "";
		String operDxbs = "";
		String vt = "";
		// Varargs are positional: index 0 is operDxmc, 1 is operDxbs, 2 is vt; absent positions
		// stay "", so ("x") yields operDxmc "x" and empty operDxbs and vt. Null elements are
		// copied as null.
		if (params != null && params.length > 0) {
			operDxmc = params[0];
			if (params.length > 1) {
				operDxbs = params[1];
			}
			if (params.length > 2) {
				vt = params[2];
			}
		}

		// vt is passed in but not used by checkToken; at is always the configured key.
		String at = checkToken(vt);

		VisitParamObj visitParam = new VisitParamObj();
		visitParam.setAt(at);
		visitParam.setVt(vt);
		visitParam.setFileId(fileId);
		visitParam.setOperDxbs(operDxbs);
		visitParam.setOperDxmc(operDxmc);

		return visitParam;
	}

	/**
	 * 根据bizId构建visitParamObj
	 * 
	 * @param bizId
	 * @param params
	 * @return
	 */
	private static VisitParamObj buildVisitParamObjByBizId(String bizId,
			String... params) {
		// The bizId is checked before the access key, so an empty bizId is reported first.
		if (StringUtils.isEmpty(bizId)) {
			logger.error("通过bizId访问文件信息，bizId不能为空");
			throw new RuntimeException("通过bizId访问文件信息，bizId不能为空");
		}

		String operDxmc = "";
		String operDxbs = "";
		String vt = "";
		// The same positional mapping as the fileId builder; bizType is never set here and is
		// added by callers that need it.
		if (params != null && params.length > 0) {
			operDxmc = params[0];
			if (params.length > 1) {
				operDxbs = params[1];
			}
			if (params.length > 2) {
				vt = params[2];
			}
		}

		String at = checkToken(vt);

		VisitParamObj visitParam = new VisitParamObj();
		visitParam.setAt(at);
		visitParam.setVt(vt);
		visitParam.setBizId(bizId);
		visitParam.setOperDxbs(operDxbs);
		visitParam.setOperDxmc(operDxmc);

		return visitParam;
	}

	/**
	 * 申请文件直传权限与上传地址，orgSysCode为空时不允许申请
	 * 
	 * @param params
	 *            依次为orgSysCode（用于与文件服务器的上传节点进行路由匹配）、
	 *            orgName（上传文件的机构名称）、operDxmc（申请对象名称）、
	 *            operDxbs（申请对象标识）
	 * @return
	 */
	public static ApplyDirectUploadResultObj applyDirectUpload(
			String... params) {

		// Only a missing access key throws; every later failure is reported through the returned
		// object's isSuccess and msg.
		String at = checkToken("");

		String orgSysCode = "";
		String orgName = "";
		String operDxmc = "";
		String operDxbs = "";

		// Unlike the visit builders, null elements become "", so later string concatenation and
		// setters never see null.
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

		// 构造返回对象
		ApplyDirectUploadResultObj result = new ApplyDirectUploadResultObj();
		// The key is placed on the result even for failed applications.
		result.setAt(at);

		// Without orgSysCode the server is not contacted; the result carries only at, isSuccess
		// false and a message.
		if (StringUtils.isEmpty(orgSysCode)) {
			result.setIsSuccess(false);
			result.setMsg("用于路由匹配的参数不能为空");
			return result;
		}
		result.setOrgSysCode(orgSysCode);
		result.setOrgName(orgName);
		result.setOperDxmc(operDxmc);
		result.setOperDxbs(operDxbs);

		String uploadUrl = "";

		try {
			// The server validates the key and uses orgSysCode to choose the upload node.
			ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory
					.getInstance().uploadValidate(at, orgSysCode);

			if (serverInteractResultObj.getStatus()
					&& serverInteractResultObj.getData() != null) {
				String jsonStr = JsonUtil.getJsonString(serverInteractResultObj
						.getData());

				// The data payload is re-serialized and parsed into an OperValidateResultObj to
				// read the validation outcome and client root URL.
				OperValidateResultObj validateResult = JsonUtil
						.getObjectFromJsonString(jsonStr,
								OperValidateResultObj.class);

				if (!validateResult.getIsSuccess()) {
					result.setIsSuccess(false);
					result.setMsg(validateResult.getMsg());
					return result;
				}

				// With root R, the upload URL becomes R + "/" + CLIENT_UPLOAD_URL; an empty root
				// counts as failure.
				if (!StringUtils.isEmpty(validateResult.getClientRootUrl())) {
					String clientRootUrl = validateResult.getClientRootUrl();
					uploadUrl = clientRootUrl + "/"
							+ FrwsConstants.CLIENT_UPLOAD_URL;
					result.setUploadUrl(uploadUrl);
					result.setIsSuccess(true);
					result.setMsg("申请成功");
					return result;
				} else {
					result.setIsSuccess(false);
					result.setMsg("未能获取到对应的上传地址");
					return result;
				}
			} else {
				// A failed or data-less server answer falls through to the final return with the
				// server's message.
				result.setIsSuccess(false);
				result.setMsg(serverInteractResultObj.getMsg());
			}

		} catch (Exception e) {
			// Exceptions, including parse failures, become a failed result; the key is masked in
			// the log line.
			logger.error("申请失败:" + e.getMessage());
			logger.error("{at:" + (StringUtils.isEmpty(at) ? "" : "******") + ",orgSysCode:" + orgSysCode + "}");
			result.setIsSuccess(false);
			result.setMsg("申请失败:" + e.getMessage());
			return result;
		}

		return result;
	}

	/**
	 * 从rdp中下载文件
	 * 
	 * @param bizId
	 * @param fileId
	 * @return
	 */
	private static IByteFileObj downloadFileFromRdp(String bizId, String fileId) {

		// Null is returned for every failure path.
		IByteFileObj fileObj = null;

		// 从配置中获取rdp地址前缀
		String rdpUrlPrefix = FrwsConfig.getValue("frws.rdp.url", "");

		// An empty prefix disables the fallback, so no request is made.
		if (StringUtils.isEmpty(rdpUrlPrefix)) {
			return fileObj;
		}

		// 拼装调用地址
		String downloadUrl = rdpUrlPrefix + "/zfpt/api/wjqy/download";

		// The client comes from HttpClientUtil; only this method's own PostMethod is released
		// afterwards.
		HttpClient client = HttpClientUtil.getHttpClientInstance();

		PostMethod method = new PostMethod(downloadUrl);

		// 使用HTTP1.0
		method.setHttp11(false);
		// Makes the form parameters go out UTF-8 encoded.
		method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,
				"UTF-8");

		// 设置参数
		method.addParameter("bizId", bizId);
		// Both fields are always sent; the unused one goes as an empty string.
		method.addParameter("fileId", fileId);

		Header header = null;
		String fileName = null;
		byte[] fileData = null;

		try {
			int statusCode = client.executeMethod(method);
			// Any status other than 200 is thrown and then caught below, so the caller just gets
			// null.
			if (statusCode != HttpStatus.SC_OK) {
				throw new RuntimeException("下载文件时返回的http_status为:"
						+ statusCode);
			}
			// The file name comes only from this header; without it there is no file.
			header = method.getResponseHeader("Content-disposition");
			if (header == null) {
				throw new RuntimeException("下载文件时返回的响应头Content-disposition为空");
			}

			// Everything after the first "=" is URL-decoded as UTF-8; for example,
			// "attachment;filename=a%20b.pdf" yields "a b.pdf".
			String contentDisposition = header.getValue();

			// 获取文件名
			fileName = URLDecoder.decode(contentDisposition.substring(
					contentDisposition.indexOf("=") + 1,
					contentDisposition.length()), "UTF-8");

			// The whole response body is held in memory.
			fileData = method.getResponseBody();

			// An empty body gives null even with status 200.
			if (fileData != null && fileData.length > 0) {
				fileObj = new ByteFileObj(fileName, fileData);
			}

		} catch (Exception e) {
			// Errors are logged and never propagated, so callers can use this as a best-effort
			// fallback.
			logger.error("从rdp下载文件异常：{}", e.getMessage());
		} finally {
			// Runs on every path, returning the connection even when an exception was thrown.
			method.releaseConnection();
		}

		return fileObj;
	}

	/**
	 * Posts bizId and fileId to the fallback service's file info endpoint and parses the response
	 * body as a JSON list of FileInfoObj. It returns an empty list when the URL is unset, the
	 * status is not 200, the body is empty, or any error occurs.
	 */
	private static List<FileInfoObj> getFileInfoListFromRdp(String bizId,
			String fileId) {
		List<FileInfoObj> resultList = new ArrayList<FileInfoObj>(0);

		// 从配置中获取rdp地址前缀
		String rdpUrlPrefix = FrwsConfig.getValue("frws.rdp.url", "");

		if (StringUtils.isEmpty(rdpUrlPrefix)) {
			return resultList;
		}

		// 拼装调用地址
		String url = rdpUrlPrefix + "/zfpt/api/wjqy/getFileInfoList";

		HttpClient client = HttpClientUtil.getHttpClientInstance();

		PostMethod method = new PostMethod(url);

		// 使用HTTP1.0
		method.setHttp11(false);
		method.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,
				"UTF-8");

		// 设置参数
		method.addParameter("bizId", bizId);
		method.addParameter("fileId", fileId);

		try {
			int statusCode = client.executeMethod(method);
			if (statusCode != HttpStatus.SC_OK) {
				throw new RuntimeException("获取文件描述信息时返回的http_status为:"
						+ statusCode);
			}

			String responseString = method.getResponseBodyAsString();

			// An empty body leaves the initial empty list in place.
			if (StringUtils.isNotEmpty(responseString)) {
				resultList = JsonUtil.getListFromJsonString(responseString,
						FileInfoObj.class);
			}
		} catch (Exception e) {
			logger.error("从rdp获取文件描述信息异常：{}", e.getMessage());
		} finally {
			method.releaseConnection();
		}

		return resultList;
	}
	
	/**
	 * 文件复用方法，复用已有的文件数据并以新的bizId或bizType标记
	 * @param params
	 */
	public static void FileMultiplexing(FileMultiplexingParamObj params){
		
		// The key is read first, so a missing key throws before either argument check.
		params.setAt(checkToken(""));
		// At least one target tag is required; for example, a bizType alone with an empty bizId
		// passes.
		if(StringUtils.isEmpty(params.getBizId()) && StringUtils.isEmpty(params.getBizType())){
			logger.error("文件复用时复用文件数据的bizId和bizType不能同时为空");
			throw new RuntimeException("文件复用时复用文件数据的bizId和bizType不能同时为空");
		}
		
		// At least one source is required: a sourceBizId or a sourceFileIds value.
		if(StringUtils.isEmpty(params.getSourceBizId()) && StringUtils.isEmpty(params.getSourceFileIds())){
			logger.error("文件复用时被复用文件数据的sourceBizId和sourceFileIds不能同时为空");
			throw new RuntimeException("文件复用时被复用文件数据的sourceBizId和sourceFileIds不能同时为空");
		}
		
		try{
			
			ServerInteractResultObj serverInteractResultObj = FrwsServerServiceFactory
					.getInstance().fileMultiplexing(params);
			
			// A failed status is thrown inside the try and wrapped by the catch, so the caller
			// sees a RuntimeException whose cause carries the server message.
			if(!serverInteractResultObj.getStatus()){
				throw new RuntimeException(serverInteractResultObj.getMsg());
			}
			
		}catch(Exception e){
			logger.error("文件数据复用失败:{}", e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		
	}

}
