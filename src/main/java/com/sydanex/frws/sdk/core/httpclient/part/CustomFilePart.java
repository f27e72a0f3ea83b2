/*
 * A multipart file part whose Content-Disposition header writes the field name and the file name
 * as UTF-8 bytes, so non-ASCII names such as Chinese file names arrive intact; the rest of the
 * part is sent as FilePart sends it.
 */
package com.sydanex.frws.sdk.core.httpclient.part;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * 以UTF-8发送字段名与文件名的FilePart，使中文文件名可完整送达
 */
public class CustomFilePart extends FilePart
{
  public CustomFilePart(String name, PartSource partSource)
  {
    super(name, partSource);
  }

  @Override
  protected void sendDispositionHeader(OutputStream out)
    throws IOException
  {
    out.write(CONTENT_DISPOSITION_BYTES);
    out.write(QUOTE_BYTES);
    out.write(EncodingUtil.getBytes(getName(), "UTF-8"));
    out.write(QUOTE_BYTES);
    String fileName = getSource().getFileName();
    // With no file name, only the quoted field name is written.
    if (fileName != null)
    {
      out.write(EncodingUtil.getAsciiBytes(FILE_NAME));
      out.write(QUOTE_BYTES);
      out.write(EncodingUtil.getBytes(fileName, "UTF-8"));
      out.write(QUOTE_BYTES);
    }
  }
}
