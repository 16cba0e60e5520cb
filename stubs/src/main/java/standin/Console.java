// Stand-in for the Paper server's console: starts the server in the current folder, ticks it 20 times a
// second and does one console line a tick (see README.md for the lines).
package standin;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Console {
    private static final CommandSender CONSOLE = message -> tell("console", message);

    private final Server server;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private volatile int handled;
    private int waitTicks;
    private boolean stopped;
    private long lastLogin;

    public Console(File folder) {
        server = new Server(folder);
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(new File("."));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    console.type(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            console.type("stop");
        });
        reader.setDaemon(true);
        reader.start();
        console.run();
    }

    /** Prints what someone is told, without colour codes or blank lines. */
    public static void tell(String who, String message) {
        for (String line : ChatColor.stripColor(message).split("\n")) {
            if (!line.isBlank()) {
                System.out.println("[" + who + "] " + line);
            }
        }
    }

    /** Queues a console line; it is done on the main thread at a coming tick. */
    public void type(String line) {
        lines.add(line);
    }

    /** How many console lines are done, a wait line counting once its ticks have passed. */
    public int handled() {
        return handled;
    }

    public Server getServer() {
        return server;
    }

    /** Loads the plugins, then ticks until the stop line. */
    public void run() {
        server.loadPlugins();
        long next = System.nanoTime();
        while (!stopped) {
            if (waitTicks > 0) {
                if (--waitTicks == 0) {
                    handled++;
                }
            } else if (!lines.isEmpty()) {
                handle(lines.poll());
                if (waitTicks == 0) {
                    handled++;
                }
            }
            server.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                next = System.nanoTime();
            }
        }
    }

    private void handle(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (line.startsWith("/")) {
                server.dispatchCommand(CONSOLE, line.substring(1));
            } else if (w[0].endsWith(":")) {
                Player player = online(w[0].substring(0, w[0].length() - 1));
                String text = line.substring(line.indexOf(':') + 1).trim();
                if (text.startsWith("/")) {
                    server.dispatchCommand(player, text.substring(1));
                } else if (!server.getPluginManager().callEvent(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
                    System.out.println("<" + player.getName() + "> " + text);
                }
            } else {
                command(w);
            }
        } catch (RuntimeException e) {
            System.out.println("[Server] Could not do \"" + line + "\": " + e);
        }
    }

    private void command(String[] w) {
        switch (w[0]) {
            case "join" -> {
                // Bukkit makes a new Player object at each login. Here the object made at a name's
                // first join is kept by that name and reused at every later join.
                Player player = server.getPlayers().computeIfAbsent(w[1],
                        name -> new Player(name, new Location(server.getWorld(), 0.5, 64, 0.5, 0, 0)));
                // Every login gets its own time, so that newest-first orders are never ties.
                lastLogin = Math.max(System.currentTimeMillis(), lastLogin + 1);
                player.join(lastLogin);
                System.out.println("[Server] " + w[1] + " joined");
            }
            case "quit" -> {
                online(w[1]).quit();
                System.out.println("[Server] " + w[1] + " left");
            }
            case "hit" -> {
                Player player = online(w[1]);
                Entity target = entity(Integer.parseInt(w[2]));
                EntityDamageByEntityEvent hit = server.getPluginManager().callEvent(
                        new EntityDamageByEntityEvent(player, target));
                if (hit.isCancelled()) {
                    System.out.println("[Server] The hit is cancelled");
                } else if (!target.isInvulnerable()) {
                    // As in the game, a player's hit breaks a stand whatever its damage.
                    target.remove();
                    System.out.println("[Server] Entity " + w[2] + " is broken");
                } else {
                    System.out.println("[Server] Entity " + w[2] + " takes no damage");
                }
            }
            case "click" -> {
                Player player = online(w[1]);
                Inventory open = opened(player);
                int slot = Integer.parseInt(w[2]);
                // Slots past the open inventory are the player's own, numbered on from it as in the game.
                Inventory clicked = open;
                if (slot >= open.getSize()) {
                    clicked = player.getInventory();
                    slot -= open.getSize();
                }
                if (server.getPluginManager().callEvent(new InventoryClickEvent(player, open, clicked, slot)).isCancelled()) {
                    System.out.println("[Server] The click is cancelled");
                } else if (clicked == open && open.getItem(slot) != null) {
                    System.out.println("[Server] " + w[1] + " takes " + ChatColor.stripColor(open.getItem(slot).toString()));
                    player.getInventory().addItem(open.getItem(slot));
                    open.setItem(slot, null);
                }
            }
            case "drag" -> {
                Inventory open = opened(online(w[1]));
                if (server.getPluginManager().callEvent(new InventoryDragEvent(open)).isCancelled()) {
                    System.out.println("[Server] The drag is cancelled");
                } else {
                    // In the game a drag spreads the item held on the cursor. Here a new item of
                    // the named material appears in the one named slot, replacing what was there.
                    open.setItem(Integer.parseInt(w[2]), new ItemStack(Material.valueOf(w[3].toUpperCase())));
                    System.out.println("[Server] " + w[1] + " places " + w[3] + " in slot " + w[2]);
                }
            }
            case "close" -> online(w[1]).closeInventory();
            case "look" -> {
                Player player = online(w[1]);
                Location to = player.getLocation();
                to.setYaw(Float.parseFloat(w[2]));
                to.setPitch(Float.parseFloat(w[3]));
                player.teleport(to);
            }
            case "give" -> online(w[1]).getInventory().addItem(new ItemStack(Material.valueOf(w[2].toUpperCase())));
            case "entities" -> {
                System.out.println("[Server] " + server.getWorld().getEntities().size() + " entities");
                server.getWorld().getEntities().forEach(e -> System.out.println(ChatColor.stripColor(e.toString())));
            }
            case "inv" -> {
                Player player = online(w[1]);
                Inventory shown = player.getOpenInventory() == null ? player.getInventory() : player.getOpenInventory();
                System.out.println("[Server] " + w[1] + (shown == player.getInventory() ? "'s own" : "'s open")
                        + " inventory");
                for (int slot = 0; slot < shown.getSize(); slot++) {
                    if (shown.getItem(slot) != null) {
                        System.out.println("  " + slot + ": " + ChatColor.stripColor(shown.getItem(slot).toString()));
                    }
                }
            }
            case "wait" -> waitTicks = Integer.parseInt(w[1]);
            case "reload" -> {
                server.disablePlugins();
                server.loadPlugins();
            }
            case "stop" -> {
                server.disablePlugins();
                stopped = true;
            }
            default -> System.out.println("[Server] Unknown line: " + String.join(" ", w));
        }
    }

    private Player online(String name) {
        Player player = server.getPlayers().get(name);
        if (player == null || !player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private Inventory opened(Player player) {
        if (player.getOpenInventory() == null) {
            throw new IllegalArgumentException(player.getName() + " has no inventory open");
        }
        return player.getOpenInventory();
    }

    private Entity entity(int number) {
        for (Entity entity : server.getWorld().getEntities()) {
            if (entity.getNumber() == number) {
                return entity;
            }
        }
        throw new IllegalArgumentException("no entity " + number);
    }
}
