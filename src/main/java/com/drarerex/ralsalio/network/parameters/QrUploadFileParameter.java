/*
 * Describes a file held in memory for a chunked upload. The constructor records the name and byte
 * length, then splits that length into a chunk count and a chunk size, which the getters expose.
 */
package com.drarerex.ralsalio.network.parameters;

import androidx.annotation.NonNull;

public class QrUploadFileParameter {
    private String fileName;
    private long  fileSize;
    private int chunkCounts;
    private int chunkSize;
    private byte[] fileBytes;

    /**
     * fileBytes must not be null, because its length is read straight away for fileSize and the
     * chunk split.
     */
    public QrUploadFileParameter(@NonNull byte[] fileBytes,String fileName ) {
        this.fileBytes = fileBytes;
        this.fileName=fileName;
        this.fileSize=fileBytes.length;

        computeChunks(fileBytes.length);

    }

    private  void computeChunks(int totalLength) {
        //partition into 1000K chunks
        final int size = 1000*1024;
        int count = 0;
        if (totalLength > size) {
            count = totalLength / size;
            int remain = totalLength % size;
            if (remain != 0) {
                count++;
            }
            chunkCounts = count;
            chunkSize = size;
        } else {
            chunkSize = totalLength;
            chunkCounts = 1;
        }
    }

    //getter method is used to get field values of a class.
    public int getChunkCounts() { return this.chunkCounts; }
    public int getChunkSize() { return this.chunkSize; }
    public String getFileName() { return this.fileName; }
    public long getFileSize() { return this.fileSize; }

    @Override
    public String toString() {
        return "QrUploadFileParameter{" +
                "fileName='" + fileName + '\'' +
                ", chunkSize=" + chunkSize +
                ", fileSize=" + fileSize +
                ", chunkCounts=" + chunkCounts +
                '}';
    }
}
