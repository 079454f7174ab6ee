/*
 * Runs the plug-in end to end. Each test builds its own Harness in the JUnit temporary folder,
 * fires Bukkit events and checks players' XP, changed event fields, chat messages and console
 * lines. Configuration reaches the plug-in either as the initial config.yml or through reload,
 * which rewrites the file and then issues mmoxp reload. Later events see new values only after
 * that command. Only the enable test turns metrics on.
 */
package com.velrarex.mmoexperience;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrarex.mmoexperience.utils.ConfigUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownExpBottle;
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
import org.bukkit.event.raid.RaidFinishEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobsTest {
    /**
     * JUnit gives each test method its own empty folder, used as the plugins folder; tests that
     * need two servers use subfolders of it.
     */
    @TempDir
    File dir;

    private Harness start(String userConfig) throws Exception {
        return new Harness(dir, userConfig, false);
    }

    /**
     * Rewrites the file first and then reloads as the console sender; tests that use this helper
     * depend on the console being allowed to reload.
     */
    private void reload(Harness h, String userConfig) throws Exception {
        Harness.write(h.config, userConfig);
        h.server.dispatchCommand(h.server.getConsoleSender(), "mmoxp reload");
    }

    @Test
    void enableUpdatesConfigAndStartsListenersTaskAndMetrics() throws Exception {
        // Must be set before the Harness is built, because metrics start while the plug-in
        // enables.
        System.setProperty("bstats.relocatecheck", "false");
        // An old version 1 config with a user key, which enabling must upgrade in place.
        Harness h = new Harness(dir, "config-version: 1\nmy-key: 7\n", true);
        String file = Files.readString(h.config.toPath());
        // Upgrading raises the version to 2, keeps my-key: 7 and adds missing defaults such as
        // grindstone-refund-xp. The file text is the failure message, so a failed check shows the
        // whole config.
        assertTrue(file.contains("config-version: 2") && file.contains("my-key: 7") && file.contains("grindstone-refund-xp: true"), file);
        assertTrue(h.plugin.isEnabled());
        // 1200 ticks is the default cleanup interval, since the user config sets none.
        assertTrue(h.logged("bStats successfully enabled") && h.logged("Cleanup task scheduled with interval: 1200 ticks."));

        // A subfolder gives the second server its own plugins folder, with no user config and
        // metrics off. The plug-in must still enable and log that bStats is disabled.
        Harness off = new Harness(new File(dir, "off"), null, false);
        assertTrue(off.logged("bStats is disabled") && off.plugin.isEnabled());
        assertFalse(off.server.getLog().stream().anyMatch(line -> line.contains("bStats successfully enabled")));
    }

    @Test
    void badConfigDisablesThePluginBeforeAnythingStarts() throws Exception {
        // Each value breaks one rule: a string for debug, a zero cleanup interval, a negative
        // scaling factor. Folder names come from the value's length (12, 22 and 21), so an added
        // value needs a length not yet used.
        for (String bad : List.of("debug: 'yes'", "cleanup: {interval: 0}", "xp-scaling-factor: -1")) {
            Harness h = new Harness(new File(dir, "p" + bad.length()), bad, false);
            Player player = h.server.addPlayer("Alex");
            // A break after the failed enable shows that no listener was registered: the player
            // stays at 0.
            h.breakBlock(player, Material.STONE, 3);
            assertTrue(h.logged("Configuration error: '"), bad);
            assertFalse(h.plugin.isEnabled() || h.logged("Cleanup task scheduled") || player.getTotalExperience() > 0, bad);
        }
    }

    @Test
    void reloadReachesTheListenersOnlyWithPermission() throws Exception {
        Harness h = start("xp-overrides: {blocks: {STONE: 4}}\n");
        Player op = h.server.addPlayer("Op");
        op.setOp(true);
        Player guest = h.server.addPlayer("Guest");
        // Pays the override 4 at the default factor.
        h.breakBlock(op, Material.STONE, 0);
        // The file now asks for factor 2.0, but the guest's reload is refused, so the next break
        // still pays 4. After the op's reload a break pays 4 × 2 = 8, so the total is 4 + 4 + 8 =
        // 16.
        Harness.write(h.config, "xp-scaling-factor: 2.0\nxp-overrides: {blocks: {STONE: 4}}\n");
        h.server.dispatchCommand(guest, "mmoxp reload");
        h.breakBlock(op, Material.STONE, 0);
        h.server.dispatchCommand(op, "mmoxp reload");
        h.breakBlock(op, Material.STONE, 0);
        // Any argument other than reload answers with the usage line, the op's second message.
        h.server.dispatchCommand(op, "mmoxp help");
        assertEquals(16, op.getTotalExperience());
        assertEquals(List.of("§cYou do not have permission to reload the configuration."), guest.getMessages());
        assertEquals(List.of("§aConfiguration reloaded successfully!", "§eUsage: /mmoxp reload"), op.getMessages());
    }

    @Test
    void blockBreakPaysTheUsersOverrideThatSurvivesEnable() throws Exception {
        Harness h = start("xp-overrides: {blocks: {STONE: 3}}\n");
        // Saving defaults on enable must keep the user's override in the file.
        assertTrue(Files.readString(h.config.toPath()).contains("STONE: 3"));
        Player player = h.server.addPlayer("Alex");
        // The override 3 replaces the vanilla 1, and the orb drop is set to 0.
        assertEquals(0, h.breakBlock(player, Material.STONE, 1).getExpToDrop());
        // COAL_ORE has no override, so its vanilla 2 is paid: 3 + 2 = 5.
        h.breakBlock(player, Material.COAL_ORE, 2);
        // A break that another plug-in cancelled, as in a protected area, pays nothing.
        BlockBreakEvent cancelled = new BlockBreakEvent(new Block(Material.STONE), player);
        cancelled.setCancelled(true);
        h.fire(cancelled);
        assertEquals(5, player.getTotalExperience());
    }

    @Test
    void grantRulesScaleCarryFractionsSkipCreativeAndGlobalDisable() throws Exception {
        Harness h = start("xp-scaling-factor: 0.5\n");
        Player miner = h.server.addPlayer("Miner");
        Player builder = h.server.addPlayer("Builder");
        builder.setGameMode(GameMode.CREATIVE);
        // 3 × 0.5 = 1.5: 1 is paid and 0.5 is carried.
        h.breakBlock(miner, Material.STONE, 3);
        assertEquals(1, miner.getTotalExperience());
        // 1.5 + the carried 0.5 = 2, so the miner holds 3. The creative builder gets nothing by
        // default.
        h.breakBlock(miner, Material.STONE, 3);
        h.breakBlock(builder, Material.STONE, 4);
        assertEquals(3, miner.getTotalExperience());
        assertEquals(0, builder.getTotalExperience());

        // Global disable wins over xp-in-creative: nobody is paid.
        reload(h, "xp-global-disable: true\nxp-in-creative: true\n");
        h.breakBlock(miner, Material.STONE, 3);
        h.breakBlock(builder, Material.STONE, 4);
        assertEquals(3, miner.getTotalExperience());
        assertEquals(0, builder.getTotalExperience());

        // Without a factor key the default pays the builder the full 4.
        reload(h, "xp-in-creative: true\n");
        h.breakBlock(builder, Material.STONE, 4);
        assertEquals(4, builder.getTotalExperience());
    }

    @Test
    void mobKillSharesTheOverrideByDamageAndSkipsOfflineDamagers() throws Exception {
        Harness h = start("xp-overrides: {mobs: {ZOMBIE: 10}}\n");
        Player first = h.server.addPlayer("First");
        Player second = h.server.addPlayer("Second");
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE);
        LivingEntity other = new LivingEntity(EntityType.ZOMBIE);
        // Both zombies take the same hits, 15 from first and 5 from second, so the override 10
        // splits 75% to 25%.
        for (LivingEntity target : List.of(zombie, other)) {
            h.fire(new EntityDamageByEntityEvent(first, target, 15));
            h.fire(new EntityDamageByEntityEvent(second, target, 5));
        }
        // Shares of 7.5 and 2.5 are paid as 7 and 2, and the death drops no orbs.
        assertEquals(0, h.fire(new EntityDeathEvent(zombie, 5)).getDroppedExp());
        assertEquals(7, first.getTotalExperience());
        assertEquals(2, second.getTotalExperience());

        // Second goes offline before the other zombie dies.
        h.server.removePlayer(second);
        h.fire(new EntityDeathEvent(other, 5));
        // First gains 8: the 7.5 share plus the carried 0.5. The offline player's 2.5 goes to
        // nobody, and second stays at 2.
        assertEquals(15, first.getTotalExperience());
        assertEquals(2, second.getTotalExperience());
        // A cow with no override and no tracked damage still drops no orbs.
        assertEquals(0, h.fire(new EntityDeathEvent(new LivingEntity(EntityType.COW), 3)).getDroppedExp());
    }

    @Test
    void enchantingNeedsTheLevelAndIsFreeWhenCostIsOff() throws Exception {
        Harness h = start("enchant-cost-xp: false\n");
        Player player = h.server.addPlayer("Alex");
        player.setLevel(5);
        player.setExp(0.5f);
        // Cost 6 is above level 5, so the enchant is cancelled with a message; cost 3 passes.
        assertTrue(h.fire(new EnchantItemEvent(player, 6, Map.of())).isCancelled());
        assertFalse(h.fire(new EnchantItemEvent(player, 3, Map.of())).isCancelled());
        // Imitates the game taking the levels. The next tick puts back level 5 and 0.5, so the
        // restore runs one tick after the event, not inside it.
        player.setLevel(2);
        player.setExp(0);
        h.ticks(1);
        assertEquals(5, player.getLevel());
        assertEquals(0.5f, player.getExp());
        assertEquals(List.of("§cYou do not have the required level to perform this enchantment!",
                "§aEnchantment successful!"), player.getMessages());
    }

    @Test
    void thrownBottlePaysTheThrowerInsteadOfOrbs() throws Exception {
        Harness h = start(null);
        Player player = h.server.addPlayer("Alex");
        // The vanilla 7 goes straight to the thrower; orbs and splash effect are turned off.
        ExpBottleEvent event = h.fire(new ExpBottleEvent(new ThrownExpBottle(player), 7));
        assertEquals(0, event.getExperience());
        assertFalse(event.getShowEffect());
        assertEquals(7, player.getTotalExperience());
    }

    @Test
    void rightClickWithBottleUsesItForTenXp() throws Exception {
        Harness h = start(null);
        Player player = h.server.addPlayer("Alex");
        player.getInventory().setItemInMainHand(new ItemStack(Material.EXPERIENCE_BOTTLE, 2));
        // The main-hand use is cancelled, pays 10 and takes one of the two bottles. The off-hand
        // event pays nothing, so the total stays 10 with one message.
        assertTrue(h.fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND)).isCancelled());
        h.fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, EquipmentSlot.OFF_HAND));
        assertEquals(10, player.getTotalExperience());
        assertEquals(1, player.getInventory().getItemInMainHand().getAmount());
        assertEquals(List.of("§aUsed a Bottle o' Enchanting and gained 10.0 XP!"), player.getMessages());
    }

    @Test
    void breedingPaysOne() throws Exception {
        Harness h = start(null);
        Player player = h.server.addPlayer("Alex");
        h.fire(new EntityBreedEvent(player));
        assertEquals(1, player.getTotalExperience());
    }

    @Test
    void furnaceExtractPaysPerItemOverride() throws Exception {
        Harness h = start("xp-overrides: {crafting: {FURNACE: {IRON_INGOT: 0.7}}}\n");
        Player player = h.server.addPlayer("Alex");
        // 0.7 per ingot over the 8 taken is 5.6, paid as 5, and the furnace drops no orbs.
        assertEquals(0, h.fire(new FurnaceExtractEvent(player, Material.IRON_INGOT, 8, 4)).getExpToDrop());
        assertEquals(5, player.getTotalExperience());
    }

    @Test
    void anvilResultPutsLevelBackWhenRepairCostIsOff() throws Exception {
        Harness h = start("repair-cost-xp: false\n");
        Player player = h.server.addPlayer("Alex");
        player.setLevel(5);
        player.setExp(0.25f);
        // Slot 2 is the anvil result. With repair cost off, the level the test lowers next, as the
        // game would, is put back one tick later.
        h.fire(new InventoryClickEvent(player, new Inventory(InventoryType.ANVIL), 2));
        player.setLevel(1);
        h.ticks(1);
        assertEquals(5, player.getLevel());
        assertEquals(0.25f, player.getExp());
    }

    @Test
    void grindstoneResultPaysNextTickAndUndoesTheRefundWhenOff() throws Exception {
        Harness h = start("grindstone-refund-xp: false\n");
        Player player = h.server.addPlayer("Alex");
        // A click on slot 0 pays nothing; the click on result slot 2 pays only on the next tick.
        h.fire(new InventoryClickEvent(player, new Inventory(InventoryType.GRINDSTONE), 0));
        h.fire(new InventoryClickEvent(player, new Inventory(InventoryType.GRINDSTONE), 2));
        assertEquals(0, player.getTotalExperience());
        player.giveExp(20); // the vanilla refund for the taken item
        // After the tick the player holds 5 at level 0: the 20 refund is taken back and the
        // grindstone's 5 is paid.
        h.ticks(1);
        assertEquals(5, player.getTotalExperience());
        assertEquals(0, player.getLevel());
    }

    @Test
    void onlyChallengeAdvancementsPay() throws Exception {
        Harness h = start(null);
        Player player = h.server.addPlayer("Alex");
        // Only the challenges path pays 50; the story advancement pays nothing.
        h.fire(new PlayerAdvancementDoneEvent(player, new Advancement(new NamespacedKey("minecraft", "challenges/arbalistic"))));
        h.fire(new PlayerAdvancementDoneEvent(player, new Advancement(new NamespacedKey("minecraft", "story/mine_stone"))));
        assertEquals(50, player.getTotalExperience());
    }

    @Test
    void raidWinnersEachGetTheFullAmount() throws Exception {
        Harness h = start(null);
        Player first = h.server.addPlayer("First");
        Player second = h.server.addPlayer("Second");
        // Each winner gets the full 100 rather than a split.
        h.fire(new RaidFinishEvent(List.of(first, second)));
        assertEquals(100, first.getTotalExperience());
        assertEquals(100, second.getTotalExperience());
    }

    @Test
    void orbPickupIsReplacedByTheOverride() throws Exception {
        Harness h = start("xp-overrides: {miscellaneous: {EXPERIENCE_CHANGE: 2}}\n");
        Player player = h.server.addPlayer("Alex");
        // The picked-up 5 is set to 0 and the override 2 is paid instead.
        assertEquals(0, h.fire(new PlayerExpChangeEvent(player, 5)).getAmount());
        assertEquals(2, player.getTotalExperience());
    }

    @Test
    void caughtFishPaysInsteadOfOrbs() throws Exception {
        Harness h = start(null);
        Player player = h.server.addPlayer("Alex");
        // The FISHING state pays nothing; the caught fish pays the vanilla 4 and drops no orbs.
        h.fire(new PlayerFishEvent(player, PlayerFishEvent.State.FISHING, 0));
        assertEquals(0, h.fire(new PlayerFishEvent(player, PlayerFishEvent.State.CAUGHT_FISH, 4)).getExpToDrop());
        assertEquals(4, player.getTotalExperience());
    }

    @Test
    void deathKeepsExperienceAndPaysTheKiller() throws Exception {
        Harness h = start("xp-overrides: {mobs: {PLAYER: 4}}\n");
        Player dead = h.server.addPlayer("Dead");
        Player killer = h.server.addPlayer("Killer");
        dead.setLevel(2);
        dead.setExp(0.5f);
        dead.setKiller(killer);
        // The hit makes the killer a tracked damager; the PLAYER override 4 is paid to him.
        h.fire(new EntityDamageByEntityEvent(killer, dead, 5));
        // The death keeps the dead player's level, drops no XP and sets the new total to 22.
        PlayerDeathEvent event = h.fire(new PlayerDeathEvent(dead, 14));
        assertFalse(event.getShouldDropExperience());
        assertTrue(event.getKeepLevel());
        assertEquals(22, event.getNewTotalExp());
        assertEquals(4, killer.getTotalExperience());
    }

    @Test
    void quitDropsTheFractionalRemainder() throws Exception {
        Harness h = start("xp-scaling-factor: 0.5\n");
        Player player = h.server.addPlayer("Alex");
        // Pays 1 and carries 0.5.
        h.breakBlock(player, Material.STONE, 3);
        // Quitting drops the carried 0.5, so the next break again pays only 1: the total is 2, not
        // 3.
        h.server.removePlayer(player);
        h.breakBlock(player, Material.STONE, 3);
        assertEquals(2, player.getTotalExperience());
    }

    @Test
    void cleanupDropsOnlyDamageIdlePastTheThreshold() throws Exception {
        // Cleanup runs every tick and forgets damage idle longer than the threshold of 1.
        Harness h = start("cleanup: {interval: 1, threshold: 1}\nxp-overrides: {mobs: {ZOMBIE: 10}}\n");
        Player player = h.server.addPlayer("Alex");
        LivingEntity idle = new LivingEntity(EntityType.ZOMBIE);
        LivingEntity fresh = new LivingEntity(EntityType.ZOMBIE);
        h.fire(new EntityDamageByEntityEvent(player, idle, 5));
        // Ages the idle zombie's damage record past the threshold; fresh is hit afterwards.
        Thread.sleep(1100);
        h.fire(new EntityDamageByEntityEvent(player, fresh, 5));
        // Twenty ticks let the cleanup task run. The idle zombie's record is dropped, so its death
        // pays nothing and only fresh pays 10.
        h.ticks(20);
        h.fire(new EntityDeathEvent(idle, 0));
        h.fire(new EntityDeathEvent(fresh, 0));
        assertEquals(10, player.getTotalExperience());
    }

    @Test
    void debugTracesAndWarningsReachConsoleAndWarningHolders() throws Exception {
        Harness h = start("debug: true\nxp-overrides: {blocks: {STONE: 3}}\n");
        Player op = h.server.addPlayer("Op");
        op.setOp(true);
        Player guest = h.server.addPlayer("Guest");
        // A configured key returns its value, 3, and the default and message go unused.
        assertEquals(3.0, ConfigUtils.getCustomXpDouble(h.plugin, "xp-overrides.blocks.STONE", 1, "Unused."));
        // A missing key returns the default 4 and warns with the given text plus the default.
        assertEquals(4.0, ConfigUtils.getCustomXpDouble(h.plugin, "xp-overrides.blocks.DIRT", 4, "No DIRT value."));
        assertTrue(h.logged("[WARNING] [MMOExperience] No DIRT value. Using default: 4.0") && h.logged("[DEBUG] getCustomXpDouble"));
        assertEquals(List.of("§c[MMOExperience Warning] No DIRT value. Using default: 4.0"), op.getMessages());
        // Only holders of the warning permission, here the op, are messaged.
        assertTrue(guest.getMessages().isEmpty());

        // With debug off, the same missing key adds no console line and sends the op nothing new.
        reload(h, "debug: false\n");
        int lines = h.server.getLog().size();
        ConfigUtils.getCustomXpDouble(h.plugin, "xp-overrides.blocks.DIRT", 4, "No DIRT value.");
        assertEquals(lines, h.server.getLog().size());
        assertEquals(1, op.getMessages().size());
    }
}
