/*
 * Walks through the wand menu slot by slot using typed lines. Most tests open it on stand 1
 * through open, click slot numbers, and read the inv and entities listings back. Slots 0-53 belong
 * to the menu, and higher numbers reach the player's own inventory beneath it. Slot 12 holding Set
 * Animation marks the home page, and icon lore shows the current state. Later tests use two
 * players, chat taken as input, and a server reload that saves running loops to
 * config/animcache.yml and restarts them.
 */
package cx.wasabi.standshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wand menu's jobs (J9-J20), clicked through the stand-in server's console. */
class MenuTest {
    /** Left arm from -360 to 360 degrees over frames 0-72: ten degrees a frame. */
    static final String RAMP = "0:\n  0: [-360, 0, 0]\n72:\n  0: [360, 0, 0]\n";

    /**
     * A new folder for each test, since this is an instance field.
     */
    @TempDir
    Path dir;

    static void has(String out, String... parts) {
        for (String part : parts) {
            // The failure message names the missing part and shows the whole output.
            assertTrue(out.contains(part), "[" + part + "] missing from:\n" + out);
        }
    }

    /** The left arm pitch of each stand that `entities` printed, in order. */
    static List<Double> leftArms(String out) {
        List<Double> arms = new ArrayList<>();
        // Collects every match in printed order; output with no stands gives an empty list.
        Matcher m = Pattern.compile("left arm (-?[0-9.]+)/").matcher(out);
        while (m.find()) {
            arms.add(Double.parseDouble(m.group(1)));
        }
        return arms;
    }

    /** The data files in place, Alex holding the wand with the menu open on stand 1 (idle at speed 0). */
    private Session open(String... files) throws Exception {
        Session s = new Session(dir, files);
        // run at speed 0 spawns stand 1, and hitting it with the wand opens its menu.
        s.type("join Alex", "Alex: /standshop run idle 0", "Alex: /standshop wand", "hit Alex 1");
        return s;
    }

    @Test
    void wandHitOpensTheMenuWithoutDamageAndOtherHitsOnInvulnerableStandsAreCancelled() throws Exception {
        try (Session s = new Session(dir)) {
            // Bob's plain stick on the invulnerable stand is cancelled, while Alex's wand hit
            // opens the home page.
            has(s.type("join Alex", "join Bob", "give Bob stick", "Alex: /standshop run idle 0",
                    "Alex: /standshop wand", "hit Bob 1", "hit Alex 1", "inv Alex"),
                    "The hit is cancelled", "Alex's open inventory",
                    " 12: MAGENTA_GLAZED_TERRACOTTA \"Set Animation\"");
            // Made vulnerable: the wand's hit is still cancelled, a plain stick breaks it.
            has(s.type("click Alex 41", "hit Alex 1", "hit Bob 1", "entities"),
                    "The hit is cancelled", "Entity 1 is broken", "0 entities");
        }
    }

    @Test
    void homeTogglesShowTheNewStateAndReachTheStandNextTick() throws Exception {
        try (Session s = open()) {
            // Slots 14, 21, 23, 30, 32, 41 and 49 toggle lock, size, invisibility, baseplate,
            // arms, invulnerability and gravity. Each icon's lore and the entities line both show
            // the flipped state.
            has(s.type("click Alex 14", "click Alex 21", "click Alex 23", "click Alex 30", "click Alex 32",
                    "click Alex 41", "click Alex 49", "entities", "inv Alex"),
                    "pitch 0.0 gravity", "small true, invisible true, base plate true, arms false, locks 12",
                    " 14: IRON_BARS \"Toggle Lock\" lore Currently Locked",
                    " 21: ARMOR_STAND \"Toggle Size\" lore Currently SMALL",
                    " 23: POTION potion INVISIBILITY \"Toggle Invisibility\" lore Currently INVISIBLE",
                    " 30: STONE \"Toggle Baseplate\" lore Currently ON",
                    " 32: LIGHT_GRAY_DYE \"Toggle Arms\" lore Currently OFF",
                    " 41: EGG \"Toggle Invulnerability\" lore Currently VULNERABLE",
                    " 49: SAND \"Toggle Gravity\" lore Currently ON");
            // A second click on the lock restores locks 0.
            has(s.type("click Alex 14", "entities"), "locks 0");
        }
    }

