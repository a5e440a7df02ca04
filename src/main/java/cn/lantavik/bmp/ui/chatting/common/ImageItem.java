/*
 * Serializable holder for one picture's id, file path, thumbnail path and selection state.
 */
package cn.lantavik.bmp.ui.chatting.common;

import java.io.Serializable;

/**
 * 图像Bean，为了标示当前的图像是否已经选择
 * 1、图像路径
 * 2、图像状态
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    //选中状态
    public boolean isSelected = false;

    public String imagePath;

    public String thumbnailPath;

    public String imageId;


}
