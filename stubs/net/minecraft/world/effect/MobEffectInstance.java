// Stand-in for Minecraft's MobEffectInstance: an effect and its duration in ticks.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffects effect;
    private final int duration;

    public MobEffectInstance(MobEffects effect, int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    public MobEffects getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }
}
