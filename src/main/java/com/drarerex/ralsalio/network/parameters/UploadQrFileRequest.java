/*
 * Describes one piece of a QR file upload. It combines data that identifies the whole file
 * (fileId, md5, fileName, groupSysId) with data for a single piece (chunk, datas, size, chunkSize,
 * pageIndex). copy produces a new request that carries only the file-wide part, and the per-piece
 * fields must then be set on each copy.
 */
package com.drarerex.ralsalio.network.parameters;

import java.util.Arrays;

public class UploadQrFileRequest {
    private String fileId;
    private String chunk;
    private byte[] datas;
    private String md5;
    private String fileName;
    private String groupSysId;
    /**
     * size, chunkSize and pageIndex are stored as strings, so numeric values must be turned into
     * text before they are set.
     */
    private String size;
    private String chunkSize;
    private String pageIndex;



    /**
     * Only groupSysId, fileId, md5 and fileName are carried over. chunk, datas, size, chunkSize
     * and pageIndex start as null in the new object and share nothing with the source.
     */
    public UploadQrFileRequest copy(){
        UploadQrFileRequest uploadQrFileRequest = new UploadQrFileRequest();
        uploadQrFileRequest.groupSysId=groupSysId;
        uploadQrFileRequest.fileId=fileId;
        uploadQrFileRequest.md5=md5;
        uploadQrFileRequest.fileName=fileName;
        return  uploadQrFileRequest;

    };

    //getter method is used to get field values of a class.
    public String getChunk() { return this.chunk; }
    public String getChunkSize() { return this.chunkSize; }
    public byte[] getDatas() { return this.datas; }
    public String getFileId() { return this.fileId; }
    public String getFileName() { return this.fileName; }
    public String getGroupSysId() { return this.groupSysId; }
    public String getMd5() { return this.md5; }
    public String getPageIndex() { return this.pageIndex; }
    public String getSize() { return this.size; }

    //setter method is used to set field values of a class.
    public void setChunk(String value) { this.chunk = value; }
    public void setChunkSize(String value) { this.chunkSize = value; }
    public void setDatas(byte[] value) { this.datas = value; }
    public void setFileId(String value) { this.fileId = value; }
    public void setFileName(String value) { this.fileName = value; }
    public void setGroupSysId(String value) { this.groupSysId = value; }
    public void setMd5(String value) { this.md5 = value; }
    public void setPageIndex(String value) { this.pageIndex = value; }
    public void setSize(String value) { this.size = value; }

    @Override
    public String toString() {
        // datas is printed byte by byte through Arrays.toString, so this text grows with the chunk
        // length, and a null array prints as null.
        return "UploadQrFileRequest{" +
                "fileId='" + fileId + '\'' +
                ", chunk='" + chunk + '\'' +
                ", datas=" + Arrays.toString(datas) +
                ", md5='" + md5 + '\'' +
                ", fileName='" + fileName + '\'' +
                ", groupSysId='" + groupSysId + '\'' +
                ", size='" + size + '\'' +
                ", chunkSize='" + chunkSize + '\'' +
                ", pageIndex='" + pageIndex + '\'' +
                '}';
    }
}
