/*
 * Mixes into PlayerModel.setupAnim to replace the player's arm, body and sleeve rotations with
 * Shinobi poses, which it reads as flags from the render state through
 * ShinobiAvatarRenderStateAccess. It hooks in at two points. Right after the
 * HumanoidModel.setupAnim call, it applies the Naruto Run pose unless a more specific pose is
 * active. At TAIL, it resets part visibility from the render state, applies the first matching
 * pose in a fixed priority chain and copies arm rotation onto the sleeves. The flags checked in
 * shinobi$hasHigherPriorityPose mirror the TAIL branches that come before Naruto Run, so the two
 * must change together.
 */
package dev.valsalin.mixin.client;

import dev.valsalin.client.animation.ShinobiAvatarRenderStateAccess;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 인게임 플레이어 모델의 팔/슬리브 기울기를 RenderState 값으로 직접 덮어쓴다.
 */
@Mixin(PlayerModel.class)
public abstract class PlayerModelHandSealMixin extends HumanoidModel<AvatarRenderState> {

    /**
     * Overlay parts bound to PlayerModel's own fields; any pose that changes arm rotation at TAIL
     * must copy it onto the sleeves itself or the overlay stays at the vanilla angle.
     */
    @Shadow public ModelPart leftSleeve;
    @Shadow public ModelPart rightSleeve;
    @Shadow public ModelPart leftPants;
    @Shadow public ModelPart rightPants;
    @Shadow public ModelPart jacket;

    /**
     * Needed only so the class compiles as a HumanoidModel subclass.
     */
    protected PlayerModelHandSealMixin(ModelPart root) {
        super(root);
    }

