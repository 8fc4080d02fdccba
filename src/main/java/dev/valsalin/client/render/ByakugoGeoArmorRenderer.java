/*
 * Applies the same scheme as BodyAttachmentGeoArmorRenderer to the head slot.
 * createAttachmentRenderState captures the vanilla head part pose into an isolated state that
 * copies only light, outline and camera distance from the player. adjustModelBonesForRender copies
 * that pose onto the bipedHead bone when rendering the HEAD segment.
 */
package dev.valsalin.client.render;

import com.geckolib.animatable.GeoItem;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoArmorRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.google.common.reflect.TypeToken;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

import org.joml.Vector3f;

/**
 * Byakugo GeckoLib renderer that maps GeckoLib's {@code bipedHead} bone onto
 * the player's real HEAD part, reapplying the captured head pose every frame.
 */
public final class ByakugoGeoArmorRenderer<T extends Item & GeoItem> extends GeoArmorRenderer<T, AvatarRenderState> {
    /**
     * This ticket carries the head pose from state creation to bone adjustment. Its key differs
     * from the body attachment ticket.
     */
    private static final DataTicket<AnchorPose> SHINOBI_HEAD_POSE = DataTicket.create(
            "steve_way_of_shinobi_byakugo_head_pose", new TypeToken<AnchorPose>() {});

    /**
     * The pose is kept as plain floats, detached from the live ModelPart.
     */
    private record AnchorPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        private static AnchorPose capture(ModelPart part) {
            return new AnchorPose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot);
        }
    }

    public ByakugoGeoArmorRenderer(T item) {
        super(item);
    }

    public AvatarRenderState createAttachmentRenderState(
            T item,
            GeoArmorRenderer.RenderData renderData,
            AvatarRenderState playerState) {
        // The head must already be posed for this frame, or the item will lag a frame behind the
        // head's look direction.
        AnchorPose headPose = AnchorPose.capture(renderData.baseModel().head);
        AvatarRenderState isolatedState = new AvatarRenderState();
        // A fresh state with partial tick 0.0F keeps other player fields out of this render.
        AvatarRenderState result = (AvatarRenderState) fillRenderState(item, renderData, isolatedState, 0.0F);
        result.addGeckolibData(SHINOBI_HEAD_POSE, headPose);
        result.lightCoords = playerState.lightCoords;
        result.outlineColor = playerState.outlineColor;
        result.distanceToCameraSq = playerState.distanceToCameraSq;
        return result;
    }

    @Override
    public List<ArmorSegment> getSegmentsForSlot(AvatarRenderState renderState, EquipmentSlot slot) {
        // Only HEAD maps to a segment. Other slots yield an empty list, so nothing is adjusted for
        // them.
        return slot == EquipmentSlot.HEAD ? List.of(ArmorSegment.HEAD) : List.of();
    }

    @Override
    public String getBoneNameForSegment(AvatarRenderState renderState, ArmorSegment segment) {
        return segment == ArmorSegment.HEAD ? "bipedHead" : super.getBoneNameForSegment(renderState, segment);
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<AvatarRenderState> renderPassInfo, BoneSnapshots snapshots) {
        AvatarRenderState renderState = renderPassInfo.renderState();
        // This throws a NullPointerException if GeckoLib has not set the current slot on the
        // state.
        EquipmentSlot slot = Objects.requireNonNull(renderState.getGeckolibData(CURRENT_SLOT));
        AnchorPose headPose = renderState.getGeckolibData(SHINOBI_HEAD_POSE);

        // Without a captured pose, as in states built elsewhere, the bone is left unchanged.
        if (headPose == null) {
            return;
        }

        for (ArmorSegment segment : getSegmentsForSlot(renderState, slot)) {
            snapshots.get(getBoneNameForSegment(renderState, segment)).ifPresent(snapshot -> {
                // modelPartMatcher turns the head part's position into bone-space translation.
                Vector3f bonePos = segment.modelPartMatcher.apply(new Vector3f(
                        headPose.x(), headPose.y(), headPose.z()));

                // X and Y rotations are negated and Z is kept, the same sign handling as the body
                // attachment. Changing a sign mirrors the item's tilt on that axis.
                snapshot.setRotX(-headPose.xRot())
                        .setRotY(-headPose.yRot())
                        .setRotZ(headPose.zRot())
                        .setTranslateX(bonePos.x)
                        .setTranslateY(bonePos.y)
                        .setTranslateZ(bonePos.z);
            });
        }
    }
}
