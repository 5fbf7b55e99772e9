// Stand-in for Minecraft's Direction: the block face the mod targets.
package net.minecraft.core;

public enum Direction {
    UP
}
