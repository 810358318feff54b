package com.bilibili.column.helper;

public class AspectRatioHelper {

    /**
     * compute aspect size
     *
     * @param destWidth  image resize width
     * @param imageRatio image aspect ration
     * @return compute size ,width x height
     */
    public static int[] computeAspectSize(int destWidth, int imageRatio) {
        // Height is width times ratio, truncated. Mode 3 uses 9/16, so 1080 gives 607. Mode 2 uses
        // 10/34. Any other mode yields a square.
        final float ratio;
        switch (imageRatio) {
            case 3:
                ratio = ((float) 9 * 1) / ((float) 16 * 1);
                break;
            case 2:
                ratio = ((float) 10 * 1) / (float) (34 * 1);
                break;
            default:
                ratio = (float) 1 * 1;

        }
        return new int[]{destWidth, (int) (ratio * (float) destWidth)};
    }

}
