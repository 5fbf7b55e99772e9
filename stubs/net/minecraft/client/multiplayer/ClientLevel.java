// Stand-in for Minecraft's ClientLevel: a dimension and the blocks set in it, air elsewhere.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import java.util.HashMap;
import java.util.Map;

public class ClientLevel {
    private static final BlockState AIR = new Block("air").defaultBlockState();
    private final ResourceKey dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public ClientLevel(ResourceKey dimension) {
        this.dimension = dimension;
    }

    public ResourceKey dimension() {
        return dimension;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    /**
     * Only stores the state; Minecraft's version returns a boolean and updates neighbouring
     * blocks.
     */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }
}
