/*
 * Caches screen-derived pixel sizes in static fields so drawing code can read them directly;
 * initialize must run once with an Activity before the non-final fields hold anything but zero.
 */
package com.syvira.gamepademulator;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 记录图标、文字等尺寸，初始化时根据屏幕大小重新计算好，代码中直接调用比较方便
 */

public class AppDimen {
    /**
     * The singleton instance carries no state; every dimension is a static field.
     */
    private static AppDimen ourInstance = new AppDimen();
    public static AppDimen getInstance() {
        return ourInstance;
    }
    private AppDimen() { }


    public static float sCoeffDpToPixels;
    public static int sScreenWidth;   //竖屏模式下窗口宽度（当前屏幕宽度）
    public static int sScreenHeight;  //竖屏模式下窗口高度（当前屏幕高度）

    //Profile图标大小
    public static final int sProfileBoxWidth = 500;
    public static final int sProfileBoxHeight = 768;
    //未缩放前实际选择图标的大小
    public static final int sProfileImageWidth = 480;
    public static final int sProfileImageHeight = 600;

    //Group选择列表的单元大小
    public static int sGroupCellWidth;
    public static int sGroupItemWidth;
    public static int sGroupBasicWidth;
    public static int sGroupProfileWidth;
    public static int sGroupCellHeight;
    public static float sGroupProfileScale;  //缩放参数

    //轮播区域Profile大小
    public static float sCarouselProfileWidth;
    public static float sCarouselProfileHeight;
    public static float sCarouselProfileScale; //缩放参数




    public static void initialize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm from the default display; densityDpi / 160 then gives the dp-to-pixel factor,
        // 3.0 at 480 dpi.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //Dot Per Inch/160
        sCoeffDpToPixels = (dm.densityDpi / 160f);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // Width is always the shorter side, so the values describe a portrait layout even when the
        // activity is in landscape.
        if (width < height) {
            sScreenWidth = width;
            sScreenHeight = height;
        }
        else {
            sScreenWidth = height;
            sScreenHeight = width;
        }

        sGroupCellWidth = sScreenWidth;
        sGroupItemWidth = sScreenWidth - 16;

        sGroupBasicWidth = (sGroupItemWidth / 4);
        sGroupProfileWidth = (sGroupItemWidth / 4);
        // For a 1080-pixel-wide screen: item width 1064, quarter width 266, cell height 598 + 16 +
        // 400 = 1014, with integer division truncating each step.
        sGroupCellHeight = (sGroupItemWidth * 9 / 16) + 16 + 400;

        sGroupProfileScale = ((float)(sGroupProfileWidth - 5)) / sProfileBoxWidth;

        //----------------------------------------------------------
        sCarouselProfileWidth = sScreenWidth * 0.7f;
        // Keeps the 768:500 profile box ratio; width 756 gives a height of about 1161.2 and a
        // scale of 1.512.
        sCarouselProfileHeight = sCarouselProfileWidth * ((float) sProfileBoxHeight / sProfileBoxWidth);

        sCarouselProfileScale = sCarouselProfileWidth / sProfileBoxWidth;
    }
}
