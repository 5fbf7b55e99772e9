// Stand-in for Minecraft's ServerboundMovePlayerPacket: Rot sends the player's rotation.
package net.minecraft.network.protocol.game;

public final class ServerboundMovePlayerPacket {
    public record Rot(float yRot, float xRot, boolean onGround, boolean horizontalCollision) {
    }
}