    /**
     * HumanoidModel.setupAnim 호출 직후, 바닐라 슬리브 동기화 전 지점이다.
     * 바닐라 팔 애니메이션 뒤에 Naruto Run을 강제 적용하되,
     * 합체/인술/강공 등 더 구체적인 Shinobi 포즈가 있으면 덮어쓰지 않는다.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/model/HumanoidModel;setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
                    shift = At.Shift.AFTER))
    private void shinobi$applyNarutoRunBeforeVanillaSleeveSync(AvatarRenderState state, CallbackInfo ci) {
        // AvatarRenderState does not declare this interface at compile time, so a direct cast
        // would not compile; the cast through Object defers the check to runtime.
        ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess)(Object)state;
        // When a higher-priority pose is active, the vanilla arms are left alone here so the TAIL
        // handler can set them; Naruto Run never overrides, for example, an active Chidori.
        if (!access.shinobi$isNarutoRun() || shinobi$hasHigherPriorityPose(access)) return;
        // This runs before the vanilla sleeve sync, so the sleeves pick up these arm angles
        // without calling shinobi$syncSleeves.
        shinobi$applyNarutoRunPose();
    }

    @Unique
    private boolean shinobi$hasHigherPriorityPose(ShinobiAvatarRenderStateAccess access) {
        // Same flags and same 0.001 hand-seal threshold as the TAIL branches before Naruto Run;
        // Gosuiwan is absent because it only scales an arm and combines with any pose.
        return access.shinobi$isSuikaActive()
            || access.shinobi$isCloneRasenganAssist()
            || access.shinobi$isRariattoAttack()
            || access.shinobi$isRaigyakuActive()
            || access.shinobi$isJiraikenActive()
            || access.shinobi$isKazeNoYaibaActive()
            || access.shinobi$isKirinActive()
            || access.shinobi$isJigokuzukiActive()
            || access.shinobi$isChidoriActive()
            || access.shinobi$isRasenganActive()
            || access.shinobi$isShosenActive()
            || access.shinobi$getHandSealProgress() > 0.001F
            || access.shinobi$isShosenHealing();
    }

    @Inject(
            method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V",
            at = @At("TAIL")
    )
    private void shinobi$applyShinobiPose(AvatarRenderState state, CallbackInfo ci) {
        ShinobiAvatarRenderStateAccess access = (ShinobiAvatarRenderStateAccess)(Object)state;
        // Hand-seal progress, where 0 means no seal and 1 means a full seal; values at or below
        // 0.001 are treated as none.
        float p = access.shinobi$getHandSealProgress();

        // Model parts keep their visibility between frames, so it is restored on every call;
        // otherwise the model would stay hidden after Suika ends.
        shinobi$restoreVanillaVisibility(state);

        // Suika hides the whole model, so no pose or scale is needed.
        if (access.shinobi$isSuikaActive()) {
            shinobi$setAllVisible(false);
            return;
        }

        // Gosuiwan is not exclusive: the scale is set before the pose chain so it combines with
        // whichever pose follows.
        if (access.shinobi$isGosuiwanActive()) {
            shinobi$applyGosuiwanArmScale(state.mainArm);
        }

        // Each branch below returns, so the first active flag wins and branch order is pose
        // priority.
        if (access.shinobi$isCloneRasenganAssist()) {
            shinobi$applyCloneRasenganAssistPose(state.ageInTicks);
            shinobi$syncSleeves();
            return;
        }

        if (access.shinobi$isRariattoAttack()) {
            shinobi$applyRariattoPose();
            shinobi$syncSleeves();
            return;
        }

        // 강공 자세
        if (access.shinobi$isRaigyakuActive()) {
            shinobi$applyRaigyakuPose();
            shinobi$syncSleeves();
            return;
        }

        // 지라이켄 자세: 오른팔을 앞으로 뻗는다
        if (access.shinobi$isJiraikenActive()) {
            shinobi$applyJiraikenPose();
            shinobi$syncSleeves();
            return;
        }

        // 카제노야이바 자세: 오른팔을 앞으로 뻗는다
        if (access.shinobi$isKazeNoYaibaActive()) {
            shinobi$applyKazeNoYaibaPose();
            shinobi$syncSleeves();
            return;
        }

        // 기린 자세: 주 팔을 머리 위로 든다
        if (access.shinobi$isKirinActive()) {
            shinobi$applyKirinPose(state.mainArm);
            shinobi$syncSleeves();
            return;
        }

        // 지옥찌르기 자세: 찌르기 여부에 따라 치도리 자세를 쓴다
        if (access.shinobi$isJigokuzukiActive()) {
            // Jigokuzuki reuses both Chidori poses and differs only in which flag picks the
            // thrust.
            if (access.shinobi$isJigokuzukiThrust()) {
                shinobi$applyChidoriThrustPose(state.mainArm);
            } else {
                shinobi$applyChidoriPose(state.mainArm);
            }
            shinobi$syncSleeves();
            return;
        }

        // 치도리 자세: 준비 중에는 주 팔을 옆으로, 찌를 때는 앞으로 내민다
        if (access.shinobi$isChidoriActive()) {
            if (access.shinobi$isChidoriThrust()) {
                shinobi$applyChidoriThrustPose(state.mainArm);
            } else {
                shinobi$applyChidoriPose(state.mainArm);
            }
            shinobi$syncSleeves();
            return;
        }

        // 라센간 자세: 치도리와 같은 자세를 쓴다
        if (access.shinobi$isRasenganActive()) {
            if (access.shinobi$isRasenganThrust()) {
                shinobi$applyChidoriThrustPose(state.mainArm);
            } else {
                shinobi$applyChidoriPose(state.mainArm);
            }
            shinobi$syncSleeves();
            return;
        }

        // 쇼센 자세: 인 자세를 progress 1.0으로 고정
        if (access.shinobi$isShosenActive()) {
            // Shosen always shows the full seal, whatever the current progress value.
            shinobi$applyHandSealPose(1.0F);
            shinobi$syncSleeves();
            return;
        }

        // Partial progress blends from the vanilla arms toward the seal pose, so the seal animates
        // in rather than snapping.
        if (p > 0.001F) {
            shinobi$applyHandSealPose(p);
            shinobi$syncSleeves();
            return;
        }

        // Healing is reached only when no seal is in progress, so an active seal takes precedence.
        if (access.shinobi$isShosenHealing()) {
            shinobi$applyShosenHealingPose();
            shinobi$syncSleeves();
            return;
        }

        // Naruto Run: 포즈는 앞서 적용됐으므로 고스이완 팔 크기만 슬리브에 맞춘다
        if (access.shinobi$isNarutoRun()) {
            // Arm rotation was handled in the earlier hook; only the Gosuiwan scale, set here
            // after that hook, still has to be copied to the sleeves.
            if (access.shinobi$isGosuiwanActive()) {
                rightSleeve.xScale = rightArm.xScale;
                rightSleeve.yScale = rightArm.yScale;
                rightSleeve.zScale = rightArm.zScale;
                leftSleeve.xScale = leftArm.xScale;
                leftSleeve.yScale = leftArm.yScale;
                leftSleeve.zScale = leftArm.zScale;
            }
        }
    }

    /**
     * Sets the same flag on the twelve body and overlay parts.
     */
    @Unique
    private void shinobi$setAllVisible(boolean visible) {
        head.visible = visible;
        hat.visible = visible;
        body.visible = visible;
        rightArm.visible = visible;
        leftArm.visible = visible;
        rightLeg.visible = visible;
        leftLeg.visible = visible;
        jacket.visible = visible;
        rightSleeve.visible = visible;
        leftSleeve.visible = visible;
        rightPants.visible = visible;
        leftPants.visible = visible;
    }

