/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.frws.file;

/**
 * 字节型文件
 */
public interface IByteFileObj {

    String getFileName();

    byte[] getBytes();
}
