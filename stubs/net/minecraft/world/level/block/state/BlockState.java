// Stand-in for Minecraft's BlockState: a block's air, fluid and collision shape.
package net.minecraft.world.level.block.state;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final boolean air;
    private final boolean fluid;

    public BlockState(Block block, boolean air, boolean fluid) {
        this.block = block;
        this.air = air;
        this.fluid = fluid;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return air;
    }

    public FluidState getFluidState() {
        return new FluidState(!fluid);
    }

    /**
     * Ignores level and pos, and gives every non-air, non-fluid block a full cube, unlike
     * Minecraft.
     */
    public VoxelShape getCollisionShape(ClientLevel level, BlockPos pos) {
        return air || fluid ? VoxelShape.EMPTY : VoxelShape.BLOCK;
    }
}