    @Unique
    private void shinobi$restoreVanillaVisibility(AvatarRenderState state) {
        // Spectators show only the head, plus the hat if the state allows it.
        if (state.isSpectator) {
            shinobi$setAllVisible(false);
            head.visible = true;
            hat.visible = state.showHat;
            return;
        }

        // Show everything, then apply the overlay flags, which ShinobiVestOverlayMixin may already
        // have cleared for worn gear.
        shinobi$setAllVisible(true);
        hat.visible = state.showHat;
        jacket.visible = state.showJacket;
        leftSleeve.visible = state.showLeftSleeve;
        rightSleeve.visible = state.showRightSleeve;
        leftPants.visible = state.showLeftPants;
        rightPants.visible = state.showRightPants;
    }

    @Unique
    private void shinobi$applyGosuiwanArmScale(HumanoidArm mainArm) {
        // Widens the main arm 1.7 times sideways and in depth but lengthens it only 1.18 times.
        ModelPart arm = mainArm == HumanoidArm.LEFT ? leftArm : rightArm;
        arm.xScale = 1.7f;
        arm.yScale = 1.18f;
        arm.zScale = 1.7f;
    }

    @Unique
    private void shinobi$applyHandSealPose(float p) {
        // Moves each angle a fraction p of the way from its current value to the target, for
        // example xRot 0 at p 0.5 gives -0.59; the left arm uses mirrored y and z targets.
        rightArm.xRot += (-1.18f - rightArm.xRot) * p;
        rightArm.yRot += (-0.72f - rightArm.yRot) * p;
        rightArm.zRot += (0.18f - rightArm.zRot) * p;

        leftArm.xRot += (-1.18f - leftArm.xRot) * p;
        leftArm.yRot += (0.72f - leftArm.yRot) * p;
        leftArm.zRot += (-0.18f - leftArm.zRot) * p;
    }

    @Unique
    private void shinobi$applyRariattoPose() {
        // Absolute angles in radians, not blended with the vanilla pose.
        body.xRot = 0.05f;
        rightArm.xRot = -0.55f;
        rightArm.yRot = -0.55f;
        rightArm.zRot = -0.35f;
        leftArm.xRot = 0.35f;
        leftArm.yRot = 0.35f;
        leftArm.zRot = -0.05f;
    }

    /** 강공 자세 — 오른팔은 앞으로 뻗고 왼팔은 뒤로 둔다. */
    @Unique
    private void shinobi$applyRaigyakuPose() {
        body.xRot = 0.03f;
        rightArm.xRot = -1.15f;   // 수평 전방
        rightArm.yRot = -0.12f;
        rightArm.zRot = -0.08f;
        leftArm.xRot = 0.2f;
        leftArm.yRot = 0.45f;
        leftArm.zRot = 0.05f;
    }

    @Unique
    private void shinobi$applyJiraikenPose() {
        // The left arm is not set, so it keeps its vanilla rotation.
        body.xRot = 0.04f;
        // 오른팔만 앞으로 뻗는다.
        rightArm.xRot = -1.55f;
        rightArm.yRot = -0.04f;
        rightArm.zRot = -0.03f;
    }

    @Unique
    private void shinobi$applyKazeNoYaibaPose() {
        body.xRot = 0.08f;
        // 지라이켄과 비슷하게 오른팔을 앞으로 뻗는다.
        rightArm.xRot = -1.52f;
        rightArm.yRot = -0.1f;
        rightArm.zRot = -0.04f;
        leftArm.xRot = 0.28f;
        leftArm.yRot = 0.3f;
        leftArm.zRot = -0.04f;
    }

