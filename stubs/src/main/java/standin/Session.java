/**
 * Stand-in for one run of the host's integrated server and client: a server with one overworld level (a grass
 * floor around the origin, or ground everywhere on request), joined players (who may leave and join again), the
 * client (Minecraft.getInstance()) mirroring the first player and tracking the level's other entities (and riding the
 * player's vehicle), its movement and movement keys sent to the server, a press of the client's use key on the entity
 * under its crosshair (UseEntityCallback on the client, then the interact packet), a press of its perspective key (the
 * camera's next type), the particles the server sends and the client's particle engine, and
 * the in-memory network between them: each payload goes through its registered StreamCodec and reaches the other
 * side's receiver on that side's next tick. One live session at a time; the mod itself is started once per JVM.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Session implements AutoCloseable {
	private static final Logger LOGGER = LoggerFactory.getLogger("standin");
	private static final int FLOOR_Y = 63;
	private static final int FLOOR_RADIUS = 32;
	private static Session current;

	private final MinecraftServer server = new MinecraftServer();
	private final ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
	private final Minecraft client = Minecraft.getInstance();
	private ServerPlayer player;
	private final Map<UUID, List<String>> chats = new LinkedHashMap<>();
	private final Map<UUID, List<CustomPacketPayload>> received = new LinkedHashMap<>();
	private final Map<UUID, List<CustomPacketPayload>> receivedByServer = new LinkedHashMap<>();
	private final List<String> actionBar = new ArrayList<>();
	private final List<Sent> toServer = new ArrayList<>();
	private final List<String> output = new ArrayList<>();
	private final List<Integer> interactions = new ArrayList<>();
	private boolean useWasDown;
	private boolean perspectiveWasDown;
	private Vec3 mirroredPosition = Vec3.ZERO;
	private Input sentInput = Input.EMPTY;

	private Session(String playerName) {
		server.addLevel(level);
		for (int x = -FLOOR_RADIUS; x < FLOOR_RADIUS; x++) {
			for (int z = -FLOOR_RADIUS; z < FLOOR_RADIUS; z++) {
				level.setBlock(new BlockPos(x, FLOOR_Y, z), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
			}
		}
		Launcher.loadServerData(server);
		client.connection = new ClientPacketListener();
		client.level = new ClientLevel(Level.OVERWORLD);
		client.particleEngine.setLevel(client.level);
		client.options.setCameraType(CameraType.FIRST_PERSON);
		client.player = null;
		player = addPlayer(playerName, true);
		mirrorPlayer();
	}

	/** Closes the live session, if any, and opens a new one with the named operator player joined. */
	static synchronized Session open(String playerName) {
		if (current != null) {
			current.close();
		}
		ServerPlayNetworking.drainOutbox();
		ClientPlayNetworking.drainOutbox();
		current = new Session(playerName);
		return current;
	}

	public MinecraftServer server() {
		return server;
	}

	public ServerLevel level() {
		return level;
	}

	/**
	 * Gives the level ground everywhere, as a superflat world: from now on each chunk gets the grass floor's layer
	 * (what it holds already stays) when first touched. For jobs that lead hundreds of blocks from the origin.
	 */
	public void groundEverywhere() {
		level.setFlatFloor(Blocks.GRASS_BLOCK.defaultBlockState(), FLOOR_Y);
	}

	/** The first player, the one the client plays (it changes on respawn). */
	public ServerPlayer player() {
		return player;
	}

	public Minecraft client() {
		return client;
	}

	// ---- ticking ----

	/**
	 * One full tick: payloads the clients sent reach their server receivers, the server ticks (tasks, level with its
	 * entities, end-of-tick event), then the client ticks (payloads sent to it reach its receivers, its tasks run,
	 * the open screen ticks, the local player follows the server player, the particles tick, end-of-client-tick event).
	 */
	public void tick() {
		deliverToServer();
		server.tickServer();
		collectMessages();
		tickClient();
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			tick();
		}
	}

	private void tickClient() {
		deliverToClients();
		client.runTasks();
		mirrorPlayer();
		trackEntities();
		mirrorVehicle();
		client.gui.tick();
		client.particleEngine.tick();
		useKey();
		perspectiveKey();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
		collectMessages();
	}

	// ---- players ----

	/** A player joins the level at the floor's centre (the join and entity load events fire); operators get level 4. */
	public ServerPlayer addPlayer(String name, boolean op) {
		ServerPlayer joining = new ServerPlayer(server, level, UUID.randomUUID(), name);
		joining.moveTo(0.5, FLOOR_Y + 1, 0.5, 0.0F, 0.0F);
		if (op) {
			server.getPlayerList().op(joining.getUUID());
		}
		server.getPlayerList().placeNewPlayer(joining);
		return joining;
	}

	/** The player leaves (the leave event fires). */
	public void removePlayer(ServerPlayer leaving) {
		server.getPlayerList().remove(leaving);
	}

	/**
	 * The player who left joins again, as the host loads a player from its saved data: a new player with the same UUID
	 * and name takes the persistent attachments, the inventory, the position and rotation of the one that left (stats,
	 * advancements and operator rights stay with the UUID), then joins (entity load and join fire). If it was the
	 * client's player, the client plays the new one.
	 */
	public ServerPlayer rejoin(ServerPlayer left) {
		ServerPlayer joining = new ServerPlayer(server, level, left.getUUID(), left.getName().getString());
		left.attachments().forEach((type, value) -> {
			if (type.isPersistent()) {
				joining.attachments().put(type, value);
			}
		});
		for (int slot = 0; slot < left.getInventory().getContainerSize(); slot++) {
			joining.getInventory().setItem(slot, left.getInventory().getItem(slot));
		}
		joining.getInventory().setSelectedSlot(left.getInventory().getSelectedSlot());
		joining.moveTo(left.getX(), left.getY(), left.getZ(), left.getYRot(), left.getXRot());
		server.getPlayerList().placeNewPlayer(joining);
		if (left.getUUID().equals(player.getUUID())) {
			player = joining;
			mirrorPlayer();
		}
		return joining;
	}

	/** The client's player respawns (as after pressing Respawn); see {@link #respawn(ServerPlayer, boolean)}. */
	public ServerPlayer respawn() {
		return respawn(player, false);
	}

	/**
	 * Replaces the player by a respawned one (copy-from and after-respawn fire; copy-on-death attachments carry over
	 * after a death, all when alive), placed at the floor's centre after a death. The client gets a new local player.
	 */
	public ServerPlayer respawn(ServerPlayer old, boolean alive) {
		ServerPlayer respawned = server.getPlayerList().respawn(old, alive);
		if (!alive) {
			respawned.moveTo(0.5, FLOOR_Y + 1, 0.5, 0.0F, 0.0F);
		}
		if (old == player) {
			player = respawned;
			mirrorPlayer();
		}
		return respawned;
	}

	/** The client's local player follows the server player: same UUID and id, position, rotation, motion, ground contact, health and inventory. */
	private void mirrorPlayer() {
		LocalPlayer local = client.player;
		if (local == null || local.getId() != player.getId() || !local.getUUID().equals(player.getUUID()) || local.isRemoved()) {
			if (local != null) {
				local.discard();
			}
			local = new LocalPlayer(client.level, player.getUUID(), player.getName().getString());
			local.setId(player.getId());
			local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
			client.player = local;
			client.level.addEntity(local);
		}
		local.setOldPosAndRot();
		local.setPos(player.getX(), player.getY(), player.getZ());
		local.setYRot(player.getYRot());
		local.setXRot(player.getXRot());
		local.setDeltaMovement(player.getDeltaMovement());
		local.setOnGround(player.onGround());
		// As the attributes and set-health packets carry them: the max health the server computed, then the health.
		local.getAttribute(Attributes.MAX_HEALTH).setBaseValue(player.getMaxHealth());
		local.setHealth(player.getHealth());
		local.getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
		for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
			ItemStack stack = player.getInventory().getItem(slot);
			if (!ItemStack.matches(local.getInventory().getItem(slot), stack)) {
				local.getInventory().setItem(slot, stack.copy());
			}
		}
		local.tickCount = player.tickCount;
		mirroredPosition = local.position();
	}

	/**
	 * The client level follows the server level's other entities, as entity tracking does: each new one is created on
	 * the client from its type (other players as remote players) with the same id and UUID, each one moves, takes its
	 * synced data and is equipped as on the server, and gone ones are removed.
	 */
	private void trackEntities() {
		Map<Integer, Entity> tracked = new LinkedHashMap<>();
		for (Entity entity : level.getAllEntities()) {
			if (entity != player) {
				tracked.put(entity.getId(), entity);
			}
		}
		for (Entity copy : client.level.getAllEntities()) {
			if (copy != client.player && !tracked.containsKey(copy.getId())) {
				copy.discard();
			}
		}
		for (Entity entity : tracked.values()) {
			Entity copy = client.level.getEntity(entity.getId());
			if (copy == null) {
				copy = entity instanceof Player other ? new RemotePlayer(client.level, other.getUUID(), other.getName().getString())
						: entity.getType().create(client.level, EntitySpawnReason.LOAD);
				if (copy == null) {
					continue;
				}
				copy.setId(entity.getId());
				copy.setUUID(entity.getUUID());
				copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
				client.level.addEntity(copy);
			}
			copy.setOldPosAndRot();
			copy.setPos(entity.getX(), entity.getY(), entity.getZ());
			copy.setYRot(entity.getYRot());
			copy.setXRot(entity.getXRot());
			copy.setDeltaMovement(entity.getDeltaMovement());
			entity.getEntityData().copyTo(copy.getEntityData());
			// The equipment packet: a living entity's hand and armour items, as others see them.
			if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
				for (EquipmentSlot slot : EquipmentSlot.values()) {
					if (!ItemStack.matches(livingCopy.getItemBySlot(slot), living.getItemBySlot(slot))) {
						livingCopy.setItemSlot(slot, living.getItemBySlot(slot).copy());
					}
				}
			}
		}
	}

	/** The local player rides the client copy of the server player's vehicle, or nothing, as the passengers packet sets. */
	private void mirrorVehicle() {
		Entity vehicle = player.getVehicle() == null ? null : client.level.getEntity(player.getVehicle().getId());
		if (client.player.getVehicle() != vehicle) {
			client.player.stopRiding();
			if (vehicle != null) {
				client.player.startRiding(vehicle, true, false);
			}
		}
	}

	/**
	 * As the host's client sends them each tick, they reach the server at the start of its tick: the local player's
	 * position (handleMovePlayer) when it moved on the client since the server's last one reached it, and the movement
	 * keys held (handlePlayerInput) when they changed.
	 */
	private void sendMovementAndInput() {
		LocalPlayer local = client.player;
		if (local == null) {
			return;
		}
		Input input = new Input(client.options.keyUp.isDown(), client.options.keyDown.isDown(), client.options.keyLeft.isDown(),
				client.options.keyRight.isDown(), client.options.keyJump.isDown(), local.isShiftKeyDown(), local.isSprinting());
		if (!input.equals(sentInput)) {
			sentInput = input;
			player.connection.handlePlayerInput(new ServerboundPlayerInputPacket(input));
		}
		if (!local.position().equals(mirroredPosition)) {
			player.connection.handleMovePlayer(new ServerboundMovePlayerPacket(local.getX(), local.getY(), local.getZ(), local.getYRot(), local.getXRot(), local.onGround()));
		}
	}

	/**
	 * The use key, as the host's client handles a press (not its repeat while held; no open screen): when the crosshair
	 * is on an entity, UseEntityCallback fires on the client (client player and level, main hand), then the interact
	 * packet goes to the server (handleInteract, at the next tick). Using a block or the air is not done here.
	 */
	private void useKey() {
		boolean down = client.options.keyUse.isDown();
		boolean pressed = down && !useWasDown;
		useWasDown = down;
		if (!pressed || client.gui.screen() != null || client.player == null || client.player.isSpectator()) {
			return;
		}
		EntityHitResult hit = crosshairEntity(client.player);
		if (hit != null) {
			UseEntityCallback.EVENT.invoker().interact(client.player, client.level, InteractionHand.MAIN_HAND, hit.getEntity(), hit);
			interactions.add(hit.getEntity().getId());
		}
	}

	/** The perspective key (F5), as the host's client handles a press: the camera goes to its next type. */
	private void perspectiveKey() {
		boolean down = client.options.keyTogglePerspective.isDown();
		if (down && !perspectiveWasDown) {
			client.options.setCameraType(client.options.getCameraType().cycle());
		}
		perspectiveWasDown = down;
	}

	/**
	 * The host's crosshair pick of an entity: the nearest pickable entity of the client level that the look ray from the
	 * eyes meets within the entity interaction range, unless a block of the client level comes first.
	 */
	private EntityHitResult crosshairEntity(LocalPlayer local) {
		double range = local.entityInteractionRange();
		Vec3 eye = local.getEyePosition();
		Vec3 ray = local.getLookAngle().scale(range);
		HitResult block = local.pick(range, 1.0F, false);
		double nearest = block.getType() == HitResult.Type.BLOCK ? eye.distanceToSqr(block.getLocation()) : range * range;
		EntityHitResult hit = null;
		for (Entity entity : client.level.getEntities(local, local.getBoundingBox().expandTowards(ray).inflate(1.0), e -> !e.isSpectator() && e.isPickable())) {
			Vec3 at = entity.getBoundingBox().contains(eye) ? eye : entity.getBoundingBox().clip(eye, eye.add(ray)).orElse(null);
			if (at != null && eye.distanceToSqr(at) <= nearest) {
				nearest = eye.distanceToSqr(at);
				hit = new EntityHitResult(entity, at);
			}
		}
		return hit;
	}

		// ---- commands and chat ----

	/** Runs the line as a command of the client's player; returns the messages it got back. */
	public List<String> command(String line) {
		return command(player, line);
	}

	public List<String> command(ServerPlayer who, String line) {
		collectMessages();
		List<String> chat = chats.computeIfAbsent(who.getUUID(), uuid -> new ArrayList<>());
		int before = chat.size();
		server.getCommands().performPrefixedCommand(who.createCommandSourceStack(), line);
		collectMessages();
		return List.copyOf(chat.subList(before, chat.size()));
	}

	/** Every chat/system message the client's player got in this session, in order. */
	public List<String> chat() {
		return chat(player);
	}

	public List<String> chat(ServerPlayer who) {
		collectMessages();
		return List.copyOf(chats.getOrDefault(who.getUUID(), List.of()));
	}

	/** The action-bar texts the client's player was sent, in order. */
	public List<String> actionBar() {
		return List.copyOf(actionBar);
	}

	/** The lines to show since the last call: each player's messages ("[to Name]" for other players than the client's) and action-bar texts. */
	public List<String> takeOutput() {
		collectMessages();
		List<String> lines = new ArrayList<>(output);
		output.clear();
		return lines;
	}

	private void collectMessages() {
		for (ServerPlayer online : server.getPlayerList().getPlayers()) {
			for (Component message : online.takeSystemMessages()) {
				String text = message.getString();
				chats.computeIfAbsent(online.getUUID(), uuid -> new ArrayList<>()).add(text);
				output.add(online.getUUID().equals(player.getUUID()) ? text : "[to " + online.getName().getString() + "] " + text);
			}
		}
	}

	// ---- network ----

	/** The client's player sends the payload to the server, as ClientPlayNetworking.send does; it arrives at the next tick. */
	public void sendToServer(CustomPacketPayload payload) {
		ClientPlayNetworking.send(payload);
	}

	/** Another player's client sends the payload; it arrives at the next tick. */
	public void sendToServer(ServerPlayer from, CustomPacketPayload payload) {
		toServer.add(new Sent(from, payload));
	}

	/** The payloads of this class the client received (decoded from the bytes the server's codec wrote), in order. */
	public <T extends CustomPacketPayload> List<T> sentToClient(Class<T> type) {
		return sentTo(player, type);
	}

	/** The payloads of this class sent to the player (decoded), in order. */
	public <T extends CustomPacketPayload> List<T> sentTo(ServerPlayer to, Class<T> type) {
		List<T> payloads = new ArrayList<>();
		for (CustomPacketPayload payload : received.getOrDefault(to.getUUID(), List.of())) {
			if (type.isInstance(payload)) {
				payloads.add(type.cast(payload));
			}
		}
		return payloads;
	}

	/** The payloads of this class the server received from the client's player (decoded), in order. */
	public <T extends CustomPacketPayload> List<T> sentToServer(Class<T> type) {
		List<T> payloads = new ArrayList<>();
		for (CustomPacketPayload payload : receivedByServer.getOrDefault(player.getUUID(), List.of())) {
			if (type.isInstance(payload)) {
				payloads.add(type.cast(payload));
			}
		}
		return payloads;
	}

	private void deliverToServer() {
		sendMovementAndInput();
		for (int id : interactions) {
			Entity target = level.getEntity(id);
			if (target != null) {
				player.connection.handleInteract(target, InteractionHand.MAIN_HAND);
			}
		}
		interactions.clear();
		List<Sent> sent = new ArrayList<>();
		for (CustomPacketPayload payload : ClientPlayNetworking.drainOutbox()) {
			sent.add(new Sent(player, payload));
		}
		sent.addAll(toServer);
		toServer.clear();
		for (Sent one : sent) {
			ServerPlayer from = server.getPlayerList().getPlayer(one.player().getUUID());
			if (from == null) {
				continue;
			}
			CustomPacketPayload payload = roundTrip(PayloadTypeRegistry.serverboundPlay(), one.payload(), "serverbound");
			receivedByServer.computeIfAbsent(from.getUUID(), uuid -> new ArrayList<>()).add(payload);
			ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload> receiver = serverReceiver(payload);
			if (receiver == null) {
				LOGGER.warn("No server receiver for payload {}", payload.type().id());
				continue;
			}
			receiver.receive(payload, new ServerPlayNetworking.Context(from));
		}
	}

	private void deliverToClients() {
		for (ServerPlayNetworking.Sent sent : ServerPlayNetworking.drainOutbox()) {
			CustomPacketPayload payload = roundTrip(PayloadTypeRegistry.clientboundPlay(), sent.payload(), "clientbound");
			received.computeIfAbsent(sent.player().getUUID(), uuid -> new ArrayList<>()).add(payload);
			if (!sent.player().getUUID().equals(player.getUUID())) {
				continue;
			}
			ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload> receiver = clientReceiver(payload);
			if (receiver == null) {
				LOGGER.warn("No client receiver for payload {}", payload.type().id());
				continue;
			}
			receiver.receive(payload, new ClientPlayNetworking.Context(client));
		}
		for (ServerPlayer online : server.getPlayerList().getPlayers()) {
			for (Packet<?> packet : online.connection.drainOutbox()) {
				if (packet instanceof ClientboundOpenScreenPacket open && online == player) {
					MenuScreens.create(open.type(), client, open.containerId(), open.title());
				}
				if (packet instanceof ClientboundLevelParticlesPacket particles && online == player) {
					addParticles(particles);
				}
				if (packet instanceof ClientboundSetActionBarTextPacket(Component text)) {
					String line = text.getString();
					if (online == player) {
						actionBar.add(line);
						output.add("[action bar] " + line);
					} else {
						output.add("[action bar to " + online.getName().getString() + "] " + line);
					}
				}
			}
		}
	}

	/** The client adds the particles it was sent: count 0 is one particle moving by the distances times the speed, else count particles spread by the distances. */
	private void addParticles(ClientboundLevelParticlesPacket packet) {
		if (packet.count() == 0) {
			client.level.addParticle(packet.particle(), packet.x(), packet.y(), packet.z(), packet.maxSpeed() * packet.xDist(),
					packet.maxSpeed() * packet.yDist(), packet.maxSpeed() * packet.zDist());
			return;
		}
		RandomSource random = client.level.getRandom();
		for (int i = 0; i < packet.count(); i++) {
			client.level.addParticle(packet.particle(), packet.x() + random.nextGaussian() * packet.xDist(), packet.y() + random.nextGaussian() * packet.yDist(),
					packet.z() + random.nextGaussian() * packet.zDist(), random.nextGaussian() * packet.maxSpeed(), random.nextGaussian() * packet.maxSpeed(),
					random.nextGaussian() * packet.maxSpeed());
		}
	}

	/** Encodes the payload with its registered codec, decodes the bytes, and checks that the codec read them all. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static CustomPacketPayload roundTrip(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload, String direction) {
		StreamCodec codec = registry.codec(payload.type());
		if (codec == null) {
			throw new IllegalStateException("Payload " + payload.type().id() + " is not registered " + direction);
		}
		RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
		codec.encode(out, payload);
		RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray());
		CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(in);
		if (in.readableBytes() != 0) {
			throw new IllegalStateException("Payload " + payload.type().id() + " (" + direction + ") left " + in.readableBytes() + " bytes unread");
		}
		return decoded;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload> serverReceiver(CustomPacketPayload payload) {
		return (ServerPlayNetworking.PlayPayloadHandler) ServerPlayNetworking.receiver(payload.type());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload> clientReceiver(CustomPacketPayload payload) {
		return (ClientPlayNetworking.PlayPayloadHandler) ClientPlayNetworking.receiver(payload.type());
	}

	/** Ends the session: pending client tasks run, the screen closes, players leave (the leave event fires), the client ticks once without a world. */
	@Override
	public void close() {
		client.runTasks();
		client.gui.setScreen(null);
		for (ServerPlayer online : new ArrayList<>(server.getPlayerList().getPlayers())) {
			server.getPlayerList().remove(online);
		}
		// The client leaves the world and ticks once without one, as it does on the title screen.
		client.connection = null;
		client.player = null;
		client.level = null;
		client.particleEngine.setLevel(null);
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
		if (current == this) {
			current = null;
		}
	}

	private record Sent(ServerPlayer player, CustomPacketPayload payload) {
	}
}
