/*
 * Holds one lazily built, shared HttpClient backed by a multithreaded connection pool, and uses it
 * to send GET requests and multipart POST requests whose response bodies are returned as UTF-8
 * text. Pool size and timeouts come from FrwsConfig, each falling back to a built-in default when
 * unset or not an integer. Building the client also starts a background thread that closes idle
 * pooled connections. Both request methods use HTTP/1.0, turn transport failures and unexpected
 * statuses into RuntimeException, and release the connection in finally whatever the outcome.
 */
package com.sydanex.frws.sdk.core.httpclient;

import com.sydanex.framework.core.utils.StringUtils;
import com.sydanex.frws.sdk.core.conf.FrwsConfig;
import com.sydanex.frws.sdk.core.cons.FrwsConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.IdleConnectionTimeoutThread;

public class HttpClientUtil
{
	/**
	 * 服务端与文件服务进行交互使用的client
	 * 1、简化只需要使用单例就行
	 * 2、通过闲置连接处理与周期性的定期关闭连接来解决在长时间的连接下仍可以工作
	 */
	private static HttpClient client = null;
	
	/**
	 * Synchronized so concurrent first callers cannot build two pools and start two cleanup
	 * threads; later calls return the same client. Each setting first gets its default and is then
	 * overridden by the configured value; a value such as "abc" makes Integer.valueOf throw, which
	 * is swallowed so the default stays.
	 */
	public static synchronized HttpClient getHttpClientInstance()
	{
		if(client == null)
		{
			MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
			connectionManager.getParams().setMaxTotalConnections(100);
			connectionManager.getParams().setDefaultMaxConnectionsPerHost(100);
			// One number limits both total connections and connections per host, so 50 allows 50
			// concurrent requests to one server.
			String maxConnections = FrwsConfig.getValue(FrwsConstants.MAX_TOTAL_CONNECTIONS, "100");
			if(StringUtils.isNotEmpty(maxConnections))
			{
				try
				{
					connectionManager.getParams().setMaxTotalConnections(Integer.valueOf(maxConnections));
					connectionManager.getParams().setDefaultMaxConnectionsPerHost(Integer.valueOf(maxConnections));
				}
				catch(Exception e)
				{
					//do nothing
				}//end try
			}//end if
			
			//设置连接超时时间(单位毫秒) 
			connectionManager.getParams().setConnectionTimeout(60000);
			// Milliseconds allowed to establish a connection; the socket timeout below bounds each
			// wait for response data.
			String connectTimeOut = FrwsConfig.getValue(FrwsConstants.CONNECTION_TIMEOUT, "60000");
			if(StringUtils.isNotEmpty(connectTimeOut))
			{
				try
				{
					connectionManager.getParams().setConnectionTimeout(Integer.valueOf(connectTimeOut));
				}
				catch(Exception e)
				{
					//do nothing
				}//end try
			}//end if
			
			//设置读数据超时时间(单位毫秒) 
			connectionManager.getParams().setSoTimeout(30000);
			String soTimeOut = FrwsConfig.getValue(FrwsConstants.SO_TIMEOUT, "30000");
			if(StringUtils.isNotEmpty(soTimeOut))
			{
				try
				{
					connectionManager.getParams().setSoTimeout(Integer.valueOf(soTimeOut));
				}
				catch(Exception e)
				{
					//do nothing
				}//end try
			}//end if
			client = new HttpClient(connectionManager);		
			
			//清理idleconnection和connection
			//启动线程清理： idle和过期的connection
			IdleConnectionTimeoutThread clearThread = new IdleConnectionTimeoutThread(); 
			//设置idle时间
			clearThread.setConnectionTimeout(120000);
			// Connections idle longer than this many milliseconds are closed at the thread's next
			// check, so with the defaults of 120000 and 180000 a connection can sit idle up to
			// about 300000 ms.
			String idleHoldTime = FrwsConfig.getValue(FrwsConstants.IDLE_CONNECTIONS_MAX_HOLDTIME, "120000");
			if(StringUtils.isNotEmpty(idleHoldTime))
			{
				try
				{
					clearThread.setConnectionTimeout(Integer.valueOf(idleHoldTime));
				}
				catch(Exception e)
				{
					//do nothing
				}//end try
			}//end if
			
			//设置清理定时器时间
			clearThread.setTimeoutInterval(180000);
			String clearInterval = FrwsConfig.getValue(FrwsConstants.IDLE_CONNECTIONS_CLEAR_INTERVAL, "180000");
			if(StringUtils.isNotEmpty(clearInterval))
			{
				try
				{
					clearThread.setTimeoutInterval(Integer.valueOf(clearInterval));
				}
				catch(Exception e)
				{
					//do nothing
				}//end try
			}//end if
			
			clearThread.addConnectionManager(connectionManager);
			clearThread.start();
		}//end if
		return client;
	}//end getHttpClientInstance
	
