/*
 * Collects the property keys read through FrwsConfig and the relative REST paths of the file
 * server and client endpoints. HttpClientUtil reads frws.httpclient.max.connections and the two
 * timeout keys, using 100, 60000 ms and 30000 ms when a key is unset; the idle holdtime and clear
 * interval keys default there to 120000 and 180000 ms.
 */
package com.sydanex.frws.sdk.core.cons;

/**
 * FRWS_SDK_CONF names the classpath resource FrwsConfig loads at start-up, and takes effect only
 * when PropertiesManager supplies it.
 */
public class FrwsConstants
{
	/**
	 * 系统配置常量
	 */
	public static final String FRWS_SDK_CONF = "frws.sdk.conf";
	
	/**
	 * Read by getFrwsSdkKey, which returns an empty string when the key is set nowhere.
	 */
	public static final String FRWS_SDK_KEY = "frws.sdk.key";
	
	/**
	 * 服务端接口url常量；
	 */
	public static final String SERVER_UPLOAD_VALIDATE_URL = "rest/frws/server/uploadValidate";
	
	/**
	 * Server paths have no leading slash and no host part.
	 */
	public static final String SERVER_VISIT_VALIDATE_URL = "rest/frws/server/visitValidate";
	
	public static final String SERVER_FILEINFO_SAVE_URL = "rest/frws/server/saveFileInfo";
	
	public static final String SERVER_FILEINFO_DELETE_URL = "rest/frws/server/deleteFileInfo";
	
	public static final String SERVER_GET_FILEINFOLIST_URL = "rest/frws/server/getFileInfoList";

	public static final String SERVER_FILE_MULTIPLEXING_URL = "rest/frws/server/fileMultiplexing";
	
	/**
	 * 客户端接口url常量
	 */
	public static String CLIENT_UPLOAD_URL = "rest/frws/client/upload";
	
	public static String CLIENT_DOWNLOAD_URL = "rest/frws/client/download";
	
	public static String CLIENT_DELETE_URL = "rest/frws/client/delete";
	
	/**
	 * 客户端配置项常量
	 */
	public static final String CLIENT_SERVER_ROOT_URL = "frws.client.serverRootUrl";
	//服务端api接口类型
	public static final String CLIENT_SERVER_API_TYPE = "frws.client.serverApi.type";
	//文件存储方式
	public static final String CLIENT_STORE_API_TYPE = "frws.client.storeApi.type";
	//校验缓存的保持时间
	public static final String VALIDATE_CACHE_HOLDTIME = "frws.validate.cache.holdtime";
	//httpclient参数配置：保持最大连接数
	public static final String MAX_TOTAL_CONNECTIONS = "frws.httpclient.max.connections";
	//httpclient参数配置：连接超时时间
	public static final String CONNECTION_TIMEOUT = "frws.httpclient.connection.timeout";
	//httpclient参数配置：读取数据超时时间
	public static final String SO_TIMEOUT = "frws.httpclient.socket.timeout";
	//httpclient参数配置：空闲连接保持时间
	public static final String IDLE_CONNECTIONS_MAX_HOLDTIME = "frws.httpclient.idleconnections.holdtime";
	//httpclient参数配置：空闲连接清理间隔时间
	public static final String IDLE_CONNECTIONS_CLEAR_INTERVAL = "frws.httpclient.idleconnections.clear.interval";
	
	/**
	 * oss相关配置
	 */
	public static final String CLIENT_STORE_OSS_USE_SINGLE = "frws.client.store.oss.useSingle";

}
