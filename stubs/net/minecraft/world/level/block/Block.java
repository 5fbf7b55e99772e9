// Stand-in for Minecraft's Block: "air" is air, "water" and "lava" are fluids with no collision
// shape, and any other name is a full cube.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final BlockState defaultState;

    public Block(String name) {
        this.name = name;
        defaultState = new BlockState(this, name.equals("air"), name.equals("water") || name.equals("lava"));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + name + "}";
    }
}
