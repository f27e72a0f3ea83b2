/*
 * Stores file content through a storage backend chosen by the server and keeps the file records on
 * the server through FrwsApiForFrwsClient. An upload validates the token and org code, resolves a
 * FileStorage by the returned storage mark, builds a FileInfoObj with a dated path, writes the
 * content and then saves the record. A download or delete first runs visitOperValidate, which
 * yields the storage mark and stored path. Downloads then read from that storage and recover the
 * file name from the path. The class is a lazy singleton whose constructor initializes
 * StorageManagerFactory, so every storage lookup depends on getInstance having run first.
 */
package com.sydanex.frws.sdk.client.direct;

import com.sydanex.framework.core.ServiceContext;
import com.sydanex.framework.core.exception.ProgramException;
import com.sydanex.framework.core.frws.file.ByteFileObj;
import com.sydanex.framework.core.frws.file.IByteFileObj;
import com.sydanex.framework.core.frws.file.IStreamFileObj;
import com.sydanex.framework.core.frws.file.StreamFileObj;
import com.sydanex.framework.core.frws.storage.FileStorage;
import com.sydanex.framework.core.frws.storage.StorageManager;
import com.sydanex.framework.core.frws.storage.StorageManagerFactory;
import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.frws.sdk.FrwsApiForFrwsClient;
import com.sydanex.frws.sdk.core.FileStoreService;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.OperValidateResultObj;
import com.sydanex.frws.sdk.core.obj.UploadParamObj;
import com.sydanex.frws.sdk.core.obj.VisitOperValidateResultObj;
import com.sydanex.frws.sdk.core.obj.VisitParamObj;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

public class FileStoreServiceDirectImp implements FileStoreService{	
	/**
	 * Used only by visitOperValidate, to log each validation failure before it throws.
	 */
	private Logger logger=LoggerFactory.getLogger(FileStoreServiceDirectImp.class);
	
	/**
	 * Shared instance, assigned once by getInstance under the class lock.
	 */
	private static FileStoreService apiInstance=null;
	
	/**
	 * Private so the only way to build an instance is getInstance; this is where
	 * StorageManagerFactory gets its service factory, which later getStorageManager calls rely on.
	 */
	private FileStoreServiceDirectImp() {		
		//初始化
		StorageManagerFactory.init(ServiceContext.getServiceFactory());		
	}

