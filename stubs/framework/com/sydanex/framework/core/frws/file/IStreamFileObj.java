/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.frws.file;

import java.io.InputStream;

/**
 * 流型文件
 */
public interface IStreamFileObj {

    String getFileName();

    long getFileSize();

    InputStream getInputStream();
}
