/*
 * Handles the client side of Hiraishin marks while ClientHiraishinState is active. Each
 * end-of-tick it picks the mark nearest the crosshair. A fresh use press asks the server to
 * teleport to that mark, while sneak-use on a block or entity asks the server to toggle a mark
 * there. The use callbacks and the tick share useWasDown and interactionHandledThisTick so that
 * one press is acted on only once. A HUD layer after the food bar labels every mark in the current
 * dimension near its approximate screen position, highlighting the selected one.
 */
package dev.valsalin.client.technique;

import dev.valsalin.client.ClientHiraishinState;
import dev.valsalin.entity.projectile.HiraishinMarkEntity;
import dev.valsalin.network.HiraishinMarkTogglePayload;
import dev.valsalin.network.HiraishinTeleportPayload;
import dev.valsalin.technique.HiraishinMarkData;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.Vec3;

public final class HiraishinClient {
    private static final Identifier HUD_ID = Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "hiraishin_marks_hud");
    /**
     * A mark is selectable only within 8 degrees of the look direction, that is, when the cosine
     * between look and direction to the mark exceeds about 0.990.
     */
    private static final double SELECT_DOT = Math.cos(Math.toRadians(8.0D));

    /**
     * Use-key state at the end of the previous tick, used to tell a new press from a held key.
     */
    private static boolean useWasDown;
    /**
     * Set by either use callback and cleared at the end of each tick, so the tick doesn't send a
     * second teleport for a use the callbacks already handled.
     */
    private static boolean interactionHandledThisTick;

    private HiraishinClient() {
    }

    public static void initialize() {
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            // Only main-hand use on the client side is handled, so the callback acts at most once
            // per use.
            if (!level.isClientSide() || hand != InteractionHand.MAIN_HAND || !ClientHiraishinState.isActive()) {
                return InteractionResult.PASS;
            }
            interactionHandledThisTick = true;
            if (player.isShiftKeyDown()) {
                // Only the press toggles, not the repeats of a held key.
                if (useWasDown) {
                    return InteractionResult.SUCCESS;
                }
                BlockPos pos = hitResult.getBlockPos();
                // A block toggle sends kind 0, entity ID -1, the block coordinates and the ordinal
                // of the clicked face.
                ClientPlayNetworking.send(new HiraishinMarkTogglePayload(0, -1, pos.getX(), pos.getY(), pos.getZ(), hitResult.getDirection().ordinal()));
            } else {
                // A plain use on a block teleports instead of interacting; SUCCESS then consumes
                // the use.
                requestSelectedTeleport();
            }
            return InteractionResult.SUCCESS;
        });
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            if (!level.isClientSide() || hand != InteractionHand.MAIN_HAND || !ClientHiraishinState.isActive()) {
                return InteractionResult.PASS;
            }
            interactionHandledThisTick = true;
            if (player.isShiftKeyDown()) {
                // Sneak-using a mark's visual entity toggles the mark it shows, not the visual
                // entity itself. Only the press toggles, not the repeats of a held key.
                if (useWasDown) {
                    return InteractionResult.SUCCESS;
                }
                if (entity instanceof HiraishinMarkEntity visual) {
                    HiraishinMarkData mark = findMarkById(visual.getMarkId());
                    if (mark != null) {
                        sendToggleForExistingMark(mark, visual.getBoundTargetId());
                    }
                } else {
                    // Any other entity gets an entity toggle carrying its network ID, with
                    // placeholder block fields and face -1.
                    ClientPlayNetworking.send(new HiraishinMarkTogglePayload(1, entity.getId(), 0, 0, 0, -1));
                }
            } else {
                requestSelectedTeleport();
            }
            return InteractionResult.SUCCESS;
        });
        ClientTickEvents.END_CLIENT_TICK.register(HiraishinClient::tick);
        HudElementRegistry.attachElementAfter(VanillaHudElements.FOOD_BAR, HUD_ID, (graphics, tickCounter) -> {
            Minecraft client = Minecraft.getInstance();
            if (!ClientHiraishinState.isActive() || client.player == null || client.level == null) {
                return;
            }
            // Marks are compared by dimension ID string, so marks from other dimensions aren't
            // drawn.
            String dimension = client.level.dimension().identifier().toString();
            int selected = ClientHiraishinState.getSelectedMarkId();
            Vec3 eye = client.player.getEyePosition();
            int width = graphics.guiWidth();
            int height = graphics.guiHeight();
            for (HiraishinMarkData mark : ClientHiraishinState.getMarks()) {
                if (!dimension.equals(mark.dimension())) {
                    continue;
                }
                Vec3 pos = displayPosition(mark);
                Vec3 delta = pos.subtract(eye);
                double distance = delta.length();
                // A mark practically at the eye has no usable direction and is skipped.
                if (distance < 0.01D) {
                    continue;
                }
                double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
                // Yaw and pitch follow Minecraft's convention: yaw 0 faces +Z, and positive pitch
                // looks down, hence the negation.
                double targetYaw = Math.toDegrees(Math.atan2(-delta.x, delta.z));
                double targetPitch = -Math.toDegrees(Math.atan2(delta.y, Math.max(0.00001D, horizontal)));
                // Wrapping keeps the yaw offset within -180 to 180, so a mark just behind the left
                // shoulder doesn't read as 350 degrees right.
                double yawDiff = wrapDegrees(targetYaw - client.player.getYRot());
                double pitchDiff = targetPitch - client.player.getXRot();
                // Approximate screen position from the angular offset to the view direction
                int x = (int) Math.round(width * 0.5D + yawDiff / 90.0D * width * 0.45D);
                int y = (int) Math.round(height * 0.5D + pitchDiff / 65.0D * height * 0.36D);
                // Entity marks show their plain label and block marks show it in brackets; the
                // name is cut to 24 characters.
                String name = mark.entityMark() ? mark.label() : "[" + mark.label() + "]";
                if (name.length() > 24) {
                    name = name.substring(0, 24);
                }
                // The distance shown is rounded and never below 1.
                String text = "#" + mark.id() + " " + name + "  " + Component.translatable("gui.steve_way_of_shinobi.hiraishin.distance", Math.max(1L, Math.round(distance))).getString();
                int textWidth = client.font.width(text);
                // The label is centred on x, then clamped so it stays 5 pixels from the side edges
                // and 8 from the top and bottom, which pins off-screen marks to the border.
                x = Math.max(5, Math.min(width - textWidth - 5, x - textWidth / 2));
                y = Math.max(8, Math.min(height - client.font.lineHeight - 8, y));
                boolean aimed = mark.id() == selected;
                if (aimed) {
                    graphics.fill(x - 3, y - 2, x + textWidth + 3, y + client.font.lineHeight + 1, 0xA0403510);
                }
                graphics.text(client.font, text, x, y, aimed ? 0xFFFFE56B : 0xFFE7D7FF, true);
            }
        });
    }

    private static void tick(Minecraft client) {
        // While there's no player or level, a screen is open or the technique is inactive, the
        // selection is cleared. The key state is still recorded so that a use key already held
        // when the technique activates doesn't count as a press.
        if (client.player == null || client.level == null || client.gui.screen() != null || !ClientHiraishinState.isActive()) {
            ClientHiraishinState.setSelectedMarkId(-1);
            useWasDown = client.options.keyUse.isDown();
            interactionHandledThisTick = false;
            return;
        }
        ClientHiraishinState.setSelectedMarkId(findSelectedMark(client));
        boolean useDown = client.options.keyUse.isDown();
        // Only a new press counts, and only if no block or entity callback handled it this tick
        // and the player isn't sneaking. This covers using the key while aiming at the air.
        if (useDown && !useWasDown && !interactionHandledThisTick && !client.player.isShiftKeyDown()) {
            requestSelectedTeleport();
        }
        useWasDown = useDown;
        interactionHandledThisTick = false;
    }

    private static int findSelectedMark(Minecraft client) {
        Vec3 eye = client.player.getEyePosition();
        Vec3 look = client.player.getLookAngle().normalize();
        String dimension = client.level.dimension().identifier().toString();
        int bestId = -1;
        // Starting from the threshold means marks outside the 8-degree cone never win, and -1
        // stays the result.
        double bestDot = SELECT_DOT;
        double bestDistance = Double.MAX_VALUE;
        for (HiraishinMarkData mark : ClientHiraishinState.getMarks()) {
            if (!dimension.equals(mark.dimension())) {
                continue;
            }
            Vec3 delta = displayPosition(mark).subtract(eye);
            double distance = delta.length();
            // Marks closer than 0.2 blocks are skipped, since their direction is unreliable.
            if (distance < 0.2D) {
                continue;
            }
            double dot = look.dot(delta.scale(1.0D / distance));
            // Prefer the mark closest to the crosshair; on near-equal angles, prefer the nearer one
            if (dot > bestDot + 0.0001D || (Math.abs(dot - bestDot) < 0.0001D && distance < bestDistance)) {
                bestDot = dot;
                bestDistance = distance;
                bestId = mark.id();
            }
        }
        return bestId;
    }

    /**
     * Linear scan of the client's mark list; returns null when no mark has that ID.
     */
    private static HiraishinMarkData findMarkById(int markId) {
        for (HiraishinMarkData mark : ClientHiraishinState.getMarks()) {
            if (mark.id() == markId) {
                return mark;
            }
        }
        return null;
    }

    private static void sendToggleForExistingMark(HiraishinMarkData mark, int boundTargetId) {
        // An entity mark can only be toggled through its bound target, so nothing is sent when no
        // target ID (negative) is known.
        if (mark.entityMark()) {
            if (boundTargetId >= 0) {
                ClientPlayNetworking.send(new HiraishinMarkTogglePayload(1, boundTargetId, 0, 0, 0, -1));
            }
            return;
        }
        // Block coordinates are cast to int and sent with the stored face, matching the form a
        // direct block toggle uses.
        ClientPlayNetworking.send(new HiraishinMarkTogglePayload(0, -1, (int) mark.x(), (int) mark.y(), (int) mark.z(), mark.face()));
    }

    private static void requestSelectedTeleport() {
        int selected = ClientHiraishinState.getSelectedMarkId();
        // Only a positive ID is sent; -1 means nothing is selected.
        if (selected > 0) {
            ClientPlayNetworking.send(new HiraishinTeleportPayload(selected));
        }
    }

    public static Vec3 displayPosition(HiraishinMarkData mark) {
        if (mark.entityMark()) {
            return new Vec3(mark.x(), mark.y(), mark.z());
        }
        // Block marks sit at the block centre pushed 0.505 along the face normal, just outside the
        // surface. For face UP, a mark at 10,64,-3 displays at 10.5, 65.005, -2.5. The face index
        // is clamped to 0 through 5 so a bad value can't index out of bounds.
        Direction[] directions = Direction.values();
        int faceIndex = Math.max(0, Math.min(directions.length - 1, mark.face()));
        Direction face = directions[faceIndex];
        return new Vec3(mark.x() + 0.5D + face.getStepX() * 0.505D, mark.y() + 0.5D + face.getStepY() * 0.505D, mark.z() + 0.5D + face.getStepZ() * 0.505D);
    }

    private static double wrapDegrees(double degrees) {
        // Java's % keeps the sign of the dividend, so the remainder lies between -360 and 360 and
        // is then folded into [-180, 180). For example, 350 becomes -10 and -190 becomes 170.
        double wrapped = degrees % 360.0D;
        if (wrapped >= 180.0D) {
            wrapped -= 360.0D;
        }
        if (wrapped < -180.0D) {
            wrapped += 360.0D;
        }
        return wrapped;
    }
}
