/*
 * Renders the stone golem with GeckoLib, sized by its stage. Each frame, extractRenderState writes
 * a stage scale into the living render state. preRenderPass reads that scale back and lowers only
 * the largest stage by one block.
 */
package dev.valsalin.client.render;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;

import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.companion.StoneGolemEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class StoneGolemRenderer<R extends EntityRenderState & GeoRenderState> extends GeoEntityRenderer<StoneGolemEntity, R> {
    private static final float BASE_SCALE = 1.16F;

    public StoneGolemRenderer(EntityRendererProvider.Context context) {
        super(context, ModEntityTypes.STONE_GOLEM);
        this.shadowRadius = 1.0F;
        this.withScale(BASE_SCALE);
    }

    /**
     * The 3.5 threshold is met only by stage 3's scale of 4.0. Stages at 1.5 and 2.0 stay where
     * they are.
     */
    public void preRenderPass(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector renderTasks) {
        // Shift the largest stage down by one block
        if (renderPassInfo.renderState() instanceof LivingEntityRenderState livingState && livingState.scale >= 3.5F) {
            renderPassInfo.poseStack().translate(0.0D, -1.00D, 0.0D);
        }
    }

    @Override
    public void extractRenderState(StoneGolemEntity entity, R renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);

        // Only living render states carry a scale field, so any other state type keeps whatever
        // super set.
        if (renderState instanceof LivingEntityRenderState livingState) {
            // Stage 2 gives 2.0 and stage 3 gives 4.0, while stage 1 and any other value fall to
            // 1.5. For example, stage 3 yields 4.0, which passes the 3.5 check in preRenderPass
            // and drops the model one block.
            float stageScale = switch (entity.getGolemStage()) {
                case 2 -> 2.0F;
                case 3 -> 4.0F;
                default -> 1.5F;
            };
            livingState.scale = (stageScale);
        }
    }
}
