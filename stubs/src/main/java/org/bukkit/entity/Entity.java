// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.entity;

import java.util.UUID;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;

    public Entity(EntityType type) {
        this.type = type;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public EntityType getType() {
        return type;
    }
}
