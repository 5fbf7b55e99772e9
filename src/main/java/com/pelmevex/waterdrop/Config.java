package com.pelmevex.waterdrop;

import java.util.Arrays;
import java.util.List;

public class Config {
    public boolean enabled = true;
    public int minFallToPredict = 3; // wait until falling >=3 blocks
    public int aimStartHeight = 6;   // start aiming when under this height
    public int placeHeight = 4;      // place water when under this height
    public boolean preferOffhand = true; // try offhand bucket first
    public boolean hotbarOnly = false;   // only allow bucket selection in hotbar

    public boolean lethalOnly = false; // 仅在致命时才执行MLG (false表示只要有伤害就执行)
    public int placeDelayTicks = 0; // 延迟多少tick后再执行水桶操作 (0表示立即执行)
    public boolean lockCamera = true;
    public boolean playSounds = true;
    public boolean showHud = false;
    public boolean messageOnSave = false;
    public boolean messageOnFail = false;
    public boolean messageInHud = false; // false: chat, true: action bar

    // Performance
    public int calcEveryNTicks = 1;
    public int cooldownTicks = 0;

    /**
     * Entries are matched as substrings of the landing block's toString, not as exact ids.
     */
    public List<String> safeBlocks;
    /**
     * Entries are dimension ids in namespace:path form, compared with the current level's
     * dimension id.
     */
    public List<String> dimensionBlacklist;

    public Config() {
        // Arrays.asList is fixed size: entries can be replaced but not added or removed.
        safeBlocks = Arrays.asList(
                "water",
                "slime",
                "honey",
                "leaves",
                "scaffolding",
                "cobweb",
                "sweet_berry",
                "powder_snow"
        );
        dimensionBlacklist = Arrays.asList(
                "minecraft:the_nether"
        );
    }
}
