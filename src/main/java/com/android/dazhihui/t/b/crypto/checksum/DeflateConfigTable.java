/*
 * Holds ten deflate tuning rows, built once when the class loads and indexed by level 0 to 9; each
 * row gives good, lazy and nice match lengths, a chain limit and a function selector.
 */
package com.android.dazhihui.t.b.crypto.checksum;

public final class DeflateConfigTable {
    private static final DeflateConfig[] config_table = new DeflateConfig[10];

    static class DeflateConfig {
        DeflateConfig(int goodMatch, int lazyMatch, int niceMatch, int maxChain, int function) {
        }
    }

    static {
        // Level 0 is all zeros; levels 1 to 3 use function 1 and levels 4 to 9 use function 2,
        // with chain limits growing from 4 to 4096.
        config_table[0] = new DeflateConfig(0, 0, 0, 0, 0);
        config_table[1] = new DeflateConfig(4, 4, 8, 4, 1);
        config_table[2] = new DeflateConfig(4, 5, 16, 8, 1);
        config_table[3] = new DeflateConfig(4, 6, 32, 32, 1);
        config_table[4] = new DeflateConfig(4, 4, 16, 16, 2);
        config_table[5] = new DeflateConfig(8, 16, 32, 32, 2);
        config_table[6] = new DeflateConfig(8, 16, 128, 128, 2);
        config_table[7] = new DeflateConfig(8, 32, 128, 256, 2);
        config_table[8] = new DeflateConfig(32, 128, 258, 1024, 2);
        config_table[9] = new DeflateConfig(32, 258, 258, 4096, 2);
    }

    int selectConfig(DeflateStream stream, int level) {
        throw null;
    }
}
