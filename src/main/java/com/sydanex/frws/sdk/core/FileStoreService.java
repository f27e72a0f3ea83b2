/*
 * Declares file storage operations: uploading a file held as a byte object or a stream object with
 * upload parameters, and downloading or deleting a file identified by visit parameters.
 */
package com.sydanex.frws.sdk.core;

import com.sydanex.framework.core.frws.file.IByteFileObj;
import com.sydanex.framework.core.frws.file.IStreamFileObj;
import com.sydanex.frws.sdk.core.obj.FileInfoObj;
import com.sydanex.frws.sdk.core.obj.UploadParamObj;
import com.sydanex.frws.sdk.core.obj.VisitParamObj;

public interface FileStoreService
{
	public FileInfoObj uploadByteFile(IByteFileObj fileObj, UploadParamObj uploadParamObj);
	
	public FileInfoObj uploadStreamFile(IStreamFileObj fileObj, UploadParamObj uploadParamObj);
	
	public IByteFileObj downloadByteFile(VisitParamObj visitObj);

	public IStreamFileObj downloadStreamFile(VisitParamObj visitObj);
	
	public void deleteFile(VisitParamObj visitObj);

}
