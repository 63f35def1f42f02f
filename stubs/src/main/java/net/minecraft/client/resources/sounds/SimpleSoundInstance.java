// Stand-in for the host (Minecraft client): a plain sound, here only the UI kind; the sound manager plays nothing.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private SimpleSoundInstance() {}

    /**
     * Sound, pitch and volume are ignored here; Minecraft keeps them.
     */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance();
    }
}
