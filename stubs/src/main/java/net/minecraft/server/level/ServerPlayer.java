// Stand-in for the host (Minecraft): the server's player, keeping every system message it is sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level) { super(level); }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /**
     * The overlay flag is ignored here.
     */
    public void sendSystemMessage(Component message, boolean overlay) { messages.add(message); }
}
