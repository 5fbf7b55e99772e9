// Stand-in for Minecraft's MobEffects: the effects the mod checks.
package net.minecraft.world.effect;

public enum MobEffects {
    JUMP_BOOST, SLOW_FALLING
}
