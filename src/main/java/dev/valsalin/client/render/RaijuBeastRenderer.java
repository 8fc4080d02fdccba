/*
 * Draws the Raiju beast through the vanilla cat renderer with a fixed texture, render type and
 * tint, and adds a scaled glow shell layer. extractRenderState forces full brightness and a steady
 * running gait, starts the run sound once per beast, and stores the caster's interpolated position
 * relative to the beast. submit turns that offset into a tether of jittered segments, each drawn
 * as two crossed quads in an outer and an inner colour.
 */
package dev.valsalin.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.valsalin.client.sound.RaijuRunSound;
import dev.valsalin.entity.projectile.RaijuBeastEntity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.animal.feline.AbstractFelineModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.CatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.CatRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.phys.Vec3;

/**
 * Renderer för Raiju-djuret.
 *
 * <p>Djuret renderas som en vit, lysande och genomskinlig Minecraft-katt med ett pulserande glödskal,
 * ett löpljud och ett blixtband mellan djuret och kastaren.
 */
public final class RaijuBeastRenderer extends CatRenderer {
    private static final Identifier WHITE_CAT_TEXTURE =
            Identifier.fromNamespaceAndPath("minecraft", "textures/entity/cat/cat_white.png");
    /**
     * Block and sky light are both packed as 0xF0, which is the maximum level 15 shifted left by
     * four.
     */
    private static final int FULL_BRIGHT = 0x00F0_00F0;
    /**
     * The set is weakly keyed, so a beast drops out once nothing else references it. Membership
     * means the run sound for that instance has already started.
     */
    private final Set<RaijuBeastEntity> soundingBeasts = Collections.newSetFromMap(new WeakHashMap<>());

