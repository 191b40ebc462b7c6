/*
 * Lists chart indicators, each with a display label and an IndexGroup, and converts between
 * constants and integer index codes. Constants are declared through a chain of constructors that
 * fill in defaults for allowOnePage, SignType and maxRepeated before reaching the five-argument
 * one. fromKIndex turns a code into a constant, and getKIndex gives a code back for second-group
 * constants only.
 */
package com.android.dazhihui.ui.widget.kline;

public enum KParam {
    NONE("无指标", IndexGroup.MAIN_INDEX), // 无指标
    MA("MA", IndexGroup.MAIN_INDEX), // 主图指标
    BOLL("BOLL", IndexGroup.MAIN_INDEX),

    BS("BS", IndexGroup.MAIN_INDEX, SignType.MARKER),
    JZ("九转", IndexGroup.MAIN_INDEX, true, SignType.CLOUD),
    BDW("波段王", IndexGroup.MAIN_INDEX, true, SignType.CLOUD), //波段王
    ZJFZ("追击反转", IndexGroup.MAIN_INDEX, true),//追击反转
    YTTD("云梯通道", IndexGroup.MAIN_INDEX, true, SignType.CLOUD),
    DXH("D信号", IndexGroup.MAIN_INDEX, true),//D信号
    HJTD("黄金通道", IndexGroup.MAIN_INDEX, true),//黄金通道
    JYB("金盈宝", IndexGroup.MAIN_INDEX, true, SignType.CLOUD),//金盈宝
    CYX("撑压线",IndexGroup.MAIN_INDEX, true, SignType.CLOUD),
    QKX("乾坤线",IndexGroup.MAIN_INDEX, true, SignType.CLOUD),

    VOL("VOL", IndexGroup.SECOND_INDEX), // VOL
    CJE("成交额", IndexGroup.SECOND_INDEX), //成交额
    MACD("MACD", IndexGroup.SECOND_INDEX),
    KDJ("KDJ", IndexGroup.SECOND_INDEX),
    RSI("RSI", IndexGroup.SECOND_INDEX),
    BIAS("BIAS", IndexGroup.SECOND_INDEX),
    CCI("CCI", IndexGroup.SECOND_INDEX),
    WR("W&R", IndexGroup.SECOND_INDEX),
    DMA("DMA", IndexGroup.SECOND_INDEX),

    DDX("DDX", IndexGroup.THIRD_INDEX, SignType.MARKER),
    DDY("DDY", IndexGroup.THIRD_INDEX, SignType.MARKER),
    DDZ("DDZ", IndexGroup.THIRD_INDEX, SignType.MARKER),
    SUPL("SUPL", IndexGroup.THIRD_INDEX, SignType.MARKER),

    QXZD("情绪转点", IndexGroup.THIRD_INDEX, true, SignType.CLOUD), // 情绪转点
    QCXF("抢筹先锋", IndexGroup.THIRD_INDEX, true, SignType.MARKER), // 抢筹先锋
    XSDF("蓄势待发", IndexGroup.THIRD_INDEX, true, SignType.MARKER), // 蓄势待发
    JJVOL("竞价VOL", IndexGroup.THIRD_INDEX, true, SignType.MARKER), // 竞价VOL
    ZLJME("主力净买额", IndexGroup.THIRD_INDEX, true, SignType.MARKER), // 主力净买额
    ZLLC("主力离场", IndexGroup.THIRD_INDEX, true, SignType.MARKER), // 主力离场
    DZJYJD("大资金研究度", IndexGroup.THIRD_INDEX, true, SignType.MARKER), // 大资金研究度
    ZLMC("主力脉冲", IndexGroup.THIRD_INDEX, true, SignType.MARKER, 1) // 主力脉冲
    ;
    public final String label;
    /**
     * Read by getKIndex to decide whether a real code is returned.
     */
    public final IndexGroup group;

    /**
     * Shortest form, giving allowOnePage false, SignType.LOCAL and, through the chain, maxRepeated
     * 0; NONE, MA, BOLL and all second-group constants use it.
     */
    KParam(String label, IndexGroup group) {
        this(label, group, false, SignType.LOCAL);
    }

    /**
     * Used by ZJFZ, DXH and HJTD, which keep SignType.LOCAL.
     */
    KParam(String label, IndexGroup group, boolean allowOnePage) {
        this(label, group, allowOnePage, SignType.LOCAL);
    }

    /**
     * Used by BS, DDX, DDY, DDZ and SUPL, all with allowOnePage false.
     */
    KParam(String label, IndexGroup group, SignType signType) {
        this(label, group, false, signType);
    }

    /**
     * maxRepeated defaults to 0 here; ZLMC is the only constant that passes 1 through the
     * five-argument form.
     */
    KParam(String label, IndexGroup group, boolean allowOnePage, SignType signType) {
        this(label, group, allowOnePage, signType, 0);
    }

    KParam(String label, IndexGroup group, boolean allowOnePage, SignType signType, int maxRepeated) {
        this.label = label;
        this.group = group;
    }

    /**
     * Maps an integer code to a constant, so fromKIndex(15) returns CJE. Codes 7 and 13, negative
     * codes and codes above 19 fall through to null, so callers must check the result. Codes do
     * not follow IndexGroup: 9 to 12 give third-group constants and 19 gives JYB from the main
     * group.
     */
    public static KParam fromKIndex(int kParam) {
        KParam params;
        switch (kParam) {
            case 0:
                params = KParam.VOL;
                break;
            case 1:
                params = KParam.MACD;
                break;
            case 2:
                params = KParam.KDJ;
                break;
            case 3:
                params = KParam.RSI;
                break;
            case 4:
                params = KParam.BIAS;
                break;
            case 5:
                params = KParam.CCI;
                break;
            case 6:
                params = KParam.WR;
                break;
            case 8:
                params = KParam.DMA;
                break;
            case 9:
                params = KParam.DDX;
                break;
            case 10:
                params = KParam.DDY;
                break;
            case 11:
                params = KParam.DDZ;
                break;
            case 12:
                params = KParam.SUPL;
                break;
            case 14:
                params = KParam.QXZD;
                break;
            case 15:
                params = KParam.CJE;
                break;
            case 16:
                params = KParam.DZJYJD;
                break;
            case 17:
                params = KParam.ZLJME;
                break;
            case 18:
                params = KParam.ZLLC;
                break;
            case 19:
                params = KParam.JYB;
                break;
            default:
                params = null;
        }
        return params;
    }


    /**
     * Inverse of fromKIndex for second-group constants only. Every other group returns 0, the same
     * code as VOL, so fromKIndex(DDX.getKIndex()) gives VOL rather than DDX.
     */
    public int getKIndex() {
        if (group == IndexGroup.SECOND_INDEX) {
            switch (this) {
                case VOL:
                    return 0;
                case MACD:
                    return 1;
                case KDJ:
                    return 2;
                case RSI:
                    return 3;
                case BIAS:
                    return 4;
                case CCI:
                    return 5;
                case WR:
                    return 6;
                case DMA:
                    return 8;
                case CJE:
                    return 15;
                case ZLJME:
                    return 17;
                case ZLLC:
                    return 18;
                case DZJYJD:
                    return 16;
                // Every current SECOND_INDEX constant has a case above, so adding a second-group
                // constant without its own case makes this throw.
                default:
                    throw new RuntimeException("getKIndex error");
            }
        }
        return 0;
    }

}
