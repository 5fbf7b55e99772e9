// Stand-in for Minecraft's ResourceKey: the key of a level's dimension.
package net.minecraft.resources;

public record ResourceKey(Identifier identifier) {
}
