/*
 * Bukkit plugin entry point that loads armor stand animation sequences into the shared Sequences
 * registry, answers the standshop command, and opens the stand menu when a wand hits a stand. On
 * enable it registers itself as a listener, rebuilds the registry from a built-in idle sequence
 * plus every .yml file in the data folder, then reads config/animcache.yml. For each stand UUID
 * stored there, it polls every tick until that stand is loaded and restarts its looping sequence.
 * On disable it writes the loops still running in ArmorStandMenu back into that cache, so loops
 * carry over a server restart.
 */
package cx.wasabi.standshop;

import cx.wasabi.standshop.api.Sequence;
import cx.wasabi.standshop.api.SequenceLoader;
import cx.wasabi.standshop.api.Sequences;
import cx.wasabi.standshop.util.ArmorStandMenu;
import cx.wasabi.standshop.util.Canceller;
import cx.wasabi.standshop.util.WandFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

@SuppressWarnings({"CallToPrintStackTrace", "deprecation", "ResultOfMethodCallIgnored"})
public final class StandShop extends JavaPlugin implements Listener {

    // Copies the body found at url into a file called name in the data folder, replacing any file
    // of that name. Resources open in order, so if the URL cannot be opened the output file is
    // never created. Any error is printed and swallowed, so the caller always carries on.
    private void downloadSample(String name, String url) {
        System.out.println("[SS] Downloading " + name + "...");
        // Both streams are closed when the copy ends or fails.
        try (ReadableByteChannel channel = Channels.newChannel(new URL(url).openStream());
             FileOutputStream outStream = new FileOutputStream(new File(this.getDataFolder(), name))) {
            FileChannel outChannel = outStream.getChannel();
            // A single transferFrom with Long.MAX_VALUE as the count copies from the start of the
            // file until the source stream ends.
            outChannel.transferFrom(channel, 0, Long.MAX_VALUE);
            System.out.println("[SS] Complete!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Downloads four fixed sample files one after another, each blocking until it finishes.
    // Nothing is registered here; the getsamples command falls through to reload for that.
    private void downloadSamples() {
        System.out.println("[SS] Downloading StandShop Animation Samples...");
        this.downloadSample("test.yml", "https://pastebin.com/raw/12YA8Lkb");
        this.downloadSample("wail.yml", "https://pastebin.com/raw/Q3svgwQk");
        this.downloadSample("run.yml", "https://pastebin.com/raw/8ADBE3HP");
        this.downloadSample("floss.yml", "https://pastebin.com/raw/FTyBjugA");
    }

    // Rebuilds the registry from scratch. It sets isReloading, clears the map, adds the built-in
    // idle sequence, loads each .yml under its file name minus the extension (lowercased by
    // Sequences.add), and then runs every registered load callback.
    private void refreshSequences() {
        isReloading = true;
        // mkdir returns true only when it actually creates the folder, so the message prints just
        // on a first run; listFiles below returns null if the folder is missing.
        if (this.getDataFolder().mkdir()) {
            System.out.println("[SS] Created Data Folder");
        }
        // Clearing first means a sequence whose file was deleted or has become malformed is gone
        // after the reload.
        Sequences.clear();
        try {
            // The built-in idle sequence is one keyframe at frame 0 with all five limbs at 0, 0,
            // 0. The loader copies that keyframe forward into all 100 frames, so playing it holds
            // a neutral pose.
            Sequence idle = SequenceLoader.fromString("0:\n" +
                    "  0:\n" +
                    "  - 0\n" +
                    "  - 0\n" +
                    "  - 0\n" +
                    "  1:\n" +
                    "  - 0\n" +
                    "  - 0\n" +
                    "  - 0\n" +
                    "  2:\n" +
                    "  - 0\n" +
                    "  - 0\n" +
                    "  - 0\n" +
                    "  3:\n" +
                    "  - 0\n" +
                    "  - 0\n" +
                    "  - 0\n" +
                    "  4:\n" +
                    "  - 0\n" +
                    "  - 0\n" +
                    "  - 0\n");
            Sequences.add("idle", idle);
        } catch (SequenceLoader.SequenceMalformedException e) {
            System.out.println("[SS] NOTICE: Could not load IDLE sequence. Apparently malformed.");
        }
        FilenameFilter filter = (dir, name) -> name.endsWith(".yml");
        File[] files = this.getDataFolder().listFiles(filter);
        if (files != null) {
            for (File f : files) {
                // The check ignores case, so Idle.yml is skipped too; without it, the file would
                // replace the built-in idle entry.
                if (f.getName().toLowerCase().equals("idle.yml")) {
                    System.out.println("[SS] NOTICE: Ignoring idle.yml: \"idle\" is a reserved name.");
                    continue;
                }
                try {
                    Sequence s = SequenceLoader.fromFile(f.toPath());
                    // Every ".yml" in the name is removed, and the name is lowercased when added;
                    // for example, Wail.yml registers as "wail".
                    Sequences.add(f.getName().replace(".yml", ""), s);
                } catch (IOException e) {
                    // An unreadable file only prints a trace, and the remaining files still load.
                    e.printStackTrace();
                } catch (SequenceLoader.SequenceMalformedException e) {
                    System.out.println("[SS] NOTICE: Sequence file (" + f.getName() + ") is malformed. Ignoring.");
                }
            }
        }
        // Callbacks run only after every file has been added, so each one sees the complete
        // registry.
        for (Runnable call : onLoadCalls) {
            call.run();
        }
        isReloading = false;
    }

    // True only while refreshSequences runs; onSequenceLoad reads it to skip its immediate call
    // during a reload.
    private static boolean isReloading = false;
    // Static list that only grows: each callback stays registered and runs again after every later
    // reload.
    private static final List<Runnable> onLoadCalls = new ArrayList<>();
    // Registers a callback to run after every reload. When no reload is in progress it also runs
    // once right away, so a caller that registers after startup can use the current registry at
    // once.
    public static void onSequenceLoad(Runnable callback) {
        onLoadCalls.add(callback);
        if (isReloading) {
            return;
        }
        callback.run();
    }

    @Override
    public void onEnable() {
        // The listener is registered first, so wand hits are handled as soon as the plugin is
        // enabled.
        this.getServer().getPluginManager().registerEvents(this, this);
        if (this.getDataFolder().mkdir()) {
            System.out.println("[SS] Created Data Folder");
        }
        // Sequences must be loaded before the cache is restored, because restoring looks each name
        // up in the registry.
        this.refreshSequences();
        File configFolder = new File(this.getDataFolder(), "config");
        // mkdir succeeding means the config folder did not exist, so there is no cache yet and
        // restoring is skipped.
        if (configFolder.mkdir()) {
            System.out.println("[SS] Created Config Folder");
        } else {
            File persistent = new File(configFolder, "animcache.yml");
            if (persistent.exists()) {
                YamlConfiguration config = new YamlConfiguration();
                try {
                    // A read or parse failure is only printed; the key loop then works on whatever
                    // config holds.
                    config.load(persistent);
                } catch (IOException | InvalidConfigurationException e) {
                    e.printStackTrace();
                }
                // Top-level keys are the stand UUID strings that onDisable writes; getKeys(false)
                // leaves out the nested name and speed keys.
                for (String uid : config.getKeys(false)) {
                    UUID uuid = null;
                    try {
                        // A key that is not a valid UUID leaves uuid null and is skipped.
                        uuid = UUID.fromString(uid);
                    } catch (IllegalArgumentException ignored) {}
                    if (uuid == null) {
                        continue;
                    }
                    UUID finalUuid = uuid;
                    // One repeating task per cached stand, starting now and running every tick,
                    // because the stand may not be loaded yet. It keeps polling until the entity
                    // is found; a stand that never appears keeps its task running.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (this.isCancelled()) {
                                return;
                            }
                            Entity ent = StandShop.this.getServer().getEntity(finalUuid);
                            // Until a valid armor stand with this UUID is found, the tick does
                            // nothing and the next tick tries again.
                            if (ent != null && ent.isValid() && ent instanceof ArmorStand) {
                                ConfigurationSection sec = config.getConfigurationSection(uid);
                                if (sec != null) {
                                    // A missing name defaults to idle, so nothing is restarted.
                                    // Speed is stored as a double and narrowed to float; it
                                    // defaults to 1.0.
                                    String name = sec.getString("name", "idle");
                                    float speed = (float) sec.getDouble("speed", 1.0d);
                                    assert name != null;
                                    if (!name.equals("idle")) {
                                        if (Sequences.hasName(name)) {
                                            Sequence seq = Sequences.fromName(name);
                                            // The canceller is both stored in the pointer and used
                                            // as the predicate that loop tests, which ties the
                                            // registered pointer to this running loop.
                                            Canceller<Integer> canceller = new Canceller<>();
                                            ArmorStandMenu.SequencePointer pointer = new ArmorStandMenu.SequencePointer(
                                                    name,
                                                    speed,
                                                    (ArmorStand) ent,
                                                    canceller
                                            );
                                            seq.loop((ArmorStand) ent, speed, canceller);
                                            // Registered under the stand's UUID string, the same
                                            // key form onDisable writes, so the loop is cached
                                            // again at the next shutdown.
                                            ArmorStandMenu.addRunningLoop(ent.getUniqueId().toString(), pointer);
                                        } else {
                                            // An unknown name is reported, and the task still
                                            // stops below, so the stand is tried only once.
                                            System.out.println(
                                                    "[SS] NOTICE: " +
                                                            "Attempted to re-initialize sequence \"" +
                                                            name +
                                                            "\", but it does not seem to exist."
                                            );
                                        }
                                    }
                                }
                                // Reached whenever the stand was found, whether or not a loop was
                                // started, which ends the polling for this stand.
                                this.cancel();
                            }
                        }
                    }.runTaskTimer(this, 0, 1);
                }
            }
        }
    }

