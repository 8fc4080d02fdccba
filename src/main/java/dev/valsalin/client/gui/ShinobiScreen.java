/*
 * Base class for the mod's screens: E closes a screen only when shouldCloseOnEsc allows it, so
 * screens that block Escape ignore E too, and all other keys fall through.
 */
package dev.valsalin.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class ShinobiScreen extends Screen {
    protected ShinobiScreen(Component title) {
        super(title);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The E key closes the screen like Escape does.
        if (event.key() == GLFW.GLFW_KEY_E && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }
}
