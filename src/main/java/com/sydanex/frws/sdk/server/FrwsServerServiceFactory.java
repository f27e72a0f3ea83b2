/*
 * Picks the FrwsServerService implementation from configuration; only the HTTP one is supported.
 */
package com.sydanex.frws.sdk.server;

import com.sydanex.frws.sdk.core.FrwsServerService;
import com.sydanex.frws.sdk.core.conf.FrwsConfig;
import com.sydanex.frws.sdk.core.cons.FrwsConstants;
import com.sydanex.frws.sdk.server.http.FrwsServerServiceHttpImp;

public class FrwsServerServiceFactory
{
  public static FrwsServerService getInstance()
  {
    // A missing key falls back to "http". Any other configured value, including a different case
    // such as "HTTP", reaches the exception below.
    String serverApiType = FrwsConfig.getValue(FrwsConstants.CLIENT_SERVER_API_TYPE, "http");
    FrwsServerService service = null;
    if ("http".equals(serverApiType))
    {
      service = FrwsServerServiceHttpImp.getInstance();
    }
    else
    {
      throw new RuntimeException("不支持的frws.client.serverApi.type:" + serverApiType);
    }
    return service;
  }
}