    public RaijuBeastRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.42F;
        this.addLayer(new RaijuGlowLayer(this));
    }

    @Override
    public RaijuRenderState createRenderState() {
        return new RaijuRenderState();
    }

    @Override
    public Identifier getTextureLocation(CatRenderState renderState) {
        return WHITE_CAT_TEXTURE;
    }

    @Override
    protected RenderType getRenderType(
            CatRenderState renderState,
            boolean bodyVisible,
            boolean translucent,
            boolean glowing) {
        // The three visibility flags are ignored, so the body is always drawn translucent and
        // emissive.
        return RenderTypes.entityTranslucentEmissive(WHITE_CAT_TEXTURE, true);
    }

    @Override
    protected int getModelTint(CatRenderState renderState) {
        // pulse stays in 0..1 with a period of about 8.1 ticks (2π / 0.78). Red runs from 0.86 to
        // 0.98 and green from 0.95 to 1.0, while alpha and blue stay at 1.
        float pulse = 0.5F + 0.5F * Mth.sin(renderState.ageInTicks * 0.78F);
        float red = 0.86F + 0.12F * pulse;
        float green = 0.95F + 0.05F * pulse;
        return ARGB.colorFromFloat(1.0F, red, green, 1.0F);
    }

    @Override
    public void extractRenderState(Cat entity, CatRenderState renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);
        renderState.lightCoords = FULL_BRIGHT;
        renderState.walkAnimationSpeed = 1.0F;
        // The gait follows age rather than movement, so the legs keep running even when the beast
        // stands still; an age of 10 gives a walk position of 15.2.
        renderState.walkAnimationPos = renderState.ageInTicks * 1.52F;
        if (renderState instanceof RaijuRenderState raijuRenderState && entity instanceof RaijuBeastEntity beast) {
            // add returns true only the first time an instance is added, so each beast starts a
            // single sound.
            if (this.soundingBeasts.add(beast)) {
                Minecraft.getInstance().getSoundManager().play(new RaijuRunSound(beast));
            }
            // The offset is cleared before any early return, so a missing caster leaves no tether
            // instead of the previous frame's offset.
            raijuRenderState.casterOffset = null;
            if (!(beast.level() instanceof ClientLevel clientLevel)) {
                return;
            }
            int casterId = beast.getCasterEntityId();
            Entity caster = casterId < 0 ? null : clientLevel.getEntity(casterId);
            if (caster == null || caster.isRemoved()) {
                return;
            }
            // Both positions use the same partial tick, so the tether's ends line up with the
            // drawn models.
            double beastX = Mth.lerp(partialTick, beast.xo, beast.getX());
            double beastY = Mth.lerp(partialTick, beast.yo, beast.getY());
            double beastZ = Mth.lerp(partialTick, beast.zo, beast.getZ());
            double casterX = Mth.lerp(partialTick, caster.xo, caster.getX());
            // Bandet fäster vid kastarens överkropp (55 % av höjden).
            double casterY = Mth.lerp(partialTick, caster.yo, caster.getY()) + caster.getBbHeight() * 0.55D;
            double casterZ = Mth.lerp(partialTick, caster.zo, caster.getZ());
            // The offset is stored relative to the beast because submit draws in the beast's local
            // pose. For example, a caster at (0, 64, 0) that is 1.8 tall and a beast at (3, 64, 0)
            // give (-3, 0.99, 0).
            raijuRenderState.casterOffset = new Vec3(casterX - beastX, casterY - beastY, casterZ - beastZ);
            raijuRenderState.beastAnchorY = beast.getBbHeight() * 0.42D;
        }
    }

    // ---------------------------------------------------------
    // Blixtband till kastaren.
    // ---------------------------------------------------------

    @Override
    public void submit(
            CatRenderState renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        if (renderState instanceof RaijuRenderState raijuRenderState && raijuRenderState.casterOffset != null) {
            Vec3 caster = raijuRenderState.casterOffset;
            Vec3 anchor = new Vec3(0.0D, raijuRenderState.beastAnchorY, 0.0D);
            float ageTicks = renderState.ageInTicks;
            collector.submitCustomGeometry(
                    poseStack,
                    RenderTypes.lightning(),
                    (pose, vertexConsumer) -> renderLiveLightningTether(pose, vertexConsumer, caster, anchor, ageTicks));
        }
        super.submit(renderState, poseStack, collector, cameraState);
    }

    /**
     * Ritar ett flackande blixtband från kastaren till djuret.
     */
    private static void renderLiveLightningTether(
            PoseStack.Pose pose, VertexConsumer vertexConsumer, Vec3 caster, Vec3 anchor, float ageTicks) {
        // span runs from the caster to the anchor; spans under 0.08 blocks draw nothing.
        Vec3 span = anchor.subtract(caster);
        double length = span.length();
        if (length < 0.08D) {
            return;
        }
        // The tether gets about one segment per 0.48 blocks, kept between 4 and 72. A length of
        // 3.2 gives ceil(6.67) = 7, and a length of 1 gives 3, which is raised to 4.
        int segments = Mth.clamp((int) Math.ceil(length / 0.48D), 4, 72);
        Vec3 previous = caster;
        for (int index = 1; index <= segments; index++) {
            double progress = index / (double) segments;
            Vec3 straight = caster.lerp(anchor, progress);
            // sin(progress · π) is 0 at both ends and 1 midway, so the wobble fades out toward the
            // caster and the beast.
            double curlAmount = Math.sin(progress * Math.PI);
            // The phase mixes age with index, so each joint flickers along its own path over time.
            double phase = ageTicks * 0.42D + index * 2.73D;
            Vec3 jitter = new Vec3(
                    Math.sin(phase * 1.91D) * 0.12D * curlAmount,
                    Math.sin(phase * 2.67D) * 0.09D * curlAmount,
                    Math.cos(phase * 2.23D) * 0.12D * curlAmount);
            // The last joint is pinned to the anchor, so the band always ends exactly at the
            // beast.
            Vec3 current = index == segments ? anchor : straight.add(jitter);
            // A wide light blue band with alpha 215 is drawn first, then a thin, near-white,
            // opaque core over the same span.
            drawVisibleBoltSegment(pose, vertexConsumer, previous, current, 0.115F, 72, 190, 255, 215);
            drawVisibleBoltSegment(pose, vertexConsumer, previous, current, 0.040F, 244, 253, 255, 255);
            previous = current;
        }
    }

    /**
     * Ritar ett blixtsegment som två korsade band.
     */
    private static void drawVisibleBoltSegment(
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            Vec3 from,
            Vec3 to,
            float width,
            int red,
            int green,
            int blue,
            int alpha) {
        Vec3 direction = to.subtract(from);
        double length = direction.length();
        // Segments too short to normalise are skipped, which avoids dividing by a near-zero
        // length.
        if (length < 0.00001D) {
            return;
        }
        direction = direction.scale(1.0D / length);
        // Near-vertical directions use the x axis as the reference, because a cross product with
        // an almost parallel y axis would shrink toward zero.
        Vec3 reference = Math.abs(direction.y) > 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 side = direction.cross(reference).normalize().scale(width);
        // side has length width and cross has 0.82 of that, and each is perpendicular to the
        // direction and to the other. The two ribbons therefore form an X in cross-section, so the
        // bolt shows from any angle.
        Vec3 cross = direction.cross(side).normalize().scale(width * 0.82D);
        drawRibbon(pose, vertexConsumer, from, to, side, red, green, blue, alpha);
        drawRibbon(pose, vertexConsumer, from, to, cross, red, green, blue, alpha);
    }

    private static void drawRibbon(
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            Vec3 from,
            Vec3 to,
            Vec3 offset,
            int red,
            int green,
            int blue,
            int alpha) {
        // Four vertices in the order from+offset, from-offset, to-offset, to+offset form one quad
        // spanning the segment; only position and colour are written.
        vertexConsumer
                .addVertex(pose, (float) (from.x + offset.x), (float) (from.y + offset.y), (float) (from.z + offset.z))
                .setColor(red, green, blue, alpha);
        vertexConsumer
                .addVertex(pose, (float) (from.x - offset.x), (float) (from.y - offset.y), (float) (from.z - offset.z))
                .setColor(red, green, blue, alpha);
        vertexConsumer
                .addVertex(pose, (float) (to.x - offset.x), (float) (to.y - offset.y), (float) (to.z - offset.z))
                .setColor(red, green, blue, alpha);
        vertexConsumer
                .addVertex(pose, (float) (to.x + offset.x), (float) (to.y + offset.y), (float) (to.z + offset.z))
                .setColor(red, green, blue, alpha);
    }

    // ---------------------------------------------------------
    // Glödskal.
    // ---------------------------------------------------------

    /**
     * Ritar ett genomskinligt, lysande och något förstorat skal ovanpå modellen.
     */
    private static final class RaijuGlowLayer extends RenderLayer<CatRenderState, AbstractFelineModel<CatRenderState>> {
        private RaijuGlowLayer(RenderLayerParent<CatRenderState, AbstractFelineModel<CatRenderState>> parent) {
            super(parent);
        }

        @Override
        public void submit(
                PoseStack poseStack,
                SubmitNodeCollector collector,
                int packedLight,
                CatRenderState renderState,
                float yRot,
                float xRot) {
            AbstractFelineModel<CatRenderState> model = getParentModel();
            // The parent model is re-posed from this state before its root is submitted again at a
            // larger scale.
            model.setupAnim(renderState);
            // The rate of 0.72, against the tint's 0.78, lets the shell and body pulses drift
            // apart. Scale runs from 1.045 to 1.07 and alpha from 0.24 to 0.36.
            float pulse = 0.5F + 0.5F * Mth.sin(renderState.ageInTicks * 0.72F);
            float scale = 1.045F + 0.025F * pulse;
            float alpha = 0.24F + 0.12F * pulse;
            // The push and pop keep the scale from reaching anything submitted later on this
            // stack.
            poseStack.pushPose();
            poseStack.scale(scale, scale, scale);
            collector.submitModelPart(
                    model.root(),
                    poseStack,
                    RenderTypes.entityTranslucentEmissive(WHITE_CAT_TEXTURE, true),
                    FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY,
                    null,
                    ARGB.colorFromFloat(alpha, 0.72F, 0.94F, 1.0F),
                    null);
            poseStack.popPose();
        }
    }

    /**
     * Renderstatus — håller kastarens förskjutning och djurets fästhöjd för blixtbandet.
     */
    public static final class RaijuRenderState extends CatRenderState {
        /**
         * Holds the caster position minus the beast position, or null when no tether should be
         * drawn.
         */
        private Vec3 casterOffset;
        /**
         * Height of the tether's end above the beast's origin, in blocks.
         */
        private double beastAnchorY;
    }
}
