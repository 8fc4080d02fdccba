/*
 * Sets up the client half of the mod: it registers model layers, entity renderers and particle
 * factories, then wires server packets to client-side state holders, screens and animation flags.
 * Every network receiver hands its work to the client's main thread through execute, so screen
 * changes and level lookups run there rather than on the network thread. Two small input state
 * machines, one for attacking while riding a SotoroEntity and one for a chakra double-tap jump,
 * keep their state in static fields and are driven by end-of-tick callbacks. A tooltip callback
 * rewrites or appends attack and damage lines so the displayed numbers come from fixed strings in
 * this class.
 */
package dev.valsalin.client;

import dev.valsalin.client.animation.HandSealInput;
import dev.valsalin.client.gui.BingoBookScreen;
import dev.valsalin.client.gui.GeninTeamMemberScreen;
import dev.valsalin.client.gui.IchaIchaTeamScreen;
import dev.valsalin.client.gui.PlayerTeamInviteScreen;
import dev.valsalin.client.gui.ShinobiVillageSelectionScreen;
import dev.valsalin.client.input.CharacterMenuInput;
import dev.valsalin.client.particle.AmigumoSparkParticle;
import dev.valsalin.client.particle.BakutonExplosionParticle;
import dev.valsalin.client.particle.BakutonGuardSmokeParticle;
import dev.valsalin.client.particle.BakutonJiraikenBurstParticle;
import dev.valsalin.client.particle.ChakraAuraParticle;
import dev.valsalin.client.particle.FireJutsuCoreParticle;
import dev.valsalin.client.particle.FireJutsuParticle;
import dev.valsalin.client.particle.GokakyuCoreParticle;
import dev.valsalin.client.particle.KatonFlameArcParticle;
import dev.valsalin.client.particle.KirigakureMistParticle;
import dev.valsalin.client.particle.RaitonAuraParticle;
import dev.valsalin.client.particle.RaitonHandAuraParticle;
import dev.valsalin.client.particle.RaitonLightningParticle;
import dev.valsalin.client.particle.ShikyakuChakraParticle;
import dev.valsalin.client.particle.ShinkuBulletParticle;
import dev.valsalin.client.particle.ShosenAuraParticle;
import dev.valsalin.client.particle.ShosenHealParticle;
import dev.valsalin.client.particle.SmokePuffParticle;
import dev.valsalin.client.particle.SteamPuffParticle;
import dev.valsalin.client.particle.SuidanhaParticle;
import dev.valsalin.client.particle.SuitonStreamParticle;
import dev.valsalin.client.particle.TsugaSmokeParticle;
import dev.valsalin.client.particle.UzumakiChainLinkParticle;
import dev.valsalin.client.particle.WindBladeParticle;
import dev.valsalin.client.particle.WindGustParticle;
import dev.valsalin.client.quest.ClientQuestState;
import dev.valsalin.client.render.BanditModelLayer;
import dev.valsalin.client.render.BanditRenderer;
import dev.valsalin.client.render.BunshinCloneRenderer;
import dev.valsalin.client.render.ChidoriHandRenderer;
import dev.valsalin.client.render.DotonRockBulletRenderer;
import dev.valsalin.client.render.DotonStoneFistRenderer;
import dev.valsalin.client.render.FixedFumaShurikenRenderer;
import dev.valsalin.client.render.FixedKunaiFudaRenderer;
import dev.valsalin.client.render.FixedSenbonRenderer;
import dev.valsalin.client.render.FixedShurikenRenderer;
import dev.valsalin.client.render.FixedSmokeBombRenderer;
import dev.valsalin.client.render.GeninRenderer;
import dev.valsalin.client.render.HiraishinMarkRenderer;
import dev.valsalin.client.render.HomatsuBubbleRenderer;
import dev.valsalin.client.render.InuzukaDogModelLayer;
import dev.valsalin.client.render.InuzukaDogRenderer;
import dev.valsalin.client.render.KageBunshinCloneRenderer;
import dev.valsalin.client.render.KageKubishibariWrapRenderer;
import dev.valsalin.client.render.KageNuiNeedlesRenderer;
import dev.valsalin.client.render.KagemaneShadowRenderer;
import dev.valsalin.client.render.KarasuBladeRenderer;
import dev.valsalin.client.render.KarasuHeadOstrieModelLayer;
import dev.valsalin.client.render.KarasuModelLayer;
import dev.valsalin.client.render.KarasuOstrieModelLayer;
import dev.valsalin.client.render.KarasuRenderer;
import dev.valsalin.client.render.KatonDragonHeadRenderer;
import dev.valsalin.client.render.KibakuhoBubbleRenderer;
import dev.valsalin.client.render.KirinRenderer;
import dev.valsalin.client.render.KongoFusaChainRenderer;
import dev.valsalin.client.render.KuroHiganbanaFieldRenderer;
import dev.valsalin.client.render.KuroariChakraThreadModelLayer;
import dev.valsalin.client.render.KuroariModelLayer;
import dev.valsalin.client.render.KuroariRenderer;
import dev.valsalin.client.render.MizudeppoWaterBulletRenderer;
import dev.valsalin.client.render.NukeninRenderer;
import dev.valsalin.client.render.RaijuBeastRenderer;
import dev.valsalin.client.render.RasenganHandRenderer;
import dev.valsalin.client.render.ShosenHandGlowRenderer;
import dev.valsalin.client.render.SotoroRenderer;
import dev.valsalin.client.render.StoneGolemRenderer;
import dev.valsalin.client.render.SuitonWaterDragonRenderer;
import dev.valsalin.client.render.TateEboshiPlayerRenderer;
import dev.valsalin.client.render.TateEboshiRenderer;
import dev.valsalin.client.render.TsugaVisualRenderer;
import dev.valsalin.client.render.UzumakiChainHookRenderer;
import dev.valsalin.client.render.UzumakiChainVisualRenderer;
import dev.valsalin.client.technique.HiraishinClient;
import dev.valsalin.client.technique.HomatsuInput;
import dev.valsalin.client.technique.JigokuzukiClient;
import dev.valsalin.client.technique.KanchiSensorClient;
import dev.valsalin.client.technique.MizudeppoInput;
import dev.valsalin.client.technique.RaitonChakuraModeClient;
import dev.valsalin.client.technique.RaitonStunClient;
import dev.valsalin.client.technique.ShosenHealingInput;
import dev.valsalin.entity.ModEntityTypes;
import dev.valsalin.entity.companion.SotoroEntity;
import dev.valsalin.item.ModItems;
import dev.valsalin.network.AttributeSyncPayload;
import dev.valsalin.network.ByakugoSyncPayload;
import dev.valsalin.network.ChakraChargeAnimationPayload;
import dev.valsalin.network.ChakraJumpPayload;
import dev.valsalin.network.ChakraNatureSyncPayload;
import dev.valsalin.network.ChakraSyncPayload;
import dev.valsalin.network.CompanionSyncPayload;
import dev.valsalin.network.HandSealAnimationPayload;
import dev.valsalin.network.HandTechniquePosePayload;
import dev.valsalin.network.HiraishinStatePayload;
import dev.valsalin.network.KanchiSensorClearPayload;
import dev.valsalin.network.KanchiSensorMarkPayload;
import dev.valsalin.network.MissionStatsSyncPayload;
import dev.valsalin.network.OpenBingoBookPayload;
import dev.valsalin.network.OpenGeninTeamMemberPayload;
import dev.valsalin.network.OpenIchaIchaTeamPayload;
import dev.valsalin.network.OpenPlayerTeamInvitePayload;
import dev.valsalin.network.OpenShinobiMenuPayload;
import dev.valsalin.network.QuestCompletedPayload;
import dev.valsalin.network.QuestSyncPayload;
import dev.valsalin.network.RaitonChakuraModeAnimationPayload;
import dev.valsalin.network.RaitonStunPayload;
import dev.valsalin.network.ShinobiPathReadyPayload;
import dev.valsalin.network.ShinobiProfileSyncPayload;
import dev.valsalin.network.ShosenActiveAnimationPayload;
import dev.valsalin.network.ShosenHealingAnimationPayload;
import dev.valsalin.network.SotoroAttackPayload;
import dev.valsalin.network.TechniqueSyncPayload;
import dev.valsalin.particle.ModParticles;

