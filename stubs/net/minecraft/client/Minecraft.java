// Stand-in for the Minecraft client: its level, player, game mode and connection, and its tick.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    private final ClientPacketListener connection = new ClientPacketListener();

    public ClientPacketListener getConnection() {
        return connection;
    }

    // The player moves, then END_CLIENT_TICK fires, as the real client's tick ends.
    public void tick() {
        if (player != null && level != null)
            player.tick(level);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
