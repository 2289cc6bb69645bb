/*
 * Data holder for temporary OSS upload credentials: an access key id, a secret and a security
 * token, plus the target region, bucket, upload directory and endpoint. Every field has a getter
 * and all but endpoint have a setter, so endpoint cannot be changed through this class's methods.
 */
package com.dranodor.base.domain;

/**
 * STS credentials for the Aliyun OSS upload.
 */
public class AliKey {

    private String accessKeyId;
    /**
     * Used together with accessKeyId and securityToken; temporary credentials only work with all
     * three as a set.
     */
    private String accessKeySecret;
    private String securityToken;
    private String region;//OSS区域, 如 oss-cn-hangzhou
    private String bucket;
    private String path;//上传目录
    private String endpoint;//OSS 服务地址, 没有时按 region 拼出 Aliyun 的地址

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
