package cx.wasabi.standshop.util;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import cx.wasabi.standshop.StandShop;
import cx.wasabi.standshop.api.Sequence;
import cx.wasabi.standshop.api.Sequences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Represents a fullscreen ArmorStand menu.
 * <br>
 * Allows editing an ArmorStand's properties, equipment, name,
 * position and animations through a GUI menu.
 */
public class ArmorStandMenu implements Listener {
	
	/**
	 * Compares two animations to sort.
	 * <br>
	 * If one of them is "idle," bumps it to the top.
	 * Otherwise just sorts alphabetically.
	 */
	private static class SequenceComparator implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			if(o1.equals(o2)) return 0;
			if(o1.equals("idle")) return -1;
			if(o2.equals("idle")) return 1;
			return o1.compareToIgnoreCase(o2);
		}
	}
	
	/**
	 * Entry containing OfflinePlayer and their last login.
	 */
	private static class OfflinePlayerEntry {
		
		/**
		 * Player who exists as a result of a getOfflinePlayers() call.
		 */
		public OfflinePlayer owner;
		
		/**
		 * The value of <code>OfflinePlayer.getLastLogin()</code>
		 */
		public long loginTime;
		
		/**
		 * Creates an entry.
		 * @param owner Player to include in the entry.
		 * @param loginTime Last login time, as millis.
		 */
		public OfflinePlayerEntry(OfflinePlayer owner, long loginTime) {
			this.owner = owner;
			this.loginTime = loginTime;
		}
	}
	
	/**
	 * Represents a sequence that is currently running.
	 * <br>
	 * Contains metadata such as the name of the sequence,
	 * the canceller that can be used to stop the sequence,
	 * the speed of the sequence, along with the
	 * target the sequence is playing on.
	 */
	public static class SequencePointer {
		private final String name;
		public String getName() {
			return name;
		}
		private final Canceller<Integer> canceller;
		public void cancel() {
			canceller.cancel();
		}
		public boolean isCancelled() {
			return canceller.isCancelled();
		}
		private final float speed;
		public float getSpeed() {
			return speed;
		}
		private final ArmorStand target;
		public ArmorStand getTarget() {
			return target;
		}
		
		/**
		 * Constructs a sequence pointer from the given parameters.
		 * @param name Name of the sequence.
		 * @param speed Speed of the sequence.
		 * @param target Target of the sequence.
		 * @param canceller Canceller for this sequence's repeating task.
		 */
		public SequencePointer(String name, float speed, ArmorStand target, Canceller<Integer> canceller) {
			this.name = name;
			this.speed = speed;
			this.canceller = canceller;
			this.target = target;
		}
	}
	
	/**
	 * Map containing running loops.
	 * <br>
	 * Keyed by the target's UUID as a string, with the
	 * {@link SequencePointer} of the loop it is currently running as the value.
	 */
	private static final HashMap<String,SequencePointer> runningLoops = new HashMap<>();
	
	/**
	 * Returns the Map (by reference) of SequencePointers
	 * associated with their target's UUID.
	 * @return HashMap UUID-{@link SequencePointer}
	 */
	public static HashMap<String,SequencePointer> getRunningLoops() {
		return runningLoops;
	}
	
	/**
	 * Adds an animation to the map of playing animations,
	 * keyed by the string of the target's UUID.
	 * @param uuid UUID of the entity that the sequence is targeting.
	 * @param pointer Data that contains the information and info on the sequence itself.
	 */
	public static void addRunningLoop(String uuid, SequencePointer pointer) {
		runningLoops.put(uuid, pointer);
	}
	
	/**
	 * Owning plugin; used to run tasks and register events.
	 */
	private static final StandShop plugin = StandShop.getPlugin(StandShop.class);
	
	/**
	 * Player who is using this menu.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private final Player owner;
	
	/**
	 * Target ArmorStand that is currently being edited.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private final ArmorStand subject;
	
	/**
	 * The Inventory that the player interacts with.
	 */
	private final Inventory inventory;
	
	/**
	 * Represents if the menu is running; once the menu is closed,
	 * its event handlers ignore all further events.
	 */
	private boolean running = true;
	
	/**
	 * The current page that is being viewed.
	 * Useful for checking whether we should be handling a homepage event or sequence-applier event.
	 */
	private int curPage = 0;
	
	/**
	 * The current page of available animations. Used to move through all
	 * the available or cached animations.
	 */
	private int animPage = 0;
	
	/**
	 * The animation that is currently being configured for playback.
	 */
	private Sequence pendingSeq = null;
	
	/**
	 * The name of the animation that is currently being
	 * configured for playback.
	 */
	private String pendingSeqName = "Unknown";
	
	/**
	 * The speed at which the pending sequence is
	 * to be played, if it is selected.
	 */
	private float pendingSeqSpeed = 1;
	
	/**
	 * Whether or not to use relative camera coordinates (as opposed to global axes)
	 * for moving the ArmorStand.
	 */
	private boolean camCoords = true;
	
	/**
	 * Properties associated with the ArmorStand's various properties.
	 */
	private boolean
			locked, lastTickLocked, small, lastTickSmall, invisible, lastTickInvisible,
			baseplate, lastTickBaseplate, arms, lastTickArms, invulnerable, lastTickInvulnerable,
			gravity, lastTickGravity;
	
	/**
	 * Represents if the menu is waiting on input regarding
	 * the name of the ArmorStand to be set when the next message
	 * is sent in chat.
	 */
	private boolean enteringName = false;
	
	/**
	 * The index of the slot of the armor slot being edited.
	 * <br>
	 * Quick memory reference; 0 means head, 1 means chest, 2 means legs, 3 means feet.
	 */
	private int editingArmorSlot = 0;
	
	/**
	 * The armor stack currently being edited. When the "Save & Quit" button is pressed,
	 * this stack is applied to the ArmorStand. When the "Quit" button is pressed, no
	 * changes are made to the ArmorStand.
	 */
	private ItemStack pendingArmorStack = null;
	
	/**
	 * Pending RGB colors for editing armor stacks.
	 * Represent, consecutively, Red (0), Green (1), Blue (2).
	 */
	private int[] pendingArmorColors;
	
	/**
	 * Represents a state where the user is entering a name in which we will make a player
	 * head for. The name will be saved as a pending item stack.
	 */
	private boolean enteringHead = false;
	
	/**
	 * Represents the current page of the inventory that is being pulled from for copying
	 * heads.
	 */
	private int headPage = 0;
	
	/**
	 * Resets the ArmorStand's values to their defaults; the last-tick flags
	 * are inverted so the tick task applies every value again.
	 * Also clears the equipment and the custom name.
	 */
	private void flushStand() {
		// Each last-tick flag is set to the opposite of its new value, so on the next tick every
		// property differs and is written again to the stand.
		locked = false;
		lastTickLocked = true;
		small = false;
		lastTickSmall = true;
		invisible = false;
		lastTickInvisible = true;
		baseplate = true;
		lastTickBaseplate = false;
		arms = false;
		lastTickArms = true;
		invulnerable = false;
		lastTickInvulnerable = true;
		gravity = true;
		lastTickGravity = false;
		// getEquipment may return null, so the clear is guarded. The custom name is removed right
		// away, not on the tick.
		if(subject.getEquipment() != null)
			subject.getEquipment().clear();
		subject.setCustomName(null);
	}
	
	/**
	 * Enchants an item stack with a hidden enchantment that triggers
	 * a glowing effect.
	 * @param in ItemStack to enchant. Returns the stack later.
	 * @return The input ItemStack applied with an invisible enchant.
	 */
	private ItemStack invisibleEnchant(ItemStack in) {
		ItemMeta meta = in.getItemMeta();
		meta.addEnchant(Enchantment.DURABILITY, 1, true);
		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
		in.setItemMeta(meta);
		return in;
	}
	
	/**
	 * Returns a single item stack with a provided prototype. Intended to act
	 * as a button in a GUI form with name and lore metadata.
	 * @param material Bukkit Material to use for the ItemStack.
	 * @param name Name to display for the ItemStack.
	 * @param lore Lore to display for the ItemStack; multiline-compatible.
	 * @return Constructed ItemStack.
	 */
	private ItemStack singleLore(Material material, String name, List<String> lore) {
		
		// AIR has no item meta, so AIR becomes a glass pane; the meta calls below would fail on
		// it.
		ItemStack ret = new ItemStack(material.equals(Material.AIR) ? Material.GLASS_PANE : material);
		ItemMeta meta = ret.getItemMeta();
		
		meta.setLore(lore);
		meta.setDisplayName(name);
		// Every item flag is hidden, so these buttons show only the name and lore.
		meta.addItemFlags(ItemFlag.values());
		ret.setItemMeta(meta);
		
		return ret;
	}
	
	/**
	 * Returns a single item stack using an ItemStack prototype.
	 * @param stack Any item stack to work with.
	 * @param name Name to display for the ItemStack.
	 * @param lore Lore to display for the ItemStack; multiline-compatible. Can be null.
	 * @return Modified ItemStack.
	 */
	private ItemStack singleLore(ItemStack stack, String name, List<String> lore) {
		
		// A new stack of the same type is built and the meta is copied, so the source stack itself
		// is not changed by the name and lore set here.
		ItemStack ret = new ItemStack(stack.getType().equals(Material.AIR) ? Material.GLASS_PANE : stack.getType());
		if(stack.getItemMeta() != null) ret.setItemMeta(stack.getItemMeta());
		ItemMeta meta = ret.getItemMeta();
		
		meta.setLore(lore);
		meta.setDisplayName(name);
		meta.addItemFlags(ItemFlag.values());
		ret.setItemMeta(meta);
		
		return ret;
	}
	
	/**
	 * Determines which slot to put the item that we are configuring.
	 * @param x Consider this to be along the range [0,8], inclusive.
	 * @param y However, consider this to be along the range [0,5], inclusive.
	 * @return The index of the slot that is requested, in the linear-way that Inventory would organize it.
	 */
	private int coords(int x, int y) {
		// Row-major slot index, nine slots per row. Example: coords(4,5) = 5*9+4 = 49.
		return y*9+x;
	}
	
	/**
	 * Gets the coordinates associated with an Inventory slot.
	 * @param slot The slot [0-53] to find positions for.
	 * @return A 2-dimensional array with [x,y] with the x-coordinate and y-coordinate placement associated.
	 */
	private int[] toCoords(int slot) {
		// Inverse of coords. Example: slot 49 gives y = 5 and x = 49-45 = 4.
		int y = (int) Math.floor(((double)slot)/9);
		int x = slot-(y*9);
		return new int[] {x,y};
	}
	
	/**
	 * Closes the ArmorStand menu inventory for all viewers, unregisters its listeners
	 * and requests a garbage collection.
	 */
	public void close() {
		// Setting this first makes any handler still running ignore events. The viewers are then
		// closed from a copy of the list, since closing changes getViewers while it is being
		// walked.
		running = false;
		HandlerList.unregisterAll(this);
		for(HumanEntity e : new ArrayList<>(inventory.getViewers()))
			e.closeInventory(InventoryCloseEvent.Reason.UNLOADED);
		System.gc();
	}
	
	/**
	 * When constructed, this will register listeners and initialize the inventory,
	 * as well as populate it with the necessary slots that the ArmorStand uses.
	 * @param ply Player who is “opening” this ArmorStandMenu.
	 * @param stand ArmorStand entity to model and edit.
	 */
	@SuppressWarnings({"ConstantConditions", "OptionalGetWithoutIsPresent", "unchecked"})
	public ArmorStandMenu(Player ply, ArmorStand stand) {
		
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		
		//Set defaults up that we may refer back to.
		owner = ply;
		subject = stand;
		// A double chest sized inventory: 54 slots, six rows of nine, which is the range coords
		// and toCoords assume.
		inventory = Bukkit.createInventory(ply,54);
		// Only the chest REMOVING_OR_CHANGING lock is read as the lock state; the tick task sets
		// or clears every slot and both lock types together, so this one lock stands for all of
		// them.
		locked = stand.hasEquipmentLock(EquipmentSlot.CHEST, ArmorStand.LockType.REMOVING_OR_CHANGING);
		// Each lastTick flag starts equal to its live value so the first tick applies nothing; a
		// toggle makes them differ and the tick task then writes the change to the stand.
		lastTickLocked = locked;
		small = stand.isSmall();
		lastTickSmall = small;
		invisible = stand.isInvisible();
		lastTickInvisible = invisible;
		baseplate = stand.hasBasePlate();
		lastTickBaseplate = baseplate;
		arms = stand.hasArms();
		lastTickArms = arms;
		invulnerable = stand.isInvulnerable();
		lastTickInvulnerable = invulnerable;
		gravity = stand.hasGravity();
		lastTickGravity = gravity;
		
		populateInventory();
		ply.openInventory(inventory);
		
		//This applies per-tick changes as necessary to the ArmorStand.
		new BukkitRunnable() {
			// This runs every tick from tick 0. The menu closes when no one views the inventory,
			// the owner is offline or the stand is no longer valid. The inventory is not viewed
			// while a name is entered in chat, so that case alone does not close the menu.
			public void run() {
				if((inventory.getViewers().size() < 1 &&
						!enteringName && !enteringHead) ||
						!owner.isOnline() || !subject.isValid()) {
					if(enteringName || enteringHead) owner.sendMessage(ChatColor.RED + "Cancelled.");
					close();
					cancel();
				}
				else {
					if(enteringName || enteringHead) {
						// One hundred blank lines push older chat out of view so the prompt stands
						// alone; this repeats every tick while input is pending.
						owner.sendMessage(StringUtils.repeat(" \n", 100));
						owner.sendMessage(ChatColor.BOLD.toString() + ChatColor.GREEN + "Please enter the name below:\n ");
					}
					// Each property is applied only when it differs from the last applied value,
					// so the toggle handlers just flip a field and the stand is written at most
					// once per change.
					if(locked != lastTickLocked) {
						if(locked) {
							for(EquipmentSlot slot : EquipmentSlot.values()) {
								subject.addEquipmentLock(slot, ArmorStand.LockType.ADDING_OR_CHANGING);
								subject.addEquipmentLock(slot, ArmorStand.LockType.REMOVING_OR_CHANGING);
							}
						}
						else {
							for(EquipmentSlot slot : EquipmentSlot.values()) {
								subject.removeEquipmentLock(slot, ArmorStand.LockType.ADDING_OR_CHANGING);
								subject.removeEquipmentLock(slot, ArmorStand.LockType.REMOVING_OR_CHANGING);
							}
						}
						lastTickLocked = locked;
					}
					if(small != lastTickSmall) {
						subject.setSmall(small);
						lastTickSmall = small;
					}
					if(invisible != lastTickInvisible) {
						subject.setInvisible(invisible);
						lastTickInvisible = invisible;
					}
					if(baseplate != lastTickBaseplate) {
						subject.setBasePlate(baseplate);
						lastTickBaseplate = baseplate;
					}
					if(arms != lastTickArms) {
						subject.setArms(arms);
						lastTickArms = arms;
					}
					if(invulnerable != lastTickInvulnerable) {
						subject.setInvulnerable(invulnerable);
						lastTickInvulnerable = invulnerable;
					}
					if(gravity != lastTickGravity) {
						subject.setGravity(gravity);
						lastTickGravity = gravity;
					}
				}
			}
		}.runTaskTimer(plugin,0,1);
	}
	
	/**
	 * This populates the <code>inventory</code> property with a set of items,
	 * based on a <code>curPage</code> instance variable.
	 * <br>
	 * Should be used whenever a new page is set as the
	 * <code>curPage</code> to clear the inventory, and ensure
	 * that no former items persist.
	 */
	@SuppressWarnings({"ConstantConditions", "OptionalGetWithoutIsPresent"})
	private void populateInventory() {
		
		//Set to pages based on the menu to show...
		inventory.clear();
		// curPage picks the layout: 0 home, 1 animation list, 2 equipment, 3 name, 4 reset
		// confirm, 6 delete confirm, 5 movement, 7 speed setup, 8 dye leather, 9 RGB leather, 10
		// player heads, 11 recent players. The click handler reads the same slot positions, so any
		// layout change must be made in both places.
		switch(curPage) {
			
			//Home Page
			case 0:
				
				//Option: equipment.
				inventory.setItem(coords(4,1), singleLore(Material.LEATHER_HELMET, "Set Equipment", Arrays.asList(
						"Update the Armor Stand's",
						"Worn armor including dyed",
						"leather, as well as hand",
						"items.")));
				
				//Option: lock.
				inventory.setItem(coords(5,1), singleLore(
						(locked ? Material.IRON_BARS : Material.RAIL),
						"Toggle Lock", Arrays.asList(
						"Currently " + ChatColor.BOLD + (locked ? ChatColor.GREEN + "Locked" : ChatColor.RED + "Unlocked"),
						"Prevent modification of",
						"the Armor Stand from users",
						"without this wand.")));
				
				//Option: apply pre-made animations.
				inventory.setItem(coords(3,1), singleLore(
						Material.MAGENTA_GLAZED_TERRACOTTA,
						"Set Animation", Arrays.asList(
						"Allows you to play any",
						"loaded animations on this",
						"Armor Stand.")));
				
				//Option: configure name.
				inventory.setItem(coords(4,2), singleLore(Material.NAME_TAG, "Change Name", Arrays.asList(
						"Allows you to change the",
						"name of this Armor Stand, as",
						"well as whether to show it",
						"at all or it's color.")));
				
				//Option: small.
				inventory.setItem(coords(3,2), singleLore(
						Material.ARMOR_STAND,
						"Toggle Size", Arrays.asList(
						"Currently " + ChatColor.BOLD + ChatColor.GOLD + (small ? "SMALL" : "NORMAL"),
						"Toggle between a normal-sized",
						"Armor Stand or, alternatively,",
						"an adorable baby Armor Stand.")));
				
				//Option: invisible.
				
				ItemStack protoPotion = singleLore(invisible ? Material.POTION : Material.GLASS_BOTTLE,
						"Toggle Invisibility",
						Arrays.asList(
								"Currently " + ChatColor.BOLD + ChatColor.GOLD + (invisible ? "IN" : "") + "VISIBLE",
								"Toggle the Armor Stand's visibility.",
								"It's armor will still be visible, as",
								"well as it's nametag if it's enabled."));
				if(invisible) {
					PotionMeta potMeta = (PotionMeta) protoPotion.getItemMeta();
					potMeta.setBasePotionData(new PotionData(PotionType.INVISIBILITY));
					potMeta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
					protoPotion.setItemMeta(potMeta);
				}
				inventory.setItem(coords(5,2), protoPotion);
				
				//Option: reset.
				inventory.setItem(coords(4,3), singleLore(Material.TNT, "Reset All", Arrays.asList(
						"Resets everything about",
						"this Armor Stand.",
						"Irreversible.")));
				
				inventory.setItem(coords(3,3), singleLore(
						(baseplate ? Material.STONE : Material.COBBLESTONE),
						"Toggle Baseplate", Arrays.asList(
						"Currently " + (baseplate ? (ChatColor.GREEN + "ON") : (ChatColor.RED + "OFF")),
						"Toggles the Armor Stand's",
						"baseplate. Baseplates show as",
						"a square at the feet.")));
				
				inventory.setItem(coords(5,3), singleLore(
						(arms ? Material.LIME_DYE : Material.LIGHT_GRAY_DYE),
						"Toggle Arms", Arrays.asList(
						"Currently " + (arms ? (ChatColor.GREEN + "ON") : (ChatColor.RED + "OFF")),
						"Toggles the Armor Stand's",
						"arms. Self explanatory.")));
				
				inventory.setItem(coords(4,4), singleLore(Material.BARRIER, "Delete",
						Collections.singletonList("Does what it says.")));
				
				inventory.setItem(coords(3,4), singleLore(Material.PISTON, "Position",
						Collections.singletonList("Adjust the Armor Stand.")));
				
				inventory.setItem(coords(5,4), singleLore(
						(invulnerable ? Material.DRAGON_EGG : Material.EGG),
						"Toggle Invulnerability", Arrays.asList(
						"Currently " + ChatColor.BOLD + ChatColor.GOLD + (invulnerable ? "IN" : "") + "VULNERABLE",
						"Toggles invulnerability. If",
						"an Armor Stand is invulnerable,",
						"nothing can break it.")));
				
				inventory.setItem(coords(4,5), singleLore(
						(gravity ? Material.SAND : Material.DIRT),
						"Toggle Gravity", Arrays.asList(
						"Currently " + (gravity ? (ChatColor.GREEN + "ON") : (ChatColor.RED + "OFF")),
						"Toggles gravity. If gravity",
						"is off, it does not fall.",
						"If it's on, you get the picture.")));
				break;
			
			//Animation Page
			case 1:
				
				List<String> all = Sequences.getNames();
				// The sort puts "idle" first, then orders the rest without regard to case.
				// getNames is sorted and emptied in place below.
				all.sort(new SequenceComparator());
				
				List<List<String>> pages = new ArrayList<>();
				
				// This local curPage hides the field of the same name and counts pages of the
				// animation list only.
				int curPage = 0;
				// maxEntries is slot 44. The loop runs from 0 to 44, which is 45 names per page
				// and fills rows 0 to 4, leaving row 5 for the buttons.
				int maxEntries = coords(8,4);
				
				for(int i = 0; i <= maxEntries && all.size() >= 1; i++) {
					String name = all.remove(0);
					List<String> cur = new ArrayList<>();
					if(pages.size() > curPage) cur = pages.get(curPage);
					cur.add(name);
					if(pages.size() > curPage) pages.set(curPage, cur);
					else pages.add(curPage,cur);
					
					if(i == maxEntries && all.size() > 0) {
						curPage++;
						// Resetting i to -1 here and then i++ means the next page starts at 0, so
						// every page gets 45 names.
						i = -1;
					}
				}
				
				// animPage is clamped to a valid page. With no pages the upper bound is -1, and
				// max with 0 brings it back to 0.
				animPage = Math.max(Math.min(animPage, pages.size()-1),0);
				
				//No animations loaded leaves the page empty.
				List<String> tl = pages.isEmpty() ? new ArrayList<>() : pages.get(animPage);
				for(int p = 0; p < tl.size(); p++) {
					inventory.setItem(p, singleLore(Material.MAGENTA_GLAZED_TERRACOTTA, tl.get(p),
							Collections.singletonList("Click to play this animation")));
				}
				
				inventory.setItem(coords(4,5), singleLore(Material.BARRIER, "Cancel", Collections.emptyList()));
				if(animPage > 0) inventory.setItem(coords(0,5), singleLore(Material.ARROW, "Previous Page", Collections.emptyList()));
				// When the list is empty pages.size()-1 is -1, so a Next arrow still appears on
				// page 0.
				if(animPage != pages.size()-1) inventory.setItem(coords(8,5), singleLore(Material.ARROW, "Next Page", Collections.emptyList()));
				break;
			
			//Equipment page
			case 2:
				
				EntityEquipment quip = subject.getEquipment();
				ItemStack[] itms;
				if(quip != null) {
					ItemStack glass = new ItemStack(Material.GLASS_PANE);
					itms = new ItemStack[] {
							singleLore(Objects.isNull(quip.getHelmet()) ? glass.clone() : quip.getHelmet(), ChatColor.BOLD.toString() + ChatColor.GOLD + "Head Slot", null),
							singleLore(Objects.isNull(quip.getChestplate()) ? glass.clone() : quip.getChestplate(), ChatColor.BOLD.toString() + ChatColor.GOLD + "Chest Slot", null),
							singleLore(Objects.isNull(quip.getLeggings()) ? glass.clone() : quip.getLeggings(), ChatColor.BOLD.toString() + ChatColor.GOLD + "Leggings Slot", null),
							singleLore(Objects.isNull(quip.getBoots()) ? glass.clone() : quip.getBoots(), ChatColor.BOLD.toString() + ChatColor.GOLD + "Boots Slot", null)
					};
				}
				else {
					itms = new ItemStack[] {
						singleLore(Material.GLASS_PANE, ChatColor.BOLD.toString() + ChatColor.GOLD + "Head Slot", null),
						singleLore(Material.GLASS_PANE, ChatColor.BOLD.toString() + ChatColor.GOLD + "Chest Slot", null),
						singleLore(Material.GLASS_PANE, ChatColor.BOLD.toString() + ChatColor.GOLD + "Leggings Slot", null),
						singleLore(Material.GLASS_PANE, ChatColor.BOLD.toString() + ChatColor.GOLD + "Boots Slot", null)
					};
				}
				
				//Reset button.
				inventory.setItem(coords(0,0), singleLore(Material.PAPER,"Clear", null));
				
				//Arrow pointing to the current armor slot.
				inventory.setItem(coords(0,editingArmorSlot+1), singleLore(Material.ARROW," ",null));
				
				//Equipment slots.
				inventory.setItem(coords(1,1), itms[0]);
				inventory.setItem(coords(1,2), itms[1]);
				inventory.setItem(coords(1,3), itms[2]);
				inventory.setItem(coords(1,4), itms[3]);
				
				//Quit button.
				inventory.setItem(coords(0,5), singleLore(Material.BARRIER, ChatColor.BOLD.toString() + ChatColor.RED + "Exit",
						Collections.emptyList()));
				
				//Leather variants of the selected armor slot.
				String[] asc = new String[] { "HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS" };
				// The armor type is built from its name, for example "LEATHER_" + "CHESTPLATE".
				// The asc order, head to boots, must match editingArmorSlot 0 to 3.
				inventory.setItem(coords(3,0), singleLore(Material.valueOf("LEATHER_" + asc[editingArmorSlot]),
						ChatColor.BOLD.toString() + ChatColor.GOLD + "Leather (Undyed)",
						Collections.emptyList()));
				
				inventory.setItem(coords(3,1), invisibleEnchant(singleLore(Material.valueOf("LEATHER_" + asc[editingArmorSlot]),
						ChatColor.BOLD.toString() + ChatColor.GOLD + "Leather (Dyed)",
						Arrays.asList("Opens a menu that lets","you make dyed leather."))));
				
				inventory.setItem(coords(3,2), invisibleEnchant(singleLore(Material.valueOf("LEATHER_" + asc[editingArmorSlot]),
						ChatColor.BOLD.toString() + ChatColor.GOLD + "Leather (RGB)",
						Arrays.asList("Opens a menu that lets you make","dyed leather from RGB values."))));
				
				String[] ascb = new String[] { "IRON", "GOLDEN", "DIAMOND" };
				int y;
				String partOne;
				String partTwo;
				for(y = 3; y < 6; y++) {
					partTwo = asc[editingArmorSlot];
					partOne = ascb[y-3];
					// Example: IRON with HELMET gives IRON_HELMET, shown as "Iron Helmet". Golden,
					// diamond, chainmail and netherite use the same pattern.
					inventory.setItem(coords(3,y), singleLore(Material.valueOf(partOne+"_"+partTwo),
							ChatColor.BOLD.toString() + ChatColor.GOLD +
									partOne.charAt(0) + partOne.substring(1).toLowerCase() + " " +
									partTwo.charAt(0) + partTwo.substring(1).toLowerCase(),
							Collections.emptyList()));
				}
				
				ascb = new String[] { "CHAINMAIL", "NETHERITE" };
				for(y = 0; y < 2; y++) {
					partTwo = asc[editingArmorSlot];
					partOne = ascb[y];
					inventory.setItem(coords(4,y), singleLore(Material.valueOf(partOne+"_"+partTwo),
							ChatColor.BOLD.toString() + ChatColor.GOLD +
									partOne.charAt(0) + partOne.substring(1).toLowerCase() + " " +
									partTwo.charAt(0) + partTwo.substring(1).toLowerCase(),
							Collections.emptyList()));
				}
				
				//Skulls.
				if(editingArmorSlot == 0) {
					ascb = new String[] { "SKELETON_SKULL", "WITHER_SKELETON_SKULL", "CREEPER_HEAD", "DRAGON_HEAD" };
					for(y = 2; y < 6; y++) {
						String matname = ascb[y-2];
						StringBuilder pretty = new StringBuilder();
						for(String part : matname.split("_")) {
							pretty.append(" ").append(part.charAt(0)).append(part.substring(1).toLowerCase());
						}
						String prettyName = pretty.substring(1);
						inventory.setItem(coords(4,y), singleLore(Material.valueOf(matname),
								ChatColor.BOLD.toString() + ChatColor.GOLD + prettyName,
								Collections.emptyList()));
					}
					
					//Special minecraft heads (Client-sided)
					inventory.setItem(coords(5,0), singleLore(Material.ZOMBIE_HEAD,
							ChatColor.BOLD.toString() + ChatColor.GOLD + "Zombie Head",
							Collections.emptyList()));
					
					ItemStack plyStack = singleLore(Material.PLAYER_HEAD,
							ChatColor.BOLD.toString() + ChatColor.GOLD + "Steve Head",
							Collections.emptyList());
					SkullMeta meta = (SkullMeta) plyStack.getItemMeta();
					
					//Sets the default Steve and Alex skins through the skull meta's private profile field.
					try {
						// SkullMeta has no setter for a full profile, so the private "profile"
						// field is set by reflection. If that fails the stack trace is printed and
						// the head keeps its plain texture.
						Field profileField = meta.getClass().getDeclaredField("profile");
						profileField.setAccessible(true);
						profileField.set(meta, ProfileLookup.getSteve());
					} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
						e.printStackTrace();
					}
					plyStack.setItemMeta(meta);
					// The same meta object is used for the Steve, Alex and player heads, so each
					// one is cloned into its slot before the meta is changed again.
					inventory.setItem(coords(5,1), plyStack.clone());
					
					try {
						Field profileField = meta.getClass().getDeclaredField("profile");
						profileField.setAccessible(true);
						profileField.set(meta, ProfileLookup.getAlex());
					} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
						e.printStackTrace();
					}
					meta.setDisplayName(ChatColor.BOLD.toString() + ChatColor.GOLD + "Alex Head");
					plyStack.setItemMeta(meta);
					inventory.setItem(coords(5,2), plyStack.clone());
					
					// The third head takes the owner's skin through setOwningPlayer, which sets
					// the profile again over the Alex one.
					meta.setOwningPlayer(owner);
					meta.setDisplayName(ChatColor.BOLD.toString() + ChatColor.GOLD + "Player Head");
					meta.setLore(Arrays.asList(
							"Select player heads, such as",
							"your own, from a username, or",
							"out of currently online players."));
					plyStack.setItemMeta(meta);
					inventory.setItem(coords(5,3), invisibleEnchant(plyStack));
				}
				break;
			
			//Name page
			case 3:
				
				//Quit button.
				inventory.setItem(coords(4,5), singleLore(Material.BARRIER, ChatColor.BOLD.toString() + ChatColor.RED + "Exit",
						Collections.emptyList()));
				
				inventory.setItem(coords(3,2), singleLore(Material.MAP, ChatColor.DARK_RED + "Clear Name",
						Arrays.asList("Does what it says.", "Un-names this Armor Stand.")));
				
				inventory.setItem(coords(4,2), singleLore(Material.FILLED_MAP, ChatColor.DARK_GREEN + "Set Name",
						Arrays.asList("Currently: " + ChatColor.RESET + ChatColor.BOLD + ChatColor.GOLD + (Objects.isNull(subject.getCustomName()) ? "NONE" : subject.getCustomName()),
								"Changes the Armor", "Stand's custom name.")));
				
				inventory.setItem(coords(5,2), singleLore(subject.isCustomNameVisible() ? Material.ENDER_EYE : Material.ENDER_PEARL,
						ChatColor.DARK_BLUE + "Toggle Visibility",
						Arrays.asList("Currently " + ChatColor.RESET + ChatColor.BOLD + (subject.isCustomNameVisible() ? ChatColor.GREEN : ChatColor.RED + "IN") + "VISIBLE",
								"Toggles the over-", "head nametag.")));
				break;
			
			//Confirmation (Reset, delete)
			case 4:
			case 6:
				inventory.setItem(coords(3,2), singleLore(Material.GREEN_WOOL, ChatColor.BOLD.toString() + ChatColor.DARK_GREEN + "Yes",
						Collections.emptyList()));
				inventory.setItem(coords(5, 2), singleLore(Material.RED_WOOL, ChatColor.BOLD.toString() + ChatColor.DARK_RED + "No",
						Collections.emptyList()));
				inventory.setItem(coords(4,2),singleLore(Material.PAPER, "Are you sure?", Collections.emptyList()));
				break;
			
			//Movement page
			case 5:
				
				ItemStack camStack = singleLore(Material.COMPASS, ChatColor.GOLD + "Camera Reference", Arrays.asList(
						"Changes the coordinate space", "to use the right, up, and", "forward axes."));
				ItemStack globalStack = singleLore(Material.COMPASS, ChatColor.GOLD + "Global Reference",
						Arrays.asList("Changes the coordinate space", "to use the x, y, and z axes."));
				
				// invisibleEnchant changes the stack in place, so the return value is not needed.
				// The glow marks the coordinate mode now in use.
				if(camCoords) invisibleEnchant(camStack);
				else invisibleEnchant(globalStack);
				
				inventory.setItem(coords(0,2), camStack);
				inventory.setItem(coords(0,3), globalStack);
				
				//Quit button.
				inventory.setItem(coords(4,5), singleLore(Material.BARRIER, ChatColor.BOLD.toString() + ChatColor.RED + "Exit",
						Collections.emptyList()));
				
				String[] assoc = new String[] {
						"Move " + (camCoords ? "Right" : "X"), "Move " + (camCoords ? "Up" : "Y"), "Move " + (camCoords ? "Forward" : "Z"),
						"Rotate " + (camCoords ? "Right" : "Yaw"), "Rotate " + (camCoords ? "Up" : "Pitch")
				};
				double[] numAssoc = new double[] {
						-1, -0.1, -0.01, 0.01, 0.1, 1
				};
				for(y = 0; y < 5; y++) {
					inventory.setItem(coords(2,y), singleLore(Material.PAPER, ChatColor.BOLD.toString()
							+ ChatColor.GOLD + assoc[y], Collections.emptyList()));
					
					// Rows 0 to 2 move by block steps; rows 3 and 4 rotate by degree steps. The
					// click handler must use the same six values in the same column order, columns
					// 3 to 8.
					if(y == 3) numAssoc = new double[] {
							-15, -5, -1, 1, 5, 15
					};
					
					for(int x = 3; x < 9; x++) {
						int numIndex = x-3;
						double change = numAssoc[numIndex];
						Material mat = (change < 0 ? Material.RED_STAINED_GLASS_PANE :
								Material.GREEN_STAINED_GLASS_PANE);
						inventory.setItem(coords(x,y), singleLore(mat, ChatColor.BOLD + "" +
								((change < 0) ? ChatColor.RED : ChatColor.GREEN) + change,
								Collections.emptyList()));
					}
				}
				break;
			
			//Sequence configurator
			case 7:
				inventory.setItem(coords(4,1), singleLore(Material.MAGENTA_GLAZED_TERRACOTTA, pendingSeqName,
						Collections.emptyList()));
				
				inventory.setItem(coords(4,3), singleLore(Material.CLOCK, "Playback Speed", Collections.singletonList
						(ChatColor.GOLD + String.valueOf(pendingSeqSpeed))));
					
				inventory.setItem(coords(3,3), singleLore(Material.RED_STAINED_GLASS_PANE, "-0.01", Collections.emptyList()));
				inventory.setItem(coords(2,3), singleLore(Material.RED_STAINED_GLASS_PANE, "-0.1", Collections.emptyList()));
				inventory.setItem(coords(1,3), singleLore(Material.RED_STAINED_GLASS_PANE, "-1", Collections.emptyList()));
				inventory.setItem(coords(0,3), singleLore(Material.RED_STAINED_GLASS_PANE, "-10", Collections.emptyList()));
				
				inventory.setItem(coords(5,3), singleLore(Material.GREEN_STAINED_GLASS_PANE, "+0.01", Collections.emptyList()));
				inventory.setItem(coords(6,3), singleLore(Material.GREEN_STAINED_GLASS_PANE, "+0.1", Collections.emptyList()));
				inventory.setItem(coords(7,3), singleLore(Material.GREEN_STAINED_GLASS_PANE, "+1", Collections.emptyList()));
				inventory.setItem(coords(8,3), singleLore(Material.GREEN_STAINED_GLASS_PANE, "+10", Collections.emptyList()));
				
				inventory.setItem(coords(4,5), singleLore(Material.ARROW, ChatColor.GREEN + "Confirm & Play", Collections.emptyList()));
				break;
			
			//Leather (Dye mode)
			case 8:
				
				inventory.setItem(coords(4,1), pendingArmorStack);
				
				int start = coords(0,3);
				int add = 0;
				// Dyes fill slots from 27 in DyeColor order. A color with no matching "_DYE"
				// material leaves an empty slot, but add still goes up, so the slots keep their
				// places.
				for(DyeColor dc : DyeColor.values()) {
					try {
						Material mat = Material.valueOf(dc.name() + "_DYE");
						inventory.setItem(start + add, new ItemStack(mat));
					} catch (IllegalArgumentException e) {
						//Silent fail; no mat could be made from the prototype!
					}
					add++;
				}
				
				inventory.setItem(coords(3,5), singleLore(Material.BARRIER, ChatColor.BOLD.toString()
								+ ChatColor.RED + "Quit", Collections.emptyList()));
				
				inventory.setItem(coords(5,5), singleLore(Material.ARROW, ChatColor.BOLD.toString()
						+ ChatColor.GREEN + "Save and Quit", Collections.emptyList()));
				
				break;
			
			//Leather (RGB)
			case 9:
				
				inventory.setItem(coords(0, 2), pendingArmorStack);
				
				inventory.setItem(coords(4,0), singleLore(Material.RED_DYE, ChatColor.BOLD.toString()  + ChatColor.RED + "Red " + ChatColor.RESET + ChatColor.GOLD + "(" + pendingArmorColors[0] + "/255)", Collections.emptyList()));
				inventory.setItem(coords(4,2), singleLore(Material.GREEN_DYE, ChatColor.BOLD.toString() + ChatColor.GREEN + "Green " + ChatColor.RESET + ChatColor.GOLD + "(" + pendingArmorColors[1] + "/255)", Collections.emptyList()));
				inventory.setItem(coords(4,4), singleLore(Material.BLUE_DYE, ChatColor.BOLD.toString() + ChatColor.BLUE + "Blue " + ChatColor.RESET + ChatColor.GOLD + "(" + pendingArmorColors[2] + "/255)", Collections.emptyList()));
				
				// The zero entry sits at x = 4, the column of the channel label, which is skipped.
				// Example: column 1 holds -100 and column 7 holds +100.
				int[] xAssoc = new int[] { -100, -10, -1, 0, 1, 10, 100 };
				// Rows 0, 2 and 4 are red, green and blue. The click handler gets the channel as
				// y/2.
				for(int ys = 0; ys < 5; ys += 2) {
					for(int xs = 1; xs < 8; xs++) {
						if(xs == 4) continue;
						int num = xAssoc[xs-1];
						inventory.setItem(coords(xs,ys), singleLore((num < 0 ? Material.RED_STAINED_GLASS_PANE : Material.GREEN_STAINED_GLASS_PANE), (num > 0 ? "+" : "-") + Math.abs(num), Collections.emptyList()));
					}
				}
				
				inventory.setItem(coords(3,5), singleLore(Material.BARRIER, ChatColor.BOLD.toString()
						+ ChatColor.RED + "Quit", Collections.emptyList()));
				
				inventory.setItem(coords(5,5), singleLore(Material.ARROW, ChatColor.BOLD.toString()
						+ ChatColor.GREEN + "Save and Quit", Collections.emptyList()));
				
				break;
			
			//Player heads page.
			case 10:
				
				inventory.setItem(coords(4,1), pendingArmorStack);
				
				//Fixed texture for the "Browse Heads" icon.
				GameProfile profile = new GameProfile(UUID.randomUUID(),"");
				profile.getProperties().put("textures", new Property("textures", "ewogICJ0aW1lc3RhbXAiIDogMTYwNjcwMzI3MDYxNSwKICAicHJvZmlsZUlkIiA6ICI5ZDEzZjcyMTcxM2E0N2U0OTAwZTMyZGVkNjBjNDY3MyIsCiAgInByb2ZpbGVOYW1lIiA6ICJUYWxvZGFvIiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlLzgwY2JkZDRmNDU0ZjNlODM1OWJjYzJiNGNiODY5NTVmMGQ2ZDZjNThmOWNhNGQzYzBiNmQ5MzY0ZDEwMGE5YzYiCiAgICB9CiAgfQp9", "SI+ogCPVvRuiufmaBYUPVTO+09lYRQsVLZvRC5M2IpUlRgpLT3wJLEkoX2NjqzUBG6/ScYMjKq5xNuCPfEERF5fkQ7vnV8grKhnJOV1ynljzemDZDRkO6cRR0ooON8DE98wsHwc3RNaZotr3Jz8Wogfpx1RlKEWoY9d8HqlfuG3iLmClEdr35k4Xj1RzXuQ2yVziuIip6Y4Fw61GBre6P70KfYO9S1/IZlW5fhGS+Pvc5I1LFrUVImR1zw1S/CT2+1f9aX/BKshnmrw/uLQyMkfPJSF3Ymf0tmxHb2JxjsvtsT8+lsysJt+07J9erBSlrhYL50Qt+vwiCyNP28w5Lr1Ya8EqdFqUT5OLKsUFSeBAPOiuUgUoGHD9C2T8lM8ntCaaW/Yl8BUFriWVUxMwUCgK1PLb3Fg1oMLebpIuKph5yfu7905XNa+fFwzjtAExcQkycB8tPTxs8UfobI2NnUhHLiBVTsThe2Lr5h+zeBFvypEHKiLewIu7CnY/wVkyRrmcD0Wg3QjCuKPysbQLQq5dEzglLO8zuX4TYIIfkHn/Ye/uo+vpmdbltNAQ3kIk4tOq5pVTq3ghceLC7y0c5gm/9j4k4iUPctpxRercDrkOlP3sTonQCFZvQyWTj643rYax7+KaXWb+t3k2+ZzTqkG6edcqkrfxTn6UB5ty2K8="));
				ItemStack qHead = singleLore(Material.PLAYER_HEAD, ChatColor.BOLD.toString() + ChatColor.GOLD + "Browse Heads",
						Arrays.asList("Allows you to pick a head", "from a list of this server's", "all-time players, sorted by", "their last login time."));
				SkullMeta meta = (SkullMeta) qHead.getItemMeta();
				try {
					Field profileField = meta.getClass().getDeclaredField("profile");
					profileField.setAccessible(true);
					profileField.set(meta, profile);
				} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
					e.printStackTrace();
				}
				qHead.setItemMeta(meta);
				inventory.setItem(coords(1,3), qHead);
				
				inventory.setItem(coords(4,3),singleLore(Material.NAME_TAG,
						ChatColor.BOLD.toString() + ChatColor.GOLD + "From Name", Arrays.asList(
						"Allows you to enter a name", "into chat and lookup the player", "with that name's head.")));
				
				ItemStack uHead = singleLore(Material.PLAYER_HEAD, ChatColor.BOLD.toString() + ChatColor.GOLD + "Your Head",
						Arrays.asList("Select this to use your own", "head on the Armor Stand!"));
				SkullMeta uMeta = (SkullMeta) uHead.getItemMeta();
				uMeta.setOwningPlayer(owner);
				uHead.setItemMeta(uMeta);
				inventory.setItem(coords(7,3),uHead);
				
				//Quit button.
				inventory.setItem(coords(3,5), singleLore(Material.BARRIER, ChatColor.BOLD.toString()
						+ ChatColor.RED + "Quit", Collections.emptyList()));
				
				inventory.setItem(coords(5,5), singleLore(Material.ARROW, ChatColor.BOLD.toString()
						+ ChatColor.GREEN + "Save and Quit", Collections.emptyList()));
				
				break;
			
			//Sub-category of the “copy heads” page for all-time online players.
			case 11:
				
				// Keyed by last login and sorted newest first. Players with the same login time
				// overwrite each other, and no more than 4500 entries are kept.
				TreeMap<Long, OfflinePlayer> proto = new TreeMap<>(Collections.reverseOrder());
				for(OfflinePlayer p : plugin.getServer().getOfflinePlayers()) {
					if(proto.size() >= 4500) break;
					proto.put(p.getLastLogin(),p);
				}
				
				HashMap<Integer, List<OfflinePlayerEntry>> opages = new HashMap<>();
				int pageIndex = 0;
				
				// Heads are cut into pages of 45. Setting i to -1 makes the next page start at 0,
				// so each page fills slots 0 to 44.
				for(int i = 0; i < 45 && proto.size() >= 1; i++) {
					long key = proto.firstKey();
					OfflinePlayer p = proto.remove(key);
					OfflinePlayerEntry entry = new OfflinePlayerEntry(p,key);
					List<OfflinePlayerEntry> cur = opages.getOrDefault(pageIndex, new ArrayList<>());
					cur.add(entry);
					opages.put(pageIndex, cur);
					if(i == 44 && proto.size() > 0) {
						pageIndex++;
						i = -1;
					}
				}
				
				// headPage is clamped to the pages that exist. If there are no offline players
				// opages is empty, the clamp gives -1, and the get below returns null.
				headPage = Math.min(Math.max(headPage,0),opages.size()-1);
				
				List<OfflinePlayerEntry> cpage = opages.get(headPage);
				int slot = -1;
				for(OfflinePlayerEntry entry : cpage) {
					slot++;
					ItemStack itm = new ItemStack(Material.PLAYER_HEAD);
					SkullMeta smeta = (SkullMeta) itm.getItemMeta();
					smeta.setOwningPlayer(entry.owner);
					smeta.setDisplayName(ChatColor.BOLD.toString() + ChatColor.GOLD + entry.owner.getName() +"'s Head");
					smeta.setLore(Arrays.asList("Click this item to make it","your Armor Stand's head!"));
					itm.setItemMeta(smeta);
					inventory.setItem(slot, itm);
				}
				if(headPage != 0) {
					inventory.setItem(coords(0,5),singleLore(Material.ARROW, "Back", Collections.emptyList()));
				}
				if(headPage != opages.size()-1) {
					inventory.setItem(coords(8,5),singleLore(Material.ARROW, "Forward", Collections.emptyList()));
				}
				
				inventory.setItem(coords(4,5),singleLore(Material.BARRIER, "Cancel", Collections.emptyList()));
				break;
			
			//Current page that should exist does not exist.
			default:
				owner.sendMessage(ChatColor.RED + "Sorry, a page that does not exist was accessed. " +
						"Please contact the plugin author about this.");
				close();
				break;
		}
	}
	
	/**
	 * Stomps any click events on the inventory, basically controlling
	 * all the clicky interactions with the GUI and ArmorStand itself.
	 * @param e Click event.
	 */
	@SuppressWarnings({"deprecation", "ConstantConditions"})
	@EventHandler
	public void handleInventoryAction(InventoryClickEvent e) {
		
		if(!running) return;
		if(e.getInventory() != inventory) return;
		// Every click in this menu is cancelled, so items can never be taken out; buttons act only
		// through the handling below.
		e.setCancelled(true);
		ItemStack clicked = e.getCurrentItem();
		// Empty slots are ignored, so a layout with gaps has no dead click targets.
		if(clicked == null || clicked.getType().equals(Material.AIR)) return;
		// A click in the owner's own inventory below is no button.
		if(e.getClickedInventory() != inventory) return;
		Player ply = (Player) e.getWhoClicked();
		
		int confirmType = 0;
		switch(curPage) {
			
			//Home page; handles editing every property of the ArmorStand.
			case 0:
				if(e.getSlot() == coords(3,1)) {
					
					animPage = 0;
					curPage = 1;
					
					// Opening the animation page stops any loop already running on this stand and
					// removes it from the map, so each stand has at most one running loop.
					String uid = subject.getUniqueId().toString();
					if(runningLoops.containsKey(uid)) {
						SequencePointer sp = runningLoops.get(uid);
						sp.cancel();
						runningLoops.remove(uid);
					}
					
					populateInventory();
				}
				else if(e.getSlot() == coords(4,1)) {
					editingArmorSlot = 0;
					curPage = 2;
					populateInventory();
				}
				else if(e.getSlot() == coords(5,1)) {
					locked = !locked;
					populateInventory();
				}
				else if(e.getSlot() == coords(3,2)) {
					small = !small;
					populateInventory();
				}
				else if(e.getSlot() == coords(4,2)) {
					curPage = 3;
					populateInventory();
				}
				else if(e.getSlot() == coords(5,2)) {
					invisible = !invisible;
					populateInventory();
				}
				else if(e.getSlot() == coords(3,3)) {
					baseplate = !baseplate;
					populateInventory();
				}
				else if(e.getSlot() == coords(4,3)) {
					curPage = 4;
					populateInventory();
				}
				else if(e.getSlot() == coords(5,3)) {
					arms = !arms;
					populateInventory();
				}
				else if(e.getSlot() == coords(3,4)) {
					curPage = 5;
					camCoords = true;
					populateInventory();
				}
				else if(e.getSlot() == coords(4,4)) {
					curPage = 6;
					populateInventory();
				}
				else if(e.getSlot() == coords(5,4)) {
					invulnerable = !invulnerable;
					populateInventory();
				}
				else if(e.getSlot() == coords(4,5)) {
					gravity = !gravity;
					populateInventory();
				}
				break;
			
			//Animation page; handles viewing animations and determining which one to apply.
			case 1:
				if(e.getSlot() == coords(0,5)) {
					animPage--;
					populateInventory();
				}
				else if(e.getSlot() == coords(8,5)) {
					animPage++;
					populateInventory();
				}
				else if(e.getSlot() == coords(4,5)) {
					curPage = 0;
					populateInventory();
				}
				else if(e.getSlot() < coords(0,5)) {
					ItemStack stack = e.getCurrentItem();
					if(stack != null && stack.getType().equals(Material.MAGENTA_GLAZED_TERRACOTTA) && stack.getItemMeta() != null) {
						ItemMeta meta = stack.getItemMeta();
						if(meta.hasDisplayName()) {
							String name = meta.getDisplayName();
							if(Sequences.hasName(name)) {
								pendingSeq = Sequences.fromName(name);
								pendingSeqName = name;
								pendingSeqSpeed = 1;
								curPage = 7;
							}
						}
					}
					populateInventory();
				}
				break;
			
			//Equipment page; handles viewing all the equippable or equipped items on an ArmorStand
			case 2:
				// Column 1 rows 1 to 4 pick the armor slot. Columns 3 and up hold the choices, and
				// the leather buttons lead to the dye or RGB pages.
				int[] crd = toCoords(e.getSlot());
				if(e.getSlot() == coords(0,0)) {
					EntityEquipment equipment = subject.getEquipment();
					if(equipment != null) {
						switch(editingArmorSlot) {
							case 0:
								equipment.setHelmet(null);
								break;
							case 1:
								equipment.setChestplate(null);
								break;
							case 2:
								equipment.setLeggings(null);
								break;
							case 3:
								equipment.setBoots(null);
								break;
						}
						populateInventory();
					}
				}
				else if(e.getSlot() == coords(0,5)) {
					curPage = 0;
					populateInventory();
				}
				else if(crd[0] == 1) {
					if(crd[1] > 0 && crd[1] < 5) {
						editingArmorSlot = crd[1]-1;
						populateInventory();
					}
				}
				else if(crd[0] > 2) {
					EntityEquipment equipment = subject.getEquipment();
					if(equipment != null) {
						if(e.getSlot() == coords(3,1) ||
							e.getSlot() == coords(3,2)) {
							String[] slotAssoc = new String[] { "HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS" };
							pendingArmorStack = new ItemStack(Material.valueOf("LEATHER_" + slotAssoc[editingArmorSlot]));
							// Leather starts at full white, 255 in each channel, so the RGB page
							// begins from white.
							pendingArmorColors = new int[] { 255, 255, 255 };
							if(crd[1] == 2) {
								LeatherArmorMeta mt = (LeatherArmorMeta) pendingArmorStack.getItemMeta();
								mt.setColor(Color.WHITE);
								pendingArmorStack.setItemMeta(mt);
							}
							curPage = (crd[1] == 1 ? 8 : 9);
						}
						//Copy heads page.
						else if (e.getSlot() == coords(5,3) && editingArmorSlot == 0) {
							pendingArmorStack = new ItemStack(Material.PLAYER_HEAD);
							curPage = 10;
						}
						else {
							switch(editingArmorSlot) {
								case 0:
									// The clicked button itself is used as the equipment, with its
									// menu name and hidden flags kept.
									equipment.setHelmet(clicked);
									break;
								case 1:
									equipment.setChestplate(clicked);
									break;
								case 2:
									equipment.setLeggings(clicked);
									break;
								case 3:
									equipment.setBoots(clicked);
									break;
							}
						}
					}
					populateInventory();
				}
				break;
			
			//Name page, allows the user to remove, change or purge the name, or it's visibility.
			case 3:
				if(e.getSlot() == coords(4,5)) {
					curPage = 0;
					populateInventory();
					break;
				}
				else if(e.getSlot() == coords(3,2)) {
					subject.setCustomName(null);
					populateInventory();
					break;
				}
				else if(e.getSlot() == coords(4,2)) {
					enteringName = true;
					// Closing the inventory hands input over to onChat; the tick task keeps the
					// menu open while enteringName is set.
					owner.closeInventory();
					break;
				}
				else if(e.getSlot() == coords(5,2)) {
					subject.setCustomNameVisible(!subject.isCustomNameVisible());
					populateInventory();
				}
				break;
			
			//Confirmation, for the flush & delete buttons.
			case 6:
				// Delete falls through into the reset case with confirmType 1. Yes removes the
				// stand and the menu then closes on the next tick because the stand is no longer
				// valid.
				confirmType = 1;
			case 4:
				if(e.getSlot() == coords(3, 2)) {
					if(confirmType == 0) flushStand();
					if(confirmType == 1) subject.remove();
					else {
						curPage = 0;
						populateInventory();
					}
				}
				else if(e.getSlot() == coords(5, 2)) {
					curPage = 0;
					populateInventory();
				}
				break;
			
			//Movement page, handles moving along a 3D dimension with the ArmorStand.
			case 5:
				if(e.getSlot() == coords(4,5)) {
					curPage = 0;
					populateInventory();
				}
				else if(e.getSlot() == coords(0,2)) {
					camCoords = true;
					populateInventory();
				}
				else if(e.getSlot() == coords(0,3)) {
					camCoords = false;
					populateInventory();
				}
				else if(toCoords(e.getSlot())[0] > 2) {
					
					int[] coords = toCoords(e.getSlot());
					
					Vector[] assoc;
					if(camCoords) {
						// Camera mode uses the view direction with its vertical part removed.
						// Right is forward turned 270 degrees about Y; up is always world +Y.
						Vector forward = ply.getEyeLocation().getDirection().normalize();
						// Normalized again once Y is set to 0, so a forward step keeps its length
						// however far the player looks up or down.
						forward.setY(0).normalize();
						
						assoc = new Vector[] {
							forward.clone().rotateAroundY(Math.toRadians(270)),
								(new Vector(0,1,0)), forward.clone()
						};
					}
					else {
						assoc = new Vector[] {
							(new Vector(1,0,0)), (new Vector(0,1,0)), (new Vector(0,0,1))
						};
					}
					
					double[] numAssoc = new double[] {
							-1, -0.1, -0.01, 0.01, 0.1, 1
					};
					
					if(coords[1] < 3) {
						Vector axis = assoc[coords[1]];
						Location loc = subject.getLocation();
						// multiply changes axis, but axis is a fresh or cloned vector made for
						// this click, so nothing shared is changed.
						loc = loc.add(axis.multiply(numAssoc[coords[0]-3]));
						subject.teleport(loc);
					}
					else {
						numAssoc = new double[] { -15, -5, -1, 1, 5, 15 };
						double multiplier = numAssoc[coords[0]-3];
						Location loc = subject.getLocation();
						switch(coords[1]-3) {
							case 0:
								loc.setYaw((float)(loc.getYaw()+multiplier));
								break;
							case 1:
								loc.setPitch((float)(loc.getPitch()+multiplier));
								break;
						}
						subject.teleport(loc);
					}
					
					ply.playSound(ply.getLocation(), Sound.BLOCK_METAL_PRESSURE_PLATE_CLICK_ON, 1, 1);
				}
				break;
			
			//Sequence page, allows the user to configure the speed and fires the animation.
			case 7:
				int[] from = toCoords(e.getSlot());
				// The index is the column, 0 to 8. Column 4 holds the speed display and its 0 is
				// skipped.
				float[] assoc = new float[] { -10, -1, -0.1f, -0.01f, 0, 0.01f, 0.1f, 1, 10 };
				if(from[1] == 3 && from[0] != 4) {
					float delta = assoc[from[0]];
					// Speed never goes below zero. Example: 0.05 + (-0.1) gives 0.
					pendingSeqSpeed = Math.max(pendingSeqSpeed+delta, 0);
					populateInventory();
				}
				
				if(e.getSlot() == coords(4,5)) {
					Canceller<Integer> canceller = new Canceller<>();
					
					SequencePointer pointer = new SequencePointer(pendingSeqName, pendingSeqSpeed, subject, canceller);
					// The sequence gets the canceller that is stored in the pointer, so cancelling
					// from the map stops this loop.
					pendingSeq.loop(subject, pendingSeqSpeed, canceller);
					runningLoops.put(subject.getUniqueId().toString(), pointer);
					
					close();
				}
				break;
			
			case 8:
				if(e.getSlot() == coords(5,5)) {
					EntityEquipment eq = subject.getEquipment();
					if(eq != null) {
						switch(editingArmorSlot) {
							case 0:
								eq.setHelmet(pendingArmorStack);
								break;
							case 1:
								eq.setChestplate(pendingArmorStack);
								break;
							case 2:
								eq.setLeggings(pendingArmorStack);
								break;
							case 3:
								eq.setBoots(pendingArmorStack);
								break;
						}
					}
				}
				if(e.getSlot() == coords(3,5) || e.getSlot() == coords(5,5)) {
					curPage = 2;
					editingArmorSlot = 0;
					populateInventory();
					break;
				}
				else if(clicked.getType().name().endsWith("_DYE")) {
					try {
						DyeColor col = DyeColor.valueOf(clicked.getType().name().replace("_DYE",""));
						LeatherArmorMeta meta = (LeatherArmorMeta) pendingArmorStack.getItemMeta();
						// Each dye click mixes into the color the item has now, so clicks build on
						// each other; they do not replace the color.
						meta.setColor(meta.getColor().mixDyes(col));
						pendingArmorStack.setItemMeta(meta);
						ply.playSound(ply.getLocation(), Sound.BLOCK_METAL_PRESSURE_PLATE_CLICK_ON, 1, 1);
					} catch (ClassCastException | IllegalArgumentException ignored) {} //The Material prototype doesn't relate to a dye color.
					
					populateInventory();
				}
				break;
			case 9:
				int[] cord = toCoords(e.getSlot());
				if(e.getSlot() == coords(5,5)) {
					EntityEquipment eq = subject.getEquipment();
					if(eq != null) {
						switch(editingArmorSlot) {
							case 0:
								eq.setHelmet(pendingArmorStack);
								break;
							case 1:
								eq.setChestplate(pendingArmorStack);
								break;
							case 2:
								eq.setLeggings(pendingArmorStack);
								break;
							case 3:
								eq.setBoots(pendingArmorStack);
								break;
						}
					}
				}
				if(e.getSlot() == coords(3,5) || e.getSlot() == coords(5,5)) {
					curPage = 2;
					editingArmorSlot = 0;
					populateInventory();
					break;
				}
				else if(cord[0] == 4 || cord[0] <= 0 || cord[0] >= 8 || cord[1] % 2 != 0);
				else {
					String proto = clicked.getItemMeta().getDisplayName();
					// The amount is read back from the button name. Example: "-10" becomes -10,
					// and the channel then stays within 0 to 255.
					if(proto.contains("+")) proto = proto.split("[+]")[1];
					else if(proto.contains("-")) proto = "-" + proto.split("[-]")[1];
					proto = proto.replaceAll("[^0-9-]","");
					int num = Integer.parseInt(proto);
					pendingArmorColors[cord[1]/2] = Math.min(Math.max(pendingArmorColors[cord[1]/2] + num,0),255);
					LeatherArmorMeta meta = (LeatherArmorMeta) pendingArmorStack.getItemMeta();
					meta.setColor(Color.fromRGB(pendingArmorColors[0], pendingArmorColors[1], pendingArmorColors[2]));
					pendingArmorStack.setItemMeta(meta);
					populateInventory();
				}
				break;
			case 10:
				if(e.getSlot() == coords(3,5) || e.getSlot() == coords(5,5)) {
					if(e.getSlot() == coords(5,5)) {
						EntityEquipment eq = subject.getEquipment();
						if(eq != null) eq.setHelmet(pendingArmorStack);
					}
					curPage = 2;
					editingArmorSlot = 0;
					populateInventory();
					break;
				}
				else if(e.getSlot() == coords(1,3)) {
					headPage = 0;
					curPage = 11;
					populateInventory();
				}
				else if (e.getSlot() == coords(4,3)) {
					enteringHead = true;
					owner.closeInventory();
				}
				else if(e.getSlot() == coords(7,3)) {
					SkullMeta meta = (SkullMeta) pendingArmorStack.getItemMeta();
					meta.setOwningPlayer(owner);
					pendingArmorStack.setItemMeta(meta);
					populateInventory();
				}
				break;
			case 11:
				if(e.getSlot() < coords(0,5)) {
					ItemMeta mt = clicked.getItemMeta();
					if(mt instanceof SkullMeta) {
						ItemStack n = clicked.clone();
						// The head's lore is emptied before it becomes the pending helmet.
						mt.setLore(Collections.emptyList());
						n.setItemMeta(mt);
						pendingArmorStack = n;
						curPage = 10;
						populateInventory();
					}
				}
				else if(e.getSlot() == coords(4,5)) {
					curPage = 10;
					populateInventory();
				}
				else if(e.getSlot() == coords(0,5)) {
					headPage--;
					populateInventory();
				}
				else if(e.getSlot() == coords(8,5)) {
					headPage++;
					populateInventory();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Disables drag events for items that we already determine be
	 * handled as clicky events.
	 * @param e Drag event.
	 */
	@EventHandler
	public void disableDrag(InventoryDragEvent e) {
		if(!running) return;
		// Drags into the menu are blocked as well, since a drag does not raise a click event and
		// would slip past the click cancel.
		if(e.getInventory() == inventory) e.setCancelled(true);
	}
	
	/**
	 * Handles chat input while the menu is waiting for the ArmorStand's
	 * name or for the player name of a head.
	 * <br>
	 * The input is applied on the main thread one tick later, after
	 * which the menu inventory is reopened.
	 * @param e AsyncPlayerChatEvent.
	 */
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		if(!running) return;
		if(e.getPlayer() == owner && enteringName) {
			
			String message = e.getMessage();
			Player player = e.getPlayer();
			
			// Chat events come on an async thread, so the entity and inventory changes are put on
			// the main thread one tick later.
			new BukkitRunnable() {
				public void run() {
					player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
					subject.setCustomName(message);
					player.openInventory(inventory);
					enteringName = false;
					player.sendMessage(ChatColor.DARK_GREEN + " \nSet to: " + ChatColor.RESET + ChatColor.BOLD + ChatColor.GOLD + message);
					populateInventory();
				}
			}.runTaskLater(plugin, 1);
			
			//Keep the input out of the chat.
			e.setMessage("");
			e.setCancelled(true);
		}
		else if(e.getPlayer() == owner && enteringHead) {
			
			String message = e.getMessage();
			Player player = e.getPlayer();
			
			// The lookup waits on Mojang's API, so it runs here on the chat thread and the server's
			// tick does not wait for it.
			player.sendMessage(ChatColor.YELLOW + "Fetching head...");
			GameProfile profile;
			try {
				// A failed lookup falls back to a profile with a random UUID and the typed
				// name, and then no skin texture is set.
				profile = ProfileLookup.fromName(message);
			} catch (ProfileLookup.GatewayException ignored) {
				profile = new GameProfile(UUID.randomUUID(),message);
			}
			GameProfile found = profile;
			
			new BukkitRunnable() {
				public void run() {
					player.sendMessage(ChatColor.YELLOW + "Done!");
					player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
					ItemStack head = new ItemStack(Material.PLAYER_HEAD);
					SkullMeta meta = (SkullMeta) head.getItemMeta();
					try {
						Field profileField = meta.getClass().getDeclaredField("profile");
						profileField.setAccessible(true);
						profileField.set(meta, found);
					} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException ex) {
						ex.printStackTrace();
					}
					meta.setDisplayName(ChatColor.BOLD.toString() + ChatColor.GOLD + message +"'s Head");
					head.setItemMeta(meta);
					pendingArmorStack = head;
					player.openInventory(inventory);
					enteringHead = false;
					player.sendMessage(ChatColor.DARK_GREEN + " \nSet to: " + ChatColor.RESET + ChatColor.BOLD + ChatColor.GOLD + message);
					populateInventory();
				}
			}.runTaskLater(plugin, 1);
			
			//Keep the input out of the chat.
			e.setMessage("");
			e.setCancelled(true);
		}
	}
}
