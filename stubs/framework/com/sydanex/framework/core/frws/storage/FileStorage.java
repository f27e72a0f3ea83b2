/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.frws.storage;

import java.io.InputStream;

/**
 * 文件存储器，filePath为存储器内的相对路径
 */
public interface FileStorage {

    void upload(String filePath, byte[] fileData);

    void uploadStream(String filePath, InputStream fileInputStream);

    byte[] download(String filePath);

    InputStream downloadStream(String filePath);
}
