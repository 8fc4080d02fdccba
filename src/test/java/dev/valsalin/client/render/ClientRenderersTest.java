/*
 * Checks the client render setup in a running session. It covers renderer and particle-provider
 * coverage for every type in the steve_way_of_shinobi namespace, the extra player layers, and what
 * a drawn frame contains for golems, worn items, seals, poses and technique visuals. Techniques
 * are set up through TechniqueTestSupport (startWithSlot, cast, learn, hold), and their effects
 * reach the client through session.tick. ClientRun.countDrawn counts draws, which the tests query
 * by a texture path or part of one, and ClientRun.drawFrame returns the submitted draws with their
 * poses.
 */
package dev.valsalin.client.render;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.valsalin.client.ClientRun;
import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.entity.EntityTestSupport;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.companion.StoneGolemEntity;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.TechniqueHoldReleasePayload;
import dev.valsalin.technique.DotonGolemNoJutsu;
import dev.valsalin.technique.TechniqueRegistry;
import dev.valsalin.technique.TechniqueTestSupport;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.CameraType;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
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
		// The coverage check uses the session's own dispatcher, as filled by the client
		// entrypoints, rather than the fresh one built above.
		EntityRenderDispatcher dispatcher = session.client().getEntityRenderDispatcher();
		for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
			// Only this namespace is checked, so vanilla types are skipped. The failure message
			// names the missing type's key.
			if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("steve_way_of_shinobi")) {
				assertNotNull(dispatcher.renderers().get(type), "renderer for " + BuiltInRegistries.ENTITY_TYPE.getKey(type));
			}
		}
		for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
			// Particle providers are looked up in the Fabric registry, where the client
			// entrypoints register them.
			if (BuiltInRegistries.PARTICLE_TYPE.getKey(type).getNamespace().equals("steve_way_of_shinobi")) {
				assertNotNull(ParticleProviderRegistry.getInstance().get(type), "provider for " + BuiltInRegistries.PARTICLE_TYPE.getKey(type));
			}
		}
	}

	@Test
	void playerRendererGetsTheShosenGlowAndSuikaWaterHeadLayers() {
		Session session = ClientRun.start();
		// Layers are compared by simple class name, so renaming a layer class fails this test.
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
		// Ticking one stage interval before releasing the hold for slot 1 raises the golem to
		// stage two.
		session.tick(DotonGolemNoJutsu.STAGE_INTERVAL_TICKS);
		session.sendToServer(new TechniqueHoldReleasePayload(1));
		session.tick();
		// The golem is found on the server inside a box around the origin, and its client copy is
		// then fetched by the same entity id.
		StoneGolemEntity golem = (StoneGolemEntity) session.client().level.getEntity(
				session.level().getEntitiesOfClass(StoneGolemEntity.class, new AABB(-20, 50, -20, 20, 80, 20)).getFirst().getId());
		// The client render state is built at partial tick 0, and its scale must be 2.0 at stage
		// two.
		LivingEntityRenderState state = (LivingEntityRenderState) session.client().getEntityRenderDispatcher().getRenderer(golem).createRenderState(golem, 0.0F);
		assertEquals(2.0F, state.scale);
	}

	@Test
	void theBackKatanaIsDrawnForAnotherWearerAndTheOwnKatanaFanAndByakugoSealOnlyInThirdPerson() {
		Session session = TechniqueTestSupport.startWithSlot(TechniqueRegistry.BYAKUGO_NO_IN);
		// Byakugo sits in slot 1 and the shadow clone is learned into slot 2, so casting slot 2
		// creates a clone of the Byakugo user.
		TechniqueTestSupport.learn(session, TechniqueRegistry.KAGE_BUNSHIN_NO_JUTSU, 2);
		ServerPlayer alex = session.addPlayer("Alex", false);
		alex.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.KATANA));
		// The local player's katana and fan are in inventory slots 9 and 10, not worn, while Alex
		// wears his katana in the chest slot.
		session.player().getInventory().setItem(9, new ItemStack(ModItems.KATANA));
		session.player().getInventory().setItem(10, new ItemStack(ModItems.GIANT_FOLDING_FAN));
		TechniqueTestSupport.cast(session, 2);
		session.tick(2);
		// First person: only Alex's katana (a remote player's worn one), and the clone, drawn through the player layers,
		// shows its creator's Byakugo seal.
		assertEquals(1, ClientRun.countDrawn(session, "textures/armor/katana.png"));
		assertEquals(0, ClientRun.countDrawn(session, "textures/armor/giant_folding_fan.png"));
		assertEquals(1, ClientRun.countDrawn(session, "textures/armor/byakugo_seal_visual.png"));
		session.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
		// Switching to third person adds the local player's own items and seal: katana 1 to 2, fan
		// 0 to 1, seal 1 to 2.
		assertEquals(2, ClientRun.countDrawn(session, "textures/armor/katana.png"));
		assertEquals(1, ClientRun.countDrawn(session, "textures/armor/giant_folding_fan.png"));
		assertEquals(2, ClientRun.countDrawn(session, "textures/armor/byakugo_seal_visual.png"));
	}

	@Test
	void aSealingPlayerIsPosedSoInBothPerspectivesAndAVestHidesTheJacket() {
		Session session = ClientRun.startOnPath(0, 0);
		session.player().setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.DESERT_CHUNIN_VEST));
		ClientRun.key("hand_seal_c").setDown(true);
		// The C seal is held for three ticks so the pose progress passes 0.5 before any frame is
		// drawn.
		session.tick(3);
		float progress = HandSealInput.getPoseProgressFor(session.player().getUUID());
		assertTrue(progress > 0.5F, "progress " + progress);
		// First person: both hands narrowed while the seal is formed.
		ClientRun.Submitted arm = ClientRun.drawFrame(session).stream().filter(submitted -> submitted.type().contains("steve.png")).findFirst().orElseThrow();
		// The first-person arm's x scale shrinks by 0.42 per unit of progress. For example,
		// progress 0.75 gives 1 - 0.315 = 0.685.
		assertEquals(1.0F - 0.42F * progress, arm.pose().m00(), 1.0E-5F);
		session.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
		// A third-person frame is drawn first so that the player model carries this frame's pose
		// when it is read.
		ClientRun.drawFrame(session);
		PlayerModel model = session.client().getEntityRenderDispatcher().getPlayerRenderer(session.client().player).getModel();
		// The right arm is raised by -1.18 radians times progress. The vest hides the jacket
		// layer, while the hat layer stays visible.
		assertEquals(-1.18F * progress, model.rightArm.xRot, 1.0E-5F);
		assertFalse(model.jacket.visible);
		assertTrue(model.hat.visible);
	}

	@Test
	void kenganReplacesTheFirstPersonArmAndChidoriHidesTheHeldItemUnderItsGlow() {
		Session session = TechniqueTestSupport.startWithSlot(TechniqueRegistry.DOTON_KENGAN_NO_JUTSU);
		TechniqueTestSupport.cast(session, 1);
		session.tick();
		// After the Kengan cast, the stone fist texture replaces the bare arm, so steve.png is
		// drawn zero times.
		assertEquals(1, ClientRun.countDrawn(session, "doton_stone_fist.png"));
		assertEquals(0, ClientRun.countDrawn(session, "steve.png"));

		session = TechniqueTestSupport.startWithSlot(TechniqueRegistry.CHIDORI);
		TechniqueTestSupport.hold(session, ModItems.KUNAI);
		session.tick();
		// With a kunai in hand, the kunai's hand is drawn instead of the bare arm.
		assertEquals(0, ClientRun.countDrawn(session, "steve.png"), "the kunai's hand");
		TechniqueTestSupport.cast(session, 1);
		session.tick();
		// After the Chidori cast, the held item is hidden and the bare arm and sleeve are drawn,
		// along with at least one chidori texture.
		assertEquals(2, ClientRun.countDrawn(session, "steve.png"), "the bare arm and its sleeve");
		assertTrue(ClientRun.countDrawn(session, "chidori") > 0);
	}

	@Test
	void aKajuganPetrifiedMobIsDrawnInAStoneShell() {
		Session session = TechniqueTestSupport.startWithSlot(TechniqueRegistry.DOTON_KAJUGAN_NO_JUTSU);
		// The genin is spawned 1.5 blocks ahead so that the attack below reaches it.
		Entity genin = EntityTestSupport.spawn(session, ModEntityTypes.GENIN_1_FIRE_KONOHA, 0.0, 1.5);
		session.tick();
		// Before the cast, no stone shell is drawn around the mob.
		assertEquals(0, ClientRun.countDrawn(session, "doton_stone_fist.png"));
		TechniqueTestSupport.cast(session, 1);
		// The attack after the Kajugan cast petrifies the mob, and two ticks later its shell is
		// drawn with the stone fist texture.
		session.player().attack(genin);
		session.tick(2);
		assertEquals(1, ClientRun.countDrawn(session, "doton_stone_fist.png"));
	}
}
