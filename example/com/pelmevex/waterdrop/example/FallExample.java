// Example host, not part of the mod: does what Fabric Loader, Fabric API and the client do for the
// mod. It creates the client entrypoints that fabric.mod.json names, sends typed commands to the
// dispatcher they registered with, and runs client ticks of a falling player, printing what the mod
// did. Options are key=value; see the README.
package com.pelmevex.waterdrop.example;

import com.google.gson.JsonElement;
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
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class FallExample {
    /**
     * The top of the ground layer is at y=64, so feet standing on it are at 64. The height option
     * and the printed height both count from there; for example, height=20 starts the feet at
     * y=84.
     */
    private static final int GROUND_Y = 63;

    public static void main(String[] args) throws Exception {
        // Copied into a HashMap because Map.of is immutable and the put below would throw. Its
        // keys are also the only options accepted.
        Map<String, String> opt = new HashMap<>(Map.of("dimension", "minecraft:overworld", "ground", "stone",
                "height", "20", "selected", "0", "bucket", "water_bucket", "slot", "3", "commands", ""));
        for (String arg : args) {
            String[] kv = arg.split("=", 2);
            // An argument without '=' or with an unknown key stops the run. The split limit of 2
            // keeps any later '=' in the value, so commands=a=b gives the value a=b.
            if (kv.length < 2 || !opt.containsKey(kv[0]))
                throw new IllegalArgumentException("unknown option: " + arg + " (known: " + opt.keySet() + ")");
            opt.put(kv[0], kv[1]);
        }

        // What the loader does: create each client entrypoint by its class name and initialize it.
        JsonObject mod = readJson("fabric.mod.json");
        // Every class named under entrypoints.client is built with its no-argument constructor and
        // initialized before any registration callback is invoked, so the listeners these
        // entrypoints register are in place for it.
        for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = Class.forName(entry.getAsString());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        // The mod id from fabric.mod.json picks the English language file that show uses to turn
        // keys into text.
        JsonObject lang = readJson("assets/" + mod.get("id").getAsString() + "/lang/en_us.json");

        Minecraft mc = new Minecraft();
        mc.level = new ClientLevel(new ResourceKey(Identifier.parse(opt.get("dimension"))));
        BlockState ground = new Block(opt.get("ground")).defaultBlockState();
        // A 17 by 17 layer from -8 to 8 lies under the player, whose x and z of 0.5 put it over
        // block (0, 63, 0).
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++)
                mc.level.setBlockAndUpdate(new BlockPos(x, GROUND_Y, z), ground);
        LocalPlayer player = new LocalPlayer(0.5, GROUND_Y + 1 + Double.parseDouble(opt.get("height")), 0.5);
        mc.player = player;
        mc.gameMode = new MultiPlayerGameMode();
        Inventory inv = player.getInventory();
        inv.setSelectedSlot(Integer.parseInt(opt.get("selected")));
        // The bucket name is upper-cased and read as a static field of Items, so water_bucket
        // gives Items.WATER_BUCKET. The value none leaves the player without a bucket, and an
        // unknown name throws NoSuchFieldException.
        Item bucket = opt.get("bucket").equals("none") ? null
                : (Item) Items.class.getField(opt.get("bucket").toUpperCase()).get(null);
        // slot=offhand puts the bucket in the off hand; any other value must be an inventory
        // index.
        if (bucket != null && opt.get("slot").equals("offhand"))
            player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(bucket));
        else if (bucket != null)
            inv.setItem(Integer.parseInt(opt.get("slot")), new ItemStack(bucket));

        // What Fabric API does: hand the registration callbacks the dispatcher, then send it commands.
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        // FabricClientCommandSource has one abstract method, getClient, so this lambda is a source
        // whose client is mc.
        FabricClientCommandSource source = () -> mc;
        // Commands are comma separated, as in commands=mlg,mlg. The empty default splits into one
        // empty string, which is skipped.
        for (String command : opt.get("commands").split(",")) {
            if (command.isEmpty())
                continue;
            System.out.println("/" + command);
            try {
                dispatcher.execute(command, source);
            } catch (IllegalArgumentException e) {
                System.out.println("  " + e.getMessage());
            }
            show(player, lang);
        }

        // Both lists grow as the mod acts. The sizes taken before each tick pick out just what
        // that tick added.
        List<Object> sent = mc.getConnection().sent;
        List<String> calls = mc.gameMode.calls;
        int tick = 0;
        while (!player.onGround() && tick < 200) {
            tick++;
            int sentBefore = sent.size();
            int callsBefore = calls.size();
            mc.tick();
            // Only ticks on which the mod sent a packet or made a game-mode call are printed.
            if (sent.size() > sentBefore || calls.size() > callsBefore) {
                System.out.printf("tick %d: height %.2f, fall distance %.2f%n", tick, player.getY() - GROUND_Y - 1, player.fallDistance);
                sent.subList(sentBefore, sent.size()).forEach(p -> System.out.println("  sent " + p));
                calls.subList(callsBefore, calls.size()).forEach(c -> System.out.println("  " + c));
            }
            show(player, lang);
        }

        // The bucket as given, or emptied by a powder snow placement.
        Predicate<ItemStack> isBucket = s -> bucket != null && (s.is(bucket) || s.is(Items.BUCKET));
        String where = "none";
        // Scanning from slot 35 down to 0 and overwriting leaves the lowest matching slot. The off
        // hand is checked afterwards, so it wins over any slot.
        for (int slot = 35; slot >= 0; slot--)
            if (isBucket.test(inv.getItem(slot)))
                where = String.valueOf(slot);
        if (isBucket.test(player.getOffhandItem()))
            where = "offhand";
        System.out.printf("%s at tick %d; selected slot %d, bucket in slot %s, yaw %.1f, pitch %.1f%n",
                player.onGround() ? "landed" : "still falling", tick, inv.getSelectedSlot(), where,
                player.getYRot(), player.getXRot());
    }

    private static JsonObject readJson(String resource) throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                FallExample.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    // Prints what the player was shown, as the game would: the English text with its arguments.
    private static void show(LocalPlayer player, JsonObject lang) {
        // Action bar messages print before chat. Each list is cleared after printing, so each call
        // shows only the messages added since the last one.
        for (List<Component> shown : List.of(player.actionBar, player.chat)) {
            for (Component c : shown) {
                // A key missing from the language file prints as the key itself. String.format
                // then fills the text's format specifiers with the arguments.
                String text = lang.has(c.key()) ? lang.get(c.key()).getAsString() : c.key();
                System.out.println("  " + (shown == player.chat ? "chat: " : "action bar: ") + String.format(text, c.args().toArray()));
            }
            shown.clear();
        }
    }
}
