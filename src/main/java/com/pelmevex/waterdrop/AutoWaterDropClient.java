/*
 * Watches each client tick for a dangerous fall and breaks it with a bucket. While the player
 * falls, it steps a simulated path to find the first block they would hit and estimates the fall
 * damage. Once they are low enough, it aims at that block and places water or another bucket item.
 * Static fields carry the state between ticks: an IDLE/RESTORE/FAIL state machine, plus two
 * countdowns (delayed placement, and powder snow placed one tick later) that run before the state
 * machine and block it. After landing, RESTORE picks the water back up, swaps any bucket taken
 * from the main inventory back, and restores the held slot and view.
 */
package com.pelmevex.waterdrop;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.AbstractMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AutoWaterDropClient implements ClientModInitializer {
    /**
     * Toggled by the /mlg command and checked before anything else on each tick; while false no
     * state changes at all.
     */
    public static boolean enabled = true;
    /**
     * IDLE predicts and acts, RESTORE waits for the landing and undoes the changes, and FAIL
     * reports once and falls back to IDLE.
     */
    private enum State { IDLE, RESTORE, FAIL }

    // 配置与状态
    private static final Config cfg = new Config();
    private static State state = State.IDLE;
    /**
     * Null means no fall is being tracked; handleIdle saves the original view only when this is
     * still null, so the view is captured once per fall.
     */
    private static BlockPos predictedLandingPos = null;
    private static int predictedDamageAmount = 0;
    /**
     * Held hotbar slot at the start of performDrop, restored by restoreSelectionAndView after
     * landing.
     */
    private static int origSelected = 0;
    private static float origYaw = 0f;
    private static float origPitch = 0f;
    /**
     * While true (and lockCamera is on), each tick resends the player's current rotation to the
     * server.
     */
    private static boolean cameraLocked = false;
    /**
     * Counts only ticks that pass the enabled and dimension checks; shouldSkip uses it to throttle
     * predictions.
     */
    private static int tickCounter = 0;
    /**
     * Set after a successful restore; while positive, the tick only decrements it and does nothing
     * else.
     */
    private static int cooldownLeft = 0;
    private static int pendingPlaceTicks = 0;
    private static BlockPos pendingPos = null;
    /**
     * Both are set only when a bucket was swapped from the main inventory (9..35) into the hotbar;
     * both non-null tells handleRestore to swap it back.
     */
    private static Integer movedFromInvIndex = null;
    private static Integer movedToHotbarIndex = null;
    private static InteractionHand placeHand = null; // 放水所用的手，恢复时再用它收回水

    /**
     * Powder snow is placed one tick after performDrop with useItemOn, so its hand and target are
     * kept here until then.
     */
    private static int pendingSnowTicks = 0;
    private static BlockPos pendingSnowPos = null;
    private static InteractionHand pendingSnowHand = null;

    private static int getSelectedSlot(Inventory inv) {
        return inv.getSelectedSlot();
    }

    private static void setSelectedSlot(Inventory inv, int slot) {
        inv.setSelectedSlot(slot);
    }

    @Override
    public void onInitializeClient() {
        // 注册指令： /mlg 切换开关
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // The returned 1 is Brigadier's success count; the overlay message is skipped when no
            // player exists, but the flag still flips.
            dispatcher.register(LiteralArgumentBuilder.<FabricClientCommandSource>literal("mlg").executes(context -> {
                enabled = !enabled;
                Component msg = enabled
                        ? Component.translatable("auto-water-drop.message.enabled")
                        : Component.translatable("auto-water-drop.message.disabled");
                Minecraft client = context.getSource().getClient();
                if (client.player != null) {
                    client.player.sendOverlayMessage(msg);
                }
                return 1;
            }));
        });
        // 注册客户端刻事件，在每 tick 结束时检查并执行逻辑
        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
    }

    /**
     * The two pending countdowns are checked before the state machine and each returns early, so
     * no new prediction or restore runs while a placement is outstanding.
     */
    private void onTick(Minecraft mc) {
        if (mc.level == null || mc.player == null || mc.getConnection() == null)
            return;
        if (!enabled)
            return;
        // 跳过黑名单维度
        String dim = mc.level.dimension().identifier().toString();
        // Exact string match on the dimension id; with the default config, minecraft:the_nether is
        // skipped.
        if (cfg.dimensionBlacklist.contains(dim))
            return;

        // Incremented before the cooldown check, so the throttling phase keeps advancing during a
        // cooldown.
        tickCounter++;
        if (cooldownLeft > 0) {
            cooldownLeft--;
            return;
        }

        LocalPlayer player = mc.player;

        // 锁定视角（防止玩家手动打断）
        if (cfg.lockCamera && cameraLocked) {
            mc.getConnection().send(new ServerboundMovePlayerPacket.Rot(
                player.getYRot(),
                player.getXRot(),
                player.onGround(),
                player.horizontalCollision));
        }

        // 正在等待延迟放水
        if (pendingPlaceTicks > 0) {
            // Decrements first, so with placeDelayTicks = 2 the drop runs on the second tick after
            // scheduling, at the pos frozen then, without rechecking height.
            pendingPlaceTicks--;
            if (pendingPlaceTicks == 0 && pendingPos != null) {
                boolean ok = performDrop(mc, player, pendingPos);
                if (ok) {
                    // If performDrop deferred powder snow, RESTORE is entered by the snow branch
                    // below instead, once the block is placed.
                    if (pendingSnowTicks <= 0) {
                        cameraLocked = cfg.lockCamera;
                        state = State.RESTORE;
                    }
                } else {
                    state = State.FAIL;
                    // 放水失败将在下一循环恢复状态
                }
                // Cleared whatever the outcome, so the delayed drop cannot fire twice.
                pendingPos = null;
            }
            return; // 在延迟期间不执行其他逻辑
        }

        // 雪桶延迟一 tick 放置
        if (pendingSnowTicks > 0) {
            // This branch is reached only once pendingPlaceTicks is zero, and pendingSnowTicks is
            // set to 1, so the snow goes down on the tick after the drop.
            pendingSnowTicks--;
            if (pendingSnowTicks == 0 && pendingSnowPos != null) {
                if (mc.gameMode != null) {
                    // The hand is read again; if it no longer holds a powder snow bucket, nothing
                    // is placed, but the state still moves to RESTORE.
                    ItemStack stack = (pendingSnowHand == InteractionHand.MAIN_HAND) ? player.getMainHandItem() : player.getOffhandItem();
                    if (stack.is(Items.POWDER_SNOW_BUCKET)) {
                        // Targets the centre of the top face: for pos (10, 64, -3) the hit point
                        // is (10.5, 65.0, -2.5) on the UP face.
                        BlockHitResult hit = new BlockHitResult(
                            new Vec3(pendingSnowPos.getX() + 0.5, pendingSnowPos.getY() + 1.0, pendingSnowPos.getZ() + 0.5),
                            Direction.UP, pendingSnowPos, false
                        );
                        mc.gameMode.useItemOn(player, pendingSnowHand, hit);
                        // 将桶设置为空桶，模拟放置细雪
                        player.setItemInHand(pendingSnowHand, new ItemStack(Items.BUCKET));
                    }
                }
                cameraLocked = cfg.lockCamera;
                state = State.RESTORE;
                pendingSnowPos = null;
                pendingSnowHand = null;
            }
            return;
        }

        // 状态机
        switch (state) {
            case IDLE:
                handleIdle(mc, player);
                break;
            case RESTORE:
                handleRestore(mc, player);
                break;
            case FAIL:
                handleFail(mc);
                break;
        }
    }

    /**
     * Runs only when no placement is pending and the state is IDLE; it predicts each eligible tick
     * and either aims, schedules or performs the drop.
     */
    private void handleIdle(Minecraft mc, LocalPlayer player) {
        // 着地/上升/滑翔/攀爬/缓降时跳过
        if (shouldSkip(player))
            return;

        // Below minFallToPredict (default 3), tracking resets, so a later fall saves the view
        // afresh.
        double fd = player.fallDistance;
        if (fd < cfg.minFallToPredict) {
            predictedLandingPos = null;
            return;
        }

        // 模拟落点
        Map.Entry<BlockPos, BlockState> sim = simulate(mc, player);
        // Both are null when 200 simulated steps hit nothing; predictDamage then yields zero
        // damage, so nothing is done.
        BlockPos pos = sim.getKey();
        BlockState bs = sim.getValue();
        // Damage is judged on the whole fall: the distance so far plus the rest down to the top of
        // the landing block.
        Map.Entry<Integer, Boolean> dmg = predictDamage(player, (float) (pos == null ? fd : fd + player.getY() - pos.getY() - 1), bs);
        int damage = dmg.getKey();
        boolean lethal = dmg.getValue();
        predictedDamageAmount = damage;
        // The view is saved on the first predicting tick of a fall, before any aiming changes it.
        if (predictedLandingPos == null) {
            origYaw = player.getYRot();
            origPitch = player.getXRot();
        }
        // With the default lethalOnly = false, any predicted damage of 1 or more counts as
        // dangerous.
        boolean dangerous = cfg.lethalOnly ? lethal : (damage > 0);
        predictedLandingPos = pos;

        // HUD 显示预判信息
        if (cfg.showHud && damage > 0) {
            String key = lethal ? "auto-water-drop.hud.falling_lethal" : "auto-water-drop.hud.falling";
            // Shows the fall distance so far rounded up (7.2 becomes 8) and the predicted damage.
            player.sendOverlayMessage(Component.translatable(key, (int) Math.ceil(fd), damage));
        }

        // 达到危险高度且存在落点
        if (dangerous && pos != null) {
            // 确保有桶
            if (findBucketInventoryIndex(player) == -1 && !(cfg.preferOffhand && isBucket(player.getOffhandItem()))) {
                return; // 无桶则不瞄准也不放水
            }

            // Feet height above the landing block's Y; with the defaults 6 and 4, Y 68.5 above
            // block Y 64 gives 4.5, so the player aims but does not yet place.
            float height = (float) (player.getY() - pos.getY());
            if (height <= cfg.aimStartHeight && height > cfg.placeHeight) {
                lookAt(mc, player, pos);
            }
            if (height > cfg.placeHeight)
                return; // 时机不到

            // 需要延迟则安排到将来 N tick
            if (cfg.placeDelayTicks > 0) {
                // The target is fixed now; onTick's pending branch skips handleIdle, so it is not
                // recomputed during the delay.
                pendingPos = pos;
                pendingPlaceTicks = cfg.placeDelayTicks;
                return; // 延迟执行
            }
            // 否则立即执行
            boolean ok = performDrop(mc, player, pos);
            if (ok) {
                if (pendingSnowTicks <= 0) {
                    cameraLocked = cfg.lockCamera;
                    state = State.RESTORE;
                }
            } else {
                state = State.FAIL;
            }
        } else {
            return; // 未进入危险区或无落点
        }
    }

    /**
     * Runs every tick in RESTORE until the player is on the ground, then undoes performDrop's
     * changes and returns to IDLE with a cooldown.
     */
    private void handleRestore(Minecraft mc, LocalPlayer player) {
        // The water stays until the player stands in it; picked up earlier, it would not break the fall.
        if (!player.onGround())
            return;
        // Using the same hand a second time picks the placed water back up with the now empty
        // bucket.
        // 再次使用放水的手，收回水
        if (placeHand != null && mc.gameMode != null) {
            mc.gameMode.useItem(player, placeHand);
        }
        placeHand = null;

        // 把桶移回原背包槽位
        if (movedFromInvIndex != null && movedToHotbarIndex != null) {
            int from = movedFromInvIndex;
            int to = movedToHotbarIndex;
            // performDrop clamps the hotbar target to 0..8, so this guard passes for values it
            // recorded.
            if (to >= 0 && to < 9) {
                int fromHandler = invIndexToHandlerSlot(from);
                int toHandler = invIndexToHandlerSlot(to);
                if (fromHandler != -1 && toHandler != -1) {
                    moveStackBetweenSlots(mc, player, player.containerMenu.containerId, fromHandler, toHandler);
                }
            }
        }
        // Runs after the swap-back so the held slot is reset last.
        restoreSelectionAndView(mc, player);
        movedFromInvIndex = null;
        movedToHotbarIndex = null;
        cameraLocked = false;
        cooldownLeft = cfg.cooldownTicks;
        if (cfg.messageOnSave)
            sendMsg(mc, "auto-water-drop.message.saved");
        state = State.IDLE;
        // Clearing this makes the next fall save a fresh original view.
        predictedLandingPos = null;
    }

    /**
     * Clears the tracked landing and reports, without restoring slot, view or moved stacks.
     */
    private void handleFail(Minecraft mc) {
        predictedLandingPos = null;
        if (cfg.messageOnFail)
            sendMsg(mc, "auto-water-drop.message.fail");
        state = State.IDLE;
    }

    /**
     * 执行放水操作，但不在此处收回（移至 handleRestore）。
     */
    private boolean performDrop(Minecraft mc, LocalPlayer player, BlockPos pos) {
        // 记录原始状态
        origSelected = getSelectedSlot(player.getInventory());
        // 清除记录
        movedFromInvIndex = null;
        movedToHotbarIndex = null;
        placeHand = null;
        // Clearing these first lets callers read pendingSnowTicks after a true result: zero means
        // the water is already placed and RESTORE can start.
        pendingSnowTicks = 0;
        pendingSnowPos = null;
        pendingSnowHand = null;

        // 副手优先
        if (cfg.preferOffhand) {
            ItemStack off = player.getOffhandItem();
            if (!off.isEmpty() && isBucket(off)) {
                lookAt(mc, player, pos);
                if (off.is(Items.POWDER_SNOW_BUCKET)) {
                    // 细雪桶在下一 tick 放置
                    pendingSnowTicks = 1; // 1 tick 后执行
                    pendingSnowPos = pos;
                    pendingSnowHand = InteractionHand.OFF_HAND;
                } else {
                    placeHand = InteractionHand.OFF_HAND;
                    useBucket(mc, player, InteractionHand.OFF_HAND, pos);
                }
                // True means a placement was issued or scheduled, not that the block was placed.
                return true;
            }
        }

        // 检查库存桶
        int invIndex = findBucketInventoryIndex(player);
        // No bucket anywhere: false sends the state to FAIL.
        if (invIndex == -1)
            return false;

        // A hotbar bucket is just selected; the slot packet tells the server the held item before
        // the bucket is used.
        if (invIndex >= 0 && invIndex < 9) {
            if (invIndex != origSelected) {
                setSelectedSlot(player.getInventory(), invIndex);
                sendSlotPacket(mc, invIndex);
            }
        } else {
            // 从背包移到当前选中的快捷栏槽位
            int targetHotbar = Math.max(0, Math.min(origSelected, 8));
            int fromHandler = invIndexToHandlerSlot(invIndex);
            int toHandler = invIndexToHandlerSlot(targetHotbar);
            if (fromHandler == -1 || toHandler == -1)
                return false;
            moveStackBetweenSlots(mc, player, player.containerMenu.containerId, fromHandler, toHandler);
            setSelectedSlot(player.getInventory(), targetHotbar);
            sendSlotPacket(mc, targetHotbar);
            movedFromInvIndex = invIndex;
            movedToHotbarIndex = targetHotbar;
        }

        // 对准落点并放水
        lookAt(mc, player, pos);
        // Read after the slot change, so it is the bucket just selected or swapped in.
        ItemStack main = player.getMainHandItem();
        if (main.is(Items.POWDER_SNOW_BUCKET)) {
            // 雪桶：实际放置延迟到下一 tick
            pendingSnowTicks = 1;
            pendingSnowPos = pos;
            pendingSnowHand = InteractionHand.MAIN_HAND;
        } else {
            placeHand = InteractionHand.MAIN_HAND;
            useBucket(mc, player, InteractionHand.MAIN_HAND, pos); // 立即放置
        }
        return true;
    }

    /**
     * useItem acts along the player's view, so placement depends on the rotation that lookAt set
     * just before; pos itself is not used here.
     */
    private void useBucket(Minecraft mc, LocalPlayer player, InteractionHand hand, BlockPos pos) {
        if (mc.gameMode == null)
            return;
        // 使用 useItem 而非 useItemOn
        mc.gameMode.useItem(player, hand);
    }

    /**
     * Three left-clicks: the first lifts the source stack, the second swaps it with the target's
     * contents, and the third drops those contents into the source. If the target is empty, the
     * third click finds nothing on the cursor and leaves the source empty.
     */
    private void moveStackBetweenSlots(Minecraft mc, LocalPlayer player, int containerId, int fromHandler,
            int toHandler) {
        if (mc.gameMode == null)
            return;
        // Pick up from fromHandler
        mc.gameMode.handleContainerInput(containerId, fromHandler, 0, ContainerInput.PICKUP, player);
        // Place into toHandler
        mc.gameMode.handleContainerInput(containerId, toHandler, 0, ContainerInput.PICKUP, player);
        // 将交换出的物品放回 fromHandler
        mc.gameMode.handleContainerInput(containerId, fromHandler, 0, ContainerInput.PICKUP, player);
    }

    /**
     * Restores locally and on the server, so both agree on the held slot and the pre-fall
     * rotation.
     */
    private void restoreSelectionAndView(Minecraft mc, LocalPlayer player) {
        // 选择槽
        sendSlotPacket(mc, origSelected);
        setSelectedSlot(player.getInventory(), origSelected);

        // 恢复视角
        player.setYRot(origYaw);
        player.setXRot(origPitch);
        if (mc.getConnection() != null) {
            mc.getConnection().send(new ServerboundMovePlayerPacket.Rot(origYaw, origPitch, player.onGround(), player.horizontalCollision));
        }
    }

    private void sendSlotPacket(Minecraft mc, int slot) {
        if (mc.getConnection() != null) {
            mc.getConnection().send(new ServerboundSetCarriedItemPacket(slot));
        }
    }

    /**
     * messageInHud chooses the action bar over chat.
     */
    private void sendMsg(Minecraft mc, String translationKey) {
        if (mc.player != null) {
            Component msg = Component.translatable(translationKey);
            if (cfg.messageInHud) {
                mc.player.sendOverlayMessage(msg);
            } else {
                mc.player.sendSystemMessage(msg);
            }
        }
    }

    /**
     * Accepts water, powder snow and the six mob buckets; the mob buckets also place water when
     * used.
     */
    private boolean isBucket(ItemStack stack) {
        return stack.is(Items.WATER_BUCKET)
                || stack.is(Items.POWDER_SNOW_BUCKET)
                || isFishBucket(stack);
    }

    private boolean isFishBucket(ItemStack stack) {
        return stack.is(Items.COD_BUCKET)
                || stack.is(Items.SALMON_BUCKET)
                || stack.is(Items.TROPICAL_FISH_BUCKET)
                || stack.is(Items.PUFFERFISH_BUCKET)
                || stack.is(Items.AXOLOTL_BUCKET)
                || stack.is(Items.TADPOLE_BUCKET);
    }

    /**
     * Returns a player inventory index (0..35) or -1. The whole hotbar is searched before the main
     * inventory, so a hotbar fish bucket wins over a main-inventory water bucket.
     */
    private int findBucketInventoryIndex(LocalPlayer player) {
        // 优先级：水桶 > 细雪桶 > 鱼类桶
        // Hotbar first
        int water = findBucketInRange(player, 0, 9, Items.WATER_BUCKET);
        if (water != -1)
            return water;
        int snow = findBucketInRange(player, 0, 9, Items.POWDER_SNOW_BUCKET);
        if (snow != -1)
            return snow;
        int fish = findFishBucketInRange(player, 0, 9);
        if (fish != -1)
            return fish;

        if (cfg.hotbarOnly)
            return -1;

        // Main inventory 9..35
        water = findBucketInRange(player, 9, 36, Items.WATER_BUCKET);
        if (water != -1)
            return water;
        snow = findBucketInRange(player, 9, 36, Items.POWDER_SNOW_BUCKET);
        if (snow != -1)
            return snow;
        fish = findFishBucketInRange(player, 9, 36);
        return fish; // -1 if none
    }

    /**
     * Returns the lowest matching index in [start, end), or -1.
     */
    private int findBucketInRange(LocalPlayer player, int start, int end, Item item) {
        for (int i = start; i < end; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.isEmpty() && s.is(item))
                return i;
        }
        return -1;
    }

    private int findFishBucketInRange(LocalPlayer player, int start, int end) {
        for (int i = start; i < end; i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (!s.isEmpty() && isFishBucket(s))
                return i;
        }
        return -1;
    }

    /**
     * Maps an inventory index to the player inventory menu slot: hotbar 0..8 becomes 36..44 (3
     * becomes 39), main 9..35 is unchanged, and anything else gives -1.
     */
    private int invIndexToHandlerSlot(int invIndex) {
        if (invIndex >= 0 && invIndex < 9) {
            return 36 + invIndex; // Hotbar
        } else if (invIndex >= 9 && invIndex < 36) {
            return invIndex; // Main inventory
        }
        return -1;
    }

    /**
     * Aims at the centre of the block's lower face at pos.getY(). Yaw follows the game's
     * convention (0 faces +Z), hence the -90. A target straight below gives dXZ = 0,
     * atan2(negative, 0) = -90 degrees, so pitch is 90, straight down.
     */
    private void lookAt(Minecraft mc, LocalPlayer player, BlockPos pos) {
        Vec3 eye = player.getEyePosition();
        Vec3 target = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        double dx = target.x - eye.x;
        double dy = target.y - eye.y;
        double dz = target.z - eye.z;
        double dXZ = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90.0f;
        float pitch = (float) -(Math.atan2(dy, dXZ) * 180 / Math.PI);
        player.setYRot(yaw);
        player.setXRot(pitch);
        if (mc.getConnection() != null) {
            mc.getConnection().send(new ServerboundMovePlayerPacket.Rot(yaw, pitch, player.onGround(), player.horizontalCollision));
        }
    }

    // 预估伤害与是否致命：落在安全方块上无伤害，再按护甲值折算。
    private Map.Entry<Integer, Boolean> predictDamage(LocalPlayer player, float fallDistance, BlockState landingBlock) {
        float damage = 0f;
        if (landingBlock != null) {
            damage = Math.max(0.0f, fallDistance - 3.0f);
            String blockName = landingBlock.getBlock().toString();
            for (String safe : cfg.safeBlocks) {
                // Substring match on the block's text form, so "leaves" covers every block whose
                // text contains it.
                if (blockName.contains(safe)) {
                    damage = 0f;
                    break;
                }
            }
        }
        // 跳跃提升效果：下落速度不超过 0.08 时视为无伤害
        if (player.hasEffect(MobEffects.JUMP_BOOST)) {
            MobEffectInstance effect = player.getEffect(MobEffects.JUMP_BOOST);
            if (effect != null) {
                // Jump boost zeroes the damage only while downward speed is at most 0.08 per tick.
                if (effect.getDuration() >= 0 && player.getDeltaMovement().y >= -0.08) {
                    damage = 0f;
                }
            }
        }
        // Each armor point removes 4%; at 25 or more points the factor clamps to 0.
        damage *= Math.max(0.0f, 1.0f - player.getArmorValue() * 0.04f);
        int dmgInt = (int) damage;
        boolean lethal = dmgInt >= player.getHealth();
        return new AbstractMap.SimpleEntry<>(dmgInt, lethal);
    }

    /**
     * Skips when the player is grounded, not descending, elytra-flying, climbing or slow-falling.
     * It also throttles: with calcEveryNTicks 3, only ticks with a counter divisible by 3 predict.
     */
    private boolean shouldSkip(LocalPlayer player) {
        if (player.onGround() || player.getDeltaMovement().y >= 0.0)
            return true;
        if (player.isFallFlying() || player.onClimbable() || player.hasEffect(MobEffects.SLOW_FALLING))
            return true;
        if (tickCounter % cfg.calcEveryNTicks != 0)
            return true;
        return false;
    }

    // 逐步模拟下落，返回第一个碰到的方块及其状态
    private Map.Entry<BlockPos, BlockState> simulate(Minecraft mc, LocalPlayer player) {
        ClientLevel level = mc.level;
        // 从玩家当前位置与速度开始
        Vec3 pos = new Vec3(player.getX(), player.getY(), player.getZ());
        Vec3 vel = player.getDeltaMovement();
        double gravity = -0.08;
        double drag = 0.98;
        double dt = 0.05;
        int steps = 200;

        for (int i = 0; i < steps; i++) {
            // 先加重力，再乘阻力，然后移动
            vel = vel.add(0.0, gravity, 0.0).multiply(drag, drag, drag);
            pos = pos.add(vel.x * dt, vel.y * dt, vel.z * dt);

            // 玩家碰撞箱（宽度0.6，高度1.8）
            AABB playerBox = new AABB(pos.x - 0.3, pos.y, pos.z - 0.3,
                                      pos.x + 0.3, pos.y + 1.8, pos.z + 0.3);

            // 检查周围 3x3x3 范围内的方块
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        BlockPos checkPos = new BlockPos(
                            (int) Math.floor(pos.x) + dx,
                            (int) Math.floor(pos.y) + dy,
                            (int) Math.floor(pos.z) + dz
                        );
                        BlockState state = level.getBlockState(checkPos);
                        // Air cannot stop the fall and has no fluid, so it is skipped before the
                        // shape lookups.
                        if (state.isAir()) continue;

                        // Any fluid within one cell ends the search, even without box overlap, so
                        // a water surface is not stepped past.
                        if (!state.getFluidState().isEmpty()) {
                            // 检测到流体，避免错过水面
                            return new AbstractMap.SimpleEntry<>(checkPos, state);
                        }

                        // Blocks with no collision shape are passed through unless they hold
                        // fluid.
                        VoxelShape shape = state.getCollisionShape(level, checkPos);
                        if (shape.isEmpty()) continue;
                        for (AABB box : shape.toAabbs()) {
                            // Collision boxes are block-local, so each is moved to world
                            // coordinates before the test against the player's 0.6 by 1.8 box.
                            AABB worldBox = box.move(checkPos.getX(), checkPos.getY(), checkPos.getZ());
                            if (playerBox.intersects(worldBox)) return new AbstractMap.SimpleEntry<>(checkPos, state);
                        }
                    }
                }
            }
        }
        // Nothing hit within 200 steps: both parts are null, which handleIdle treats as no
        // landing.
        return new AbstractMap.SimpleEntry<>(null, null);
    }
}
