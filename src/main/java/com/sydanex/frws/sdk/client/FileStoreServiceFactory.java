/*
 * Picks the FileStoreService implementation named by the configured API type, defaulting to
 * "http", and returns that implementation's shared instance. Any other value fails with a
 * RuntimeException.
 */
package com.sydanex.frws.sdk.client;

import com.sydanex.frws.sdk.client.direct.FileStoreServiceDirectImp;
import com.sydanex.frws.sdk.client.http.FileStoreServiceHttpImp;
import com.sydanex.frws.sdk.core.FileStoreService;
import com.sydanex.frws.sdk.core.conf.FrwsConfig;
import com.sydanex.frws.sdk.core.cons.FrwsConstants;

public class FileStoreServiceFactory {		
	public static FileStoreService getInstance() {
		//从配置中读取调用类型
		String storeApiType=FrwsConfig.getValue(FrwsConstants.CLIENT_STORE_API_TYPE, "http");
		FileStoreService instance=null;
		if("http".equals(storeApiType)) {
			instance=FileStoreServiceHttpImp.getInstance();
		}else if("direct".equals(storeApiType)) {
			instance=FileStoreServiceDirectImp.getInstance();
		}else {
			// For example, a configured value of "ftp" ends here, before any instance is built.
			throw new RuntimeException("不支持的frws.client.storeApi.type:"+storeApiType);
		}
		return instance;
	}
}
