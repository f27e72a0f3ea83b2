/*
 * Tells the watcher once that the response is done, whether a read first reaches the end of the
 * stream or the stream is first closed. The synchronized consumed flag keeps it to one call, so
 * reading to the end and then closing, or closing twice, still calls responseConsumed only once.
 */
package com.sydanex.frws.sdk.core.httpclient.part;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读到流末尾或关闭流时通知watcher（只通知一次），以释放下载所占用的连接或OSS对象
 */
public class CustomAutoCloseInputStream extends FilterInputStream
{
  /**
   * May be null; reaching the end or closing then only sets consumed.
   */
  private CustomResponseConsumedWatcher watcher = null;

  private boolean consumed = false;

  public CustomAutoCloseInputStream(InputStream in, CustomResponseConsumedWatcher watcher)
  {
    super(in);
    this.watcher = watcher;
  }

  @Override
  public int read()
    throws IOException
  {
    int b = super.read();
    if (b == -1)
      notifyWatcher();
    return b;
  }

  @Override
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    int size = super.read(b, off, len);
    if (size == -1)
      notifyWatcher();
    return size;
  }

  @Override
  public void close()
    throws IOException
  {
    try
    {
      super.close();
    }
    finally
    {
      // Sits in finally, so the watcher is told even when closing the wrapped stream throws.
      notifyWatcher();
    }
  }

  private synchronized void notifyWatcher()
  {
    if (this.consumed)
      return;
    this.consumed = true;
    if (this.watcher != null)
      this.watcher.responseConsumed();
  }
}
