/*
 * Models the splash advertisement configuration: a response header, a list of ad businesses
 * identified by pcode, and for each business a list of ad items whose images come in several pixel
 * sizes. getAdvert selects a business by its numeric code. The two image pickers on AdvItem choose
 * one entry from the parallel img and imgpx lists using the screen width from AppConfig.
 * AdvertBitmap bundles downloaded bytes with the data and item they belong to.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 闪屏广告图片的业务数据模型
 */
public class AdvertVo {
    /**
     * 效果类型
     */
    public static enum DisplayType {
        DZH, HY_DSY, SSP;
    }

    /**
     * 响应头
     */
    public static class AdvHeader {
        /**
         * 响应码
         */
        public String error;
        public String vs;

        /**
         * dsp starts as the string 0 until something assigns it.
         */
        public String dsp = "0";

        @Override
        public String toString() {
            return "AdvHeader{" +
                    "error='" + error + '\'' +
                    ", vs='" + vs + '\'' +
                    ", dsp='" + dsp + '\'' +
                    '}';
        }
    }

    /**
     * 广告图片的名称和点击事件
     */
    public static class AdvItem {
        /**
         * 计数标志
         */
        public String countid;
        /**
         * 点击处理类型
         */
        public String calltype;
        /**
         * 文字
         */
        public String text;
        /**
         * apk包名
         */
        public String apppackage;

        /**
         * 点击跳转地址
         */
        public String callurl;
        /**
         * 颜色设置
         */
        public String colour;
        /**
         * 图片地址列表
         */
        public ArrayList<String> img;
        /**
         * img对应的px尺寸, 格式为 宽*高
         */
        public ArrayList<String> imgpx;

        /**
         * img_ext runs parallel to img. getMatchImg reads it at the chosen index only when the
         * list is long enough, and otherwise puts null in that slot.
         */
        public ArrayList<String> img_ext;

        public AdvItem() {
        }

        /**
         * 按屏幕宽度档位获取图片地址
         * 组[0]为图片地址,
         * 组[1]为宽,
         * 组[2]为高
         */
        public String[] getMatchImg1() {
            // Chooses by width bucket and list size without parsing any widths. Up to 720 it takes
            // index 0. Between 720 and 1080 it takes index 1 when there are 2 or 3 sizes. At 1080
            // and above it takes index 2 for 3 sizes and index 1 for 2. For example, a 1080-wide
            // screen with three sizes gets the third image. img must have an entry at that index,
            // and the chosen imgpx entry must contain an asterisk, or get or t[1] throws.
            int deviceWidth = AppConfig.getInstance().getScreenWidth();
            if (imgpx != null && imgpx.size() > 0) {
                int bestIndex = 0;
                if (deviceWidth <= 720) {
                    // 默认的
                } else if (deviceWidth > 720 && deviceWidth < 1080) {
                    // 720 - 1080 元素为3的时候就取第二个 ,为2的时候 就取第二个 ,其他就取0;
                    if (imgpx.size() == 3 || imgpx.size() == 2) {
                        bestIndex = 1;
                    } else {
                        bestIndex = 0;
                    }
                } else {
                    // 大于等于1080像素的
                    // 元素为3的时候就取第三个 ,为2的时候 就取第二个 ,其他就取0;
                    if (imgpx.size() == 3) {
                        bestIndex = 2;
                    } else if (imgpx.size() == 2) {
                        bestIndex = 1;
                    } else {
                        bestIndex = 0;
                    }
                }
                String[] subData0 = new String[3];
                subData0[0] = img.get(bestIndex);
                String[] t = imgpx.get(bestIndex).split("\\*");
                subData0[1] = t[0];
                subData0[2] = t[1];
                return subData0;
            } else {
                return null;
            }
        }

