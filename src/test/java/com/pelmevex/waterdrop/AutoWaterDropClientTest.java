/*
 * Drives the mod through ticks of a falling player and judges it by what the stubs record: the
 * game-mode calls as strings, the packets sent, the inventory and the player's rotation. loadMod
 * starts the mod and hands the shared dispatcher to the command listeners once. Each test then
 * builds a fresh client with client or withBucket, places buckets and ticks it with fall until
 * landing. Because the mod's state outlives each test, mlgSwitchesTheModOffAndOn sends mlg twice
 * so the mod ends enabled, as the other tests need.
 */
package com.pelmevex.waterdrop;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket.Rot;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Starts the mod once, as Fabric does (its events and the mod's state are static), then plays falls.
class AutoWaterDropClientTest {
    private static final String OVERWORLD = "minecraft:overworld";
    /**
     * Yaw -90 and pitch 90, which is straight down in Minecraft's pitch convention, sent while the
     * player is still in the air.
     */
    private static final Rot AIM_DOWN = new Rot(-90f, 90f, false, false);
    /**
     * Shared by every test: loadMod fills it once, and each test runs commands with its own source
     * lambda.
     */
    private static final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();

    @BeforeAll
    static void loadMod() {
        new AutoWaterDropClient().onInitializeClient();
        // Runs after the entrypoint, so the mod's listener is already registered when the callback
        // hands it the dispatcher; in the reverse order mlg would be unknown.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
    }

    // A player `height` blocks above a layer of `ground` at y=63, looking at yaw 30, pitch 10.
    private static Minecraft client(String dimension, String ground, int height) {
        Minecraft mc = new Minecraft();
        mc.level = new ClientLevel(new ResourceKey(Identifier.parse(dimension)));
        // A 3 by 3 layer at y=63 is enough, since the player at x and z 0.5 falls onto block (0,
        // 63, 0).
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                mc.level.setBlockAndUpdate(new BlockPos(x, 63, z), new Block(ground).defaultBlockState());
        // The feet start at 64 + height, so a height of 20 puts them at y=84, 20 blocks above the
        // top of the ground.
        mc.player = new LocalPlayer(0.5, 64 + height, 0.5);
        mc.player.setYRot(30f);
        mc.player.setXRot(10f);
        mc.gameMode = new MultiPlayerGameMode();
        return mc;
    }

    private static Minecraft withBucket(Item bucket, int slot) {
        Minecraft mc = client(OVERWORLD, "stone", 20);
        mc.player.getInventory().setItem(slot, new ItemStack(bucket));
        return mc;
    }

    // Ticks until the player stands on the ground (a save has ended in restore by then).
    private static void fall(Minecraft mc) {
        // Capped at 200 ticks, so a fall that never lands still ends and the assertions report
        // what was recorded.
        for (int i = 0; i < 200 && !mc.player.onGround(); i++)
            mc.tick();
    }

    private static List<Object> lastSent(Minecraft mc, int count) {
        List<Object> sent = mc.getConnection().sent;
        return sent.subList(sent.size() - count, sent.size());
    }

    private static JsonObject json(String resource) throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                AutoWaterDropClientTest.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    void loaderFindsTheEntrypointAndEveryTranslationKey() throws Exception {
        JsonObject mod = json("fabric.mod.json");
        Class<?> entry = Class.forName(mod.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString());
        assertEquals(AutoWaterDropClient.class, entry);
        assertTrue(ClientModInitializer.class.isAssignableFrom(entry));

        // A relative path resolves against the working directory, so this test must run from the
        // project root.
        String source = Files.readString(Path.of("src/main/java/com/pelmevex/waterdrop/AutoWaterDropClient.java"));
        // Finds quoted literals that start with the mod id and a dot, such as the message keys
        // asserted in mlgSwitchesTheModOffAndOn, and captures each key without its quotes.
        Matcher key = Pattern.compile("\"(" + mod.get("id").getAsString() + "\\.[a-z_.]+)\"").matcher(source);
        Set<String> used = new TreeSet<>();
        while (key.find())
            used.add(key.group(1));
        // The TreeSet drops keys used more than once. The six distinct keys must then match the
        // language file exactly, so no key is untranslated and no translation is unused.
        assertEquals(6, used.size());
        assertEquals(used, new TreeSet<>(json("assets/" + mod.get("id").getAsString() + "/lang/en_us.json").keySet()));
    }

    @Test
    void mlgSwitchesTheModOffAndOn() {
        Minecraft mc = withBucket(Items.WATER_BUCKET, 3);
        // The first mlg turns the mod off, so the fall below must leave no trace; the second turns
        // it back on.
        dispatcher.execute("mlg", () -> mc);
        fall(mc);
        dispatcher.execute("mlg", () -> mc);
        assertEquals(List.of("auto-water-drop.message.disabled", "auto-water-drop.message.enabled"),
                mc.player.actionBar.stream().map(c -> c.key()).toList());
        assertEquals(List.of(), mc.gameMode.calls);
        assertEquals(List.of(), mc.getConnection().sent);
    }

    @Test
    void hotbarWaterBucketIsUsedThenPickedUpAndSlotAndViewRestored() {
        Minecraft mc = withBucket(Items.WATER_BUCKET, 3);
        fall(mc);
        // Two main-hand uses: one places the water and one picks it up. The packets switch to slot
        // 3, aim down twice with onGround false and once with it true, then switch back to slot 0
        // and send the view of yaw 30, pitch 10.
        assertEquals(List.of("useItem(MAIN_HAND)", "useItem(MAIN_HAND)"), mc.gameMode.calls);
        // The water is picked up and the view sent back only on the tick the player lands.
        assertEquals(List.of(new ServerboundSetCarriedItemPacket(3), AIM_DOWN, AIM_DOWN, new Rot(-90f, 90f, true, false),
                new ServerboundSetCarriedItemPacket(0), new Rot(30f, 10f, true, false)), lastSent(mc, 6));
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
        assertEquals(30f, mc.player.getYRot());
        assertEquals(10f, mc.player.getXRot());
    }

    // Three blocks fallen with under one left, a 4 block fall is judged on its whole height.
    @Test
    void fourBlockFallIsSavedFromTheDistanceStillToFall() {
        // Unlike the 3 block case in noAction, which must do nothing, a 4 block fall gets both
        // uses.
        Minecraft mc = client(OVERWORLD, "stone", 4);
        mc.player.getInventory().setItem(3, new ItemStack(Items.WATER_BUCKET));
        fall(mc);
        assertEquals(List.of("useItem(MAIN_HAND)", "useItem(MAIN_HAND)"), mc.gameMode.calls);
    }

    @Test
    void mainInventoryBucketIsSwappedIntoTheHeldSlotAndBack() {
        Minecraft mc = withBucket(Items.WATER_BUCKET, 12);
        Inventory inv = mc.player.getInventory();
        // The held slot 0 starts with an empty bucket, which the swap must carry to slot 12 and
        // back.
        inv.setItem(0, new ItemStack(Items.BUCKET));
        fall(mc);
        // Menu slot 36 is hotbar slot 0. Click 12 takes the water bucket, click 36 puts it in the
        // held slot and takes the empty bucket, and click 12 puts that bucket in slot 12; the same
        // three clicks after the uses undo the swap.
        List<String> swap = List.of("handleContainerInput(0, 12, 0, PICKUP)", "handleContainerInput(0, 36, 0, PICKUP)",
                "handleContainerInput(0, 12, 0, PICKUP)");
        assertEquals(Stream.of(swap, List.of("useItem(MAIN_HAND)", "useItem(MAIN_HAND)"), swap).flatMap(List::stream).toList(),
                mc.gameMode.calls);
        assertTrue(inv.getItem(12).is(Items.WATER_BUCKET));
        assertTrue(inv.getItem(0).is(Items.BUCKET));
    }

    @Test
    void offhandBucketAloneIsUsedWithoutChangingTheSlot() {
        Minecraft mc = client(OVERWORLD, "stone", 20);
        mc.player.getInventory().setSelectedSlot(2);
        mc.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.WATER_BUCKET));
        fall(mc);
        assertEquals(List.of("useItem(OFF_HAND)", "useItem(OFF_HAND)"), mc.gameMode.calls);
        // Exactly one carried-item packet is sent, and it names slot 2, the slot already held, so
        // the held slot never changes.
        assertEquals(List.of(new ServerboundSetCarriedItemPacket(2)), mc.getConnection().sent.stream()
                .filter(p -> p instanceof ServerboundSetCarriedItemPacket).toList());
        assertEquals(2, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void powderSnowIsPlacedOnTheLandingBlockOneTickLater() {
        Minecraft mc = withBucket(Items.POWDER_SNOW_BUCKET, 3);
        List<String> calls = mc.gameMode.calls;
        int switched = -1;
        int used = -1;
        for (int tick = 0; tick < 200 && !mc.player.onGround(); tick++) {
            mc.tick();
            if (switched < 0 && mc.getConnection().sent.contains(new ServerboundSetCarriedItemPacket(3)))
                switched = tick;
            if (used < 0 && !calls.isEmpty())
                used = tick;
        }
        // The placement comes exactly one tick after the switch to slot 3.
        assertEquals(switched + 1, used);
        // The only call is a click on the top face of block (0, 63, 0) at (0.5, 64.0, 0.5), the
        // block the player lands on.
        assertEquals(List.of("useItemOn(MAIN_HAND, BlockHitResult[location=(0.5, 64.0, 0.5), direction=UP, "
                + "blockPos=BlockPos[x=0, y=63, z=0], inside=false])"), calls);
        assertTrue(mc.player.getInventory().getItem(3).is(Items.BUCKET));
        // The run ends by switching back to slot 0 and sending the view of yaw 30, pitch 10 with
        // onGround true.
        assertEquals(List.of(new ServerboundSetCarriedItemPacket(0), new Rot(30f, 10f, true, false)), lastSent(mc, 2));
    }

    // Water before powder snow before fish; the hotbar before the main inventory.
    @ParameterizedTest
    @CsvSource({"cod_bucket@5 powder_snow_bucket@4 water_bucket@6, 6", "salmon_bucket@2 powder_snow_bucket@4, 4",
            "water_bucket@10 tropical_fish_bucket@7, 7"})
    void bucketChoice(String buckets, int chosen) throws Exception {
        // Each case lists name@slot pairs and the slot expected to be chosen first. Water at 6
        // beats powder snow at 4 and cod at 5. With no water, powder snow at 4 beats salmon at 2.
        // The tropical fish bucket in hotbar slot 7 beats water in main slot 10.
        Minecraft mc = client(OVERWORLD, "stone", 20);
        for (String bucket : buckets.split(" ")) {
            String[] at = bucket.split("@");
            Item item = (Item) Items.class.getField(at[0].toUpperCase()).get(null);
            mc.player.getInventory().setItem(Integer.parseInt(at[1]), new ItemStack(item));
        }
        fall(mc);
        // The first carried-item packet names the chosen slot, or gives null if none was sent.
        assertEquals(new ServerboundSetCarriedItemPacket(chosen), mc.getConnection().sent.stream()
                .filter(p -> p instanceof ServerboundSetCarriedItemPacket).findFirst().orElse(null));
    }

    static Stream<Arguments> noAction() {
        Consumer<LocalPlayer> bucket = p -> p.getInventory().setItem(3, new ItemStack(Items.WATER_BUCKET));
        return Stream.of(
                Arguments.of("onto water", OVERWORLD, "water", 20, bucket),
                Arguments.of("onto slime", OVERWORLD, "slime_block", 20, bucket),
                Arguments.of("in the nether", "minecraft:the_nether", "stone", 20, bucket),
                Arguments.of("too short to hurt", OVERWORLD, "stone", 3, bucket),
                Arguments.of("slow falling", OVERWORLD, "stone", 20,
                        bucket.andThen(p -> p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 600)))),
                Arguments.of("no bucket", OVERWORLD, "stone", 20, (Consumer<LocalPlayer>) p -> { }),
                Arguments.of("armor takes all damage", OVERWORLD, "stone", 20, bucket.andThen(p -> p.armorValue = 25)));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource
    void noAction(String name, String dimension, String ground, int height, Consumer<LocalPlayer> setup) {
        Minecraft mc = client(dimension, ground, height);
        setup.accept(mc.player);
        fall(mc);
        // Neither a game-mode call nor any packet may happen, not even a slot switch.
        assertEquals(List.of(), mc.gameMode.calls);
        assertEquals(List.of(), mc.getConnection().sent);
    }
}
