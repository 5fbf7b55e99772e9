// Stand-in for Minecraft's Items: the buckets the mod names.
package net.minecraft.world.item;

/**
 * Only these buckets exist here; Minecraft's Items also defines every other item.
 */
public final class Items {
    public static final Item BUCKET = new Item("bucket");
    public static final Item WATER_BUCKET = new Item("water_bucket");
    public static final Item POWDER_SNOW_BUCKET = new Item("powder_snow_bucket");
    public static final Item COD_BUCKET = new Item("cod_bucket");
    public static final Item SALMON_BUCKET = new Item("salmon_bucket");
    public static final Item TROPICAL_FISH_BUCKET = new Item("tropical_fish_bucket");
    public static final Item PUFFERFISH_BUCKET = new Item("pufferfish_bucket");
    public static final Item AXOLOTL_BUCKET = new Item("axolotl_bucket");
    public static final Item TADPOLE_BUCKET = new Item("tadpole_bucket");
}
