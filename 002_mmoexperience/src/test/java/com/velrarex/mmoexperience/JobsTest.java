/*
 * Checks the plug-in end to end with one Harness per test, built in the JUnit temporary folder
 * with player Alex already online. Tests fire Bukkit events and assert the XP players hold,
 * changed event fields, chat messages and console lines. Several also check the warning logged
 * when a config key is missing and a default is paid instead.
 */
package com.velrarex.mmoexperience;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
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
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobsTest {
    @TempDir
    File dir;

    private Harness start(String userConfig) throws Exception {
        return new Harness(dir, userConfig);
    }

    /**
     * Sets the vanilla amount before firing, since fallback cases pay it.
     */
    private BlockBreakEvent breakStone(Harness h, Player player, int vanillaExp) {
        BlockBreakEvent event = new BlockBreakEvent(new Block(Material.STONE), player);
        event.setExpToDrop(vanillaExp);
        return h.fire(event);
    }

    @Test
    void enableSavesTheDefaultConfigAndRegistersTheListener() throws Exception {
        Harness h = start(null);
        // threshold: 600 shows the default config was written when the test gave none.
        assertTrue(Files.readString(h.config.toPath()).contains("threshold: 600"));
        assertTrue(h.plugin.isEnabled() && h.logged("MMOExperience plugin has been enabled!"));
        // With no override the vanilla 2 is paid.
        breakStone(h, h.player, 2);
        assertEquals(2, h.player.getTotalExperience());
    }

    @Test
    void reloadNeedsPermissionAndOtherArgumentsGetTheUsage() throws Exception {
        Harness h = start("xp-overrides: {skills: {MINING: 2}}\n");
        Player op = h.server.addPlayer("Op");
        op.setOp(true);
        // The file changes directly, but Alex lacks permission, so the first break still pays
        // MINING 2. The op's reload makes it 5: 2 + 5 = 7.
        Files.writeString(h.config.toPath(), "xp-overrides: {skills: {MINING: 5}}\n");
        h.server.dispatchCommand(h.player, "mmoxp reload");
        breakStone(h, op, 0);
        h.server.dispatchCommand(op, "mmoxp reload");
        breakStone(h, op, 0);
        // A bare mmoxp answers with the usage line.
        h.server.dispatchCommand(op, "mmoxp");
        assertEquals(7, op.getTotalExperience());
        assertEquals(List.of("§cYou do not have permission to reload the configuration."), h.player.getMessages());
        assertEquals(List.of("§aMMOExperience configuration reloaded!", "§eUsage: /mmoxp reload"), op.getMessages());
    }

    @Test
    void mobKillGivesWholeSharesAndWarnsOnAMissingKey() throws Exception {
        Harness h = start("xp-overrides: {mobs: {ZOMBIE: 10}}\n");
        Player second = h.server.addPlayer("Second");
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE);
        LivingEntity cow = new LivingEntity(EntityType.COW);
        // Hits of 15 and 5 out of 20 give shares of 7.5 and 2.5, paid as 7 and 2.
        h.fire(new EntityDamageByEntityEvent(h.player, zombie, 15));
        h.fire(new EntityDamageByEntityEvent(second, zombie, 5));
        // COW has no override, so its death warns and pays 0, leaving Alex at 7.
        h.fire(new EntityDamageByEntityEvent(h.player, cow, 4));
        assertEquals(0, h.fire(new EntityDeathEvent(zombie, 5)).getDroppedExp());
        h.fire(new EntityDeathEvent(cow, 3));
        assertEquals(7, h.player.getTotalExperience());
        assertEquals(2, second.getTotalExperience());
        assertTrue(h.logged("No custom XP value found for: COW. Using default XP: 0"));
    }

    @Test
    void blockBreakFallsBackToVanillaWithAWarning() throws Exception {
        Harness h = start(null);
        // With no config the vanilla 3 is paid with a warning, and the orb drop is set to 0.
        assertEquals(0, breakStone(h, h.player, 3).getExpToDrop());
        // A break that another plug-in cancelled, as in a protected area, pays nothing.
        BlockBreakEvent cancelled = new BlockBreakEvent(new Block(Material.STONE), h.player);
        // Even with a vanilla 3, the cancelled break adds nothing: the total stays 3.
        cancelled.setExpToDrop(3);
        cancelled.setCancelled(true);
        h.fire(cancelled);
        assertEquals(3, h.player.getTotalExperience());
        assertTrue(h.logged("No custom XP value found for mining. Using default XP: 3"));
    }

    @Test
    void furnaceExtractPaysTheSmeltingOverride() throws Exception {
        Harness h = start("xp-overrides: {crafting: {SMELTING: {IRON_INGOT: 3}}}\n");
        // The override 3 is paid once, not per ingot of the 8, and the furnace drops no orbs.
        assertEquals(0, h.fire(new FurnaceExtractEvent(h.player, Material.IRON_INGOT, 8, 4)).getExpToDrop());
        assertEquals(3, h.player.getTotalExperience());
    }

    @Test
    void onlyACaughtFishPaysOtherStatesAreLogged() throws Exception {
        Harness h = start("xp-overrides: {skills: {FISHING: 6}}\n");
        // A FISHING state is logged and pays nothing; the caught fish then pays the override 6
        // instead of the vanilla 4.
        h.fire(new PlayerFishEvent(h.player, PlayerFishEvent.State.FISHING, 0));
        assertEquals(0, h.fire(new PlayerFishEvent(h.player, PlayerFishEvent.State.CAUGHT_FISH, 4)).getExpToDrop());
        assertEquals(6, h.player.getTotalExperience());
        assertTrue(h.logged("Fishing event triggered with state: FISHING"));
    }

    @Test
    void enchantingNeedsTheLevelAndIsFreeWhenCostIsOff() throws Exception {
        Harness h = start("enchant-cost-xp: false\n");
        h.player.setLevel(5);
        h.player.setExp(0.5f);
        // Cost 6 is above level 5 and is cancelled; cost 3 passes.
        assertTrue(h.fire(new EnchantItemEvent(h.player, 6, Map.of())).isCancelled());
        assertFalse(h.fire(new EnchantItemEvent(h.player, 3, Map.of())).isCancelled());
        // Imitates the game taking the levels; one server tick restores level 5 and 0.5.
        h.player.setLevel(2);
        h.player.setExp(0);
        h.server.tick();
        assertEquals(5, h.player.getLevel());
        assertEquals(0.5f, h.player.getExp());
        assertEquals(List.of("§cYou do not have the required level to perform this enchantment!",
                "§aEnchantment successful!"), h.player.getMessages());
    }

    @Test
    void thrownBottlePaysTheThrowerInsteadOfOrbs() throws Exception {
        Harness h = start(null);
        // The vanilla 7 goes to the thrower with no orbs or splash effect.
        ExpBottleEvent event = h.fire(new ExpBottleEvent(new ThrownExpBottle(h.player), 7));
        assertEquals(0, event.getExperience());
        assertFalse(event.getShowEffect());
        assertEquals(7, h.player.getTotalExperience());
    }

    @Test
    void breedingPaysOne() throws Exception {
        Harness h = start(null);
        h.fire(new EntityBreedEvent(h.player));
        assertEquals(1, h.player.getTotalExperience());
    }

    @Test
    void anyGrindstoneClickPays() throws Exception {
        Harness h = start(null);
        // A grindstone click on slot 0 pays 5; the chest click pays nothing.
        h.fire(new InventoryClickEvent(h.player, new Inventory(InventoryType.GRINDSTONE), 0));
        h.fire(new InventoryClickEvent(h.player, new Inventory(InventoryType.CHEST), 0));
        assertEquals(5, h.player.getTotalExperience());
    }

    @Test
    void orbPickupIsReplacedByTheOverride() throws Exception {
        Harness h = start("xp-overrides: {miscellaneous: {EXPERIENCE_CHANGE: 2}}\n");
        // The picked-up 5 is set to 0 and the override 2 is paid.
        assertEquals(0, h.fire(new PlayerExpChangeEvent(h.player, 5)).getAmount());
        assertEquals(2, h.player.getTotalExperience());
    }

    @Test
    void rightClickWithBottleUsesItForTenXp() throws Exception {
        Harness h = start(null);
        h.player.getInventory().setItemInMainHand(new ItemStack(Material.EXPERIENCE_BOTTLE, 2));
        // The main-hand right click on a block is cancelled, pays 10 and takes one bottle; the
        // off-hand event pays nothing.
        assertTrue(h.fire(new PlayerInteractEvent(h.player, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND)).isCancelled());
        h.fire(new PlayerInteractEvent(h.player, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.OFF_HAND));
        assertEquals(10, h.player.getTotalExperience());
        assertEquals(1, h.player.getInventory().getItemInMainHand().getAmount());
        assertEquals(List.of("§aYou used a Bottle o' Enchanting and gained 10 experience!"), h.player.getMessages());
    }

    @Test
    void deathKeepsExperienceAndPaysTheKiller() throws Exception {
        Harness h = start("xp-overrides: {mobs: {PLAYER: 4}}\n");
        Player killer = h.server.addPlayer("Killer");
        h.player.setLevel(2);
        h.player.setExp(0.5f);
        h.player.setKiller(killer);
        // The hit records the killer, who gets the PLAYER override 4; the dead player keeps the
        // level, drops no XP and gets a new total of 22.
        h.fire(new EntityDamageByEntityEvent(killer, h.player, 5));
        PlayerDeathEvent event = h.fire(new PlayerDeathEvent(h.player, 14));
        assertFalse(event.getShouldDropExperience());
        assertTrue(event.getKeepLevel());
        assertEquals(22, event.getNewTotalExp());
        assertEquals(4, killer.getTotalExperience());
    }

    @Test
    void onlyChallengeAdvancementsPay() throws Exception {
        Harness h = start(null);
        // Only the challenges path pays 50.
        h.fire(new PlayerAdvancementDoneEvent(h.player, new Advancement(new NamespacedKey("minecraft", "challenges/arbalistic"))));
        h.fire(new PlayerAdvancementDoneEvent(h.player, new Advancement(new NamespacedKey("minecraft", "story/mine_stone"))));
        assertEquals(50, h.player.getTotalExperience());
    }

    @Test
    void missingKeyWarningsReachConsoleAndWarningHoldersOnly() throws Exception {
        Harness h = start(null);
        Player op = h.server.addPlayer("Op");
        op.setOp(true);
        // Breeding with no key pays the default 1 and warns on the console and to the op, but not
        // to Alex.
        h.fire(new EntityBreedEvent(h.player));
        String warning = "No custom XP value found for breeding. Using default XP: 1";
        assertTrue(h.logged("[WARNING] [MMOExperience] " + warning));
        assertEquals(List.of("§c[MMOExperience Warning] " + warning), op.getMessages());
        assertTrue(h.player.getMessages().isEmpty());
    }

    @Test
    void cleanupDropsOnlyDamageIdlePastTheThreshold() throws Exception {
        // Cleanup runs every tick with a threshold of 1.
        Harness h = start("cleanup: {interval: 1, threshold: 1}\nxp-overrides: {mobs: {ZOMBIE: 10}}\n");
        LivingEntity idle = new LivingEntity(EntityType.ZOMBIE);
        LivingEntity fresh = new LivingEntity(EntityType.ZOMBIE);
        h.fire(new EntityDamageByEntityEvent(h.player, idle, 5));
        // Ages the idle zombie's damage record past the threshold before fresh is hit.
        Thread.sleep(1100);
        h.fire(new EntityDamageByEntityEvent(h.player, fresh, 5));
        // Twenty ticks let cleanup drop the idle record, so only fresh's death pays 10.
        for (int i = 0; i < 20; i++) {
            h.server.tick();
        }
        h.fire(new EntityDeathEvent(idle, 0));
        h.fire(new EntityDeathEvent(fresh, 0));
        assertEquals(10, h.player.getTotalExperience());
    }
}
