/*
 * Pays XP for mob kills, enchanting, thrown experience bottles and breeding. Player hits on living
 * entities add per-player damage to the plugin's shared damage tracker and stamp the entity's
 * last-hit time. When the entity dies, its XP is split in proportion to that damage among online
 * damagers, and the tracker entry is removed. The other handlers each read one setting or override
 * and either grant XP or, for enchanting, restore the pre-enchant level on the next tick.
 */
package com.velrarex.mmoexperience.events;

import com.velrarex.mmoexperience.Main;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ExpBottleEvent;

@SuppressWarnings("deprecation")
public class EntityEventListener implements Listener {

    private final Main plugin;

    public EntityEventListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only living entities are tracked. The handler has no ignoreCancelled, so hits that
        // another plugin cancelled are still counted.
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        // For a projectile the damager is the projectile itself, so arrows a player shoots add
        // nothing here.
        if (!(event.getDamager() instanceof Player player)) {
            return;
        }

        UUID entityId = entity.getUniqueId();
        plugin.logDebug("EntityDamageEvent: " + player.getName()
                + " dealt " + event.getFinalDamage() + " damage to " + entity.getType());

        // The inner map is created on the first player hit; later hits reuse it.
        plugin.getDamageTracker().putIfAbsent(entityId, new HashMap<>());
        Map<UUID, Double> playerDamage = plugin.getDamageTracker().get(entityId);

        double oldValue = playerDamage.getOrDefault(player.getUniqueId(), 0.0);
        // Final damage is after armor and other reductions and is not capped at remaining health,
        // so an overkill hit counts in full.
        playerDamage.put(player.getUniqueId(), oldValue + event.getFinalDamage());

        plugin.getLastDamageTimestamps().put(entityId, System.currentTimeMillis());
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        UUID entityId = entity.getUniqueId();

        // If config says stop vanilla XP on death, set dropped XP to 0 here too
        if (plugin.getConfig().getBoolean("stop-experience-drop-on-death", true)) {
            plugin.logDebug("EntityDeathEvent: stopping vanilla XP drop for " + entity.getType());
            event.setDroppedExp(0);
        }

        // A player's death also arrives here; PlayerEventListener pays the killer for it.
        if (entity instanceof Player) {
            return;
        }

        // A mob that no player hit keeps its vanilla drop unless the flag above already zeroed it,
        // because this return comes before the zeroing at the end.
        if (!plugin.getDamageTracker().containsKey(entityId)) {
            plugin.logDebug("EntityDeathEvent: no damage tracker found for " + entity.getType());
            return;
        }

        Map<UUID, Double> playerDamage = plugin.getDamageTracker().get(entityId);
        double totalDamage = playerDamage.values().stream().mapToDouble(Double::doubleValue).sum();

        String mobType = entity.getType().toString();

        // When the stop flag above has zeroed the drop, this reads 0, so without an
        // xp-overrides.mobs entry every share is 0. For example, a ZOMBIE with override 20 hit for
        // 15 and 5 pays 15 and 5.
        double defaultXp = event.getDroppedExp();
        double customXp = plugin.getConfig().getDouble("xp-overrides.mobs." + mobType, defaultXp);

        plugin.logDebug("EntityDeathEvent: " + mobType + " died. totalDamage=" + totalDamage
                + ", configXP=" + customXp);

        // Distribute XP among damagers
        for (Map.Entry<UUID, Double> entry : playerDamage.entrySet()) {
            // getPlayer returns null for a damager who has gone offline.
            Player damager = Bukkit.getPlayer(entry.getKey());
            if (damager == null) continue;

            double damage = entry.getValue();
            // Each share is proportional to damage, and shares of offline damagers are not
            // redistributed. E.g. 15 and 5 damage with 10 XP gives 7.5 and 2.5; if the second
            // player is offline, the first still gets only 7.5. Hits that all did 0 damage share
            // nothing.
            double xpShare = totalDamage > 0 ? (damage / totalDamage) * customXp : 0.0;
            plugin.logDebug("EntityDeathEvent: awarding " + xpShare + " to " + damager.getName()
                    + " (did " + damage + " damage).");
            plugin.grantXp(damager, xpShare);
        }

        // The entry is removed only for a death that reaches this line.
        plugin.getDamageTracker().remove(entityId);
        // Once shares are paid, the vanilla drop is zeroed whatever the stop flag says.
        event.setDroppedExp(0);
    }

    @EventHandler
    public void onEnchantItem(EnchantItemEvent event) {
        Player player = event.getEnchanter();
        int requiredLevel = event.getExpLevelCost();
        boolean enchantCostXp = plugin.getConfig().getBoolean("enchant-cost-xp", true);

        // This handler's own level check cancels the enchant before any deduction.
        if (player.getLevel() < requiredLevel) {
            player.sendMessage("§cYou do not have the required level to perform this enchantment!");
            plugin.logDebug("EnchantItemEvent: " + player.getName()
                    + " tried to enchant but has insufficient level.");
            event.setCancelled(true);
            return;
        }
        if (!enchantCostXp) {
            plugin.logDebug("EnchantItemEvent: bypassing XP deduction for " + player.getName());
            final int currentLevel = player.getLevel();
            final float currentExp = player.getExp();
            // getExp is progress within the current level, from 0 to 1. Vanilla takes the level
            // cost after the event returns, so restoring both values on the next tick gives back
            // what was spent.
            Bukkit.getScheduler().runTask(plugin, () -> {
                player.setLevel(currentLevel);
                player.setExp(currentExp);
            });
        } else {
            plugin.logDebug("EnchantItemEvent: costing XP for " + player.getName());
        }

        Map<Enchantment, Integer> enchants = event.getEnchantsToAdd();
        plugin.logDebug("EnchantItemEvent: " + player.getName() + " enchants: " + enchants);
        player.sendMessage("§aEnchantment successful!");
    }

    /**
     * MiscEventListener cancels main-hand bottle throws, so this handler sees off-hand throws and
     * bottles from non-player sources.
     */
    @EventHandler
    public void onExpBottle(ExpBottleEvent event) {
        // Prevent the usual particle/sound effects for an exp bottle
        event.setShowEffect(false);

        // Get the shooter (the player who threw the bottle)
        if (event.getEntity().getShooter() instanceof Player thrower) {
            // Get the XP the bottle would give
            double xp = event.getExperience();
            plugin.logDebug("ExpBottleEvent: " + thrower.getName() + " threw a bottle. Vanilla XP=" + xp);

            // Award the XP to the player
            double customXp = plugin.getConfig().getDouble("xp-overrides.miscellaneous.BOTTLE_O_ENCHANTING", xp);
            plugin.grantXp(thrower, customXp);

            // Stop vanilla xp drop
            event.setExperience(0);
        }
    }

    @EventHandler
    public void onEntityBreed(EntityBreedEvent event) {
        // Ensure player breeding
        if (!(event.getBreeder() instanceof Player player)) {
            return;
        }
        // Breeding gives no vanilla XP value to fall back on, so the default is fixed at 1.
        double defaultXp = 1.0;
        double customXp = plugin.getConfig().getDouble("xp-overrides.skills.BREEDING", defaultXp);

        plugin.logDebug("EntityBreedEvent: awarding " + customXp + " XP to " + player.getName());
        plugin.grantXp(player, customXp);
    }
}
