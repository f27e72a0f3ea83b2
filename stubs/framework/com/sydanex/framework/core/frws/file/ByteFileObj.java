/*
 * Stand-in for the maker's framework (com.sydanex.framework), which no registry serves:
 * only the members that the FRWS SDK calls.
 */
package com.sydanex.framework.core.frws.file;

public class ByteFileObj implements IByteFileObj {

    private String fileName;

    private byte[] bytes;

    public ByteFileObj() {
    }

    public ByteFileObj(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
