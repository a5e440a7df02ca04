/*
 * Holds one album folder's name, picture count and picture list.
 */
package cn.lantavik.bmp.ui.chatting.common;

import java.util.List;

/**
 * 图片目录，包含目录名、图片数量及其中的图片列表
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;

}
