/*
 * Chooses camera picture and preview sizes against a portrait cap of 1080×1920. Camera sizes are
 * landscape, so each width is compared with the cap height and each height with the cap width.
 * findOptimalPicSize first narrows the list with filterSize, then ranks the candidates by distance
 * to the cap. findOptimalPreSize needs the chosen picture size and ranks preview sizes by how
 * closely they match its aspect ratio and area.
 */
package com.quarador.library.camera;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据手机分辨率，选取合理的最逼近手机分辨率的摄像头分辨率（经验）
 */
public class PictureSizeFilter {
    public static final int DEF_MAX_WIDTH = 1080;
    public static final int DEF_MAX_HEIGHT = 1920;

    private final int maxWidth;
    private final int maxHeight;

    public PictureSizeFilter() {
        this(DEF_MAX_WIDTH, DEF_MAX_HEIGHT);
    }

    /**
     * @param maxWidth  定义的最大宽度
     * @param maxHeight 定义的最大高度
     */
    public PictureSizeFilter(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * 根据传入的PictureSize列表，选择合适的Size
     *
     * @param sizeList 拍照尺寸列表，即给定的照片尺寸
     * @param width    屏幕宽度
     * @param height   屏幕高度
     * @return 选取好的照片尺寸，优先选择与定义的最大分辨率差值最小的尺寸，其次选择宽高比与屏幕比更接近的尺寸
     */
    public Camera.Size findOptimalPicSize(List<Camera.Size> sizeList, int width, int height) {
        // Returns null only when the input list is null or empty, because filterSize falls back to
        // the full list.
        List<Camera.Size> filterSize = filterSize(sizeList);
        if (filterSize == null || filterSize.isEmpty()) {
            return null;
        }
        // 优先选择宽高比与屏幕比矛盾最小的
        float screenRatio = (float) height / width;
        float minRatioDiff = Float.MAX_VALUE;
        // 如果比值无法区分，选择比定义的最大分辨率更小的一个
        int minCapW = Integer.MAX_VALUE, minCapH = Integer.MAX_VALUE;

        // 选取宽高比最接近的一个
        Camera.Size result = null;
        // Sizes are ranked by the smaller of the two gaps to the cap, then the larger one, then
        // the ratio difference. For example, 1920×1080 gives gaps of 0 and 0, while 1280×720 gives
        // 360 and 640, so 1920×1080 wins.
        for (Camera.Size size : filterSize) {
            // 调换宽高
            float ratioDiff = Math.abs((float) size.width / size.height - screenRatio);

            // 调换宽高差
            int capW = Math.abs(this.maxWidth - size.height);
            int capH = Math.abs(this.maxHeight - size.width);
            // 宽高差较小的值为主要依据，较大的值为次要依据
            int capStandard = capW > capH ? capH : capW;
            int capOther = capW > capH ? capW : capH;

            if (capStandard < minCapW) {
                minRatioDiff = ratioDiff;
                result = size;
                minCapW = capStandard;
                minCapH = capOther;
            } else if (capStandard == minCapW) {
                /**
                 * 若此size对应的拍照尺寸与我们自己设定的最大尺寸的差值比之前的最小
                 * 则此情况下我们选择此拍照尺寸
                 */
                if (capOther < minCapH) {
                    minRatioDiff = ratioDiff;
                    result = size;
                    minCapH = capOther;
                } else if (capOther == minCapH) {
                    /**
                     * 若此分辨率与屏幕的宽高比更接近，我们选择此分辨率
                     */
                    if (ratioDiff < minRatioDiff) {
                        minRatioDiff = ratioDiff;
                        result = size;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 根据PicSize选择合适的PreSize
     *
     * @param sizeList 预览尺寸列表
     * @param picSize  已选定的照片尺寸
     * @param width    屏幕宽度
     * @param height   屏幕高度
     */
    public Camera.Size findOptimalPreSize(List<Camera.Size> sizeList, Camera.Size picSize, int width, int height) {
        // picSize must not be null, since its ratio is read at once.
        if (sizeList == null || sizeList.isEmpty()) {
            return null;
        }
        // 选择的依据是：同比例
        float preRatio;
        // 优先选择宽高比与照片尺寸比矛盾最小的
        float picRatio = (float) picSize.width / picSize.height;
        float minRatioDiff = Float.MAX_VALUE;
        // 如果与照片尺寸比值无法区分，选择长度高度之积更为接近的一个
        long minPicDiff = Long.MAX_VALUE, minDefDiff = Long.MAX_VALUE;
        // Areas are computed in long so that large products cannot overflow int. The cap area is
        // 1080*1920 = 2,073,600.
        long picSizeValue = (long) picSize.width * (long) picSize.height, defSizeValue = (long) maxWidth * (long) maxHeight;
        // 选取宽高比最接近的一个
        Camera.Size result = null;
        for (Camera.Size size : sizeList) {
            preRatio = (float) size.width / size.height;
            // 优先选择预览界面与照片界面同比的分辨率
            float ratioDiff = Math.abs(preRatio - picRatio);
            long preSize = (long) size.width * (long) size.height;
            // For example, with a 1920×1080 picture, previews of 1280×720 and 1920×1080 both
            // differ in ratio by 0. Their area gaps are 1,152,000 and 0, so 1920×1080 is chosen.
            if (ratioDiff < minRatioDiff) {
                minRatioDiff = ratioDiff;
                result = size;
                // 当预览尺寸差异相同时，面积更为相近的一个
                minPicDiff = picSizeValue > preSize ? picSizeValue - preSize : preSize - picSizeValue;
                // 当预览分辨率与定义的最大分辨率更为相近时
                minDefDiff = defSizeValue > preSize ? defSizeValue - preSize : preSize - defSizeValue;
            } else if (ratioDiff == minRatioDiff) {
                long picMinus = picSizeValue > preSize ? picSizeValue - preSize : preSize - picSizeValue;
                if (picMinus < minPicDiff) {
                    minPicDiff = picMinus;
                    result = size;
                    // 当预览尺寸差异相同时，更接近定义的最大分辨率
                    minDefDiff = defSizeValue > preSize ? defSizeValue - preSize : preSize - defSizeValue;
                } else if (picMinus == minPicDiff) {
                    // 选择更接近定义的最大分辨率
                    long defMinus = defSizeValue > preSize ? defSizeValue - preSize : preSize - defSizeValue;
                    if (defMinus < minDefDiff) {
                        minDefDiff = defMinus;
                        result = size;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 过滤尺寸集合，返回比指定的最大尺寸更小的集合
     *
     * @param list 拍照尺寸列表
     */
    private List<Camera.Size> filterSize(List<Camera.Size> list) {
        // Uses three tiers: sizes within the cap on both sides, then sizes within it on one side,
        // and otherwise the unfiltered list.
        if (list == null || list.isEmpty()) return null;
        List<Camera.Size> result = new ArrayList<Camera.Size>();
        List<Camera.Size> plan = new ArrayList<Camera.Size>();
        for (Camera.Size size : list) {
            if (size.width <= this.maxHeight && size.height <= this.maxWidth) {
                // 选择长和宽都不大于限定值
                result.add(size);
            } else if (size.width <= this.maxHeight || size.height <= this.maxWidth) {
                // ”或“逻辑，保证长和宽有一个不大于限定值
                plan.add(size);
            }
        }
        if (!result.isEmpty()) {
            return result;
        } else if (!plan.isEmpty()) {
            return plan;
        } else {
            return list;
        }
    }
}