    @Unique
    private void shinobi$applyKirinPose(HumanoidArm mainArm) {
        body.xRot = -0.03f;

        ModelPart activeArm = mainArm == HumanoidArm.LEFT ? leftArm : rightArm;
        ModelPart offArm = mainArm == HumanoidArm.LEFT ? rightArm : leftArm;
        // Mirrors the yaw and roll signs for a left main arm, so zRot is 0.1 for a right main arm
        // and -0.1 for a left one.
        float out = mainArm == HumanoidArm.RIGHT ? 1.0f : -1.0f;

        // About -3.02 radians points the arm almost straight up.
        activeArm.xRot = -3.02f;
        activeArm.yRot = 0.03f * out;
        activeArm.zRot = 0.1f * out;

        // 반대 팔은 몸 옆에 둔다.
        offArm.xRot = 0.12f;
        offArm.yRot = -0.08f * out;
        offArm.zRot = -0.02f * out;
    }

    @Unique
    private void shinobi$applyChidoriPose(HumanoidArm mainArm) {
        body.xRot = 0.045f;

        ModelPart activeArm = mainArm == HumanoidArm.LEFT ? leftArm : rightArm;
        ModelPart offArm = mainArm == HumanoidArm.LEFT ? rightArm : leftArm;
        float out = mainArm == HumanoidArm.RIGHT ? 1.0f : -1.0f;

        // The large roll pushes the main arm out to the side while charging.
        activeArm.xRot = -1.1f;
        activeArm.yRot = -0.18f * out;
        activeArm.zRot = 0.68f * out;

        offArm.xRot = 0.18f;
        offArm.yRot = 0.16f * out;
        offArm.zRot = -0.04f * out;
    }

    @Unique
    private void shinobi$applyChidoriThrustPose(HumanoidArm mainArm) {
        // Compared with the charge pose, the body leans further forward and the off arm swings
        // further back.
        body.xRot = 0.18f;

        ModelPart activeArm = mainArm == HumanoidArm.LEFT ? leftArm : rightArm;
        ModelPart offArm = mainArm == HumanoidArm.LEFT ? rightArm : leftArm;
        float out = mainArm == HumanoidArm.RIGHT ? 1.0f : -1.0f;

        activeArm.xRot = -1.53f;
        activeArm.yRot = -0.04f * out;
        activeArm.zRot = 0.08f * out;

        offArm.xRot = 0.62f;
        offArm.yRot = 0.18f * out;
        offArm.zRot = -0.05f * out;
    }

    @Unique
    private void shinobi$applyCloneRasenganAssistPose(float age) {
        body.xRot = 0.06f;
        // The two arms move by wiggle in opposite directions on x, and by sway in opposite
        // directions on y; at age 0, wiggle is 0 and sway is about 0.033.
        float wiggle = Mth.sin(age * 0.88f) * 0.085f;
        float sway = Mth.sin(age * 0.57f + 1.2f) * 0.035f;
        rightArm.xRot = -1.43f + wiggle;
        rightArm.yRot = -0.2f + sway;
        rightArm.zRot = 0.045f;
        leftArm.xRot = -1.43f - wiggle;
        leftArm.yRot = 0.2f - sway;
        leftArm.zRot = -0.045f;
    }

    @Unique
    private void shinobi$applyShosenHealingPose() {
        body.xRot = 0.04f;
        rightArm.xRot = -1.45f;
        rightArm.yRot = 0.08f;
        rightArm.zRot = 0.03f;
        leftArm.xRot = -1.45f;
        leftArm.yRot = -0.08f;
        leftArm.zRot = -0.03f;
    }

    @Unique
    private void shinobi$applyNarutoRunPose() {
        // Positive xRot swings both arms back behind the leaning body.
        body.xRot = 0.2f;
        rightArm.xRot = 0.9f;
        rightArm.yRot = 0.1f;
        rightArm.zRot = 0.06f;
        leftArm.xRot = 0.9f;
        leftArm.yRot = -0.1f;
        leftArm.zRot = -0.06f;
    }

    @Unique
    private void shinobi$syncSleeves() {
        // Copies only rotation; sleeve scale is left as it is.
        rightSleeve.xRot = rightArm.xRot;
        rightSleeve.yRot = rightArm.yRot;
        rightSleeve.zRot = rightArm.zRot;
        leftSleeve.xRot = leftArm.xRot;
        leftSleeve.yRot = leftArm.yRot;
        leftSleeve.zRot = leftArm.zRot;
    }
}
