/*
 * Releases an HttpClient method's connection when its response is reported consumed, doing nothing
 * if no method was given.
 */
package com.sydanex.frws.sdk.core.httpclient.part;

import org.apache.commons.httpclient.HttpMethodBase;

public class InputStreamWatcher
  implements CustomResponseConsumedWatcher
{
  HttpMethodBase httpMethod = null;

  public InputStreamWatcher(HttpMethodBase httpMethod)
  {
    this.httpMethod = httpMethod;
  }

  @Override
  public void responseConsumed()
  {
    if (this.httpMethod != null)
      this.httpMethod.releaseConnection();
  }
}
