package dev.valsalin.client.render;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.ClientRun;
import dev.valsalin.entity.companion.StoneGolemEntity;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import dev.valsalin.technique.DotonGolemNoJutsu;
import dev.valsalin.technique.TechniqueRegistry;
import dev.valsalin.technique.TechniqueTestSupport;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import standin.Session;

/** The client entrypoints register a renderer for every entity type, a provider for every particle type, and the player layers. */
class ClientRenderersTest {
	@Test
	void everyModEntityTypeGetsARendererAndEveryParticleTypeAProvider() {
		Session session = ClientRun.start();
		// Building the renderers bakes every model layer they use; a layer with no registered definition throws.
		assertDoesNotThrow(() -> new EntityRenderDispatcher().createRenderers(new ItemModelResolver(), EntityModelSet.vanilla(),
				new EquipmentLayerRenderer(), EntityType.PLAYER));
		EntityRenderDispatcher dispatcher = session.client().getEntityRenderDispatcher();
		for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
			if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("steve_way_of_shinobi")) {
				assertNotNull(dispatcher.renderers().get(type), "renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
			}
		}
		for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
			if (BuiltInRegistries.PARTICLE_TYPE.getKey(type).getNamespace().equals("steve_way_of_shinobi")) {
				assertNotNull(ParticleProviderRegistry.getInstance().get(type), "provider for " + BuiltInRegistries.PARTICLE_TYPE.getKey(type));
			}
		}
	}

	@Test
	void playerRendererGetsTheShosenGlowAndSuikaWaterHeadLayers() {
		Session session = ClientRun.start();
		List<String> layers = session.client().getEntityRenderDispatcher().getPlayerRenderer(session.client().player).layers().stream()
				.map(layer -> layer.getClass().getSimpleName()).toList();
		assertTrue(layers.contains("ShosenHandGlowRenderLayer"), layers.toString());
		assertTrue(layers.contains("SuikaWaterHeadRenderLayer"), layers.toString());
		assertTrue(layers.contains("TateEboshiPlayerRenderLayer"), layers.toString());
	}

	@Test
	void aStageTwoStoneGolemIsDrawnOnTheClientAtTwiceItsSize() {
		Session session = TechniqueTestSupport.startWithSlot(TechniqueRegistry.DOTON_GOLEM_NO_JUTSU);
		TechniqueTestSupport.cast(session, 1);
		session.tick(DotonGolemNoJutsu.STAGE_INTERVAL_TICKS);
		session.sendToServer(new TechniqueHoldReleasePayload(1));
		session.tick();
		StoneGolemEntity golem = (StoneGolemEntity) session.client().level.getEntity(
				session.level().getEntitiesOfClass(StoneGolemEntity.class, new AABB(-20, 50, -20, 20, 80, 20)).getFirst().getId());
		LivingEntityRenderState state = (LivingEntityRenderState) session.client().getEntityRenderDispatcher().getRenderer(golem).createRenderState(golem, 0.0F);
		assertEquals(2.0F, state.scale);
	}
}
