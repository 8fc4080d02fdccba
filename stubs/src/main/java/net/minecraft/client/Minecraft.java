/** Stand-in for Minecraft's client: the singleton with player, level, options, gui, font, entity renderers, particle engine and sound manager; queued tasks; a frame drawn on request. */
package net.minecraft.client;


import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.client.gui.Font;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft extends BlockableEventLoop {
	private static Minecraft instance;

	public LocalPlayer player;
	public ClientLevel level;
	/** Set while the client is connected to a world, null on the title screen. */
	public ClientPacketListener connection;
	public final Options options = new Options();
	public final Font font = new Font();
	public final Gui gui = new Gui(this);
	public final LevelRenderer levelRenderer = new LevelRenderer();
	public final ParticleEngine particleEngine = new ParticleEngine();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer(entityRenderDispatcher);
	private final ItemModelResolver itemModelResolver = new ItemModelResolver();
	private final SoundManager soundManager = new SoundManager();

	public static synchronized Minecraft getInstance() {
		if (instance == null) {
			instance = new Minecraft();
		}
		return instance;
	}

	public ClientPacketListener getConnection() {
		return connection;
	}

	public ItemModelResolver getItemModelResolver() {
		return itemModelResolver;
	}

	/** The entity renderers; the launcher builds them once the client entrypoints ran, as a resource load does. */
	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	/**
	 * One frame, as the host's game renderer draws it: the level's entities, the hands in first person, then the gui
	 * (the status bars and the open screen), whose extractor is returned. Submissions go to the collector.
	 */
	public GuiGraphicsExtractor renderFrame(float partialTick, SubmitNodeCollector collector) {
		if (player != null && level != null) {
			levelRenderer.renderLevel(this, partialTick, collector);
			if (options.getCameraType().isFirstPerson()) {
				itemInHandRenderer.submitHandsWithItems(partialTick, new PoseStack(), collector, player, 0x00F000F0);
			}
		}
		return gui.extractFrame(0, 0, partialTick);
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}
}