	/**
	 * get请求响应
	 * @return
	 */
	public static String getMethod(String url) 
	{
		String responseBody = "";
		HttpClient httpClient = getHttpClientInstance();
		GetMethod getMethod = new GetMethod(url);
		// Sends the request as HTTP/1.0 with UTF-8 as content charset, and lets
		// DefaultHttpMethodRetryHandler retry failed executions.
		getMethod.setHttp11(false);
		getMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		// 使用系统提供的默认的恢复策略
		getMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler());
		BufferedReader bufferedReader = null;
		try 
		{
			// 执行getMethod
			int statusCode = httpClient.executeMethod(getMethod);
			// Any status but 200 aborts and throws; this RuntimeException is not an IOException,
			// so it bypasses the catches below while finally still releases the connection.
			if (statusCode != org.apache.commons.httpclient.HttpStatus.SC_OK)
			{
				getMethod.abort();
				throw new RuntimeException("httpclient与服务器交互异常；返回的http_status为:" + statusCode);
			} // end if
			// 处理内容
			bufferedReader = new BufferedReader(new InputStreamReader(getMethod.getResponseBodyAsStream(),"UTF-8"));
			StringBuffer buf = new StringBuffer();
			String line = null;
			// Lines are rejoined with "\n" whatever the server's line endings, so "a\r\nb" becomes
			// "a\nb\n"; an empty body gives an empty string.
			while ((line = bufferedReader.readLine()) != null) 
			{
				buf.append(line).append("\n");
			} // end while
			responseBody = buf.toString();
		} // end try
		catch (HttpException e) 
		{
			// HttpException extends IOException, so this catch must stay before the IOException
			// one to receive protocol errors.
			throw new RuntimeException("httpclient与服务器交互异常；请检查服务端地址是否正确");
		} // end catch
		catch (IOException e) 
		{
			throw new RuntimeException("httpclient与服务器交互io读写异常；请检查服务端地址以及服务端是否正常提供服务");
		}// end catch
		finally 
		{
			if (bufferedReader != null) 
			{
				// 关闭InputStream
				try 
				{
					bufferedReader.close();
					bufferedReader = null;
				} // end try
				catch (Exception e) 
				{
					// do nothing
				} // end catch
			} // end if
			// 关闭HttpConnection
			getMethod.releaseConnection();
		}// end finally
		return responseBody;
	}//end getMethod

	/**
	 * post请求响应；遇到重定向时不跟随，返回空字符串
	 * @return
	 */
	public static String postMethod(String url, Part[] parts) 
	{
		// Starts empty because a redirect leaves it unchanged; unlike getMethod, no retry handler
		// is set.
		String responseBody = ""; // 返回的结果
		HttpClient httpClient = getHttpClientInstance();
		PostMethod postMethod = new PostMethod(url);
		postMethod.setHttp11(false);
		postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		BufferedReader bufferedReader = null;
		// 配置提交数据内容
		MultipartRequestEntity entity = new MultipartRequestEntity(parts, postMethod.getParams());
		postMethod.setRequestEntity(entity);
		try 
		{
			// 执行postMethod
			int statusCode = httpClient.executeMethod(postMethod);
			// A 301 or 302 is not followed: the request is aborted and the caller gets an empty
			// string, only a missing Location header being reported on stderr.
			if (statusCode == org.apache.commons.httpclient.HttpStatus.SC_MOVED_TEMPORARILY
					|| statusCode == org.apache.commons.httpclient.HttpStatus.SC_MOVED_PERMANENTLY) 
			{
				// 从头中取出转向的地址
				Header locationHeader = postMethod.getResponseHeader("location");
				if (locationHeader == null) 
				{
					System.err.println("Location field value is null.");
				} // end if
				postMethod.abort();
			} // end if
			else if (statusCode == org.apache.commons.httpclient.HttpStatus.SC_OK) 
			{
				// 处理内容
				bufferedReader = new BufferedReader(new InputStreamReader(postMethod.getResponseBodyAsStream(),"UTF-8"));
				StringBuffer buf = new StringBuffer();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) 
				{
					buf.append(line).append("\n");
				} // end while
				responseBody = buf.toString();
			} // end if
			else 
			{
				// Other statuses, such as 404 or 500, abort and throw with the status code.
				postMethod.abort();
				throw new RuntimeException("httpclient与服务器交互异常；返回的http_status为:" + statusCode);
			}// end else
		} // end try
		catch (HttpException e) 
		{
			throw new RuntimeException("httpclient与服务器交互异常；请检查服务端地址是否正确");
		} // end catch
		catch (IOException e) 
		{
			throw new RuntimeException("httpclient与服务器交互io读写异常；请检查服务端地址以及服务端是否正常提供服务");
		}// end catch
		finally 
		{
			if (bufferedReader != null) 
			{
				// 关闭InputStream
				try 
				{
					bufferedReader.close();
					bufferedReader = null;
				} // end try
				catch (Exception e) 
				{
					// do nothing
				} // end catch
			} // end if
			// 关闭HttpConnection
			postMethod.releaseConnection();
		}// end finally
		return responseBody;
	}// end postMethod
	
}//end HttpClientUtil