    @Test
    void animationListPagesPicksASpeedLoopsItAndStopsWhenOpenedAgain() throws Exception {
        // ramp, 45 one-keyframe files and the built-in idle make 47 names, more than the 45 list
        // slots 0-44.
        List<String> files = new ArrayList<>(List.of("ramp.yml", RAMP));
        for (int i = 0; i < 45; i++) {
            files.addAll(List.of(String.format("a%02d.yml", i), "0:\n  0: [0, 0, 0]\n"));
        }
        try (Session s = open(files.toArray(new String[0]))) {
            String[] pages = s.type("click Alex 12", "click Alex 53", "inv Alex", "click Alex 45", "inv Alex")
                    .split("open inventory");
            // Page 2, reached by Next Page in slot 53, holds a44 and ramp, with Previous Page in
            // slot 45.
            has(pages[1], " 0: MAGENTA_GLAZED_TERRACOTTA \"a44\"", " 1: MAGENTA_GLAZED_TERRACOTTA \"ramp\"",
                    " 45: ARROW \"Previous Page\"");
            // Back on page 1, idle comes first, then a00 to a43 fill slots 0-44.
            has(pages[2], " 0: MAGENTA_GLAZED_TERRACOTTA \"idle\"", " 1: MAGENTA_GLAZED_TERRACOTTA \"a00\"",
                    " 44: MAGENTA_GLAZED_TERRACOTTA \"a43\"", " 53: ARROW \"Next Page\"");
            // The last page has no Next Page and the first has no Previous Page.
            assertFalse(pages[1].contains(" 53: ") || pages[2].contains(" 45: "));
            // Steps of 0.01, 0.1, 1 and 10, then twice -10 stops at 0.
            String[] speeds = s.type("click Alex 53", "click Alex 1", "click Alex 32", "click Alex 33",
                    "click Alex 34", "click Alex 35", "inv Alex", "click Alex 27", "click Alex 27", "inv Alex")
                    .split("open inventory");
            // Slot 1 of page 2 opens ramp's speed page; from 1.0, adding 0.01 + 0.1 + 1 + 10 gives
            // 12.11.
            has(speeds[1], " 13: MAGENTA_GLAZED_TERRACOTTA \"ramp\"", "\"Playback Speed\" lore 12.11");
            // 12.11 - 10 is 2.11, and a second -10 stops at 0.0 instead of reaching -7.89.
            has(speeds[2], "\"Playback Speed\" lore 0.0\n");
            // Looped at speed 2, it keeps pace with a single play at speed 2 started a tick later.
            List<Double> arms = leftArms(s.type("click Alex 34", "click Alex 34", "click Alex 49",
                    "Alex: /standshop run ramp 2", "wait 10", "entities"));
            // RAMP's ten degrees a frame turn the arm back into a frame number: -160 gives (-160 +
            // 360) / 10 = 20.
            double looped = (arms.get(0) + 360) / 10;
            double played = (arms.get(1) + 360) / 10;
            // The single play must be past frame 10, and looped minus played must lie strictly
            // between -3 and 6 frames.
            assertTrue(played >= 10 && looped - played > -3 && looped - played < 6, arms.toString());
            // Stopped, stand 1 shows its idle pose again.
            assertEquals(0.0, leftArms(s.type("hit Alex 1", "click Alex 12", "wait 2", "entities")).get(0));
            assertEquals(0.0, leftArms(s.type("wait 4", "entities")).get(0));
        }
    }

