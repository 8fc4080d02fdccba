/*
 * Freezes a player held by KagemaneNoJutsu at the network layer. While isMovementLocked reports
 * true for the listener's player, movement and player-input packets are cancelled at the head of
 * their handlers, so the server applies nothing from them.
 */
package dev.valsalin.mixin;

import dev.valsalin.technique.KagemaneNoJutsu;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerKagemaneMixin {
    @Inject(method = "handleMovePlayer", at = @At("HEAD"), cancellable = true)
    private void shinobi$blockKagemaneMove(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        final ServerGamePacketListenerImpl self =
                (ServerGamePacketListenerImpl) (Object) this;
        // Cancelling at HEAD skips the whole vanilla handler for this packet, not just its
        // movement part.
        if (KagemaneNoJutsu.isMovementLocked(self.getPlayer())) {
            ci.cancel();
        }
    }

    @Inject(method = "handlePlayerInput", at = @At("HEAD"), cancellable = true)
    private void shinobi$blockKagemaneInput(ServerboundPlayerInputPacket packet, CallbackInfo ci) {
        final ServerGamePacketListenerImpl self =
                (ServerGamePacketListenerImpl) (Object) this;
        // Uses the same lock check, so key input is dropped whenever movement is.
        if (KagemaneNoJutsu.isMovementLocked(self.getPlayer())) {
            ci.cancel();
        }
    }
}
