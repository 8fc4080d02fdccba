/** Stand-in for Minecraft's ModelPart: children by name, pose fields, visibility and the initial pose; no drawing. */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
	public float x;
	public float y;
	public float z;
	public float xRot;
	public float yRot;
	public float zRot;
	public float xScale = 1.0F;
	public float yScale = 1.0F;
	public float zScale = 1.0F;
	public boolean visible = true;
	private final Map<String, ModelPart> children;
	private PartPose initialPose = PartPose.ZERO;

	/**
	 * Minecraft's ModelPart also takes its cubes; this one keeps only children, so baked boxes
	 * leave no geometry behind.
	 */
	public ModelPart(Map<String, ModelPart> children) {
		this.children = Collections.unmodifiableMap(new LinkedHashMap<>(children));
	}

	public ModelPart getChild(String name) {
		ModelPart child = children.get(name);
		if (child == null) {
			throw new NoSuchElementException("Can't find part " + name);
		}
		return child;
	}

	/** This part and all its descendants, parents first. */
	public List<ModelPart> getAllParts() {
		List<ModelPart> parts = new ArrayList<>();
		collect(parts);
		return parts;
	}

	private void collect(List<ModelPart> parts) {
		parts.add(this);
		for (ModelPart child : children.values()) {
			child.collect(parts);
		}
	}

	public void setPos(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setInitialPose(PartPose pose) {
		this.initialPose = pose;
	}

	public void loadPose(PartPose pose) {
		x = pose.x();
		y = pose.y();
		z = pose.z();
		xRot = pose.xRot();
		yRot = pose.yRot();
		zRot = pose.zRot();
		xScale = pose.xScale();
		yScale = pose.yScale();
		zScale = pose.zScale();
	}

	public void resetPose() {
		loadPose(initialPose);
	}

	public void copyFrom(ModelPart other) {
		xScale = other.xScale;
		yScale = other.yScale;
		zScale = other.zScale;
		xRot = other.xRot;
		yRot = other.yRot;
		zRot = other.zRot;
		x = other.x;
		y = other.y;
		z = other.z;
	}

	/** Moves the pose stack into this part's space: offset in 1/16 block, rotation Z-Y-X, then scale. */
	public void translateAndRotate(PoseStack poseStack) {
		poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
		if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
			poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
		}
		if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
			poseStack.scale(xScale, yScale, zScale);
		}
	}
}
