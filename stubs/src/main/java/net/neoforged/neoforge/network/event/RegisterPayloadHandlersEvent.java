// Stand-in for the host (NeoForge): the event in which mods register their payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    public RegisterPayloadHandlersEvent() {}

    /**
     * Ignores version, which NeoForge checks.
     */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
