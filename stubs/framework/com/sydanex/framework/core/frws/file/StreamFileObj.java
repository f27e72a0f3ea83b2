/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.frws.file;

import java.io.InputStream;

public class StreamFileObj implements IStreamFileObj {

    private final String fileName;

    /**
     * 文件大小，未知时为-1
     */
    private final long fileSize;

    private final InputStream inputStream;

    public StreamFileObj(String fileName, InputStream inputStream) {
        this(fileName, -1, inputStream);
    }

    public StreamFileObj(String fileName, long fileSize, InputStream inputStream) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.inputStream = inputStream;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public InputStream getInputStream() {
        return inputStream;
    }
}
