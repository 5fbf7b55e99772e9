// Stand-in for Minecraft's MultiPlayerGameMode: keeps each call as a readable line, in order.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

import java.util.ArrayList;
import java.util.List;

public class MultiPlayerGameMode {
    public final List<String> calls = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    public void useItem(LocalPlayer player, InteractionHand hand) {
        calls.add("useItem(" + hand + ")");
    }

    public void useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        calls.add("useItemOn(" + hand + ", " + hit + ")");
    }

    // A PICKUP click in the player's inventory menu (36..44 is hotbar 0..8, 9..35 is main 9..35)
    // swaps the carried stack with the slot's: a pick up, a put down or a swap.
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, LocalPlayer player) {
        calls.add("handleContainerInput(" + containerId + ", " + slot + ", " + button + ", " + input + ")");
        Inventory inv = player.getInventory();
        int index = slot >= 36 ? slot - 36 : slot;
        ItemStack inSlot = inv.getItem(index);
        inv.setItem(index, carried);
        carried = inSlot;
    }
}
