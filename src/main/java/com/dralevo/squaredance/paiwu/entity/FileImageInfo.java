/*
 * Path and name of one local image file.
 */
package com.dralevo.squaredance.paiwu.entity;

/**
 * 本地图片
 */
public class FileImageInfo {

    public String filePath;
    public String fileName;

    public FileImageInfo() {
    }
}