    // Writes the running loops to config/animcache.yml and replaces its earlier contents. When the
    // config folder is created here, this call writes no cache.
    @Override
    public void onDisable() {
        File configFolder = new File(this.getDataFolder(), "config");
        if (configFolder.mkdir()) {
            System.out.println("[SS] Created Config Folder");
        } else {
            File persistent = new File(configFolder, "animcache.yml");
            if (!persistent.exists()) {
                try {
                    // createNewFile returns false if the file already appeared, so the message
                    // prints only when this call creates it.
                    if (persistent.createNewFile()) {
                        System.out.println("[SS] Created Animation Cache File");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            HashMap<String, ArmorStandMenu.SequencePointer> loops = ArmorStandMenu.getRunningLoops();
            YamlConfiguration config = new YamlConfiguration();
            for (String key : loops.keySet()) {
                // Cancelled loops and stands that are no longer valid are left out, so the next
                // start restores only loops that were still live.
                if (loops.get(key).isCancelled() || !loops.get(key).getTarget().isValid()) {
                    continue;
                }
                // Each entry becomes a section keyed by the stand UUID string, holding name and
                // speed, which is the shape onEnable reads back.
                ConfigurationSection section = config.createSection(key);
                section.set("name", loops.get(key).getName());
                // Speed is widened to double for YAML; onEnable casts it back to float.
                section.set("speed", (double) loops.get(key).getSpeed());
            }
            try {
                config.save(persistent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Handles only the standshop command and returns false for any other command. For standshop it
    // always returns true, with help text when there are no arguments. The subcommand in args[0]
    // is matched with exact case.
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("standshop")) {
            if (args.length < 1) {
                sender.sendMessage(ChatColor.GOLD + "= StandShop Help =\n\n" + String.join(
                        "\n\n",
                        ChatColor.GREEN + "/standshop wand :: Gives you a wand",
                        ChatColor.GREEN + "/standshop sequences :: Lists all loaded sequences (animations)",
                        ChatColor.GREEN + "/standshop reload :: Reload sequences from /plugins/StandShop",
                        ChatColor.GREEN + "/standshop getsamples :: Download some sample sequences from the internet and load them in",
                        ChatColor.GREEN + "/standshop run <sequence name> [speed] :: Runs a sequence (animation) on a new Armor Stand"
                ));
                return true;
            }
            switch (args[0]) {
                case "run":
                    if (sender instanceof Player) {
                        Player ply = (Player) sender;
                        // The stand spawns 2.2 blocks along +X from the player's eyes and one
                        // block lower.
                        Location loc = ply.getEyeLocation().add(new Vector(2.2, 0, 0));
                        loc.setY(loc.getY() - 1);
                        if (args.length > 1) {
                            // Lowercased here; Sequences lowercases again in any case.
                            String query = args[1].toLowerCase();
                            if (Sequences.hasName(query)) {
                                Sequence sq = Sequences.fromName(query);
                                Location plLoc = ply.getLocation();
                                // A yaw of 270 faces +X, so after the teleport the player looks
                                // straight at the new stand.
                                plLoc.setYaw(270);
                                plLoc.setPitch(0);
                                ply.teleport(plLoc);
                                // The stand has no base plate, shows arms, cannot be hurt, floats,
                                // and glows for Integer.MAX_VALUE ticks, which marks it as a
                                // temporary demo stand.
                                ArmorStand stand = (ArmorStand) ply.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
                                stand.setBasePlate(false);
                                stand.setArms(true);
                                stand.setInvulnerable(true);
                                stand.setGravity(false);
                                stand.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, Integer.MAX_VALUE, 1));
                                float speed = 1f;
                                if (args.length > 2) {
                                    try {
                                        // An unparsable speed keeps 1; any value Float.parseFloat
                                        // accepts, including zero or negative, is passed on
                                        // unchanged.
                                        speed = Float.parseFloat(args[2]);
                                    } catch (NumberFormatException ignored) {}
                                }
                                sender.sendMessage("Playing...");
                                // The callback runs when playback passes the last frame; it
                                // reports back and removes the stand if it still exists. The
                                // cancel predicate always returns false, so only reaching the end
                                // stops playback.
                                sq.play(stand, speed, () -> {
                                    sender.sendMessage("Done!");
                                    if (stand.isValid()) {
                                        stand.remove();
                                    }
                                }, o -> false);
                            } else {
                                sender.sendMessage(ChatColor.RED + "* Unknown sequence");
                            }
                        } else {
                            sender.sendMessage(ChatColor.RED + "* A sequence name is required!");
                        }
                    } else {
                        sender.sendMessage(ChatColor.RED + "* You must be a player to run this command!");
                    }
                    break;
                // No break, so a getsamples run then reloads and registers the downloaded files.
                case "getsamples":
                    sender.sendMessage("Downloading samples...");
                    this.downloadSamples();
                    sender.sendMessage("Download complete.");
                    // falls through so the downloaded samples get loaded
                case "reload":
                    sender.sendMessage("Reloading sequences...");
                    this.refreshSequences();
                    sender.sendMessage("Done!");
                    break;
                case "sequences":
                    // Names come from a HashMap key set, so the order is not fixed.
                    sender.sendMessage("Sequence List\n- " + String.join("\n- ", Sequences.getNames()));
                    break;
                case "wand":
                    if (sender instanceof Player) {
                        Player ply = (Player) sender;
                        ItemStack wand = WandFactory.create();
                        // firstEmpty returns -1 for a full inventory; the wand is then dropped at
                        // the player's feet.
                        if (ply.getInventory().firstEmpty() != -1) {
                            ply.getInventory().addItem(wand);
                        } else {
                            ply.getWorld().dropItemNaturally(ply.getLocation(), wand);
                        }
                        sender.sendMessage(ChatColor.GREEN + "* Ta-da! Click on any armor stand with this wand to edit it.");
                    } else {
                        sender.sendMessage(ChatColor.RED + "* You must be a player to run this command!");
                    }
                    break;
                default: sender.sendMessage(ChatColor.RED + "* Unknwon subcommand " + args[0]);
            }
            return true;
        }
        return false;
    }

    @EventHandler
    public void handleDamage(EntityDamageByEntityEvent e) {
        // A wand hit opens the menu and is cancelled, so the stand does not break; otherwise
        // invulnerable stands ignore player hits entirely.
        if (e.getDamager() instanceof Player && e.getEntity() instanceof ArmorStand) {
            Player ply = (Player) e.getDamager();
            ItemStack tool = ply.getInventory().getItemInMainHand();
            if (WandFactory.isWand(tool)) {
                e.setDamage(0);
                e.setCancelled(true);
                // Building the menu is all this handler does with it; no reference is kept here.
                new ArmorStandMenu(ply, (ArmorStand) e.getEntity());
            } else if (e.getEntity().isInvulnerable()) {
                e.setDamage(0);
                e.setCancelled(true);
            }
        }
    }

}
