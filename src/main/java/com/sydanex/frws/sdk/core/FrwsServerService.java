/*
 * Declares the calls made to the file server: validating uploads and visits, saving and deleting
 * file records, listing records and file multiplexing, each returning a ServerInteractResultObj.
 * Saving and listing declare Exception, so callers must handle checked failures.
 */
package com.sydanex.frws.sdk.core;

import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.FileMultiplexingParamObj;
import com.sydanex.frws.sdk.core.obj.ServerInteractResultObj;
import com.sydanex.frws.sdk.core.obj.VisitParamObj;

public interface FrwsServerService
{
	public ServerInteractResultObj uploadValidate(String authToken, String orgSysCode);
	
	public ServerInteractResultObj visitValidate(VisitParamObj visitObj);
	
	public ServerInteractResultObj saveUploadFileInfo(String authToken, FileInfoObj fileInfoObj) throws Exception;
	
	public ServerInteractResultObj deleteFileInfo(VisitParamObj visitObj);
	
	public ServerInteractResultObj getFileInfoList(VisitParamObj visitObj) throws Exception;

	public ServerInteractResultObj fileMultiplexing(FileMultiplexingParamObj multiplexingObj);
	
}
