package org.geysermc.geyser.api;

import java.util.UUID;

/**
 * Stand-in for the Geyser API: only what the plugin calls. A Bedrock player is told apart as
 * Floodgate marks one, by a UUID whose upper 64 bits are zero.
 */
public interface GeyserApi {

    static GeyserApi api() {
        // Unlike Geyser, which looks up connected players.
        return uuid -> uuid.getMostSignificantBits() == 0;
    }

    boolean isBedrockPlayer(UUID uuid);
}
