/*
 * GeckoLib armor renderer for shinobi clothing worn by avatars, with one instance per item.
 * addRenderData stores a per-wearer snapshot (hand-seal progress, shosen flag, sprinting) in the
 * render state under a data ticket. adjustModelBonesForRender reads that snapshot back to pose the
 * clothing bones, animates the tunic strips, and narrows the arm bones on slim player models.
 * getSegmentsForSlot lets some items worn in one slot also draw other body segments, so a single
 * item can cover a whole outfit.
 */
package dev.valsalin.client.render;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.GeoArmorRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.google.common.reflect.TypeToken;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.item.ModItems;
import dev.valsalin.item.ShinobiClothingItem;
import dev.valsalin.mixin.client.PlayerModelSlimAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;

import org.jspecify.annotations.Nullable;

public final class ShinobiClothingGeoArmorRenderer
        extends GeoArmorRenderer<ShinobiClothingItem, AvatarRenderState> {
    /**
     * On slim player models each armor arm bone is squeezed to 75% of its x scale and shifted
     * 0.25: the right arm in the positive direction, the left in the negative.
     */
    private static final float SLIM_ARM_X_SCALE = 0.75F;
    private static final float SLIM_ARM_RECENTER = 0.25F;
    /**
     * The TypeToken keeps ClothingPose as the ticket's value type, so getGeckolibData returns it
     * without a cast.
     */
    private static final DataTicket<ClothingPose> SHINOBI_CLOTHING_POSE =
            DataTicket.create(
                    "steve_way_of_shinobi_clothing_pose",
                    new TypeToken<ClothingPose>() {
                    });

    /**
     * Compared by identity against ModItems constants to choose segments and per-item animation.
     */
    private final ShinobiClothingItem item;

    /**
     * Values captured in addRenderData and read back in adjustModelBonesForRender within the same
     * render state.
     */
    private record ClothingPose(
            float handSealProgress,
            boolean shosenActive,
            boolean narutoRun) {
    }

    public ShinobiClothingGeoArmorRenderer(
            final ShinobiClothingItem animatable) {
        super(animatable);
        item = animatable;
    }

    @Override
    public void addRenderData(
            final ShinobiClothingItem animatable,
            final @Nullable RenderData renderData,
            final AvatarRenderState renderState,
            final float partialTick) {
        // Without render data no pose is stored, so adjustModelBonesForRender later finds null and
        // skips the seal and run poses.
        if (renderData == null) {
            return;
        }

        final var wearer = renderData.entity();
        final var wearerId = wearer.getUUID();
        // Seal progress and shosen state are looked up by the wearer's UUID, so each player's
        // clothing follows that player's input state.
        renderState.addGeckolibData(SHINOBI_CLOTHING_POSE, new ClothingPose(
                HandSealInput.getPoseProgressFor(wearerId),
                HandSealInput.isShosenActive(wearerId),
                wearer.isSprinting()));
    }

    @Override
    public List<ArmorSegment> getSegmentsForSlot(
            final AvatarRenderState renderState,
            final EquipmentSlot slot) {
        // For these two chest items the list replaces the parent's segments entirely and adds the
        // head.
        if ((item == ModItems.KOFTAMASKA || item == ModItems.VETROVKA)
                && slot == EquipmentSlot.CHEST) {
            return List.of(
                    ArmorSegment.HEAD,
                    ArmorSegment.CHEST,
                    ArmorSegment.LEFT_ARM,
                    ArmorSegment.RIGHT_ARM);
        }

        // The tunic suit in the legs slot keeps the parent's leg segments and adds the chest;
        // List.copyOf returns an unmodifiable list.
        if (slot == EquipmentSlot.LEGS
                && item == ModItems.SHINOBI_TUNIC_SUIT) {
            final var segments = new ArrayList<>(super.getSegmentsForSlot(
                    renderState,
                    slot));
            segments.add(ArmorSegment.CHEST);
            return List.copyOf(segments);
        }

        // Full suits worn in the legs slot also draw the chest and both arms; the hooded jacket
        // adds the head as well.
        if (slot == EquipmentSlot.LEGS && isFullSuitInLegs(item)) {
            final var segments = new ArrayList<>(super.getSegmentsForSlot(
                    renderState,
                    slot));
            segments.add(ArmorSegment.CHEST);
            segments.add(ArmorSegment.LEFT_ARM);
            segments.add(ArmorSegment.RIGHT_ARM);
            if (item == ModItems.SHINOBI_PANTS_HOODED_JACKET) {
                segments.add(ArmorSegment.HEAD);
            }
            return List.copyOf(segments);
        }

        return super.getSegmentsForSlot(renderState, slot);
    }

    @Override
    public void adjustModelBonesForRender(
            final RenderPassInfo<AvatarRenderState> renderPassInfo,
            final BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(renderPassInfo, snapshots);
        final AvatarRenderState renderState = renderPassInfo.renderState();
        // CURRENT_SLOT must be present; requireNonNull throws a NullPointerException if it is not.
        final EquipmentSlot slot = Objects.requireNonNull(
                renderState.getGeckolibData(CURRENT_SLOT));
        final ClothingPose clothingPose =
                renderState.getGeckolibData(SHINOBI_CLOTHING_POSE);

        if (clothingPose != null) {
            // Active shosen forces the full seal pose; the run pose is used only when seal
            // progress is at most 0.001, so sealing always wins.
            final float sealProgress = clothingPose.shosenActive()
                    ? 1.0F
                    : clothingPose.handSealProgress();
            if (sealProgress > 0.001F) {
                applyHandSealPoseToClothing(snapshots, sealProgress);
            } else if (clothingPose.narutoRun()) {
                applyNarutoRunPoseToClothing(snapshots);
            }
        }

        if (slot == EquipmentSlot.LEGS
                && item == ModItems.SHINOBI_TUNIC_SUIT) {
            // Walk speed is capped at 1.15; at move 1 the front strip lifts between 0.48 and 1.0
            // rad and the back strip between 0.34 and 0.76 rad as bounce goes from 0 to 1, plus a
            // flutter of up to ±0.075.
            final float move = Mth.clamp(
                    renderState.walkAnimationSpeed,
                    0.0F,
                    1.15F);
            final float phase = renderState.walkAnimationPos * 0.95F;
            // Lift the front and back strips with walking speed and add a
            // small flutter on top.
            final float bounce = Math.abs(Mth.sin(phase * 1.35F));
            final float frontLift = move * (0.48F + bounce * 0.52F);
            final float backLift = move * (0.34F + bounce * 0.42F);
            final float flutter = move * Mth.sin(phase * 2.10F) * 0.075F;

            snapshots.get("tunicFront").ifPresent(bone ->
                    bone.setRotX(frontLift + flutter));
            // The back strip turns the opposite way, with only 0.55 of the flutter, and that
            // flutter is subtracted inside the negation.
            snapshots.get("tunicBack").ifPresent(bone ->
                    bone.setRotX(-(backLift - flutter * 0.55F)));
        }

        // The slim-arm adjustment below runs only in passes that draw the upper body: the chest
        // slot or a full suit in the legs slot.
        final boolean rendersUpperBodyFromLegs = slot == EquipmentSlot.LEGS
                && isFullSuitInLegs(item);

        if (slot != EquipmentSlot.CHEST && !rendersUpperBodyFromLegs) {
            return;
        }

        final HumanoidModel<?> baseModel = Objects.requireNonNull(
                renderState.getGeckolibData(BASE_MODEL));
        // Only a PlayerModel flagged slim through the accessor is adjusted; other base models keep
        // full-width arms.
        if (baseModel instanceof PlayerModel playerModel
                && ((PlayerModelSlimAccessor) playerModel).shinobi$isSlim()) {
            snapshots.get("armorRightArm").ifPresent(bone -> {
                bone.setScale(
                        bone.getScaleX() * SLIM_ARM_X_SCALE,
                        bone.getScaleY(),
                        bone.getScaleZ());
                bone.setTranslation(
                        bone.getTranslateX() + SLIM_ARM_RECENTER,
                        bone.getTranslateY(),
                        bone.getTranslateZ());
            });
            snapshots.get("armorLeftArm").ifPresent(bone -> {
                bone.setScale(
                        bone.getScaleX() * SLIM_ARM_X_SCALE,
                        bone.getScaleY(),
                        bone.getScaleZ());
                bone.setTranslation(
                        bone.getTranslateX() - SLIM_ARM_RECENTER,
                        bone.getTranslateY(),
                        bone.getTranslateZ());
            });
        }
    }

    /**
     * The six items that draw chest and arms (and for one, the head) from the legs slot;
     * getSegmentsForSlot and the slim-arm check both rely on this list.
     */
    private static boolean isFullSuitInLegs(
            final ShinobiClothingItem item) {
        return item == ModItems.SHINOBI_PANTS_JACKET
                || item == ModItems.SHINOBI_PANTS_HOODED_JACKET
                || item == ModItems.LEEARMOR
                || item == ModItems.SUITAKATS
                || item == ModItems.SUITIWA
                || item == ModItems.SUITKUMO;
    }

    private static void applyHandSealPoseToClothing(
            final BoneSnapshots snapshots,
            final float progress) {
        // Each rotation is blended from its current value toward a fixed target; progress 0.5
        // lands halfway, and the left arm mirrors the right's Y and Z.
        final float p = Mth.clamp(progress, 0.0F, 1.0F);
        snapshots.get("bipedRightArm").ifPresent(arm -> {
            arm.setRotX(Mth.lerp(p, arm.getRotX(), 1.18F));
            arm.setRotY(Mth.lerp(p, arm.getRotY(), 0.72F));
            arm.setRotZ(Mth.lerp(p, arm.getRotZ(), 0.18F));
        });
        snapshots.get("bipedLeftArm").ifPresent(arm -> {
            arm.setRotX(Mth.lerp(p, arm.getRotX(), 1.18F));
            arm.setRotY(Mth.lerp(p, arm.getRotY(), -0.72F));
            arm.setRotZ(Mth.lerp(p, arm.getRotZ(), -0.18F));
        });
    }

    /**
     * Overwrites the body and arm rotations with fixed values, whatever the running speed.
     */
    private static void applyNarutoRunPoseToClothing(
            final BoneSnapshots snapshots) {
        snapshots.get("bipedBody").ifPresent(body -> body.setRotX(-0.2F));
        snapshots.get("bipedRightArm").ifPresent(arm -> {
            arm.setRotX(-0.9F);
            arm.setRotY(-0.1F);
            arm.setRotZ(0.06F);
        });
        snapshots.get("bipedLeftArm").ifPresent(arm -> {
            arm.setRotX(-0.9F);
            arm.setRotY(0.1F);
            arm.setRotZ(-0.06F);
        });
    }
}
