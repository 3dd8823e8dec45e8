/*
 * Holds the single stored path returned for an uploaded image.
 */
package cn.telvenia.zdstob.ui.common.bean;

public class UploadImageResult {

    public String path;
}
