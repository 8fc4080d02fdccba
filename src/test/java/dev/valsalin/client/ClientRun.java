package dev.valsalin.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import standin.Launcher;
import standin.Session;

/** Small test helpers for the client's jobs: a started session with no key held, key presses, clicks and drawn text. */
public final class ClientRun {
	private static final String[] VILLAGES = {"desert", "savanna", "plains", "taiga", "snow"};

	private ClientRun() {
	}

	/** Starts a session (the mod's entrypoints, a joined player) with every key up, after the join payloads arrived. */
	public static Session start() {
		Session session = Launcher.start("Steve");
		for (KeyMapping key : KeyMappingHelper.keyMappings()) {
			key.setDown(false);
		}
		Minecraft client = session.client();
		for (KeyMapping key : List.of(client.options.keyAttack, client.options.keyUse, client.options.keyJump)) {
			key.setDown(false);
		}
		session.tick();
		return session;
	}

	/** A started session whose player picked the village (0-4) and clan (0-3) on the village selection screen: chakra is unlocked. */
	public static Session startOnPath(int village, int clan) {
		Session session = start();
		for (int i = 0; i < village; i++) {
			click(session, ">");
		}
		click(session, text("gui.steve_way_of_shinobi.shinobi_menu.clan." + VILLAGES[village] + "." + (clan + 1) + ".name"));
		click(session, text("gui.steve_way_of_shinobi.shinobi_menu.select"));
		session.tick(2);
		return session;
	}

	/** The text of a translation key, as drawn. */
	public static String text(String key, Object... args) {
		return Component.translatable(key, args).getString();
	}

	/** A villager of the profession stands next to the player. */
	public static Villager villager(Session session, ResourceKey<VillagerProfession> profession) {
		Villager villager = new Villager(EntityType.VILLAGER, session.level());
		villager.setVillagerData(villager.getVillagerData().withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(profession)));
		villager.moveTo(session.player().getX() + 1.5, session.player().getY(), session.player().getZ(), 0.0F, 0.0F);
		session.level().addFreshEntity(villager);
		return villager;
	}

	/** The player right-clicks the entity; its answer reaches the client. */
	public static void rightClick(Session session, Entity entity) {
		session.player().connection.handleInteract(entity, InteractionHand.MAIN_HAND);
		session.tick(2);
	}

	/** The player right-clicks the air holding a new stack of the item; its answer reaches the client. */
	public static void use(Session session, Item item) {
		session.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
		session.player().connection.handleUseItem(InteractionHand.MAIN_HAND);
		session.tick(2);
	}

	/** The mod's key mapping named key.steve_way_of_shinobi.NAME. */
	public static KeyMapping key(String name) {
		String full = "key.steve_way_of_shinobi." + name;
		return KeyMappingHelper.keyMappings().stream().filter(key -> key.getName().equals(full)).findFirst()
				.orElseThrow(() -> new AssertionError("No key mapping " + full));
	}

	/** Holds the key for one tick and releases it on the next. */
	public static void press(Session session, KeyMapping key) {
		key.setDown(true);
		session.tick();
		key.setDown(false);
		session.tick();
	}

	/** Makes one hand seal: the seal key (C, V or B) is pressed for a tick and released. */
	public static void seal(Session session, char seal) {
		press(session, key("hand_seal_" + Character.toLowerCase(seal)));
	}

	/** Runs an operator command as the client's player. */
	public static void command(Session session, String line) {
		session.command(line);
		session.tick(2);
	}

	/** The text the open screen draws in one frame. */
	public static List<String> frame(Session session) {
		return session.client().gui.extractFrame(0, 0, 0.0F).drawnText();
	}

	/** The text the open screen draws with the mouse at x, y, with positions. */
	public static List<GuiGraphicsExtractor.Text> frameAt(Session session, int x, int y) {
		return session.client().gui.extractFrame(x, y, 0.0F).drawnTextAt();
	}

	/** Where the open screen draws this text (the first time in a frame). */
	public static GuiGraphicsExtractor.Text drawn(Session session, String text) {
		List<GuiGraphicsExtractor.Text> frame = frameAt(session, 0, 0);
		return frame.stream().filter(drawn -> drawn.text().equals(text)).findFirst()
				.orElseThrow(() -> new AssertionError("'" + text + "' not drawn in " + frame.stream().map(GuiGraphicsExtractor.Text::text).toList()));
	}

	/** One submission of a frame: its render type (name[texture]) and the pose it was submitted with. */
	public record Submitted(String type, Matrix4f pose) {
	}

	/** Draws one frame as the host does (renderFrame) and returns what it submitted, in order. */
	public static List<Submitted> drawFrame(Session session) {
		List<Submitted> submitted = new ArrayList<>();
		session.client().renderFrame(0.0F, new SubmitNodeCollector() {
			@Override
			public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType type, int light, int overlay,
					TextureAtlasSprite sprite, int tint, ModelFeatureRenderer.CrumblingOverlay crumbling) {
				submitted.add(new Submitted(type.toString(), new Matrix4f(poseStack.last().pose())));
			}

			@Override
			public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
				submitted.add(new Submitted(type.toString(), new Matrix4f(poseStack.last().pose())));
			}
		});
		return submitted;
	}

	/** How many of one frame's submissions use a render type naming this texture path. */
	public static long countDrawn(Session session, String texture) {
		return drawFrame(session).stream().filter(submitted -> submitted.type().contains(texture)).count();
	}

	/** Left-clicks the middle of the text where the open screen draws it (6 pixels a character, 9 high). */
	public static void clickText(Session session, String text) {
		GuiGraphicsExtractor.Text at = drawn(session, text);
		click(session, at.x() + text.length() * 3.0, at.y() + 4.0);
	}

	/** Presses the left button at one point, moves to another and releases it there, through the open screen. */
	public static void drag(Session session, double fromX, double fromY, double toX, double toY) {
		Screen screen = session.client().gui.screen();
		screen.mouseClicked(new MouseButtonEvent(fromX, fromY, 0), false);
		screen.mouseDragged(new MouseButtonEvent(toX, toY, 0), toX - fromX, toY - fromY);
		screen.mouseReleased(new MouseButtonEvent(toX, toY, 0));
	}

	/** The open screen's widget whose label reads the text. */
	public static AbstractWidget widget(Session session, String label) {
		Screen screen = session.client().gui.screen();
		return screen.children().stream().filter(widget -> widget.visible && widget.getMessage().getString().equals(label)).findFirst()
				.orElseThrow(() -> new AssertionError("No widget '" + label + "' on " + screen + ": "
						+ screen.children().stream().map(widget -> widget.getMessage().getString()).toList()));
	}

	/** Left-clicks the middle of the widget with that label through the open screen. */
	public static void click(Session session, String label) {
		AbstractWidget widget = widget(session, label);
		click(session, widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
	}

	/** Left-clicks the open screen at x, y (press and release). */
	public static void click(Session session, double x, double y) {
		Screen screen = session.client().gui.screen();
		MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
		screen.mouseClicked(event, false);
		screen.mouseReleased(event);
	}
}
