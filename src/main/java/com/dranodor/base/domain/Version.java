/*
 * Holds the latest version's code, package file name and notes; it has getters only, so nothing
 * shown here sets the fields.
 */
package com.dranodor.base.domain;

/**
 * 版本信息：checkUpdate 返回的最新版本号、安装包文件名与更新说明。
 */
public class Version {
    private int versionCode;
    private String fileName;
    private String description;

    public int getVersionCode() {
        return versionCode;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDescription() {
        return description;
    }
}
