// Stand-in for the Paper server: an armor stand as the game spawns it (base plate, no arms, default pose).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.EulerAngle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Paper's ArmorStand extends LivingEntity, but this one extends Entity directly. Its poses can be
 * set but never read back, since it has no pose getters.
 */
public class ArmorStand extends Entity {
    public enum LockType {
        ADDING_OR_CHANGING, REMOVING_OR_CHANGING
    }

    private boolean small;
    private boolean invisible;
    private boolean basePlate = true;
    private boolean arms;
    private EulerAngle headPose = EulerAngle.ZERO;
    private EulerAngle leftArmPose = degrees(-10, 0, -10);
    private EulerAngle rightArmPose = degrees(-15, 0, 10);
    private EulerAngle leftLegPose = degrees(-1, 0, -1);
    private EulerAngle rightLegPose = degrees(1, 0, 1);
    private final EntityEquipment equipment = new EntityEquipment();
    private final Set<String> locks = new TreeSet<>();
    private final List<PotionEffect> effects = new ArrayList<>();

    public ArmorStand(int number, Location location) {
        super(EntityType.ARMOR_STAND, number, location);
    }

    private static EulerAngle degrees(double x, double y, double z) {
        return new EulerAngle(Math.toRadians(x), Math.toRadians(y), Math.toRadians(z));
    }

    public boolean isSmall() {
        return small;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean hasBasePlate() {
        return basePlate;
    }

    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    public boolean hasArms() {
        return arms;
    }

    public void setArms(boolean arms) {
        this.arms = arms;
    }

    public void setHeadPose(EulerAngle pose) {
        headPose = pose;
    }

    public void setLeftArmPose(EulerAngle pose) {
        leftArmPose = pose;
    }

    public void setRightArmPose(EulerAngle pose) {
        rightArmPose = pose;
    }

    public void setLeftLegPose(EulerAngle pose) {
        leftLegPose = pose;
    }

    public void setRightLegPose(EulerAngle pose) {
        rightLegPose = pose;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public boolean hasEquipmentLock(EquipmentSlot slot, LockType type) {
        return locks.contains(slot + " " + type);
    }

    public void addEquipmentLock(EquipmentSlot slot, LockType type) {
        locks.add(slot + " " + type);
    }

    public void removeEquipmentLock(EquipmentSlot slot, LockType type) {
        locks.remove(slot + " " + type);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        return effects.add(effect);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(super.toString())
                .append("\n  small ").append(small).append(", invisible ").append(invisible)
                .append(", base plate ").append(basePlate).append(", arms ").append(arms)
                .append(", locks ").append(locks.size())
                .append("\n  poses head ").append(headPose).append(", left arm ").append(leftArmPose)
                .append(", right arm ").append(rightArmPose).append(", left leg ").append(leftLegPose)
                .append(", right leg ").append(rightLegPose);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (equipment.getItem(slot).getType() != Material.AIR) {
                out.append("\n  ").append(slot).append(" ").append(equipment.getItem(slot));
            }
        }
        for (PotionEffect effect : effects) {
            out.append("\n  effect ").append(effect);
        }
        return out.toString();
    }
}
