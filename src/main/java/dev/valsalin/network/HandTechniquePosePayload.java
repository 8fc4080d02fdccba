/*
 * Packs an entity id, a numeric pose code and an on/off flag into one custom packet, and names the
 * pose codes as int constants from 1 to 25. A sender picks one of these constants for pose and the
 * receiver compares the decoded int against the same constants; the codec itself accepts any int,
 * so unknown codes reach the receiver unfiltered.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Sets or clears a hand technique pose on an entity. */
public record HandTechniquePosePayload(int entityId, int pose, boolean active) implements CustomPacketPayload {
    public static final Type<HandTechniquePosePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "hand_technique_pose"));
    /**
     * Wire order is entityId, pose, active: two four-byte ints and a one-byte boolean, nine bytes
     * in all, decoded positionally in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HandTechniquePosePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, HandTechniquePosePayload::entityId,
                    ByteBufCodecs.INT, HandTechniquePosePayload::pose,
                    ByteBufCodecs.BOOL, HandTechniquePosePayload::active,
                    HandTechniquePosePayload::new);

    /**
     * Codes start at 1, so a pose of 0 matches none of them. These numbers are the wire values, so
     * changing one changes which pose that value selects on both ends, and two constants must
     * never share a number.
     */
    public static final int RARIATTO = 1;
    public static final int RAIGYAKU = 2;
    public static final int JIRAIKEN = 3;
    public static final int KENGAN = 4;
    public static final int KAJUGAN = 5;
    public static final int MIZUDEPPO = 6;
    public static final int GOSUIWAN = 7;
    public static final int SUIKA = 8;
    public static final int HOMATSU = 9;
    public static final int HOMATSU_KOUSHU = 10;
    public static final int KAZE_NO_YAIBA = 11;
    public static final int CHIDORI = 12;
    public static final int CHIDORI_THRUST = 13;
    public static final int RASENGAN = 14;
    public static final int RASENGAN_THRUST = 15;
    /**
     * Rasengan-named codes run 14 to 17 as independent values; nothing here groups them, so any
     * check for a family of poses has to list each code.
     */
    public static final int RASENGAN_ASSISTED = 16;
    public static final int RASENGAN_CHIDORI_RECOVERY = 17;
    public static final int KIRIN = 18;
    public static final int GOLEM_FINAL_SEAL = 19;
    public static final int TATE_EBOSHI = 20;
    public static final int JIGOKUZUKI = 21;
    public static final int JIGOKUZUKI_THRUST = 22;
    public static final int CHAKURA_KYOKA_KAIRIKI = 23;
    public static final int BYAKUGO_VISIBLE = 24;
    /**
     * Highest code in use; a new pose should take 26 or above to stay distinct.
     */
    public static final int BYAKUGO_RELEASED = 25;

    /**
     * Returns TYPE so the networking layer can pair this payload with its registered codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
