/*
 * Callback contract run once a response body has been fully read.
 */
package com.sydanex.frws.sdk.core.httpclient.part;

public interface CustomResponseConsumedWatcher
{
  public void responseConsumed();
}
