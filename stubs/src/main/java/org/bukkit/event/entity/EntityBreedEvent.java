// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityBreedEvent extends Event {
    private final LivingEntity breeder;

    public EntityBreedEvent(LivingEntity breeder) {
        this.breeder = breeder;
    }

    public LivingEntity getBreeder() {
        return breeder;
    }
}