	/**
	 * 上传文件。保存文件到相应的介质上，并保存文件信息到服务端
	 */
	@Override
	public FileInfoObj uploadByteFile(IByteFileObj file, UploadParamObj uploadParam) {	
		// A null file or zero-length content is rejected before any server call is made.
		if(file==null || file.getBytes().length==0) {
			throw new ProgramException("文件上传失败:不能上传空文件");
		}
		
		//上传校验
		OperValidateResultObj fvResultObj=FrwsApiForFrwsClient.uploadValidate(uploadParam.getAt(),uploadParam.getOrgSysCode());
		// The validation result supplies the storage mark and the auth app, client app and group
		// marks copied into the record below.
		if(fvResultObj==null || !fvResultObj.getIsSuccess()) {
			throw new ProgramException("文件上传失败:"+(fvResultObj==null?"":fvResultObj.getMsg()));
		}
		
		String storageMark=fvResultObj.getStorageMark();
		
		//上传文件
		StorageManager storageManager=StorageManagerFactory.getStorageManager();
		// A null manager means StorageManagerFactory has not been initialized.
		if(storageManager==null) {
			throw new ProgramException("文件上传失败，未初始化StorageManager");
		}
		
		// The storage mark chosen by the server decides which backend receives the content.
		FileStorage storage=storageManager.getStorage(fvResultObj.getStorageMark());
		if(storage==null) {
			throw new ProgramException("上传失败，未找到标识为"+fvResultObj.getStorageMark()+"的storage");
		}

		//构造文件信息
		FileInfoObj uploadedFileObj=new FileInfoObj();				
		
		uploadedFileObj.setBizId(uploadParam.getBizId());
		uploadedFileObj.setBizType(uploadParam.getBizType());
		uploadedFileObj.setOperTime(new Date());
		uploadedFileObj.setOperDxbs(uploadParam.getOperDxbs());
		uploadedFileObj.setOperDxmc(uploadParam.getOperDxmc());
		uploadedFileObj.setOrgName(uploadParam.getOrgName());
		uploadedFileObj.setOrgSysCode(uploadParam.getOrgSysCode());
				
		//文件id
		String id=StringUtils.getGuid32();
		// This one id is both the record id and the prefix of the store name.
		uploadedFileObj.setId(id);
		uploadedFileObj.setRealName(file.getFileName());
		uploadedFileObj.setFileSize(file.getBytes().length);
		// Rejects any ".." segment in the file name or store path before they are joined into
		// filePath, so neither can reach above the dated directory.
		if(hasParentSegment(file.getFileName()) || hasParentSegment(uploadParam.getStorePath())) {
			throw new ProgramException("文件上传失败:文件名或存储路径不合法");
		}
		
		//生成存储名称
		String fileName=file.getFileName();
		// A null or empty name becomes "", so the store name is just the id followed by "_".
		if(StringUtils.isEmpty(fileName)) {
			fileName="";
		}
		// For example, id "abc" and name "report.pdf" give "abc_report.pdf". The extension is
		// taken from this combined name.
		String storeName=id+"_"+fileName;
		uploadedFileObj.setStoreName(storeName);
		//保存文件扩展名
		uploadedFileObj.setFileType(StringUtils.getExtension(storeName));
				
		//生成文件路径
		String filePath=uploadParam.getStorePath();						
		
		//文件的存储路径规则：年/月/日/[storePath/]$guid_$filename
		Calendar now=Calendar.getInstance();
		// Calendar months are zero-based, hence the +1. The parts are not zero-padded, so month
		// index 2 and day 5 give "<year>/3/5".
		String pathByDate=now.get(Calendar.YEAR)+"";//年
		pathByDate+="/"+(now.get(Calendar.MONTH)+1)+"";//月
		pathByDate+="/"+now.get(Calendar.DAY_OF_MONTH)+"";//日
		// With store path "contracts" this gives "<year>/3/5/contracts/abc_report.pdf". With no
		// store path it gives "<year>/3/5/abc_report.pdf".
		if(StringUtils.isEmpty(filePath)) {
			filePath=pathByDate+"/"
					+storeName;				
		}else {
			filePath=pathByDate+"/"
					+filePath+"/"
					+storeName;
		}						
		uploadedFileObj.setFilePath(filePath);

		//使用者app标识，客户端app标识，数据分组标识，存储标识，并以此设置到fileInfo中
		uploadedFileObj.setAuthAppMark(fvResultObj.getAuthAppMark());
		uploadedFileObj.setClientAppMark(fvResultObj.getClientAppMark());
		uploadedFileObj.setGroupMark(fvResultObj.getGroupMark());
		uploadedFileObj.setStorageMark(storageMark);
		
		FileInfoObj resuObj=null;
		
		// The content is written before the record is saved. A failure in either step is rethrown
		// as a ProgramException that carries only the cause's message.
		try {
			//执行上传
			byte[] bytes=file.getBytes();
			storage.upload(filePath, bytes);
		}catch(Exception e) {
			throw new ProgramException("文件上传失败:"+e.getMessage());
		}
		
		// The method returns the record that comes back from the server, not the locally built
		// uploadedFileObj.
		try {
			//保存文件信息
			resuObj=FrwsApiForFrwsClient.saveUploadFileInfo(uploadParam.getAt(), uploadedFileObj);				
		}catch(Exception e) {
			throw new ProgramException("文件上传失败，保存文件信息异常:"+e.getMessage());
		}				
		
		return resuObj;
	}
	
