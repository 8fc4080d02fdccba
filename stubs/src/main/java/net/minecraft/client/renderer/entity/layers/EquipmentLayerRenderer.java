/** Stand-in for Minecraft's EquipmentLayerRenderer: draws worn equipment on a model; the stand-in draws nothing. */
package net.minecraft.client.renderer.entity.layers;

public class EquipmentLayerRenderer {
}
