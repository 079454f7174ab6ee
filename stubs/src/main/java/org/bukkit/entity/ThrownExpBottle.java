// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class ThrownExpBottle extends Entity {
    private final ProjectileSource shooter;

    public ThrownExpBottle(ProjectileSource shooter) {
        super(EntityType.EXPERIENCE_BOTTLE);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() {
        return shooter;
    }
}
