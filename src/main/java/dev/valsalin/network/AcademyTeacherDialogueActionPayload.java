/*
 * Packs a teacher entity id and an action code into one payload. The codec writes the two ints in
 * declaration order and reads them back in that order to call the constructor.
 */
package dev.valsalin.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AcademyTeacherDialogueActionPayload(int teacherEntityId, int action) implements CustomPacketPayload {
    /**
     * Action codes start at 1. The codec accepts any int, so a value outside 1 to 4 still decodes,
     * and the reader has to match it against these constants itself.
     */
    public static final int ACTION_ACCEPT_CLONE_PREPARATION = 1;
    public static final int ACTION_START_BUNSHIN_EXAM = 2;
    public static final int ACTION_CLAIM_GENIN_REWARD = 3;
    public static final int ACTION_CLOSE_DIALOGUE = 4;

    public static final Type<AcademyTeacherDialogueActionPayload> TYPE = new Type<>(
        Identifier.fromNamespaceAndPath("steve_way_of_shinobi", "academy_teacher_dialogue_action")
    );
    /**
     * Eight bytes go on the wire: teacherEntityId first, then action, each as a fixed-width int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AcademyTeacherDialogueActionPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.INT,
        AcademyTeacherDialogueActionPayload::teacherEntityId,
        ByteBufCodecs.INT,
        AcademyTeacherDialogueActionPayload::action,
        AcademyTeacherDialogueActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
