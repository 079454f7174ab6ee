package com.velrarex.mmoexperience;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.ExpBottleEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    /**
     * Damage dealt by each player to each living entity, keyed by the entity's UUID. An entry is
     * removed on that entity's death or by the cleanup timer.
     */
    private final Map<UUID, Map<Player, Double>> damageTracker = new HashMap<>();
    /**
     * Time of the last player hit per entity, used only by the cleanup timer.
     */
    private final Map<UUID, Long> lastDamageTimestamps = new HashMap<>();

    @Override
    public void onEnable() {
        // Save default configuration
        saveDefaultConfig();

        // Log plugin enablement
        getLogger().info("MMOExperience plugin has been enabled!");
        Bukkit.getPluginManager().registerEvents(this, this);

        // Start periodic cleanup task
        long cleanupInterval = getConfig().getLong("cleanup.interval", 60) * 20L; // Convert to ticks
        long cleanupThreshold = getConfig().getLong("cleanup.threshold", 600) * 1000L; // Convert to milliseconds

        // The interval and threshold are read once at enable, so /mmoxp reload does not change
        // them. With the defaults the task runs every 1200 ticks and drops entities idle for over
        // 600000 ms.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            long currentTime = System.currentTimeMillis();
            lastDamageTimestamps.entrySet().removeIf(entry -> {
                UUID entityId = entry.getKey();
                long lastDamageTime = entry.getValue();

                // Remove data if the entity has not been damaged in the past cleanup threshold
                if ((currentTime - lastDamageTime) > cleanupThreshold) {
                    // Both maps are dropped together so a damage table never outlives its
                    // timestamp.
                    damageTracker.remove(entityId);
                    return true;
                }
                return false;
            });
        }, cleanupInterval, cleanupInterval);
    }

    @Override
    public void onDisable() {
        // Log plugin disablement
        getLogger().info("MMOExperience plugin has been disabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("mmoxp")) {
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (sender.hasPermission("mmoxp.reload")) {
                    reloadConfig(); // Reload the configuration
                    sender.sendMessage("§aMMOExperience configuration reloaded!");
                    getLogger().info("MMOExperience configuration reloaded by " + sender.getName());
                } else {
                    sender.sendMessage("§cYou do not have permission to reload the configuration.");
                }
                // Returning true for every /mmoxp use keeps Bukkit from printing its own usage
                // text.
                return true;
            }
            sender.sendMessage("§eUsage: /mmoxp reload");
            return true;
        }
        // False only for commands this plugin does not own.
        return false;
    }

    /**
     * Every call reaches the console and all online holders of mmoxp.warnings. Handlers call this
     * on each event whose key is missing, not once.
     */
    public void broadcastWarning(String message) {
        // Send the warning to all players with the appropriate permission
        Bukkit.getOnlinePlayers().forEach(player -> {
            if (player.hasPermission("mmoxp.warnings")) {
                player.sendMessage("§c[MMOExperience Warning] " + message);
            }
        });

        // Log the warning in the server console for all configurations
        getLogger().warning(message);
    }

    //--------------------------------------------------
    //                Mob XP Logic
    //--------------------------------------------------
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;

        if (event.getDamager() instanceof Player player) {
            LivingEntity entity = (LivingEntity) event.getEntity();
            UUID entityId = entity.getUniqueId();

            // Initialize tracking map if not present
            damageTracker.putIfAbsent(entityId, new HashMap<>());

            // Update damage contribution
            Map<Player, Double> playerDamage = damageTracker.get(entityId);
            // Final damage is summed per player across hits, so two hits of 3 and 4 count as 7.
            playerDamage.put(player, playerDamage.getOrDefault(player, 0.0) + event.getFinalDamage());

            // Update last damage timestamp
            lastDamageTimestamps.put(entityId, System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // Stop vanilla XP drops globally if the config is enabled
        if (getConfig().getBoolean("stop-experience-drop-on-death", true)) {
            event.setDroppedExp(0);
        }

        LivingEntity entity = event.getEntity();
        UUID entityId = entity.getUniqueId();

        // A player's death also arrives here; onPlayerDeath pays the killer for it.
        if (entity instanceof Player) return;

        // Check if there is tracking data for this entity
        if (!damageTracker.containsKey(entityId)) return;

        // Retrieve damage contributions
        Map<Player, Double> playerDamage = damageTracker.get(entityId);

        // Calculate total damage
        double totalDamage = playerDamage.values().stream().mapToDouble(Double::doubleValue).sum();

        // Use the XP the event would drop as the default
        String mobType = entity.getType().toString();
        // When stop-experience-drop-on-death is on, the drop was already set to 0 above, so this
        // default reads 0.
        int defaultXp = event.getDroppedExp();

        // Get custom XP from the config
        int customXp = getConfig().getInt("xp-overrides.mobs." + mobType, defaultXp);

        // Log a warning if no custom XP value was set
        if (!getConfig().contains("xp-overrides.mobs." + mobType)) {
            broadcastWarning("No custom XP value found for: " + mobType + ". Using default XP: " + defaultXp);
        }

        // Distribute XP to players proportionally
        for (Map.Entry<Player, Double> entry : playerDamage.entrySet()) {
            Player player = entry.getKey();
            double damage = entry.getValue();

            // Calculate proportional XP and award it
            int xpShare = (int) ((damage / totalDamage) * customXp);
            player.giveExp(xpShare); // Award XP directly
        }

        // Ensure no vanilla XP orbs drop
        event.setDroppedExp(0);

        // Cleanup tracking data after XP is awarded
        damageTracker.remove(entityId);
    }

    //--------------------------------------------------
    //               XP Event Handlers
    //--------------------------------------------------
    // A break that another plugin cancelled, e.g. in a protected area, pays nothing.
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // A block that drops no XP still awards the configured mining value, or 0 when the key is
        // missing.
        int defaultXp = event.getExpToDrop();

        // Get custom XP for mining from the config
        int customXp = getConfig().getInt("xp-overrides.skills.MINING", defaultXp);

        // Log a warning if no custom XP value was set
        if (!getConfig().contains("xp-overrides.skills.MINING")) {
            broadcastWarning("No custom XP value found for mining. Using default XP: " + defaultXp);
        }

        player.giveExp(customXp);
        event.setExpToDrop(0); // Stop vanilla XP drops
    }

    @EventHandler
    public void onFurnaceExtract(FurnaceExtractEvent event) {
        Player player = event.getPlayer();
        String itemType = event.getItemType().toString();
        int defaultXp = event.getExpToDrop();

        // Get custom XP for smelting from the config
        int customXp = getConfig().getInt("xp-overrides.crafting.SMELTING." + itemType, defaultXp);

        // Log a warning if no custom XP value was set
        if (!getConfig().contains("xp-overrides.crafting.SMELTING." + itemType)) {
            broadcastWarning("No custom XP value found for smelting: " + itemType + ". Using default XP: " + defaultXp);
        }

        player.giveExp(customXp);
        event.setExpToDrop(0); // Stop vanilla XP drops
    }

    @EventHandler
    public void onPlayerFish(PlayerFishEvent event) {
        // Ensure the fish is caught
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            Player player = event.getPlayer();
            int defaultXp = event.getExpToDrop();

            // Get custom XP for fishing from the config
            int customXp = getConfig().getInt("xp-overrides.skills.FISHING", defaultXp);

            // Log a warning if no custom XP value was set
            if (!getConfig().contains("xp-overrides.skills.FISHING")) {
                broadcastWarning("No custom XP value found for fishing. Using default XP: " + defaultXp);
            }

            player.giveExp(customXp);
            event.setExpToDrop(0); // Stop vanilla XP drops
        } else {
            getLogger().info("Fishing event triggered with state: " + event.getState());
        }
    }

    @EventHandler
    public void onEnchantItem(EnchantItemEvent event) {
        Player player = event.getEnchanter();
        int requiredLevel = event.getExpLevelCost(); // The level required to perform the enchantment
        boolean enchantCostXp = getConfig().getBoolean("enchant-cost-xp", true); // Default is true

        // Log payload details
        getLogger().info("Player: " + player.getName() + " is attempting to enchant.");
        getLogger().info("Required Level: " + requiredLevel + ", Current Level: " + player.getLevel());
        getLogger().info("Enchant Cost XP Setting: " + enchantCostXp);

        // The level check applies whether or not enchanting costs XP.
        if (player.getLevel() < requiredLevel) {
            player.sendMessage("§cYou do not have the required level to perform this enchantment!");
            event.setCancelled(true); // Prevent the enchantment from being applied
            return;
        }

        // Cache the current level and experience progress
        int currentLevel = player.getLevel();
        float currentExpProgress = player.getExp();

        if (!enchantCostXp) {
            // Bypass XP deduction but retain the level requirement
            event.setExpLevelCost(requiredLevel); // Retain the requirement
            // The restore runs on the next tick, after the levels for this enchant have been
            // taken, and puts back the cached level and bar.
            Bukkit.getScheduler().runTask(this, () -> {
                player.setLevel(currentLevel);
                player.setExp(currentExpProgress);
            }); // Restore XP state
            getLogger().info("Bypassing XP deduction for enchantment.");
        } else {
            // Normal behavior: XP levels are deducted
            getLogger().info("Deducting " + requiredLevel + " levels for enchantment.");
        }

        // Log enchantments being added
        Map<Enchantment, Integer> enchantsToAdd = event.getEnchantsToAdd();
        getLogger().info("Enchantments to add: " + enchantsToAdd);

        // Notify the player of success
        player.sendMessage("§aEnchantment successful!");
    }

    @EventHandler
    public void onExpBottleBreak(ExpBottleEvent event) {
        event.setShowEffect(false); // Disable the visual effect

        int xp = event.getExperience(); // Get the default XP from the bottle
        // Get the player who threw the bottle, if any
        Player thrower = event.getEntity().getShooter() instanceof Player shooter ? shooter : null;

        if (thrower != null) {
            // Get custom XP for bottles of enchanting from the config
            int customXp = getConfig().getInt("xp-overrides.miscellaneous.BOTTLE_O_ENCHANTING", xp);

            // Log a warning if no custom XP value was set
            if (!getConfig().contains("xp-overrides.miscellaneous.BOTTLE_O_ENCHANTING")) {
                broadcastWarning("No custom XP value found for bottles of enchanting. Using default XP: " + xp);
            }

            // Award custom XP to the player
            thrower.giveExp(customXp);
        }

        // Set experience to 0 to prevent vanilla XP orbs from dropping
        event.setExperience(0);
    }

    @EventHandler
    public void onEntityBreed(EntityBreedEvent event) {
        if (event.getBreeder() instanceof Player player) {
            // Breeding uses a fixed default of 1 and leaves the event's own experience untouched.
            int defaultXp = 1;

            // Get custom XP for breeding from the config
            int customXp = getConfig().getInt("xp-overrides.skills.BREEDING", defaultXp);

            // Log a warning if no custom XP value was set
            if (!getConfig().contains("xp-overrides.skills.BREEDING")) {
                broadcastWarning("No custom XP value found for breeding. Using default XP: " + defaultXp);
            }

            player.giveExp(customXp);
        }
    }

    @EventHandler
    public void onGrindstoneUse(InventoryClickEvent event) {
        // Every click in a grindstone inventory awards XP, whatever slot or item is clicked.
        if (event.getInventory().getType() == InventoryType.GRINDSTONE) {
            Player player = (Player) event.getWhoClicked();
            int defaultXp = 5; // Default XP for grindstone use

            // Get custom XP for grindstone use from the config
            int customXp = getConfig().getInt("xp-overrides.miscellaneous.GRINDSTONE", defaultXp);

            // Log a warning if no custom XP value was set
            if (!getConfig().contains("xp-overrides.miscellaneous.GRINDSTONE")) {
                broadcastWarning("No custom XP value found for grindstone use. Using default XP: " + defaultXp);
            }

            player.giveExp(customXp);
        }
    }

    @EventHandler
    public void onPlayerExpChange(PlayerExpChangeEvent event) {
        Player player = event.getPlayer();
        int defaultXp = event.getAmount();

        // Use the default or custom XP for miscellaneous cases
        if (defaultXp > 0) {
            int customXp = getConfig().getInt("xp-overrides.miscellaneous.EXPERIENCE_CHANGE", defaultXp);

            if (!getConfig().contains("xp-overrides.miscellaneous.EXPERIENCE_CHANGE")) {
                broadcastWarning("No custom XP value found for XP changes. Using default XP: " + defaultXp);
            }

            player.giveExp(customXp);
            event.setAmount(0); // Prevent vanilla XP gain
        }
    }

    @EventHandler
    public void onPlayerUseExpBottle(PlayerInteractEvent event) {
        // A right-click fires once per hand; only the main-hand event may use the main-hand bottle.
        if (event.getHand() != EquipmentSlot.HAND) return;

        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Player player = event.getPlayer();
            ItemStack itemInHand = player.getInventory().getItemInMainHand();

            if (itemInHand.getType() == Material.EXPERIENCE_BOTTLE) {
                // Cancel vanilla functionality
                event.setCancelled(true);

                // Get custom XP for bottles of enchanting from the config
                int defaultXp = 10; // Default XP for right-clicking
                // This shares its key with thrown bottles but falls back to 10 instead of the
                // bottle's own amount.
                int customXp = getConfig().getInt("xp-overrides.miscellaneous.BOTTLE_O_ENCHANTING", defaultXp);

                // Log a warning if no custom XP value was set
                if (!getConfig().contains("xp-overrides.miscellaneous.BOTTLE_O_ENCHANTING")) {
                    // When the key is missing, customXp equals the default of 10, so this reports
                    // that value.
                    broadcastWarning("No custom XP value found for bottles of enchanting. Using default XP: " + customXp);
                }

                // Award XP directly to the player
                player.giveExp(customXp);

                // Remove the bottle from the player's inventory
                itemInHand.setAmount(itemInHand.getAmount() - 1);

                // Notify the player
                player.sendMessage("§aYou used a Bottle o' Enchanting and gained " + customXp + " experience!");
            }
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player playerWhoDied = event.getPlayer();

        // Calculate the player's total experience before death
        int totalXpBeforeDeath = calculateTotalExperience(playerWhoDied);

        // Stop experience drops if the config is enabled
        if (getConfig().getBoolean("stop-experience-drop-on-death", true)) {
            event.setShouldDropExperience(false); // Disable XP drops
            event.setKeepLevel(true);            // Keep the player's level
            // The new total is the value computed above, so death costs no XP while the setting is
            // on.
            event.setNewTotalExp(totalXpBeforeDeath); // Restore XP

            // Log payload for XP restoration
            getLogger().info("[MMOExperience] Restoring XP for player: " + playerWhoDied.getName());
            getLogger().info("[MMOExperience] Total XP Before Death: " + totalXpBeforeDeath);
            getLogger().info("[MMOExperience] Level After Restoration: " + playerWhoDied.getLevel());
            getLogger().info("[MMOExperience] XP Progress After Restoration: " + playerWhoDied.getExp());
        }

        // Check if killed by a player
        if (playerWhoDied.getKiller() != null) {
            Player playerWhoKilled = playerWhoDied.getKiller();
            // Defaults to 0, so no XP is given for player kills and no warning is sent unless the
            // key is set.
            int customXp = getConfig().getInt("xp-overrides.mobs.PLAYER", 0); // Load XP from the config

            if (customXp > 0) {
                playerWhoKilled.giveExp(customXp); // Award XP to the player
                getLogger().info("[MMOExperience] Awarded " + customXp + " XP to killer: " + playerWhoKilled.getName());
            } else {
                getLogger().info("[MMOExperience] No XP awarded for killing player: " + playerWhoDied.getName());
            }
        }
    }

    /**
     * Rebuilds total experience points from level and bar progress, so level 2 at half a bar gives
     * 7 + 9 + round(0.5 * 11) = 22.
     */
    private int calculateTotalExperience(Player player) {
        int level = player.getLevel();
        float progress = player.getExp(); // Progress to the next level (0.0 to 1.0)

        int totalXp = 0;

        // Calculate XP from full levels
        for (int i = 0; i < level; i++) {
            totalXp += getXpForLevel(i);
        }

        // Add XP progress toward the next level
        totalXp += Math.round(progress * getXpForLevel(level));

        return totalXp;
    }

    private int getXpForLevel(int level) {
        if (level >= 30) {
            // Levels 30 and up need 112 plus 9 per level above 30, so level 31 needs 121 points to
            // reach 32.
            return 112 + (level - 30) * 9;
        } else if (level >= 15) {
            // Levels 15 to 29 need 37 plus 5 per level above 15, so level 16 needs 42; both
            // formulas give 37 at 15 and 112 at 30.
            return 37 + (level - 15) * 5;
        } else {
            // Levels below 15 need 7 plus 2 per level, so level 0 needs 7 and level 14 needs 35.
            return 7 + level * 2;
        }
    }

    @EventHandler
    public void onAdvancementDone(PlayerAdvancementDoneEvent event) {
        // Check if the advancement is a challenge
        if (event.getAdvancement().getKey().toString().startsWith("minecraft:challenges/")) {
            Player player = event.getPlayer();

            int defaultXp = 50; // Default XP for completing a challenge

            // Get custom XP from the config
            int customXp = getConfig().getInt("xp-overrides.miscellaneous.CHALLENGE_ADVANCEMENT", defaultXp);

            // Log a warning if no custom XP value was set
            if (!getConfig().contains("xp-overrides.miscellaneous.CHALLENGE_ADVANCEMENT")) {
                broadcastWarning("No custom XP value found for challenge advancements. Using default XP: " + defaultXp);
            }

            // Award the custom XP to the player
            player.giveExp(customXp);
        }
    }

}
