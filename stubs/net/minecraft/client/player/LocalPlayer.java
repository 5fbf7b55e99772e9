// Stand-in for Minecraft's LocalPlayer: position, fall, rotation, hands, inventory, effects and the
// messages shown to it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class LocalPlayer {
    public double fallDistance;
    public boolean horizontalCollision;
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    public int armorValue;
    public float health = 20f;
    // Components shown on the action bar and in chat, in order.
    public final List<Component> actionBar = new ArrayList<>();
    public final List<Component> chat = new ArrayList<>();
    private final Inventory inventory = new Inventory();
    private final Map<MobEffects, MobEffectInstance> effects = new EnumMap<>(MobEffects.class);
    private ItemStack offhand = ItemStack.EMPTY;
    private final double x, z;
    private double y, motionY;
    private float yRot, xRot;
    private boolean onGround;

    public LocalPlayer(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // One tick of falling: velocity y becomes (y - 0.08) * 0.98 and the feet move by it, unless they
    // reach the top of a block with a collision shape, where the player stands.
    public void tick(ClientLevel level) {
        // Once the player has landed, this stub never moves it again, unlike Minecraft, which
        // keeps moving the player each tick.
        if (onGround)
            return;
        motionY = (motionY - 0.08) * 0.98;
        double newY = y + motionY;
        // Only the one block column under the player's centre is tested here, whereas Minecraft
        // collides the player's whole bounding box.
        for (int b = (int) Math.floor(y) - 1; b + 1 >= newY; b--) {
            BlockPos pos = new BlockPos((int) Math.floor(x), b, (int) Math.floor(z));
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                y = b + 1;
                motionY = 0;
                fallDistance = 0;
                onGround = true;
                return;
            }
        }
        fallDistance -= motionY;
        y = newY;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 getDeltaMovement() {
        return new Vec3(0, motionY, 0);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + 1.62, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public boolean onGround() {
        return onGround;
    }

    /**
     * Always false in this stub; in Minecraft it is true while the player glides with an elytra.
     */
    public boolean isFallFlying() {
        return false;
    }

    /**
     * Always false in this stub; in Minecraft it is true on ladders, vines and other climbable
     * blocks.
     */
    public boolean onClimbable() {
        return false;
    }

    public void addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
    }

    public boolean hasEffect(MobEffects effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(MobEffects effect) {
        return effects.get(effect);
    }

    public int getArmorValue() {
        return armorValue;
    }

    public float getHealth() {
        return health;
    }

    public ItemStack getMainHandItem() {
        return inventory.getItem(inventory.getSelectedSlot());
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND)
            inventory.setItem(inventory.getSelectedSlot(), stack);
        else
            offhand = stack;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void sendOverlayMessage(Component message) {
        actionBar.add(message);
    }

    public void sendSystemMessage(Component message) {
        chat.add(message);
    }
}
