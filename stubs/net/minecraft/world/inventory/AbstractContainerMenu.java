// Stand-in for Minecraft's AbstractContainerMenu: the open menu's id (0 for the player's inventory).
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public int containerId;
}