	/**
	 * 上传文件。保存文件到相应的介质上，并保存文件信息到服务端
	 */
	@Override
	public FileInfoObj uploadStreamFile(IStreamFileObj file, UploadParamObj uploadParam) {	
		// Unlike the byte variant, this checks only that the stream exists; an empty stream
		// passes.
		if(file==null || file.getInputStream()==null) {
			throw new ProgramException("文件上传失败:不能上传空文件");
		}
		
		//上传校验
		OperValidateResultObj fvResultObj=FrwsApiForFrwsClient.uploadValidate(uploadParam.getAt(),uploadParam.getOrgSysCode());
		if(fvResultObj==null || !fvResultObj.getIsSuccess()) {
			throw new ProgramException("文件上传失败:"+(fvResultObj==null?"":fvResultObj.getMsg()));
		}
		
		String storageMark=fvResultObj.getStorageMark();
		
		//上传文件
		StorageManager storageManager=StorageManagerFactory.getStorageManager();
		if(storageManager==null) {
			throw new ProgramException("文件上传失败，未初始化StorageManager");
		}
		
		FileStorage storage=storageManager.getStorage(fvResultObj.getStorageMark());
		if(storage==null) {
			throw new ProgramException("上传失败，未找到标识为"+fvResultObj.getStorageMark()+"的storage");
		}

		//构造文件信息
		FileInfoObj uploadedFileObj=new FileInfoObj();				
		
		uploadedFileObj.setBizId(uploadParam.getBizId());
		uploadedFileObj.setBizType(uploadParam.getBizType());
		uploadedFileObj.setOperTime(new Date());
		uploadedFileObj.setOperDxbs(uploadParam.getOperDxbs());
		uploadedFileObj.setOperDxmc(uploadParam.getOperDxmc());
		uploadedFileObj.setOrgName(uploadParam.getOrgName());
		uploadedFileObj.setOrgSysCode(uploadParam.getOrgSysCode());
				
		//文件id
		String id=StringUtils.getGuid32();
		uploadedFileObj.setId(id);
		uploadedFileObj.setRealName(file.getFileName());
		// The size is whatever the file object reports. It is not measured from the stream.
		uploadedFileObj.setFileSize(file.getFileSize());
		if(hasParentSegment(file.getFileName()) || hasParentSegment(uploadParam.getStorePath())) {
			throw new ProgramException("文件上传失败:文件名或存储路径不合法");
		}
		
		//生成存储名称
		String fileName=file.getFileName();
		if(StringUtils.isEmpty(fileName)) {
			fileName="";
		}
		String storeName=id+"_"+fileName;
		uploadedFileObj.setStoreName(storeName);
		//保存文件扩展名
		uploadedFileObj.setFileType(StringUtils.getExtension(storeName));
				
		//生成文件路径
		String filePath=uploadParam.getStorePath();						
		
		//文件的存储路径规则：年/月/日/[storePath/]$guid_$filename
		Calendar now=Calendar.getInstance();
		String pathByDate=now.get(Calendar.YEAR)+"";//年
		pathByDate+="/"+(now.get(Calendar.MONTH)+1)+"";//月
		pathByDate+="/"+now.get(Calendar.DAY_OF_MONTH)+"";//日
		if(StringUtils.isEmpty(filePath)) {
			filePath=pathByDate+"/"
					+storeName;				
		}else {
			filePath=pathByDate+"/"
					+filePath+"/"
					+storeName;
		}						
		uploadedFileObj.setFilePath(filePath);

		//使用者app标识，客户端app标识，数据分组标识，存储标识，并以此设置到fileInfo中
		uploadedFileObj.setAuthAppMark(fvResultObj.getAuthAppMark());
		uploadedFileObj.setClientAppMark(fvResultObj.getClientAppMark());
		uploadedFileObj.setGroupMark(fvResultObj.getGroupMark());
		uploadedFileObj.setStorageMark(storageMark);
		
		FileInfoObj resuObj=null;
		
		// The stream goes straight to the storage. This method never closes it.
		try {
			//执行上传
			storage.uploadStream(filePath, file.getInputStream());
		}catch(Exception e) {
			throw new ProgramException("文件上传失败:"+e.getMessage());
		}
		
		try {
			//保存文件信息
			resuObj=FrwsApiForFrwsClient.saveUploadFileInfo(uploadParam.getAt(), uploadedFileObj);				
		}catch(Exception e) {
			throw new ProgramException("文件上传失败，保存文件信息异常:"+e.getMessage());
		}				
		
		return resuObj;
	}

	/**
	 * Runs the same validation as the other visit operations, then reads the whole file into
	 * memory from the storage named by the validation result.
	 */
	@Override
	public IByteFileObj downloadByteFile(VisitParamObj visitParam) {
		//校验
		VisitOperValidateResultObj validResuObj=visitOperValidate(visitParam);
		if(validResuObj==null || !validResuObj.getIsSuccess()) {
			throw new ProgramException("文件访问校验失败:"+validResuObj.getMsg());
		}
		
		StorageManager storageManager=StorageManagerFactory.getStorageManager();
		if(storageManager==null) {
			throw new ProgramException("文件下载失败，未初始化StorageManager");
		}
		
		FileStorage storage=storageManager.getStorage(validResuObj.getStorageMark());
		if(storage==null) {
			throw new ProgramException("文件下载失败，未找到标识为"+validResuObj.getStorageMark()+"的storage");
		}
		
		//文件路径
		String filePath=validResuObj.getFilePath();
		
		IByteFileObj resuObj=null;
		//执行下载
		try {
			// A null or empty result is a failure. That exception is caught below and wrapped
			// again, so its message gains a second "文件下载失败:" prefix.
			byte[] bytes=storage.download(filePath);
			if(bytes==null || bytes.length==0) {
				throw new ProgramException("文件下载失败:下载的文件为空文件");
			}
			
			
			String fileName=null;			
			//取文件名
			int lastIndex=filePath.lastIndexOf("/");
			fileName=filePath.substring(lastIndex+1);
	        
			//去掉guid
			int Index=fileName.indexOf("_");
			fileName=fileName.substring(Index+1);
			
			resuObj=new ByteFileObj(fileName,bytes);
		}catch(Exception e) {
			throw new ProgramException("文件下载失败:"+e.getMessage());
		}	
		
		
		return resuObj;
	}
	
