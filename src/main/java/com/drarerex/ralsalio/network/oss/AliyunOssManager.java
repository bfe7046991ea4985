/*
 * Uploads a local file to Aliyun OSS in parts, then asks OSS to POST a JSON callback to the app's
 * server once the object is assembled. Callers take the shared instance and call uploadByOss. If
 * the cached STS token has more than five minutes left, uploadByOss reuses it and the cached
 * client; otherwise it fetches a new token from the app's API, stores it in the static cache,
 * builds a new OSSClient and then runs multipartUpload. The multipart path reads the bucket and
 * dir from that cache, so it may run only after a token has been stored. simpleUpload is a
 * separate single-request path that uses its own random id.
 */
package com.drarerex.ralsalio.network.oss;

import android.annotation.SuppressLint;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.NetworkApp;
import com.drarerex.ralsalio.network.bean.CompleteDecodeVPanelResponse;
import com.drarerex.ralsalio.network.bean.GetAliyunOssTokenResult;
import com.drarerex.ralsalio_phone.utils.HostUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AliyunOssManager {
    /**
     * Five minutes: a token whose expiry is closer than this is treated as expired and replaced
     * before uploading.
     */
    private static final long TOKEN_EXPIRY_MARGIN_MS = 300 * 1000L; // 提前5分钟刷新token
    /**
     * Set each time multipartUpload builds its Observable and read when the upload finishes, so
     * the logged duration also counts any wait before subscription; all uploads on the singleton
     * share it.
     */
    private long uploadStartTime = 0;
    /**
     * Null until the first token fetch, then created together with cachedToken in uploadByOss and
     * replaced whenever a new token is fetched.
     */
    private OSSClient ossClient;
    /**
     * Evaluated once, when the singleton is built, so a host change after that does not reach this
     * URL.
     */
    private String callbackUrl = HostUtil.getHost() + "vboard/convert/callback";
    private static AliyunOssManager instance;
    /**
     * Sent as the key and value of the token request's role parameter.
     */
    private static final String ROLE_NAME_KEY = "rolename";
    private static final String ROLE_VALUE = "vboard";
    /**
     * Static, so the token outlives any single upload; it holds the bucket, dir, endpoint, STS
     * credentials and expiration string.
     */
    private static GetAliyunOssTokenResult cachedToken = null;
    /**
     * Pattern of the token's expiration string; parsing uses the device's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final String TAG = "AliyunOssManager";

    private AliyunOssManager() {
            }

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static AliyunOssManager getInstance(){
        if (instance == null) {
            synchronized (AliyunOssManager.class) {
                if (instance == null) {
                    instance = new AliyunOssManager();
                }
            }
        }
        return instance;
    }


    /**
     * Joins dir + "convert/" + sysId + "/" + sysId + "." + extension with no separator after dir:
     * dir "a/", sysId "42" and file "scan.pdf" give "a/convert/42/42.pdf", and a file with no dot
     * gives "a/convert/42/42.".
     */
    private String buildObjectKey(String dir, String sysId, File file) {
        return String.format("%1$sconvert/%2$s/%3$s", dir, sysId, sysId + "." + getFileExtension(file.getName()));
    }

    /**
     * Requests an STS token and unwraps the response: a true status emits the result, otherwise
     * the stream fails with a Throwable whose message is the server's error code.
     */
    private Observable<GetAliyunOssTokenResult> fetchOssToken() {
        return Network.getApi()
                .getOssToken(ROLE_NAME_KEY, ROLE_VALUE)
                .flatMap(new Function<CompleteDecodeVPanelResponse<GetAliyunOssTokenResult>, ObservableSource<GetAliyunOssTokenResult>>() {
                    @Override
                    public ObservableSource<GetAliyunOssTokenResult> apply(CompleteDecodeVPanelResponse<GetAliyunOssTokenResult> getAliyunOssTokenResultCompleteDecodeVPanelResponse) throws Exception {
                        Logger4Board.getInstance().writeTaggedInfoLog("ConvertTAG",TAG + " getOssToken : result = " + getAliyunOssTokenResultCompleteDecodeVPanelResponse.toString());
                        if (getAliyunOssTokenResultCompleteDecodeVPanelResponse.isStatus()) {
                            return Observable.just(getAliyunOssTokenResultCompleteDecodeVPanelResponse.getResult());
                        } else {
                            return Observable.error(new Throwable(getAliyunOssTokenResultCompleteDecodeVPanelResponse.getErrorCode()));
                        }
                    }
                });
    }


    /**
     * True when fewer than five minutes remain, including a time already past. An expiry of
     * 10:00:00 checked at 09:56:00 leaves 240000 ms, below 300000, so a new token is fetched. An
     * unparseable string returns false, so the cached token keeps being used.
     */
    private boolean isExpiringSoon(String expirationTime) {
        try {
            Date expiry = DATE_FORMAT.parse(expirationTime);
            return expiry.getTime() - System.currentTimeMillis() < TOKEN_EXPIRY_MARGIN_MS;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a cold Observable whose map function does the upload, so the blocking SDK calls run
     * on the subscriber's scheduler. It reads ossClient and cachedToken at that moment, so both
     * must already be set, as uploadByOss ensures.
     */
    private Observable<CompleteMultipartUploadResult> multipartUpload(String sysId, String filePath) throws Exception {
        Logger4Board.getInstance().writeTaggedInfoLog("ConvertTAG", TAG + " partUpload : filePath = " + filePath);
        uploadStartTime = System.currentTimeMillis();
        return Observable.just(true).map(new Function<Boolean, CompleteMultipartUploadResult>() {
            @Override
            public CompleteMultipartUploadResult apply(Boolean aBoolean) throws Exception {
                File file = new File(filePath);
                String objectKey = buildObjectKey(cachedToken.getDir(), sysId, file);

                // 初始化分片
                InitiateMultipartUploadRequest init = new InitiateMultipartUploadRequest(cachedToken.getBucketName(), objectKey);
                // The upload id returned here ties every part and the final completion call to one
                // multipart upload.
                InitiateMultipartUploadResult initResult = ossClient.initMultipartUpload(init);
                String uploadId = initResult.getUploadId();
                // Parts are 1,024,000 bytes, so a 2,500,000-byte file goes up as parts 1 to 3 of
                // 1,024,000, 1,024,000 and 452,000 bytes.
                int partSize = 1000 * 1024;
                int currentPartIndex = 1;
                File sourceFile = new File(filePath);
                InputStream in = new FileInputStream(sourceFile);
                long length = sourceFile.length();
                long current = 0;
                List<PartETag> partETags = new ArrayList<>();
                // An empty file skips the loop and completes with an empty part list.
                while (current < length) {
                    // Shrinks the size only for the final short part; current then reaches length,
                    // so the smaller value is never used again.
                    partSize = (int) Math.min(partSize, (length - current));
                    byte[] partBytes = IOUtils.readStreamAsBytesArray(in, partSize);
                    UploadPartRequest uploadPartRequest = new UploadPartRequest(cachedToken.getBucketName(),
                            objectKey, uploadId, currentPartIndex);
                    uploadPartRequest.setPartContent(partBytes);
                    UploadPartResult uploadPartResult = ossClient.uploadPart(uploadPartRequest);
                    // Part numbers start at 1, and each ETag is kept with its number because
                    // completion must list every uploaded part.
                    partETags.add(new PartETag(currentPartIndex, uploadPartResult.getETag()));
                    current += partSize;
                    currentPartIndex++;
                }
                // Logs the next part number, which is one more than the parts sent: 4 in the
                // three-part example.
                Logger4Board.getInstance().writeTaggedInfoLog("ConvertTAG", TAG + " : partSize = " + currentPartIndex);

                CompleteMultipartUploadRequest complete = new CompleteMultipartUploadRequest(cachedToken.getBucketName(),
                        objectKey, uploadId, partETags);
                // OSS fills the ${...} placeholders with the object's bucket, key, ETag, size,
                // MIME type and image info, then POSTs the JSON to callbackUrl after completion.
                complete.setCallbackParam(new HashMap<String, String>() {
                    {
                        put("callbackUrl", callbackUrl);
                        put("callbackBodyType", "application/json");
                        put("callbackBody", "{\"bucket\":${bucket}, \"name\":${object},\"etag\":${etag},\"size\":${size},\"mimeType\":${mimeType},\"imageHeight\":\"${imageInfo.height}\",\"imageWidth\":\"${imageInfo.width}\",\"imageFormat\":${imageInfo.format},\"sysId\":${x:sysId}}");
                    }
                });
                // Supplies the value for ${x:sysId} in the callback body, so the server can match
                // the object to the caller's id.
                complete.setCallbackVars(new HashMap<String, String>() {
                    {
                        put("x:sysId", sysId);
                    }
                });
                // Merges the parts into one object; the server callback is made as part of this
                // request.
                CompleteMultipartUploadResult result = ossClient.completeMultipartUpload(complete);
                long uploadEndTime = System.currentTimeMillis();
                Logger4Board.getInstance().writeTaggedInfoLog("ConvertTAG", TAG + " updateTime = " + (uploadEndTime - uploadStartTime));
                // A close failure is ignored because the parts are already uploaded by this point.
                try {
                    in.close();
                } catch (Exception ignored) {
                }

                return result;
            }
        });
    }

    // 简单上传方式
    private void simpleUpload(String filePath) throws Exception {
        // Puts the whole file in one request under a newly generated random sysId, using the same
        // callback body plus a callbackHost. It needs cachedToken and ossClient set beforehand,
        // starts the upload asynchronously and returns at once.
        File file = new File(filePath);
        String sysId = UUID.randomUUID().toString();
        String objectKey = buildObjectKey(cachedToken.getDir(), sysId, file);
        PutObjectRequest put = new PutObjectRequest(cachedToken.getBucketName(), objectKey, filePath);
        ObjectMetadata metaData = new ObjectMetadata();
        metaData.setContentType("application/octet-stream");
        // The Base64 MD5 goes out as Content-MD5, which OSS checks against the body it receives.
        metaData.setContentMD5(BinaryUtil.calculateBase64Md5(filePath));
        put.setMetadata(metaData);
        put.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", callbackUrl);
                put("callbackHost", "oss-cn-hangzhou.aliyuncs.com");
                put("callbackBodyType", "application/json");
                put("callbackBody", "{\"bucket\":${bucket}, \"name\":${object},\"etag\":${etag},\"size\":${size},\"mimeType\":${mimeType},\"imageHeight\":\"${imageInfo.height}\",\"imageWidth\":\"${imageInfo.width}\",\"imageFormat\":${imageInfo.format},\"sysId\":${x:sysId}}");
            }
        });

        put.setCallbackVars(new HashMap<String, String>() {
            {
                put("x:sysId", sysId);
            }
        });
        ossClient.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        result.getServerCallbackReturnBody();

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

                    }
                });
    }

    /**
     * The cached path runs only when a client and a token exist and the token is not near expiry.
     * Otherwise the fetched token is cached, a client is built from its endpoint and STS key id,
     * secret and security token, and the multipart upload follows. A failed token request ends the
     * stream with that error, and no upload is tried.
     */
    @SuppressLint("CheckResult")
    public Observable<CompleteMultipartUploadResult> uploadByOss(String sysId, String filePath) throws Exception {
        if (ossClient != null
                && cachedToken != null
                && !isExpiringSoon(cachedToken.getExpiration())) {
            return multipartUpload(sysId, filePath);
        } else {
            return fetchOssToken()
                    .flatMap(new Function<GetAliyunOssTokenResult, ObservableSource<CompleteMultipartUploadResult>>() {
                        @Override
                        public ObservableSource<CompleteMultipartUploadResult> apply(GetAliyunOssTokenResult getAliyunOssTokenResult) throws Exception {
                            Logger4Board.getInstance().writeTaggedInfoLog("ConvertTAG", TAG + " uploadByOss : get oss token");
                            // Stored before the client is built, because the next line reads the
                            // credentials back from this cache.
                            cachedToken = getAliyunOssTokenResult;
                            ossClient = new OSSClient(NetworkApp.context, getAliyunOssTokenResult.getEndpoint(),
                                    new OSSStsTokenCredentialProvider(cachedToken.getAccessKeyId(), cachedToken.getAccessKeySecret(), cachedToken.getSecurityToken()));
                            return multipartUpload(sysId, filePath);
                        }
                    });
        }
    }

    /**
     * Returns the text after the last dot: "report.v2.pdf" gives "pdf", while "notes" and
     * "archive." both give "".
     */
    private String getFileExtension(String fileName) {
        if (fileName.contains(".")) {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return "";
    }

}
