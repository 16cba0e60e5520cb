/*
 * Types console and player lines into a fresh Session per test and checks the printed text or the
 * server's entities. Files written before a reload show which ones the plugin loads, which names
 * it reserves, and how reload reruns load callbacks. The run command is timed by reading the left
 * arm's angle against elapsed wall time at 50 ms a tick.
 */
package cx.wasabi.standshop;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    /**
     * Limb 0 falls one degree a frame, from 0 at frame 0 to -99 at frame 99.
     */
    static final String WAVE = "0:\n  0: [0, 0, 0]\n99:\n  0: [-99, 0, 0]\n";

    /**
     * An instance field, so each test gets a new folder with no data files.
     */
    @TempDir
    Path tmp;

    @Test
    void j1LoadsAndEnables() throws Exception {
        try (Session s = new Session(tmp)) {
            // The data folder and its config folder are created on the first enable.
            assertTrue(s.startup.contains("[Server] Enabling StandShop\n[SS] Created Data Folder\n"
                    + "[SS] Created Config Folder"), s.startup);
            assertTrue(Files.isDirectory(s.data("config")));
            s.write("Wave.yml", WAVE);
            s.write("idle.yml", WAVE);
            // The non-integer frame key makes this file malformed; notes.txt is not .yml and never
            // shows in the list.
            s.write("broken.yml", "a:\n  0: [0, 0, 0]\n");
            s.write("notes.txt", WAVE);
            // The server's own reload restarts the plugin, so the files just written are read.
            String out = s.type("reload", "/standshop sequences");
            // idle.yml is refused, yet idle is still listed, so the plugin supplies its own idle
            // sequence.
            assertTrue(out.contains("[SS] NOTICE: Ignoring idle.yml: \"idle\" is a reserved name."), out);
            assertTrue(out.contains("[SS] NOTICE: Sequence file (broken.yml) is malformed. Ignoring."), out);
            // Exactly two entries, idle and wave: Wave.yml is listed in lower case.
            assertEquals(2, out.split("\\[console] - ").length - 1, out);
            assertTrue(out.contains("[console] - idle\n") && out.contains("[console] - wave\n"), out);
        }
    }

    @Test
    void j2Help() throws Exception {
        try (Session s = new Session(tmp)) {
            String out = s.type("/standshop");
            assertTrue(out.contains("[console] = StandShop Help ="), out);
            for (String sub : new String[] {"wand", "sequences", "reload", "getsamples", "run <sequence name> [speed]"}) {
                assertTrue(out.contains("[console] /standshop " + sub + " :: "), sub);
            }
        }
    }

    @Test
    void j3Sequences() throws Exception {
        try (Session s = new Session(tmp, "jump.yml", WAVE)) {
            String out = s.type("join Alex", "Alex: /standshop sequences");
            assertTrue(out.contains("[Alex] Sequence List\n"), out);
            assertTrue(out.contains("[Alex] - idle\n") && out.contains("[Alex] - jump\n"), out);
        }
    }

    @Test
    void j4ReloadRunsCallbacksAgain() throws Exception {
        try (Session s = new Session(tmp, "old.yml", WAVE)) {
            AtomicInteger calls = new AtomicInteger();
            // A static method reached through the plugin's class loader; registering calls the
            // callback once right away.
            s.pluginClass("cx.wasabi.standshop.StandShop").getMethod("onSequenceLoad", Runnable.class)
                    .invoke(null, (Runnable) calls::incrementAndGet);
            assertEquals(1, calls.get());
            s.write("new.yml", WAVE);
            // Deleting old.yml shows that reload drops sequences whose file is gone, not only adds
            // new ones.
            Files.delete(s.data("old.yml"));
            String out = s.type("/standshop reload", "/standshop sequences");
            assertTrue(out.contains("[console] Reloading sequences...\n[console] Done!"), out);
            assertTrue(out.contains("- new\n") && !out.contains("- old"), out);
            assertEquals(2, calls.get());
        }
    }

    @Test
    void j5GetSamplesOffline() throws Exception {
        try (Session s = new Session(tmp)) {
            // Written after enable, late only shows up because getsamples reloads even though each
            // download printed an exception.
            s.write("late.yml", WAVE);
            String out = s.type("/standshop getsamples", "/standshop sequences");
            for (String f : new String[] {"test", "wail", "run", "floss"}) {
                assertTrue(out.contains("[SS] Downloading " + f + ".yml...\njava."), out);
            }
            assertFalse(out.contains("Complete!"), out);
            assertTrue(out.contains("[console] Download complete.\n[console] Reloading sequences...\n"
                    + "[console] Done!"), out);
            assertTrue(out.contains("[console] - late"), out);
        }
    }

    @Test
    void j6Run() throws Exception {
        try (Session s = new Session(tmp, "wave.yml", WAVE)) {
            long t = System.currentTimeMillis();
            // Wall time around the typed lines bounds how far the sequence can have got.
            String out = s.type("join Alex", "look Alex 45 10", "Alex: /standshop run wave 2", "wait 6", "entities");
            double first = leftArm(out, System.currentTimeMillis() - t, 2);
            assertTrue(out.contains("[Alex] Playing..."), out);
            assertTrue(out.contains("1 ARMOR_STAND"), out);
            assertTrue(out.matches("(?s).* at 2\\.70 64\\.62 0\\.50 yaw \\S+ pitch \\S+ invulnerable no-gravity\n.*"), out);
            assertTrue(out.contains("base plate false, arms true"), out);
            assertTrue(out.contains("right arm 0.0/0.0/0.0") && out.contains("effect GLOWING"), out);
            // run turns Alex to yaw 270 and pitch 0, whatever the earlier look set.
            assertEquals(270f, s.server().getPlayers().get("Alex").getLocation().getYaw());
            assertEquals(0f, s.server().getPlayers().get("Alex").getLocation().getPitch());
            out = s.type("wait 3", "entities");
            // With 1 << 20 ms the time bound is loose; what counts is that three more ticks moved
            // the arm further below first.
            assertTrue(leftArm(out, 1L << 20, 2) < first, out);
            out = s.type("wait 45", "entities");
            // 100 frames at speed 2 take 50 ticks, and 6 + 3 + 45 = 54 ticks have passed, so the
            // stand is gone.
            assertTrue(out.contains("[Alex] Done!\n") && out.contains("[Server] 0 entities"), out);

            t = System.currentTimeMillis();
            out = s.type("Alex: /standshop run WAVE fast", "wait 6", "entities");
            // "fast" is not a number, and the arm must fit the bounds for speed 1 rather than 2.
            leftArm(out, System.currentTimeMillis() - t, 1);
            out = s.type("/standshop run wave", "Alex: /standshop run", "Alex: /standshop run nope");
            assertTrue(out.contains("[console] * You must be a player to run this command!"), out);
            assertTrue(out.contains("[Alex] * A sequence name is required!"), out);
            assertTrue(out.contains("[Alex] * Unknown sequence"), out);
        }
    }

    // The left arm's pose, which is minus the frame played: at least 4 ticks' worth, at most the time taken.
    private static double leftArm(String out, long ms, float speed) {
        Matcher m = Pattern.compile("left arm (-?[\\d.]+)/").matcher(out);
        assertTrue(m.find(), out);
        double a = Double.parseDouble(m.group(1));
        // For example, at speed 2 after 400 ms, a must lie between -17 and -8, since 400 / 50 * 2
        // + 1 = 17.
        assertTrue(a <= -4 * speed && a >= -(ms / 50.0 * speed + 1), a + " in " + ms + " ms\n" + out);
        return a;
    }

    @Test
    void j7Wand() throws Exception {
        try (Session s = new Session(tmp)) {
            String out = s.type("join Alex", "Alex: /standshop wand", "inv Alex");
            assertTrue(out.contains("[Alex] * Ta-da! Click on any armor stand with this wand to edit it."), out);
            assertTrue(out.contains("  0: STICK \"Selection Wand\" lore For StandShop"), out);
            Inventory inv = s.server().getPlayers().get("Alex").getInventory();
            // Slot 0 holds the first wand and stone fills slots 1-35, leaving no room for a second
            // wand.
            for (int i = 1; i < 36; i++) {
                inv.setItem(i, new ItemStack(Material.STONE));
            }
            out = s.type("Alex: /standshop wand", "/standshop wand");
            // The dropped wand is the only entity in the world, so it is at index 0.
            Entity drop = s.server().getWorld().getEntities().get(0);
            assertEquals(EntityType.DROPPED_ITEM, drop.getType());
            assertEquals("0.50 64.00 0.50 yaw 0.0 pitch 0.0", drop.getLocation().toString());
            // The entity's name keeps its section-sign formatting code, which the inventory
            // listing leaves out.
            assertTrue(drop.toString().contains("item STICK \"\u00a76Selection Wand\""), drop.toString());
            assertTrue(out.contains("[console] * You must be a player to run this command!"), out);
        }
    }

    @Test
    void j8UnknownSubcommand() throws Exception {
        try (Session s = new Session(tmp)) {
            String out = s.type("/standshop dance");
            // Only the layout is pinned; \S+ accepts any word before "subcommand".
            assertTrue(out.matches("(?s).*\\[console] \\* \\S+ subcommand dance\n.*"), out);
        }
    }
}
