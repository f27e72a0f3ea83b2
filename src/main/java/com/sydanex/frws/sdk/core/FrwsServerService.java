package com.sydanex.frws.sdk.core;

import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.FileMultiplexingParamObj;
import com.sydanex.frws.sdk.core.obj.ServerInteractResultObj;
import com.sydanex.frws.sdk.core.obj.VisitParamObj;

public interface FrwsServerService
{
	public ServerInteractResultObj uploadValidate(String fileName, String fileType);
	
	public ServerInteractResultObj visitValidate(VisitParamObj visitObj);
	
	public ServerInteractResultObj saveUploadFileInfo(String urlSuffix, FileInfoObj fileInfoObj) throws Exception;
	
	public ServerInteractResultObj deleteFileInfo(VisitParamObj visitObj);
	
	public ServerInteractResultObj getFileInfoList(VisitParamObj visitObj) throws Exception;

	public ServerInteractResultObj fileMultiplexing(FileMultiplexingParamObj multiplexingObj);
	
}
