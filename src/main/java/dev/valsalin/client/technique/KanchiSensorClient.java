/*
 * Keeps a client-side set of sensed entities, each mapped from its network ID to remaining ticks.
 * mark adds or extends an entry, isMarked answers whether an entity currently has one, and the
 * tick counts every entry down and drops it at zero. Entries are wiped whenever the client has no
 * level or player.
 */
package dev.valsalin.client.technique;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class KanchiSensorClient {
    /**
     * Plain HashMap, so all access has to stay on the client thread.
     */
    private static final Map<Integer, Integer> MARKS = new HashMap<>();

    private KanchiSensorClient() {
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(KanchiSensorClient::tick);
    }

    public static void mark(Minecraft client, int entityId, int durationTicks) {
        if (client.level == null || durationTicks <= 0) {
            return;
        }
        // Merging with max means re-marking can extend but never shorten. For example, an entity
        // with 40 ticks left that is marked for 20 keeps 40.
        MARKS.merge(entityId, Math.max(1, durationTicks), Math::max);
    }

    public static boolean isMarked(Entity entity) {
        if (entity == null || MARKS.isEmpty()) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return false;
        }
        // Each stored ID is resolved through the level and compared by identity, so the cost grows
        // with the number of marks.
        for (Map.Entry<Integer, Integer> entry : MARKS.entrySet()) {
            if (entry.getValue() > 0 && client.level.getEntity(entry.getKey()) == entity) {
                return true;
            }
        }
        return false;
    }

    public static void clear(Minecraft client) {
        MARKS.clear();
    }

    private static void tick(Minecraft client) {
        if (client.level == null || client.player == null) {
            MARKS.clear();
            return;
        }
        Iterator<Map.Entry<Integer, Integer>> iterator = MARKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            // A mark of 3 becomes 2, then 1, and is removed on the third tick.
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }
}
