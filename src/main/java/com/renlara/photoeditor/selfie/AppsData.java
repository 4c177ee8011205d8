package com.renlara.photoeditor.selfie;

/**
 * One entry of the "more apps" list: its name, thumbnail address and store package.
 */
public class AppsData {
    String name, thumbUrl, packageName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
