/*
 * GeckoLib armor renderer for a chest-slot attachment that renders from its own render state
 * instead of the player's. createAttachmentRenderState snapshots the vanilla body part pose, fills
 * a fresh state, attaches the pose under a data ticket, and copies light, outline and camera
 * distance. When bones are adjusted, adjustModelBonesForRender reads that pose back and writes it
 * onto the bipedBody bone. getSegmentsForSlot and getBoneNameForSegment tie the CHEST slot to that
 * bone.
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
 * Player renderer for one body attachment armor slice. Each attachment decides
 * which pieces it owns by overriding {@link #getSegmentsForSlot}.
 *
 * <p>The captured body pose is reapplied to the {@code bipedBody} bone so the
 * attachment follows the player's current body transform.
 */
public final class BodyAttachmentGeoArmorRenderer<T extends Item & GeoItem>
        extends GeoArmorRenderer<T, AvatarRenderState> {
    /**
     * This ticket carries the pose from state creation to bone adjustment. A namespaced key keeps
     * it from clashing with other GeckoLib data.
     */
    private static final DataTicket<AnchorPose> SHINOBI_BODY_POSE = DataTicket.create(
            "steve_way_of_shinobi_body_attachment_pose", new TypeToken<AnchorPose>() {});

    /**
     * The pose is stored as plain floats, so later edits to the ModelPart during the same frame do
     * not change it.
     */
    private record AnchorPose(float x, float y, float z, float xRot, float yRot, float zRot) {
        private static AnchorPose capture(ModelPart part) {
            return new AnchorPose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot);
        }
    }

    public BodyAttachmentGeoArmorRenderer(T item) {
        super(item);
    }

    /**
     * Build a fresh render state carrying the captured body pose, copying only
     * lighting, outline color and camera distance from the player's state.
     */
    public AvatarRenderState createAttachmentRenderState(
            T item,
            GeoArmorRenderer.RenderData renderData,
            AvatarRenderState playerState) {
        // The pose is captured from the base model at call time, so this must run after the player
        // model has been posed for the frame.
        AnchorPose bodyPose = AnchorPose.capture(renderData.baseModel().body);
        AvatarRenderState isolatedState = new AvatarRenderState();
        // Starting from a new state keeps all other player fields out of the attachment's render.
        // The partial tick is fixed at 0.0F.
        AvatarRenderState result = (AvatarRenderState) fillRenderState(item, renderData, isolatedState, 0.0F);
        result.addGeckolibData(SHINOBI_BODY_POSE, bodyPose);
        result.lightCoords = playerState.lightCoords;
        result.outlineColor = playerState.outlineColor;
        result.distanceToCameraSq = playerState.distanceToCameraSq;
        return result;
    }

    @Override
    public List<ArmorSegment> getSegmentsForSlot(AvatarRenderState renderState, EquipmentSlot slot) {
        // Any other slot returns an empty list, so the loop in adjustModelBonesForRender then does
        // nothing.
        return slot == EquipmentSlot.CHEST ? List.of(ArmorSegment.CHEST) : List.of();
    }

    @Override
    public String getBoneNameForSegment(AvatarRenderState renderState, ArmorSegment segment) {
        if (segment == ArmorSegment.CHEST) {
            return "bipedBody";
        }

        return super.getBoneNameForSegment(renderState, segment);
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<AvatarRenderState> renderPassInfo, BoneSnapshots snapshots) {
        AvatarRenderState renderState = renderPassInfo.renderState();
        // GeckoLib is expected to have set CURRENT_SLOT. If it has not, requireNonNull throws a
        // NullPointerException here.
        EquipmentSlot slot = Objects.requireNonNull(renderState.getGeckolibData(CURRENT_SLOT));
        AnchorPose bodyPose = renderState.getGeckolibData(SHINOBI_BODY_POSE);

        // States not built by createAttachmentRenderState carry no pose, so their bones are left
        // as they are.
        if (bodyPose == null) {
            return;
        }

        for (ArmorSegment segment : getSegmentsForSlot(renderState, slot)) {
            snapshots.get(getBoneNameForSegment(renderState, segment)).ifPresent(snapshot -> {
                // modelPartMatcher converts the vanilla part position into the bone's translation
                // space.
                Vector3f bonePos = segment.modelPartMatcher.apply(new Vector3f(
                        bodyPose.x(), bodyPose.y(), bodyPose.z()));

                // X and Y rotations are negated and Z is not. Changing these signs would mirror
                // the attachment's tilt on that axis relative to the body.
                snapshot.setRotX(-bodyPose.xRot())
                        .setRotY(-bodyPose.yRot())
                        .setRotZ(bodyPose.zRot())
                        .setTranslateX(bonePos.x)
                        .setTranslateY(bonePos.y)
                        .setTranslateZ(bonePos.z);
            });
        }
    }
}
