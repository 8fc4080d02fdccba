/** Stand-in for Minecraft's client: the singleton with player, level, options, gui, font, entity renderers and sound manager; queued tasks. */
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
	private static Minecraft instance;

	public LocalPlayer player;
	public ClientLevel level;
	public final Options options = new Options();
	public final Font font = new Font();
	public final Gui gui = new Gui(this);
	public final LevelRenderer levelRenderer = new LevelRenderer();
	private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
	private final ItemModelResolver itemModelResolver = new ItemModelResolver();
	private final SoundManager soundManager = new SoundManager();
	private final Queue<Runnable> tasks = new ArrayDeque<>();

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

	/** Queues a task for the client thread; runTasks runs the queue once per client tick. */
	public void execute(Runnable task) {
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	public void runTasks() {
		while (true) {
			Runnable task;
			synchronized (tasks) {
				task = tasks.poll();
			}
			if (task == null) {
				return;
			}
			task.run();
		}
	}
}
