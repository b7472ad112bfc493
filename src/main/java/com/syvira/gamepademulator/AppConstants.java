/*
 * Collects fixed app-wide values in nested interfaces, whose fields are implicitly public static
 * final: opaque RGB colour ints for the GUI, client version numbers and feature switches, a
 * minimum firmware reversion, and protocol and server version numbers.
 */
package com.syvira.gamepademulator;

import android.graphics.Color;

/**
 * 程序配置
 */

public interface AppConstants {
    interface GuiColor {
        int sHighlight = Color.rgb(0, 182, 206);    //元素高亮

        int sGrayA = Color.rgb(56, 56, 56);          //深灰色     边框颜色、不可用颜色
        int sGrayB = Color.rgb(42, 42, 42);          //深灰色     边框颜色、不可用颜色

        int sPrimary = Color.rgb(143, 205, 0);       //主颜色
        int sMainBackground = Color.rgb(2, 16, 28);  //主背景颜色
    }

    interface Client {
        short GAME_REVERSION = 290;
        byte GAME_VERSION = 19;
        boolean CLOUD_ENABLE = false;
        boolean TEST_ENABLE = false;
    }

    interface Firmware {
        short MINIMUM_REVERSION = 289;
    }

    //广播协议结构体版本
    interface EmuProtocol {
        int STRUCTURE_VERSION = 5;
    }

    interface Server {
        int COMPATIBLE_VERSION = 1;
    }
}