	/**
	 * Same flow as downloadByteFile, but returns an open stream instead of loaded bytes.
	 */
	@Override
	public IStreamFileObj downloadStreamFile(VisitParamObj visitParam) {
		//校验
		VisitOperValidateResultObj validResuObj=visitOperValidate(visitParam);
		if(validResuObj==null || !validResuObj.getIsSuccess()) {
			throw new ProgramException("文件访问校验失败:"+validResuObj.getMsg());
		}
		
		StorageManager storageManager=StorageManagerFactory.getStorageManager();
		if(storageManager==null) {
			throw new ProgramException("文件下载失败，未初始化StorageManager");
		}
		
		FileStorage storage=storageManager.getStorage(validResuObj.getStorageMark());
		if(storage==null) {
			throw new ProgramException("文件下载失败，未找到标识为"+validResuObj.getStorageMark()+"的storage");
		}
		
		//文件路径
		String filePath=validResuObj.getFilePath();
		
		IStreamFileObj resuObj=null;
		//执行下载
		try {
			// The stream is handed to the caller inside the StreamFileObj. The caller then owns
			// closing it.
			InputStream stream=storage.downloadStream(filePath);
			if(stream==null) {
				throw new ProgramException("文件下载失败:下载到的文件为空文件");
			}
			
			
			String fileName=null;			
			//取文件名
			int lastIndex=filePath.lastIndexOf("/");
			fileName=filePath.substring(lastIndex+1);
	        
			//去掉guid
			int Index=fileName.indexOf("_");
			fileName=fileName.substring(Index+1);
			
			resuObj=new StreamFileObj(fileName,stream);
		}catch(Exception e) {
			throw new ProgramException("文件下载失败:"+e.getMessage());
		}	
		
		
		return resuObj;
	}

	/**
	 * Validation errors are wrapped again with a "文件访问校验失败:" prefix. After that, only the
	 * server-side deleteFileInfo call is made; no storage method is called here.
	 */
	@Override
	public void deleteFile(VisitParamObj visitParam) {
		try {
			//校验
			visitOperValidate(visitParam);			
		}catch(Exception e) {
			throw new ProgramException("文件访问校验失败:"+e.getMessage());
		}			
				
		FrwsApiForFrwsClient.deleteFileInfo(visitParam);
	}
	
	/**
	 * Checks locally that a token is present and that fileId or bizId is given, then asks the
	 * server. Every failure throws, so a returned result is always successful and has a non-empty
	 * storage mark and file path.
	 */
	private VisitOperValidateResultObj visitOperValidate(VisitParamObj visitParam) {
		if(StringUtils.isEmpty(visitParam.getAt())) {
			logger.error("授权码不能为空");
			throw new ProgramException("授权码不能为空");
		}
		if(StringUtils.isEmpty(visitParam.getFileId())&&StringUtils.isEmpty(visitParam.getBizId())) {
			logger.error("fileId和bizId不能同时为空");
			throw new ProgramException("fileId和bizId不能同时为空");
		}
		
		//校验
		VisitOperValidateResultObj validResuObj=FrwsApiForFrwsClient.visitValidate(visitParam);
		// A server-side rejection is logged and rethrown with the server's message.
		if(!validResuObj.getIsSuccess()) {
			logger.error(validResuObj.getMsg());
			throw new ProgramException(validResuObj.getMsg());
		}
		
		String storageMark=validResuObj.getStorageMark();
		if(StringUtils.isEmpty(storageMark)) {
			throw new ProgramException("storageMark不能为空");
		}
		
		String filePath=validResuObj.getFilePath();
		if(StringUtils.isEmpty(filePath)) {
			throw new ProgramException("操作失败，待操作的文件的路径不能为空");
		}
		return validResuObj;
	}

	/**
	 * Splits on "/" or "\" and trims each segment. For example, "a/ .. /b" returns true, "a..b"
	 * returns false, and null returns false.
	 */
	private static boolean hasParentSegment(String path) {
		if(path==null) {
			return false;
		}
		for(String segment : path.split("[/\\\\]")) {
			if("..".equals(segment.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The lock ensures the constructor, and so StorageManagerFactory.init, runs only once even
	 * when several threads make the first call together.
	 */
	public static synchronized FileStoreService getInstance(){
		if(apiInstance==null) {
			apiInstance=new FileStoreServiceDirectImp();
		}		
		return apiInstance;
	}		
}
