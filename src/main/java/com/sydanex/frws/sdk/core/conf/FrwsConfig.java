/*
 * Resolves configuration values, asking PropertiesManager first and falling back to properties
 * loaded once from the classpath when the class is initialised. When the static block runs, props
 * is still empty, so the resource name comes from PropertiesManager or defaults to
 * application.properties.
 */
package com.sydanex.frws.sdk.core.conf;

import com.sydanex.framework.core.PropertiesManager;
import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.frws.sdk.core.cons.FrwsConstants;

import java.io.InputStream;
import java.util.Properties;

public class FrwsConfig
{
	/**
	 *存放配置信息 
	 */
	private static Properties props = new Properties();
	
	static {
		//加载配置信息
		loadProperties("");
	}

	/**
	 * 通过缓存管理优先获取；若无，从配置文件获取配置
	 * @return
	 */
	public static String getValue(String key, String defaultValue)
	{
		String value = PropertiesManager.getProp(key);
		if(StringUtils.isEmpty(value))
		{
			// Reached when PropertiesManager gives null or empty; a key set to an empty value in
			// the file returns that empty string, not defaultValue.
			value = props.getProperty(key,defaultValue);
		}
		return value;
	}
	
	/**
	 * 加载配置文件
	 * @return: void
	 */
	private static void loadProperties(String confPath)
	{
		String loadingPath = confPath;
		//默认需要加载的配置文件
		if(isConfPathEmpty(confPath))
		{
			loadingPath = getValue(FrwsConstants.FRWS_SDK_CONF,"application.properties");
		}//end if
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(loadingPath))
		{
			// A missing resource makes load throw; the catch then tries
			// framework/application.properties, then frws.properties, while any other name only
			// prints the trace.
			props.load(in);
		}// end try
		catch(Exception e)
		{
			//若没有可以加载的配置文件，完全使用程序内默认的配置值
			if(loadingPath.equals("application.properties"))
			{
				loadProperties("framework/application.properties");
			}//end if
			else if(loadingPath.equals("framework/application.properties"))
			{
				loadProperties("frws.properties");
			}//end if
			else
			{
				e.printStackTrace();
			}//end else
		}// end catch
	}//end loadProperties
	
	/**
	 * 判断是否为空
	 * @return: boolean
	 */
	private static boolean isConfPathEmpty(String confPath)
	{
		boolean result = false;
		if(confPath == null || "".equals(confPath.trim()))
		{
			result = true;
		}
		return result;
	}
	
	public static String getFrwsSdkKey()
	{
		return getValue(FrwsConstants.FRWS_SDK_KEY,"");
	}
}