        /**
         * 获取宽度最接近屏幕宽度的图片地址
         * 组[0]为图片地址,
         * 组[1]为宽,
         * 组[2]为高,
         * 组[3]为对应的img_ext
         */
        public String[] getMatchImg() {
            int deviceWidth = AppConfig.getInstance().getScreenWidth();
            if (imgpx != null && imgpx.size() > 0) {
                // distance is parallel to imgpx and holds how far each listed width is from the
                // screen width.
                int[] distance = new int[imgpx.size()];
                int index = 0;
                for (String str : imgpx) {
                    if (str != null && str.contains("*")) {
                        String[] subData = str.split("\\*");
                        // Only the width before the asterisk is compared; heights play no part.
                        // Integer.parseInt throws if that width is not a plain integer.
                        int diff = Math.abs(deviceWidth - Integer.parseInt(subData[0]));
                        distance[index] = diff;
                    }
                    index++;
                }
                int min = Integer.MAX_VALUE; // 最小数
                int targetIndex = 0;
                // Strict less-than keeps the first index on a tie. Screen 1080 with widths 720,
                // 1080 and 1440 gives gaps 360, 0 and 360, so index 1 wins. With only 720 and
                // 1440, both gaps are 360 and index 0 wins.
                for (int i = 0; i < distance.length; i++) {
                    if (distance[i] < min) {
                        min = distance[i];
                        targetIndex = i;
                    }
                }
                String[] subData = new String[4];
                // img is read at the same index as imgpx, so the two lists must stay aligned in
                // order and length.
                subData[0] = img.get(targetIndex);
                String[] t = imgpx.get(targetIndex).split("\\*");
                subData[1] = t[0];
                subData[2] = t[1];
                if (img_ext != null && img_ext.size() > targetIndex) {
                    subData[3] = img_ext.get(targetIndex);
                } else {
                    subData[3] = null;
                }
                return subData;
            }
            return null;
        }

        @Override
        public String toString() {
            return "AdvItem{" +
                    "countid='" + countid + '\'' +
                    ", calltype='" + calltype + '\'' +
                    ", text='" + text + '\'' +
                    ", apppackage='" + apppackage + '\'' +
                    ", callurl='" + callurl + '\'' +
                    ", colour='" + colour + '\'' +
                    ", img=" + img +
                    ", img_ext=" + img_ext +
                    ", imgpx=" + imgpx +
                    '}';
        }
    }

    /**
     * 广告图片的业务数据模型
     */
    public static class AdvertData {

        public String vs;
        /**
         * 广告业务号
         */
        public String pcode;
        public String closetype = "0";
        public String viewtype = "1";
        public String[] stocks;
        public String[] stocksGoto;
        public int showStockIndex;
        public String playstyle;
        public String intervals;
        public String preview;
        public String previewtype;
        public String countid;
        public ArrayList<AdvItem> advList;
        public long manageVs;
        /**
         * New instances have ssp false and the DZH display type until a parser or caller changes
         * them.
         */
        public boolean ssp = false;
        public DisplayType displayType = DisplayType.DZH;

        public AdvertData() {
        }

        @Override
        public String toString() {
            return "AdvertData{" +
                    "vs='" + vs + '\'' +
                    ", pcode='" + pcode + '\'' +
                    ", closetype='" + closetype + '\'' +
                    ", viewtype='" + viewtype + '\'' +
                    ", stocks=" + Arrays.toString(stocks) +
                    ", stocksGoto=" + Arrays.toString(stocksGoto) +
                    ", showStockIndex=" + showStockIndex +
                    ", playstyle='" + playstyle + '\'' +
                    ", intervals='" + intervals + '\'' +
                    ", preview='" + preview + '\'' +
                    ", previewtype='" + previewtype + '\'' +
                    ", countid='" + countid + '\'' +
                    ", advList=" + advList +
                    ", manageVs=" + manageVs +
                    ", displayType=" + displayType +
                    '}';
        }
    }

    public static class AdvertBitmap {
        public byte[] bytes;
        public AdvertData advData;
        public AdvItem advItem;

        public AdvertBitmap() {
        }

        public AdvertBitmap(byte[] bytes, AdvertData advData, AdvItem advItem) {
            this.bytes = bytes;
            this.advData = advData;
            this.advItem = advItem;
        }
    }


    /**
     * 响应头
     */
    public AdvHeader header;
    /**
     * 广告json文件的远程地址
     */
    public String jsonUrl;
    /**
     * 广告图片的业务数据模型
     */
    public ArrayList<AdvertData> data;
    /**
     * 最近一次更新广告的时间
     */
    public String updataTime;

    /**
     * 根据广告业务号返回某个广告业务对象
     */
    public AdvertData getAdvert(int code) {
        // data must be non-null. Returns the first business whose pcode equals code, or null when
        // none matches. A pcode that is null or not an integer makes parseInt throw, which ends
        // the search.
        for (AdvertVo.AdvertData advData : data) {
            if (Integer.parseInt(advData.pcode) == code) {
                return advData;
            }
        }
        return null;
    }

}
