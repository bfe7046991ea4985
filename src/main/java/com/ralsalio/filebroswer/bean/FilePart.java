/*
 * Describes one byte range of a local file, from startIndex inclusive to endIndex exclusive, and
 * turns it into an MD5 string or into an OkHttp multipart form part. Both computeMd5 and
 * createPart reopen the file by path, seek to startIndex and read endIndex - startIndex bytes. The
 * file must therefore still exist, and the indexes must be set, before either method is called.
 * partId, partseq, uploadId and cloudPath are only stored and printed, while md5 and part keep the
 * last results for toString.
 */
package com.ralsalio.filebroswer.bean;

import com.ralsalio.filebroswer.utils.FileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FilePart {
    private long startIndex;
    private MultipartBody.Part part;
    private String filePath;
    private int partId;
    private String md5;
    private int partseq;
    private long endIndex;
    private String uploadId;
    private String cloudPath;

    /**
     * Stores the path and range only; no file access happens until computeMd5 or createPart runs.
     */
    public FilePart(String filePath, long startIndex, long endIndex) {
        this.filePath = filePath;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    private char[] decodeUtf8(byte[] toDecode) {
        Charset charset = Charset.forName("UTF-8");
        ByteBuffer byteBuffer = ByteBuffer.allocate(toDecode.length);
        byteBuffer.put(toDecode);
        byteBuffer.flip();
        return charset.decode(byteBuffer).array();
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public long getEndIndex() {
        return endIndex;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Read failures are printed and swallowed, and the method then returns whatever md5 held
     * before: null if no earlier call succeeded. The close in finally runs whether or not the read
     * succeeded.
     */
    public String computeMd5(){
        RandomAccessFile r = null;
        try {
            r = new RandomAccessFile(filePath , "r");
            r.seek(startIndex);
            // The length is cast to int, so a range must span fewer than 2^31 bytes. endIndex <
            // startIndex makes the length negative, and the allocation then throws
            // NegativeArraySizeException, which is not caught here. Example: 0 to 4,194,304
            // allocates and reads 4,194,304 bytes.
            byte[] toDecode = new byte[(int) (endIndex -startIndex)];
            r.read(toDecode);
            md5 = FileUtil.md5(toDecode);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(r != null){
                    r.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return md5;
    }

    /**
     * Unlike computeMd5, read failures are rethrown as RuntimeException, so the caller gets an
     * exception rather than a part built from a null body.
     */
    public MultipartBody.Part createPart() {
        byte[] body = null;
        RandomAccessFile r = null;
        try {
            r = new RandomAccessFile(filePath , "r");
            r.seek(startIndex);
            body = new byte[(int) (endIndex -startIndex)];
            r.read(body);

        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }finally {
            try {
                if(r != null){
                    r.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        MediaType octetStream = MediaType.parse("multipart/form-data");
        RequestBody requestBody = RequestBody.create(octetStream,body);
        // Every part uses the form field name file and the file name file_1, regardless of
        // filePath or partseq. The result is also kept in part, which toString prints.
        part = MultipartBody.Part.createFormData("file","file_1",requestBody);
        return part;
    }

    public int getPartId() {
        return partId;
    }

    public int getPartseq() {
        return partseq;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public void setEndIndex(long endIndex) {
        this.endIndex = endIndex;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public void setPartseq(int partseq) {
        this.partseq = partseq;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    @Override
    public String toString() {
        return "FilePart{" +
                "startIndex=" + startIndex +
                ", part=" + part +
                ", filePath='" + filePath + '\'' +
                ", partId=" + partId +
                ", md5='" + md5 + '\'' +
                ", partseq=" + partseq +
                ", endIndex=" + endIndex +
                ", uploadId='" + uploadId + '\'' +
                ", cloudPath='" + cloudPath + '\'' +
                '}';
    }
}
