/*
 * Holds the values for reaching an Aliyun OSS bucket with temporary credentials: a key id, key
 * secret and security token, plus endpoint, bucket name, region, directory and expiry. Every
 * member is a plain string accessor with no parsing or checks, so expiration stays text and the
 * caller must compare it with the current time itself. The three credential fields are set
 * independently and nothing here checks that all are present before use.
 */
package com.drarerex.ralsalio.network.bean;

public class GetAliyunOssTokenResult {

    private String securityToken;
    private String accessKeySecret;
    private String accessKeyId;
    private String expiration;
    private String endpoint;
    private String bucketName;
    private String region;
    /**
     * Used as given; no separator is added or removed, so joining it with an object name is left
     * to the caller.
     */
    private String dir;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getDir() {
        return dir;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getRegion() {
        return region;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    @Override
    public String toString() {
        return "GetAliyunOssTokenResult{" +
                "securityToken='" + securityToken + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", expiration='" + expiration + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", region='" + region + '\'' +
                ", dir='" + dir + '\'' +
                '}';
    }
}
