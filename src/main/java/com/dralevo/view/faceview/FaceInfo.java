/*
 * A plain value holder: the constructor sets all three public fields, and callers can still
 * overwrite them afterwards.
 */
package com.dralevo.view.faceview;

/**
 * 一个表情：显示用的文字（如 [微笑]）、传输用的代码（如 [f01]）和图片
 */
public class FaceInfo {
    public String faceText;
    public String transferText;
    public int resId;

    public FaceInfo(String faceText, String transferText, int resId) {
        this.faceText = faceText;
        this.transferText = transferText;
        this.resId = resId;
    }
}