    @Test
    void equipmentPutsEveryKindOfPieceInItsSlotClearsAndExits() throws Exception {
        try (Session s = open()) {
            // Slot 13 on the home page opens the equipment page, with helmets and heads in columns
            // and player heads named for Steve and Alex.
            has(s.type("click Alex 13", "inv Alex"), " 3: LEATHER_HELMET", " 12: LEATHER_HELMET",
                    " 21: LEATHER_HELMET", " 30: IRON_HELMET", " 39: GOLDEN_HELMET", " 48: DIAMOND_HELMET",
                    " 4: CHAINMAIL_HELMET", " 13: NETHERITE_HELMET", " 22: SKELETON_SKULL",
                    " 31: WITHER_SKELETON_SKULL", " 40: CREEPER_HEAD", " 49: DRAGON_HEAD", " 5: ZOMBIE_HEAD",
                    " 14: PLAYER_HEAD head Steve", "with skin \"Steve Head\"", "with skin \"Alex Head\"",
                    " 32: PLAYER_HEAD head Alex");
            // A piece in Alex's own inventory below the menu is no choice.
            assertFalse(s.type("give Alex stone", "give Alex stone", "give Alex diamond_helmet", "click Alex 57",
                    "entities").contains("HEAD"));
            // After these picks, boots, leggings, chestplate and the Steve head are all on the
            // stand.
            has(s.type("click Alex 14", "click Alex 19", "click Alex 48", "click Alex 28", "click Alex 4",
                    "click Alex 37", "click Alex 13", "entities"), "FEET NETHERITE_BOOTS",
                    "LEGS CHAINMAIL_LEGGINGS", "CHEST DIAMOND_CHESTPLATE", "HEAD PLAYER_HEAD head Steve");
            // After slots 0 and 45 the boots are gone, the chestplate stays, and the menu is back
            // home.
            String out = s.type("click Alex 0", "click Alex 45", "entities", "inv Alex");
            has(out, "CHEST DIAMOND_CHESTPLATE", " 12: MAGENTA_GLAZED_TERRACOTTA \"Set Animation\"");
            assertFalse(out.contains("FEET"));
        }
    }

    @Test
    void leatherIsDyedOrMadeFromClampedRgbThenSavedOrDropped() throws Exception {
        try (Session s = open()) {
            // Red then blue mixed into the undyed brown is saved on the head; white on the chest is dropped.
            String out = s.type("click Alex 13", "click Alex 12", "click Alex 41", "click Alex 38", "click Alex 50",
                    "click Alex 19", "click Alex 12", "click Alex 27", "click Alex 48", "entities");
            has(out, "HEAD LEATHER_HELMET colour #A967A3 (169/103/163)");
            assertFalse(out.contains("CHEST"));
            // From white: red -100 -10 -1 +100, green -300 stops at 0, blue +1 stops at 255.
            has(s.type("click Alex 28", "click Alex 21", "click Alex 1", "click Alex 2", "click Alex 3",
                    "click Alex 7", "click Alex 19", "click Alex 19", "click Alex 19", "click Alex 41", "inv Alex",
                    "click Alex 50", "entities"), "\"Red (244/255)\"", "\"Green (0/255)\"", "\"Blue (255/255)\"",
                    "LEGS LEATHER_LEGGINGS colour #F400FF (244/0/255)");
        }
    }

