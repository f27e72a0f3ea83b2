/*
 * Adapts an IStreamFileObj to HttpClient's multipart PartSource, so a stored file can be sent as a
 * file part. Length, name and stream are read from the wrapped object on each call. With the
 * no-argument constructor, setStreamFileObj must be called before any PartSource method, because
 * each one dereferences streamFileObj.
 */
package com.sydanex.frws.sdk.core.httpclient.part;

import com.sydanex.framework.core.frws.file.IStreamFileObj;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.methods.multipart.PartSource;

public class StreamFilePartSource
  implements PartSource
{
  private IStreamFileObj streamFileObj = null;

  public StreamFilePartSource()
  {
  }

  public StreamFilePartSource(IStreamFileObj streamFileObj)
  {
    setStreamFileObj(streamFileObj);
  }

  @Override
  public long getLength()
  {
    return this.streamFileObj.getFileSize();
  }

  @Override
  public String getFileName()
  {
    return this.streamFileObj.getFileName();
  }

  @Override
  public InputStream createInputStream()
    throws IOException
  {
    // Each call returns whatever stream the wrapped object supplies; this class neither caches nor
    // closes it.
    return this.streamFileObj.getInputStream();
  }

  public IStreamFileObj getStreamFileObj()
  {
    return this.streamFileObj;
  }

  public void setStreamFileObj(IStreamFileObj streamFileObj)
  {
    this.streamFileObj = streamFileObj;
  }
}
