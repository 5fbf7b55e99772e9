// Stand-in for Minecraft's ContainerInput: the kind of menu click.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP
}