    @Test
    void playerHeadsComeFromJoinedPlayersATypedNameOrTheOwner() throws Exception {
        try (Session s = new Session(dir)) {
            List<String> lines = new ArrayList<>(List.of("join Alex", "Alex: /standshop run idle 0",
                    "Alex: /standshop wand"));
            // Forty-six more players join; p45 then quits but stays in the head list.
            for (int i = 0; i < 46; i++) {
                lines.add(String.format("join p%02d", i));
            }
            lines.addAll(List.of("quit p45", "hit Alex 1", "click Alex 13", "click Alex 32", "click Alex 28",
                    "inv Alex", "click Alex 53", "inv Alex"));
            String[] pages = s.type(lines.toArray(new String[0])).split("open inventory");
            // The list shows forty-five heads a page, newest first: page 1 runs p45 to p01, and
            // page 2 holds p00 and Alex.
            has(pages[1], " 0: PLAYER_HEAD head p45", " 44: PLAYER_HEAD head p01", " 53: ARROW \"Forward\"");
            has(pages[2], " 0: PLAYER_HEAD head p00", " 1: PLAYER_HEAD head Alex", " 45: ARROW \"Back\"");
            // Slot 45 goes back to page 1, slot 0 picks p45, and slot 50 saves the head on the
            // stand.
            has(s.type("click Alex 45", "click Alex 0", "click Alex 50", "entities"), "HEAD PLAYER_HEAD head p45 ");
            // Slot 31 asks for a name; Alex's next chat line becomes the name and never reaches
            // chat.
            String out = s.type("click Alex 32", "click Alex 31", "Alex: Notch", "inv Alex");
            has(out, "Please enter the name below:", " 13: PLAYER_HEAD head Notch ", "no skin \"Notch's Head\"");
            assertFalse(out.contains("<Alex>"));
            // Slot 34 gives the head of Alex, the player holding the wand.
            has(s.type("click Alex 34", "click Alex 50", "entities"), "HEAD PLAYER_HEAD head Alex ");
        }
    }

    @Test
    void setNameTakesTheNextChatLineThenClearAndVisibility() throws Exception {
        try (Session s = open()) {
            // Two clicks on slot 22 wait for a name; Bob's chat passes through, and Alex's line
            // becomes the name.
            String out = s.type("join Bob", "click Alex 22", "click Alex 22", "wait 2", "Bob: hi", "Alex: Bobby",
                    "inv Alex", "entities");
            // More than three pieces means the prompt was printed at least three times for two
            // clicks.
            assertTrue(out.split("Please enter the name below:").length > 3, out);
            has(out, "<Bob> hi", "Set to: Bobby", " 22: FILLED_MAP \"Set Name\" lore Currently: Bobby",
                    "name \"Bobby\" hidden");
            assertFalse(out.contains("<Alex>"));
            // Slot 23 makes the name shown, and slot 21 clears it.
            has(s.type("click Alex 23", "entities"), "name \"Bobby\" shown");
            assertFalse(s.type("click Alex 21", "entities").contains("name \""));
        }
    }

    @Test
    void resetAsksThenPutsBackEveryPropertyTheEquipmentAndTheName() throws Exception {
        try (Session s = open()) {
            // Lock, size, a zombie head, the name Bob and gravity are set. Slot 31 then asks for
            // confirmation and slot 23 declines, which keeps all of it and returns to the home
            // page.
            has(s.type("click Alex 14", "click Alex 21", "click Alex 13", "click Alex 5", "click Alex 45",
                    "click Alex 22", "click Alex 22", "Alex: Bob", "click Alex 49", "click Alex 31", "click Alex 23",
                    "inv Alex", "entities"), " 12: MAGENTA_GLAZED_TERRACOTTA", "name \"Bob\"", "locks 12",
                    "HEAD ZOMBIE_HEAD");
            // Confirming with slot 21 puts the properties back and removes the head.
            String out = s.type("click Alex 31", "click Alex 21", "entities");
            has(out, "pitch 0.0 gravity\n", "small false, invisible false, base plate true, arms false, locks 0");
            assertFalse(out.contains("HEAD"));
        }
    }

    @Test
    void deleteAsksThenRemovesTheStandAndClosesTheMenu() throws Exception {
        try (Session s = open()) {
            // Slot 23 declines the delete and returns home; slot 21 confirms it, removing the
            // stand and closing the menu.
            has(s.type("click Alex 40", "click Alex 23", "inv Alex"), " 12: MAGENTA_GLAZED_TERRACOTTA");
            has(s.type("click Alex 40", "click Alex 21", "entities", "inv Alex"), "0 entities", "Alex's own inventory");
        }
    }

