// Stand-in for the host (Minecraft client): a key press or release (GLFW key code).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
