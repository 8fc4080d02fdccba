/** Stand-in for Minecraft's PermissionSet: answers whether a source holds a permission; here by operator level. */
package net.minecraft.server.permissions;

public interface PermissionSet {
	boolean hasPermission(Permission permission);

	static PermissionSet forLevel(int level) {
		return permission -> permission.level() <= level;
	}
}