    @Test
    void positionMovesAlongCameraOrGlobalAxesAndTurns() throws Exception {
        try (Session s = open()) {
            // run turned Alex to yaw 270: forward is +X, right is +Z.
            has(s.type("click Alex 39", "click Alex 8", "click Alex 16", "click Alex 24", "entities"),
                    "at 2.71 64.72 1.50 yaw 0.0 pitch 0.0");
            // Compared with the first result, these clicks move x down 1, y up 1 and z down 0.1,
            // turn yaw by 20 and drop pitch by 1.
            has(s.type("click Alex 27", "click Alex 3", "click Alex 17", "click Alex 22", "click Alex 35",
                    "click Alex 34", "click Alex 41", "entities"), "at 1.71 65.72 1.40 yaw 20.0 pitch -1.0");
        }
    }

    @Test
    void menuCancelsEveryClickAndDragAndEndsWithItsStandOrOwner() throws Exception {
        try (Session s = open()) {
            String out = s.type("click Alex 14", "click Alex 0", "drag Alex 0 stone", "inv Alex");
            // Three pieces means exactly two cancelled clicks, one on an icon and one on empty
            // slot 0.
            assertEquals(3, out.split("The click is cancelled").length, out);
            has(out, "The drag is cancelled", " 14: IRON_BARS");
            // Slot 0 stays empty after the drag of stone onto it.
            assertFalse(out.contains(" 0: ") || out.contains("takes"));
            // Bob deletes the stand while Alex's menu waits for a name; then Alex's chat is plain chat.
            has(s.type("join Bob", "Bob: /standshop wand", "click Alex 22", "click Alex 22", "hit Bob 1",
                    "click Bob 40", "click Bob 21", "Alex: hello"), "[Alex] Cancelled.", "<Alex> hello");
            // Quitting while a name is awaited also cancels the prompt.
            has(s.type("Alex: /standshop run idle 0", "hit Alex 2", "click Alex 22", "click Alex 22", "quit Alex"),
                    "[Alex] Cancelled.");
        }
    }

    @Test
    void loopsAreSavedOnDisableAndRestartedOnEnableExceptIdleAndUnknownNames() throws Exception {
        try (Session s = new Session(dir, "ramp.yml", RAMP, "gone.yml", RAMP)) {
            // The list order is idle, gone, ramp. Stand 1 loops ramp at 1.0 + 1 = 2.0 (slot 2),
            // stand 2 loops idle (slot 0), and stand 3 loops gone (slot 1).
            s.type("join Alex", "Alex: /standshop wand",
                    "Alex: /standshop run idle 0", "hit Alex 1", "click Alex 12", "click Alex 2", "click Alex 34",
                    "click Alex 49", "Alex: /standshop run idle 0", "hit Alex 2", "click Alex 12", "click Alex 0",
                    "click Alex 49", "Alex: /standshop run idle 0", "hit Alex 3", "click Alex 12", "click Alex 1",
                    "click Alex 49");
            List<String> ids = new ArrayList<>();
            s.server().getWorld().getEntities().forEach(e -> ids.add(e.getUniqueId().toString()));
            Files.delete(s.data("gone.yml"));
            // The reload disables the plugin, which writes the cache, then enables it, which
            // restarts the loops it can.
            String out = s.type("reload", "wait 2", "entities", "wait 4", "entities");
            has(Files.readString(s.data("config/animcache.yml")), ids.get(0) + ":\n  name: ramp\n  speed: 2.0",
                    ids.get(1) + ":\n  name: idle\n  speed: 1.0", ids.get(2) + ":\n  name: gone\n  speed: 1.0");
            has(out, "[SS] NOTICE: Attempted to re-initialize sequence \"gone\", but it does not seem to exist.");
            List<Double> arms = leftArms(out);
            // Each entities call lists three stands, so entries 0 and 3 are stand 1 four ticks
            // apart, and its ramp loop is running again.
            assertTrue(arms.get(0) < arms.get(3), arms.toString());
            // Only the restarted loop is running to be saved again.
            s.type("reload");
            String cache = Files.readString(s.data("config/animcache.yml"));
            has(cache, ids.get(0) + ":\n  name: ramp\n  speed: 2.0");
            assertFalse(cache.contains(ids.get(1)) || cache.contains(ids.get(2)), cache);
        }
    }
}
