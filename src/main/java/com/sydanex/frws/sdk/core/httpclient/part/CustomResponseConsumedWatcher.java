package com.sydanex.frws.sdk.core.httpclient.part;

public abstract interface CustomResponseConsumedWatcher
{
  public abstract void responseConsumed();
}
