// Stand-in for the host (Minecraft client): a sound to play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
