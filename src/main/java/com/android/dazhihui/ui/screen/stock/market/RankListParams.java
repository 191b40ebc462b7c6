/*
 * Assembles the settings for a rank-list page request. The constructor keeps both names, then maps
 * the board name, which for most boards has a short and a long alias, to a board code, and maps
 * the rank name to mode, sort order, flag and page size. Names that match no case leave the field
 * defaults.
 */
package com.android.dazhihui.ui.screen.stock.market;

/** 排行版页请求所需的参数聚合，按 board / rank 类型填充。 */
class RankListParams {
    String boardName;
    String rankName;
    int boardCode = 0;     // 板块代码，未识别的板块为 0
    int rankMode = 0;      // 成交榜为 3
    int sortOrder = 0;     // 成交榜为 3，涨幅榜/跌幅榜为 1
    byte flag = 0;         // 跌幅榜为 1
    int pageSize = 10;     // 每页大小，跌幅榜为 11

    RankListParams(String board, String rank) {
        this.boardName = board;
        this.rankName = rank;
        applyBoardType(board);
        applyRankType(rank);
    }

    /** 板块类型 → boardCode，别名归一。 */
    private void applyBoardType(String board) {
        // A String switch throws NullPointerException on a null board, so the constructor fails
        // before the rank type is applied.
        switch (board) {
            case "做市": case "做市交易": boardCode = 45; break;
            case "精选": case "精选层": boardCode = 47; break;
            case "基础": case "基础层": boardCode = 124; break;
            case "连续竞价": case "连续竞价交易": boardCode = 126; break;
            case "集合竞价": case "集合竞价交易": boardCode = 127; break;
            case "创新": case "创新层": boardCode = 125; break;
            case "两网及退市": boardCode = 28; break;
            case "挂牌公司": boardCode = 29; break;
            case "优先股": boardCode = 46; break;
            default: break;
        }
    }

    /** 排行类型 → rankMode / sortOrder / flag / pageSize。 */
    private void applyRankType(String rank) {
        switch (rank) {
            // Only the sort order changes here; mode, flag and page size keep their defaults.
            case "涨幅榜":
                sortOrder = 1;
                break;
            case "跌幅榜":
                rankMode = 0; sortOrder = 1;
                flag = 1; pageSize = 11;
                break;
            case "成交榜":
                rankMode = 3; sortOrder = 3;
                break;
        }
    }

    /** mode 为 0 时：flag 为 10 返回 0，否则返回 1；其余 mode 返回 2。 */
    static int classify(int mode, int flag) {
        // For example, classify(0, 10) gives 0, classify(0, 1) gives 1 and classify(3, 10) gives
        // 2.
        if (mode == 0) return flag == 10 ? 0 : 1;
        return 2;
    }
}
