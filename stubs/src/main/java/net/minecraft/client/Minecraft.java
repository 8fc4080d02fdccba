/** Stand-in for Minecraft's client: the singleton with player, level, options, gui, font, entity renderers, particle engine and sound manager; queued tasks. */
package net.minecraft.client;


import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft extends BlockableEventLoop {
	private static Minecraft instance;

	public LocalPlayer player;
	public ClientLevel level;
	public final Options options = new Options();
	public final Font font = new Font();
	public final Gui gui = new Gui(this);
	public final LevelRenderer levelRenderer = new LevelRenderer();
	public final ParticleEngine particleEngine = new ParticleEngine();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final ItemModelResolver itemModelResolver = new ItemModelResolver();
	private final SoundManager soundManager = new SoundManager();

	public static synchronized Minecraft getInstance() {
		if (instance == null) {
			instance = new Minecraft();
		}
		return instance;
	}

	public ItemModelResolver getItemModelResolver() {
		return itemModelResolver;
	}

	/** The entity renderers; the launcher builds them once the client entrypoints ran, as a resource load does. */
	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}
}
