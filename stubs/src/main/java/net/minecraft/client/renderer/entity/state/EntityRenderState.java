/** Stand-in for Minecraft's EntityRenderState: the per-frame values an entity renderer draws from, as plain fields,
 * plus the GeckoLib data map that GeckoLib injects into it. */
package net.minecraft.client.renderer.entity.state;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState implements GeoRenderState {
	private final Map<DataTicket<?>, Object> geckolibData = new HashMap<>();
	public double x;
	public double y;
	public double z;
	public float ageInTicks;
	public double distanceToCameraSq;
	public boolean isInvisible;
	public boolean displayFireAnimation;
	public int lightCoords = 0x00F000F0;
	public int outlineColor;
	public Component nameTag;
	public Vec3 nameTagAttachment;

	@Override
	public Map<DataTicket<?>, Object> geckolibData() {
		return geckolibData;
	}
}