import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Implements Fabric's client entrypoint interface, and its single method performs all client
 * registration. The two nested input classes and the tooltip helpers are private to this class and
 * are reached only through the callbacks registered in onInitializeClient.
 */
public final class ValsaLinClient implements ClientModInitializer {
	/**
	 * Translation keys of the vanilla attribute names; containsTranslation searches tooltip lines
	 * for these keys to find the attack damage and attack speed lines that the tooltip callback
	 * replaces.
	 */
	private static final String ATTACK_DAMAGE_KEY = "attribute.name.attack_damage";
	private static final String ATTACK_SPEED_KEY = "attribute.name.attack_speed";

	@Override
	public void onInitializeClient() {
		// Static setup for the custom model layers, which runs before the renderers that use them
		// are registered.
		InuzukaDogModelLayer.initialize();
		KuroariModelLayer.initialize();
		KarasuModelLayer.initialize();
		KarasuOstrieModelLayer.initialize();
		KarasuHeadOstrieModelLayer.initialize();
		KuroariChakraThreadModelLayer.initialize();
		BanditModelLayer.initialize();
		// Maps each entity type to a renderer factory, and the game calls the constructor
		// reference later with a render context.
		EntityRenderers.register(ModEntityTypes.SHURIKEN_PROJECTILE, FixedShurikenRenderer::new);
		// The explosive tag projectile reuses the vanilla thrown-item renderer, drawn at 0.55
		// scale with full-bright lighting turned off, in place of a dedicated renderer class.
		EntityRenderers.register(
				ModEntityTypes.KIBAKUFUDA_PROJECTILE,
				context -> new net.minecraft.client.renderer.entity.ThrownItemRenderer<>(context, 0.55F, false)
		);
		EntityRenderers.register(ModEntityTypes.KUNAI_FUDA_PROJECTILE, FixedKunaiFudaRenderer::new);
		EntityRenderers.register(ModEntityTypes.FUMA_SHURIKEN_PROJECTILE, FixedFumaShurikenRenderer::new);
		EntityRenderers.register(ModEntityTypes.SENBON_PROJECTILE, FixedSenbonRenderer::new);
		EntityRenderers.register(ModEntityTypes.SMOKE_BOMB_PROJECTILE, FixedSmokeBombRenderer::new);
		EntityRenderers.register(ModEntityTypes.UZUMAKI_CHAIN_VISUAL, UzumakiChainVisualRenderer::new);
		EntityRenderers.register(ModEntityTypes.UZUMAKI_CHAIN_HOOK, UzumakiChainHookRenderer::new);
		EntityRenderers.register(ModEntityTypes.KONGO_FUSA_CHAIN, KongoFusaChainRenderer::new);
		EntityRenderers.register(ModEntityTypes.MIZUDEPPO_WATER_BULLET, MizudeppoWaterBulletRenderer::new);
		EntityRenderers.register(ModEntityTypes.DOTON_ROCK_BULLET, DotonRockBulletRenderer::new);
		EntityRenderers.register(ModEntityTypes.HOMATSU_BUBBLE, HomatsuBubbleRenderer::new);
		EntityRenderers.register(ModEntityTypes.KIBAKUHO_BUBBLE, KibakuhoBubbleRenderer::new);
		EntityRenderers.register(ModEntityTypes.KATON_DRAGON_HEAD, KatonDragonHeadRenderer::new);
		EntityRenderers.register(ModEntityTypes.SUITON_WATER_DRAGON, SuitonWaterDragonRenderer::new);
		EntityRenderers.register(ModEntityTypes.STONE_GOLEM, StoneGolemRenderer::new);
		EntityRenderers.register(ModEntityTypes.TATE_EBOSHI, TateEboshiRenderer::new);
		EntityRenderers.register(ModEntityTypes.RAIJU_BEAST, RaijuBeastRenderer::new);
		EntityRenderers.register(ModEntityTypes.KIRIN_SKY, KirinRenderer::new);
		EntityRenderers.register(ModEntityTypes.INUZUKA_DOG, InuzukaDogRenderer::new);
		EntityRenderers.register(ModEntityTypes.SOTORO, SotoroRenderer::new);
		EntityRenderers.register(ModEntityTypes.KUROARI, KuroariRenderer::new);
		EntityRenderers.register(ModEntityTypes.KARASU, KarasuRenderer::new);
		EntityRenderers.register(ModEntityTypes.KARASU_BLADE, KarasuBladeRenderer::new);
		EntityRenderers.register(ModEntityTypes.BUNSHIN_CLONE, BunshinCloneRenderer::new);
		EntityRenderers.register(ModEntityTypes.KAGE_BUNSHIN_CLONE, KageBunshinCloneRenderer::new);
		EntityRenderers.register(ModEntityTypes.TSUGA_VISUAL, TsugaVisualRenderer::new);
		EntityRenderers.register(ModEntityTypes.KAGEMANE_SHADOW, KagemaneShadowRenderer::new);
		EntityRenderers.register(ModEntityTypes.KURO_HIGANBANA_FIELD, KuroHiganbanaFieldRenderer::new);
		EntityRenderers.register(ModEntityTypes.KAGE_KUBISHIBARI_WRAP, KageKubishibariWrapRenderer::new);
		EntityRenderers.register(ModEntityTypes.KAGE_NUI_NEEDLES, KageNuiNeedlesRenderer::new);
		EntityRenderers.register(ModEntityTypes.HIRAISHIN_MARK, HiraishinMarkRenderer::new);
		// The rogue-ninja types share one renderer class and differ only in their texture file and
		// boolean flag; the fifth type also receives a second texture through the four-argument
		// constructor.
		EntityRenderers.register(ModEntityTypes.NUKENIN_1_WIND, context -> new NukeninRenderer(context, "nukenin_1_wind.png", true));
		EntityRenderers.register(ModEntityTypes.NUKENIN_2_FIRE, context -> new NukeninRenderer(context, "nukenin_2_fire.png", true));
		EntityRenderers.register(ModEntityTypes.NUKENIN_3_TAIJUTSU, context -> new NukeninRenderer(context, "nukenin_3_taijutsu.png", false));
		EntityRenderers.register(ModEntityTypes.NUKENIN_4_EARTH, context -> new NukeninRenderer(context, "nukenin_4_earth.png", true));
		EntityRenderers.register(
				ModEntityTypes.NUKENIN_5_HOZUKI,
				context -> new NukeninRenderer(context, "nukenin_5_hozuki.png", "nukenin_5_hozuki_water.png", true)
		);
		// The genin types also share a single renderer class, and each one passes only its own
		// texture file name together with a true flag.
		EntityRenderers.register(ModEntityTypes.GENIN_1_FIRE_KONOHA, context -> new GeninRenderer(context, "genin_1_fire_konoha.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_2_WATER_SUNA, context -> new GeninRenderer(context, "genin_2_water_suna.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_3_EARTH_IWA, context -> new GeninRenderer(context, "genin_3_earth_iwa.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_6_TAIJUTSU_KONOHA, context -> new GeninRenderer(context, "genin_6_taijutsu_konoha.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_8_WATER_KIRI, context -> new GeninRenderer(context, "genin_8_water_kiri.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_9_EARTH_IWA, context -> new GeninRenderer(context, "genin_9_earth_iwa.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_10_WIND_KUMO, context -> new GeninRenderer(context, "genin_10_wind_kumo.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_11_THUNDER_KONOHA, context -> new GeninRenderer(context, "genin_11_thunder_konoha.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_12_FIRE_SUNA, context -> new GeninRenderer(context, "genin_12_fire_suna.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_13_WATER_KIRI, context -> new GeninRenderer(context, "genin_13_water_kiri.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_14_EARTH_KIRI, context -> new GeninRenderer(context, "genin_14_earth_kiri.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_15_WIND_KUMO, context -> new GeninRenderer(context, "genin_15_wind_kumo.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_16_THUNDER_SUNA, context -> new GeninRenderer(context, "genin_16_thunder_suna.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_17_FIRE_KUMO, context -> new GeninRenderer(context, "genin_17_fire_kumo.png", true));
		EntityRenderers.register(ModEntityTypes.GENIN_18_WATER_IWA, context -> new GeninRenderer(context, "genin_18_water_iwa.png", true));
		// Bandit renderers follow the same pattern, with the second bandit as the only one that
		// passes false.
		EntityRenderers.register(ModEntityTypes.BANDIT_1, context -> new BanditRenderer(context, "bandit_1.png", true));
		EntityRenderers.register(ModEntityTypes.BANDIT_2, context -> new BanditRenderer(context, "bandit_2.png", false));
		EntityRenderers.register(ModEntityTypes.BANDIT_3, context -> new BanditRenderer(context, "bandit_3.png", true));
		// Fabric's particle provider registry links each mod particle type to a factory that
		// receives the particle's sprite set.
		ParticleProviderRegistry.getInstance().register(ModParticles.SMOKE_PUFF, SmokePuffParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.TSUGA_SMOKE, TsugaSmokeParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.CHAKRA_AURA, ChakraAuraParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.SHIKYAKU_CHAKRA, ShikyakuChakraParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.SHOSEN_AURA, ShosenAuraParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.SHOSEN_HEAL, ShosenHealParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.RAITON_AURA, RaitonAuraParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.RAITON_HAND_AURA, RaitonHandAuraParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.RAITON_LIGHTNING, RaitonLightningParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.AMIGUMO_SPARK, AmigumoSparkParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.UZUMAKI_CHAIN_LINK, UzumakiChainLinkParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.BAKUTON_EXPLOSION, BakutonExplosionParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.BAKUTON_GUARD_SMOKE, BakutonGuardSmokeParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.BAKUTON_JIRAIKEN_BURST, BakutonJiraikenBurstParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.WIND_GUST, WindGustParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.WIND_BLADE, WindBladeParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.SHINKU_BULLET, ShinkuBulletParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.FIRE_JUTSU, FireJutsuParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.FIRE_JUTSU_CORE, FireJutsuCoreParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.GOKAKYU_CORE, GokakyuCoreParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.KATON_FLAME_ARC, KatonFlameArcParticle.Provider::new);
		// KatonFlameArcParticle supplies three provider variants, so three separate particle types
		// share one particle class with different providers.
		ParticleProviderRegistry.getInstance().register(ModParticles.HOSENKA_FLAME_AURA, KatonFlameArcParticle.HosenkaProvider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.KATON_DRAGON_AURA, KatonFlameArcParticle.DragonProvider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.STEAM_PUFF, SteamPuffParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(ModParticles.KIRIGAKURE_MIST, KirigakureMistParticle.Provider::new);
		// The six stream types share one provider class and differ only by the float passed in,
		// which rises from 0.42 for the base type to 1.45 for the fifth suffix.
		ParticleProviderRegistry.getInstance().register(ModParticles.SUITON_STREAM, sprites -> new SuitonStreamParticle.Provider(sprites, 0.42F));
		ParticleProviderRegistry.getInstance().register(ModParticles.SUITON_STREAM_1, sprites -> new SuitonStreamParticle.Provider(sprites, 0.58F));
		ParticleProviderRegistry.getInstance().register(ModParticles.SUITON_STREAM_2, sprites -> new SuitonStreamParticle.Provider(sprites, 0.78F));
		ParticleProviderRegistry.getInstance().register(ModParticles.SUITON_STREAM_3, sprites -> new SuitonStreamParticle.Provider(sprites, 1.0F));
		ParticleProviderRegistry.getInstance().register(ModParticles.SUITON_STREAM_4, sprites -> new SuitonStreamParticle.Provider(sprites, 1.22F));
		ParticleProviderRegistry.getInstance().register(ModParticles.SUITON_STREAM_5, sprites -> new SuitonStreamParticle.Provider(sprites, 1.45F));
		// The six Suidanha types also share one provider. Suffixes 0 to 2 pass 0.34 to 0.42 and
		// suffixes 3 to 5 pass much smaller values from 0.095 to 0.115, so these arguments do not
		// rise steadily with the suffix.
		ParticleProviderRegistry.getInstance().register(ModParticles.SUIDANHA_0, sprites -> new SuidanhaParticle.Provider(sprites, 0.34F));
		ParticleProviderRegistry.getInstance().register(ModParticles.SUIDANHA_1, sprites -> new SuidanhaParticle.Provider(sprites, 0.38F));
		ParticleProviderRegistry.getInstance().register(ModParticles.SUIDANHA_2, sprites -> new SuidanhaParticle.Provider(sprites, 0.42F));
		ParticleProviderRegistry.getInstance().register(ModParticles.SUIDANHA_3, sprites -> new SuidanhaParticle.Provider(sprites, 0.095F));
		ParticleProviderRegistry.getInstance().register(ModParticles.SUIDANHA_4, sprites -> new SuidanhaParticle.Provider(sprites, 0.105F));
		ParticleProviderRegistry.getInstance().register(ModParticles.SUIDANHA_5, sprites -> new SuidanhaParticle.Provider(sprites, 0.115F));
		// Static initializers for renderers that are attached to players or hands, not bound to an
		// entity type through EntityRenderers.
		DotonStoneFistRenderer.initialize();
		TateEboshiPlayerRenderer.initialize();
		ChidoriHandRenderer.initialize();
		RasenganHandRenderer.initialize();
		ShosenHandGlowRenderer.initialize();
		// Packet receivers are global, so each one stays registered across every server connection
		// and not just the current one.
		registerFirstJoinMenuReceiver();
		registerBingoBookReceiver();
		registerIchaIchaTeamReceiver();
		registerGeninTeamMemberReceiver();
		registerPlayerTeamInviteReceiver();
		registerShinobiPathReadyReceiver();
		registerProfileReceivers();
		registerQuestReceiver();
		registerQuestCompletedReceiver();
		registerTechniqueReceivers();
		registerChakraReceiver();
		// Both input handlers are added to END_CLIENT_TICK, and the chakra jump handler is
		// registered first, so it runs before the Sotoro attack check on each tick.
		registerChakraJumpInput();
		registerSotoroAttackInput();
		// Technique clients, input handlers and HUD overlays set themselves up through their own
		// static initialize methods.
		KanchiSensorClient.initialize();
		RaitonChakuraModeClient.initialize();
		JigokuzukiClient.initialize();
		RaitonStunClient.initialize();
		ShosenHealingInput.initialize();
		MizudeppoInput.initialize();
		HomatsuInput.initialize();
		HiraishinClient.initialize();
		HandSealInput.initialize();
		CharacterMenuInput.initialize();
		ChakraHud.initialize();
		QuestCompletionHud.initialize();
		// Registered last. Its callback only reads item registries and ModItems fields, which are
		// already available when tooltips are built.
		registerBalancedTooltips();
	}


	/**
	 * Opens a fresh BingoBookScreen each time the packet arrives and replaces any screen already
	 * open; no payload field is read here.
	 */
	private static void registerBingoBookReceiver() {
		ClientPlayNetworking.registerGlobalReceiver(OpenBingoBookPayload.TYPE,
				(payload, context) -> context.client().execute(() -> context.client().gui.setScreen(new BingoBookScreen())));
	}

	private static void registerIchaIchaTeamReceiver() {
		// When the team screen is already open, the new snapshot is pushed into that instance and
		// no second screen is constructed, so repeated packets refresh what is already shown. Any
		// other open screen is replaced with a new one built from the snapshot.
		ClientPlayNetworking.registerGlobalReceiver(OpenIchaIchaTeamPayload.TYPE,
				(payload, context) -> context.client().execute(() -> {
					net.minecraft.client.gui.screens.Screen currentScreen = context.client().gui.screen();
					if (currentScreen instanceof IchaIchaTeamScreen screen) {
						screen.updateSnapshot(payload.snapshot());
					} else {
						context.client().gui.setScreen(new IchaIchaTeamScreen(payload.snapshot()));
					}
				}));
	}

	/**
	 * Uses the same update-or-open pattern as the team screen, but passes the whole payload
	 * instead of a single snapshot field.
	 */
	private static void registerGeninTeamMemberReceiver() {
		ClientPlayNetworking.registerGlobalReceiver(OpenGeninTeamMemberPayload.TYPE,
				(payload, context) -> context.client().execute(() -> {
					net.minecraft.client.gui.screens.Screen currentScreen = context.client().gui.screen();
					if (currentScreen instanceof GeninTeamMemberScreen screen) {
						screen.updateInfo(payload);
					} else {
						context.client().gui.setScreen(new GeninTeamMemberScreen(payload));
					}
				}));
	}

	/**
	 * Always builds a new invite screen from the payload, even when one is already open.
	 */
	private static void registerPlayerTeamInviteReceiver() {
		ClientPlayNetworking.registerGlobalReceiver(OpenPlayerTeamInvitePayload.TYPE,
				(payload, context) -> context.client().execute(() -> context.client().gui.setScreen(new PlayerTeamInviteScreen(payload))));
	}

	/**
	 * Opens the village selection screen when the server requests it; the payload carries nothing
	 * that is read here.
	 */
	private static void registerFirstJoinMenuReceiver() {
		ClientPlayNetworking.registerGlobalReceiver(OpenShinobiMenuPayload.TYPE,
				(payload, context) -> context.client().execute(() -> context.client().gui.setScreen(new ShinobiVillageSelectionScreen())));
	}

	private static void registerShinobiPathReadyReceiver() {
		// Closes the selection screen by setting the screen to null, but only when that screen is
		// the one currently open, so any other screen the player has open is left alone.
		ClientPlayNetworking.registerGlobalReceiver(ShinobiPathReadyPayload.TYPE,
				(payload, context) -> context.client().execute(() -> {
					if (context.client().gui.screen() instanceof ShinobiVillageSelectionScreen) {
						context.client().gui.setScreen(null);
					}
				}));
	}

	/**
	 * Flattens the origin and target block positions into six separate integer coordinates before
	 * handing them to ClientQuestState, which means that state holder never receives position
	 * objects.
	 */
	private static void registerQuestReceiver() {
		ClientPlayNetworking.registerGlobalReceiver(QuestSyncPayload.TYPE,
				(payload, context) -> context.client().execute(() -> ClientQuestState.update(
						payload.questId(),
						payload.state(),
						payload.progress(),
						payload.goal(),
						payload.origin().getX(),
						payload.origin().getY(),
						payload.origin().getZ(),
						payload.target().getX(),
						payload.target().getY(),
						payload.target().getZ()
				)));
	}

	/**
	 * Only shows the completion HUD; none of the payload's fields are read.
	 */
	private static void registerQuestCompletedReceiver() {
		ClientPlayNetworking.registerGlobalReceiver(QuestCompletedPayload.TYPE,
				(payload, context) -> context.client().execute(QuestCompletionHud::show));
	}

	private static void registerProfileReceivers() {
		// Five profile-related packet types each forward their fields unchanged to a separate
		// update method on ClientShinobiProfileState.
		ClientPlayNetworking.registerGlobalReceiver(ShinobiProfileSyncPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientShinobiProfileState.updateProfile(
						payload.villageIndex(),
						payload.clanIndex(),
						payload.rank()
				)));

		ClientPlayNetworking.registerGlobalReceiver(ChakraNatureSyncPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientShinobiProfileState.updateChakraNature(payload.natureMask())));

		ClientPlayNetworking.registerGlobalReceiver(MissionStatsSyncPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientShinobiProfileState.updateMissionStats(
						payload.rankD(),
						payload.rankC(),
						payload.rankB(),
						payload.rankA(),
						payload.rankS()
				)));

		ClientPlayNetworking.registerGlobalReceiver(AttributeSyncPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientShinobiProfileState.updateAttributes(
						payload.strength(),
						payload.agility(),
						payload.intelligence(),
						payload.availablePoints(),
						payload.innateAspect()
				)));

		ClientPlayNetworking.registerGlobalReceiver(CompanionSyncPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientShinobiProfileState.updateCompanion(
						payload.name(),
						payload.level(),
						payload.availablePoints(),
						payload.currentHealth(),
						payload.maxHealth(),
						payload.entityId()
				)));

	}

	/**
	 * Technique receivers either update state holders, call technique clients, or set per-entity
	 * animation flags in HandSealInput after turning a network entity id into a UUID.
	 */
	private static void registerTechniqueReceivers() {
		ClientPlayNetworking.registerGlobalReceiver(TechniqueSyncPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientShinobiProfileState.updateTechniqueState(payload.kind(), payload.value())));
		ClientPlayNetworking.registerGlobalReceiver(ByakugoSyncPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientByakugoState.update(payload.diamonds(), payload.dayProgress(), payload.slotted())));
		ClientPlayNetworking.registerGlobalReceiver(HiraishinStatePayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientHiraishinState.update(payload.active(), payload.marks())));
		ClientPlayNetworking.registerGlobalReceiver(KanchiSensorMarkPayload.TYPE, (payload, context) ->
				context.client().execute(() -> KanchiSensorClient.mark(context.client(), payload.entityId(), payload.durationTicks())));
		ClientPlayNetworking.registerGlobalReceiver(KanchiSensorClearPayload.TYPE, (payload, context) ->
				context.client().execute(() -> KanchiSensorClient.clear(context.client())));
		// Pose packets carry a numeric pose code plus an on or off flag. Codes 1 through 25 each
		// map to one remote flag setter in HandSealInput; for example, pose 13 with active true
		// switches on the Chidori thrust pose for that entity. Any other code matches none of the
		// branches and does nothing, and because the code is a single value at most one setter
		// runs.
		ClientPlayNetworking.registerGlobalReceiver(HandTechniquePosePayload.TYPE, (payload, context) ->
				context.client().execute(() -> {
					// No level exists before joining a world or after leaving one, and in that
					// case the packet is dropped.
					if (context.client().level == null) {
						return;
					}
					// Looks up the entity by its network id. An entity the client has not loaded
					// gives null and the packet is ignored, while a found entity is keyed by UUID,
					// which is how HandSealInput stores its remote flags.
					net.minecraft.world.entity.Entity entity = context.client().level.getEntity(payload.entityId());
					if (entity == null) {
						return;
					}
					if (payload.pose() == 1) {
						dev.valsalin.client.animation.HandSealInput.setRemoteRariattoActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 2) {
						dev.valsalin.client.animation.HandSealInput.setRemoteRaigyakuActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 3) {
						dev.valsalin.client.animation.HandSealInput.setRemoteJiraikenActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 4) {
						dev.valsalin.client.animation.HandSealInput.setRemoteKenganActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 5) {
						dev.valsalin.client.animation.HandSealInput.setRemoteKajuganPetrified(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 6) {
						dev.valsalin.client.animation.HandSealInput.setRemoteMizudeppoReady(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 7) {
						dev.valsalin.client.animation.HandSealInput.setRemoteGosuiwanActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 8) {
						dev.valsalin.client.animation.HandSealInput.setRemoteSuikaActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 9) {
						dev.valsalin.client.animation.HandSealInput.setRemoteHomatsuReady(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 10) {
						dev.valsalin.client.animation.HandSealInput.setRemoteHomatsuKoushuActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 11) {
						dev.valsalin.client.animation.HandSealInput.setRemoteKazeNoYaibaActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 12) {
						dev.valsalin.client.animation.HandSealInput.setRemoteChidoriActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 13) {
						dev.valsalin.client.animation.HandSealInput.setRemoteChidoriThrust(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 14) {
						dev.valsalin.client.animation.HandSealInput.setRemoteRasenganActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 15) {
						dev.valsalin.client.animation.HandSealInput.setRemoteRasenganThrust(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 16) {
						dev.valsalin.client.animation.HandSealInput.setRemoteRasenganAssisted(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 17) {
						dev.valsalin.client.animation.HandSealInput.setRemoteRasenganChidoriRecovery(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 18) {
						dev.valsalin.client.animation.HandSealInput.setRemoteKirinActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 19) {
						dev.valsalin.client.animation.HandSealInput.setRemoteGolemFinalSealHeld(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 20) {
						dev.valsalin.client.animation.HandSealInput.setRemoteTateEboshiActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 21) {
						dev.valsalin.client.animation.HandSealInput.setRemoteJigokuzukiActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 22) {
						dev.valsalin.client.animation.HandSealInput.setRemoteJigokuzukiThrust(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 23) {
						dev.valsalin.client.animation.HandSealInput.setRemoteChakuraKyokaKairikiActive(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 24) {
						dev.valsalin.client.animation.HandSealInput.setRemoteByakugoVisible(entity.getUUID(), payload.active());
					}
					if (payload.pose() == 25) {
						dev.valsalin.client.animation.HandSealInput.setRemoteByakugoReleased(entity.getUUID(), payload.active());
					}
				}));
		// Plays a one-shot seal animation on the named entity and carries no on or off flag.
		ClientPlayNetworking.registerGlobalReceiver(HandSealAnimationPayload.TYPE, (payload, context) ->
				context.client().execute(() -> {
					if (context.client().level == null) {
						return;
					}
					net.minecraft.world.entity.Entity entity = context.client().level.getEntity(payload.entityId());
					if (entity != null) {
						dev.valsalin.client.animation.HandSealInput.triggerRemoteSeal(entity.getUUID());
					}
				}));
		// Uses the same guard and lookup pattern as the pose handler, but for the chakra charge
		// pose, which is driven by the payload's charging flag.
		ClientPlayNetworking.registerGlobalReceiver(ChakraChargeAnimationPayload.TYPE, (payload, context) ->
				context.client().execute(() -> {
					if (context.client().level == null) {
						return;
					}
					net.minecraft.world.entity.Entity entity = context.client().level.getEntity(payload.entityId());
					if (entity != null) {
						dev.valsalin.client.animation.HandSealInput.setRemoteChakraChargeActive(entity.getUUID(), payload.charging());
					}
				}));
		// Switches the Shosen healing pose on or off for the entity through the same null-level
		// and missing-entity guards.
		ClientPlayNetworking.registerGlobalReceiver(ShosenHealingAnimationPayload.TYPE, (payload, context) ->
				context.client().execute(() -> {
					if (context.client().level == null) {
						return;
					}
					net.minecraft.world.entity.Entity entity = context.client().level.getEntity(payload.entityId());
					if (entity != null) {
						dev.valsalin.client.animation.HandSealInput.setShosenHealingActive(entity.getUUID(), payload.active());
					}
				}));
		// Besides setting the pose flag, this spawns the anchored aura glow only when the
		// technique turns on; switching it off spawns nothing.
		ClientPlayNetworking.registerGlobalReceiver(ShosenActiveAnimationPayload.TYPE, (payload, context) ->
				context.client().execute(() -> {
					if (context.client().level == null) {
						return;
					}
					net.minecraft.world.entity.Entity entity = context.client().level.getEntity(payload.entityId());
					if (entity != null) {
						dev.valsalin.client.animation.HandSealInput.setShosenActive(entity.getUUID(), payload.active());
						if (payload.active()) {
							dev.valsalin.client.particle.ShosenAuraParticle.spawnAnchoredGlow(context.client(), payload.entityId());
						}
					}
				}));
		// Passes the raw entity id straight to RaitonChakuraModeClient without doing a lookup
		// here, so any missing-entity handling is left to that class.
		ClientPlayNetworking.registerGlobalReceiver(RaitonChakuraModeAnimationPayload.TYPE, (payload, context) ->
				context.client().execute(() -> RaitonChakuraModeClient.setActive(context.client(), payload.entityId(), payload.active())));
		// Carries no entity id; only the stun duration in ticks is passed on.
		ClientPlayNetworking.registerGlobalReceiver(RaitonStunPayload.TYPE, (payload, context) ->
				context.client().execute(() -> RaitonStunClient.start(context.client(), payload.durationTicks())));
	}

	private static void registerChakraReceiver() {
		// The unlocked flag arrives as a number and is turned into a boolean here: 0 means locked,
		// and 1 or any other nonzero value means unlocked.
		ClientPlayNetworking.registerGlobalReceiver(ChakraSyncPayload.TYPE, (payload, context) ->
				context.client().execute(() -> ClientChakraState.update(
						payload.unlocked() != 0,
						payload.chakra(),
						payload.maxChakra()
				)));
	}

	private static void registerSotoroAttackInput() {
		// Runs the mount attack check once at the end of every client tick.
		ClientTickEvents.END_CLIENT_TICK.register(SotoroAttackInput::tick);
	}

	private static void registerChakraJumpInput() {
		// The order inside this callback matters: the two chakra state ticks run first, and then
		// ChakraJumpInput reads isUnlocked and isActive, so it sees state already advanced for
		// this tick.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			ClientChakraState.tick();
			ClientChakraControlState.tick(client);
			ChakraJumpInput.tick(client);
		});
	}

	/**
	 * Sends an attack request when the attack key is freshly pressed while riding a SotoroEntity,
	 * aimed at the living entity under the crosshair. Its only state is the key state from the
	 * previous tick.
	 */
	private static final class SotoroAttackInput {
		/**
		 * Length in blocks of the aim segment, which also sets the farthest distance along the
		 * look direction at which a target can be picked.
		 */
		private static final double RANGE = 9.5D;
		/**
		 * Key state from the previous tick, used to detect the tick on which attack goes from up
		 * to down.
		 */
		private static boolean attackWasDown;

		private static void tick(Minecraft client) {
			// Clears the edge state when there is no player or level. As a result, holding attack
			// on the first tick back in a world counts as a fresh press.
			if (client.player == null || client.level == null) {
				attackWasDown = false;
				return;
			}

			boolean attackDown = client.options.keyAttack.isDown();
			// Holding the key down produces only one press. The stored state is updated before the
			// screen and vehicle checks, so a press made while a screen is open or while not
			// mounted is used up and does not fire later.
			boolean pressed = attackDown && !attackWasDown;
			attackWasDown = attackDown;
			// Attacks fire only with no screen open and while the player's vehicle is a
			// SotoroEntity.
			if (!pressed || client.gui.screen() != null || !(client.player.getVehicle() instanceof SotoroEntity)) {
				return;
			}

			LivingEntity target = findCrosshairTarget(client.player, client.level);
			if (target != null) {
				// Only the target's network id is sent, and nothing is sent when no entity is
				// under the aim.
				ClientPlayNetworking.send(new SotoroAttackPayload(target.getId()));
			}
		}

		/**
		 * Gathers living entities near the aim segment, leaving out the player, dead entities and
		 * any SotoroEntity, then keeps those in line of sight whose box center lies close enough
		 * to the aim ray. Among those it returns the one nearest along the look direction, or null
		 * when none remain.
		 */
		private static LivingEntity findCrosshairTarget(LocalPlayer player, ClientLevel level) {
			Vec3 eye = player.getEyePosition();
			// The look vector is normalized so that dot products with it give distances in blocks
			// along the aim.
			Vec3 look = player.getLookAngle().normalize();
			Vec3 end = eye.add(look.scale(RANGE));
			// Min and max are taken per axis because the look can point in a negative direction.
			// For example, eye (0, 64, 0) looking along -z gives an end at z -9.5, a box spanning
			// z -9.5 to 0, and after inflating by 2, a box spanning -11.5 to 2 so that wide
			// entities next to the ray are still collected.
			AABB search = new AABB(
					Math.min(eye.x, end.x),
					Math.min(eye.y, end.y),
					Math.min(eye.z, end.z),
					Math.max(eye.x, end.x),
					Math.max(eye.y, end.y),
					Math.max(eye.z, end.z)
			).inflate(2.0D);
			List<LivingEntity> candidates = level.getEntitiesOfClass(
					LivingEntity.class,
					search,
					entity -> entity != player && entity.isAlive() && !(entity instanceof SotoroEntity)
			);
			return candidates.stream()
					.filter(player::hasLineOfSight)
					.filter(entity -> intersectsAimRay(eye, look, entity))
					.min(Comparator.comparingDouble(entity -> {
						Vec3 to = entity.getBoundingBox().getCenter().subtract(eye);
						return to.dot(look);
					}))
					.orElse(null);
		}

		/**
		 * Treats the entity as a sphere centered on its bounding box and checks whether the aim
		 * ray passes through that sphere within RANGE.
		 */
		private static boolean intersectsAimRay(Vec3 eye, Vec3 look, LivingEntity entity) {
			Vec3 center = entity.getBoundingBox().getCenter();
			Vec3 to = center.subtract(eye);
			double along = to.dot(look);
			// Rejects entities behind the eye, where along is negative, and entities beyond the
			// aim segment.
			if (along < 0.0D || along > RANGE) {
				return false;
			}
			// Uses Pythagoras: squared perpendicular distance is the squared distance minus the
			// squared distance along the ray. The result is clamped at zero so rounding cannot
			// make it negative.
			double lateralSq = Math.max(0.0D, to.lengthSqr() - (along * along));
			// The radius is the largest of 0.55, 0.65 times width and 0.45 times height. For width
			// 0.6 and height 1.95 these give 0.39 and 0.8775, so the radius is 0.8775, and a
			// center 5 blocks ahead and 0.5 to the side has lateralSq 0.25, which is within 0.77
			// and counts as a hit.
			double radius = Math.max(0.55D, Math.max(entity.getBbWidth() * 0.65D, entity.getBbHeight() * 0.45D));
			return lateralSq <= radius * radius;
		}
	}

	/**
	 * Detects a quick double tap of jump and sends one chakra jump request. It then locks until
	 * the player has been airborne and landed again, and after landing starts a 20-tick cooldown
	 * that is mirrored to the HUD.
	 */
	private static final class ChakraJumpInput {
		/**
		 * Ticks that are left to make the second tap after a first tap has armed the double jump.
		 */
		private static final int DOUBLE_TAP_WINDOW_TICKS = 7;
		private static boolean jumpWasDown;
		/**
		 * Ground state from the previous tick, which lets a tap made one tick after leaving the
		 * ground still arm the jump.
		 */
		private static boolean groundedLastTick;
		/**
		 * Set once a jump request has been sent, and blocks further requests until a landing
		 * clears it.
		 */
		private static boolean lockedUntilLanding;
		/**
		 * Keeps the lock from lifting on the tick of sending while the player may still be on the
		 * ground; only a grounded tick after at least one airborne tick releases it.
		 */
		private static boolean hasBeenAirborneSinceTechnique;
		private static int doubleTapTicks;
		private static int landingCooldownTicks;

		/**
		 * Each tick counts down the cooldown, lifts the lock after a landing, counts down the tap
		 * window, handles a fresh jump press, and finally stores the key and ground state for the
		 * next tick.
		 */
		private static void tick(Minecraft client) {
			if (client.player == null || client.level == null) {
				reset();
				return;
			}

			boolean jumpDown = client.options.keyJump.isDown();
			boolean groundedNow = client.player.onGround();
			// The cooldown counts down and is reported to the HUD on every tick, including ticks
			// where chakra control is inactive.
			if (landingCooldownTicks > 0) {
				landingCooldownTicks--;
			}
			ChakraHud.updateJumpCooldown(landingCooldownTicks);
			// When chakra is locked or control is off, the handler only tracks key and ground
			// state and cancels any armed tap or lock. The landing cooldown is left running.
			if (!ClientChakraState.isUnlocked() || !ClientChakraControlState.isActive()) {
				jumpWasDown = jumpDown;
				groundedLastTick = groundedNow;
				doubleTapTicks = 0;
				lockedUntilLanding = false;
				hasBeenAirborneSinceTechnique = false;
				return;
			}

			// Once landed after being airborne, the lock clears and the 20-tick cooldown starts
			// and is shown at once.
			if (lockedUntilLanding) {
				if (!groundedNow) {
					hasBeenAirborneSinceTechnique = true;
				} else if (hasBeenAirborneSinceTechnique) {
					lockedUntilLanding = false;
					hasBeenAirborneSinceTechnique = false;
					landingCooldownTicks = 20;
					ChakraHud.updateJumpCooldown(landingCooldownTicks);
					ChakraHud.showJumpCooldown();
				}
			}

			// The window counts down before the press check. A first tap on tick T sets 7, and on
			// T+1 through T+6 the count is still positive, so the second tap must come within six
			// ticks.
			if (doubleTapTicks > 0) {
				doubleTapTicks--;
			}

			// Only the tick on which jump goes from up to down counts as a tap.
			if (jumpDown && !jumpWasDown) {
				// Players with the vanilla mayfly ability can neither arm nor fire this jump.
				boolean vanillaFlightPlayer = client.player.getAbilities().mayfly;
				// A second tap inside the window while unlocked either sends the request and
				// locks, or, if the cooldown is still running, shows the cooldown and disarms so
				// the tap is used up.
				if (!vanillaFlightPlayer && doubleTapTicks > 0 && !lockedUntilLanding) {
					if (landingCooldownTicks > 0) {
						ChakraHud.showJumpCooldown();
						doubleTapTicks = 0;
					} else {
						ClientPlayNetworking.send(ChakraJumpPayload.INSTANCE);
						lockedUntilLanding = true;
						hasBeenAirborneSinceTechnique = false;
						doubleTapTicks = 0;
					}
				} else if (!vanillaFlightPlayer && (groundedNow || groundedLastTick)) {
					doubleTapTicks = DOUBLE_TAP_WINDOW_TICKS;
				}
			}

			// Stored last so that next tick's edge and ground checks compare against this tick's
			// values.
			jumpWasDown = jumpDown;
			groundedLastTick = groundedNow;
		}

		/**
		 * Runs when there is no player or level; unlike the inactive-control path, it also clears
		 * the landing cooldown and sets the HUD display to zero.
		 */
		private static void reset() {
			jumpWasDown = false;
			groundedLastTick = false;
			lockedUntilLanding = false;
			hasBeenAirborneSinceTechnique = false;
			doubleTapTicks = 0;
			landingCooldownTicks = 0;
			ChakraHud.updateJumpCooldown(0);
		}
	}

	/**
	 * Mod melee items get their vanilla attack damage and speed lines replaced with fixed values,
	 * thrown items get an extra damage line, and vanilla items get their attack damage line
	 * rewritten to 3. The numbers shown come from these string literals and not from the item's
	 * attributes.
	 */
	private static void registerBalancedTooltips() {
		ItemTooltipCallback.EVENT.register((stack, context, type, tooltip) -> {
			net.minecraft.world.item.Item item = stack.getItem();
			// KUNAI_FUDA matches here and again in the explosion chain below, so its tooltip gets
			// both replaced attribute lines and an explosion damage line.
			if (item == ModItems.KUNAI || item == ModItems.KUNAI_FUDA) {
				replaceModAttributeLine(tooltip, ATTACK_DAMAGE_KEY,
						"tooltip.steve_way_of_shinobi.attack_damage", "4.5");
				replaceModAttributeLine(tooltip, ATTACK_SPEED_KEY,
						"tooltip.steve_way_of_shinobi.attack_speed", "2.5");
			} else if (ModItems.isKatana(item)) {
				replaceModAttributeLine(tooltip, ATTACK_DAMAGE_KEY,
						"tooltip.steve_way_of_shinobi.attack_damage", "6.5");
				replaceModAttributeLine(tooltip, ATTACK_SPEED_KEY,
						"tooltip.steve_way_of_shinobi.attack_speed", "2");
			} else if (item == ModItems.BUBBLE_STICK) {
				replaceModAttributeLine(tooltip, ATTACK_DAMAGE_KEY,
						"tooltip.steve_way_of_shinobi.attack_damage", "4.5");
				replaceModAttributeLine(tooltip, ATTACK_SPEED_KEY,
						"tooltip.steve_way_of_shinobi.attack_speed", "2.5");
			} else if (item == ModItems.GIANT_FOLDING_FAN) {
				replaceModAttributeLine(tooltip, ATTACK_DAMAGE_KEY,
						"tooltip.steve_way_of_shinobi.attack_damage", "4.5");
				replaceModAttributeLine(tooltip, ATTACK_SPEED_KEY,
						"tooltip.steve_way_of_shinobi.attack_speed", "1.5");
			}
			// This is a separate chain from the melee one above, so a single item can match one
			// branch in each.
			if (item == ModItems.SHURIKEN || item == ModItems.SENBON) {
				tooltip.add(Component.translatable("tooltip.steve_way_of_shinobi.projectile_damage", "2")
						.withStyle(ChatFormatting.DARK_GREEN));
			} else if (item == ModItems.FUMA_SHURIKEN) {
				tooltip.add(Component.translatable("tooltip.steve_way_of_shinobi.projectile_damage", "3.5")
						.withStyle(ChatFormatting.DARK_GREEN));
			} else if (item == ModItems.KIBAKUFUDA) {
				tooltip.add(Component.translatable("tooltip.steve_way_of_shinobi.explosion_damage", "10")
						.withStyle(ChatFormatting.DARK_GREEN));
			} else if (item == ModItems.KUNAI_FUDA) {
				tooltip.add(Component.translatable("tooltip.steve_way_of_shinobi.explosion_damage", "10")
						.withStyle(ChatFormatting.DARK_GREEN));
			}
			// Vanilla items have their attack damage line rewritten in vanilla's own format. The
			// six listed ranged items also get an extra line showing 1.
			if (isVanillaItem(item)) {
				replaceAttributeLine(tooltip, ATTACK_DAMAGE_KEY, "3");
				if (item == Items.BOW
						|| item == Items.CROSSBOW
						|| item == Items.TRIDENT
						|| item == Items.ARROW
						|| item == Items.SPECTRAL_ARROW
						|| item == Items.TIPPED_ARROW) {
					tooltip.add(Component.translatable("tooltip.steve_way_of_shinobi.vanilla_ranged_cap", "1")
							.withStyle(ChatFormatting.DARK_GREEN));
				}
			}
		});
	}

	/**
	 * Checks the item's registry id namespace, so only items registered under "minecraft" count as
	 * vanilla.
	 */
	private static boolean isVanillaItem(net.minecraft.world.item.Item item) {
		return "minecraft".equals(BuiltInRegistries.ITEM.getKey(item).getNamespace());
	}

	/**
	 * Replaces only the first line that contains the attribute key, at any depth, with a
	 * mod-specific translated line. If no line matches, the tooltip is left as it is and no line
	 * is added.
	 */
	private static void replaceModAttributeLine(List<Component> tooltip, String attributeKey, String replacementKey, String value) {
		for (int i = 0; i < tooltip.size(); i++) {
			if (containsTranslation(tooltip.get(i), attributeKey)) {
				tooltip.set(i, Component.translatable(replacementKey, value).withStyle(ChatFormatting.DARK_GREEN));
				return;
			}
		}
	}

	/**
	 * Works like replaceModAttributeLine but builds the new line in vanilla's attribute format,
	 * and it likewise replaces at most one line.
	 */
	private static void replaceAttributeLine(List<Component> tooltip, String attributeKey, String value) {
		for (int i = 0; i < tooltip.size(); i++) {
			if (containsTranslation(tooltip.get(i), attributeKey)) {
				tooltip.set(i, attributeLine(attributeKey, value));
				return;
			}
		}
	}

	/**
	 * Uses the vanilla modifier translation key, with the value as the first argument and the
	 * translated attribute name as the second.
	 */
	private static Component attributeLine(String attributeKey, String value) {
		return Component.translatable("attribute.modifier.equals.0", value, Component.translatable(attributeKey))
				.withStyle(ChatFormatting.DARK_GREEN);
	}

	/**
	 * Searches depth-first through the component's own key, then any arguments that are themselves
	 * components, then its siblings; arguments that are not components are skipped. For example, a
	 * line built as a modifier key whose second argument is
	 * translatable("attribute.name.attack_damage") matches through that argument.
	 */
	private static boolean containsTranslation(Component component, String key) {
		if (component.getContents() instanceof TranslatableContents translatable) {
			if (key.equals(translatable.getKey())) {
				return true;
			}
			for (Object argument : translatable.getArgs()) {
				if (argument instanceof Component child && containsTranslation(child, key)) {
					return true;
				}
			}
		}
		for (Component sibling : component.getSiblings()) {
			if (containsTranslation(sibling, key)) {
				return true;
			}
		}
		return false;
	}
}
