/*
 * 友盟自动更新 SDK（com.umeng.update）的替身：一次检查得到的最新版本。
 */
package com.umeng.update;

public class UpdateResponse {
    /** 最新版本比已安装的新 */
    public boolean hasUpdate;
    /** 最新版本名 */
    public String version;
    /** 安装包地址 */
    public String path;
}
