/*
 * Lazily built singleton holding upgrade tables for levels 20 to 30: a cost and a point value each
 * for weapon, armour and accessory, plus a gem cost. reload scales the level-20 base values that
 * DataCenter holds at index 19 by a fixed growth factor per level. When that data is absent, it
 * falls back to linear defaults. The getters turn a level into an index with level - 20 and return
 * 0 for any level outside 20 to 30.
 */
package unnamed;

import dnd.DataCenter;

public class UpgradeCostTable {
    /**
     * Every table has 11 entries: index 0 is level 20 and index 10 is level 30.
     */
    private int[] weaponCosts = new int[11];
    private int[] armorCosts = new int[11];
    private int[] accessoryCosts = new int[11];
    private long[] weaponPoints = new long[11];
    private long[] armorPoints = new long[11];
    private long[] accessoryPoints = new long[11];
    private int[] gemCosts = new int[11];
    private static UpgradeCostTable instance;

    private UpgradeCostTable() {
        this.reload();
    }

    public final void reload() {
        DataCenter center;
        // Only bacKhoaUpgradeVuKhi is checked for length. The other five arrays read at index 19
        // must also reach that index.
        if ((center = DataCenter.gI()) != null && center.bacKhoaUpgradeVuKhi != null
                && center.bacKhoaUpgradeVuKhi.length >= 20) {
            int baseWeaponCost = center.bacKhoaUpgradeVuKhi[19];
            int baseArmorCost = center.bacKhoaUpgradeTrangBi[19];
            int baseAccessoryCost = center.bacKhoaUpgradePhuKien[19];
            long basePointWeapon = center.pointUpgradeVuKhi[19];
            long basePointArmor = center.pointUpgradeTrangBi[19];
            long basePointAccessory = center.pointUpgradePhuKien[19];
            // ngocKhamUpgrade is optional. If it is null or too short, the base is 0, so every gem
            // cost clamps to 1.
            int baseGemCost = center.ngocKhamUpgrade != null && center.ngocKhamUpgrade.length > 19
                    ? center.ngocKhamUpgrade[19]
                    : 0;

            for (int level = 0; level < 11; ++level) {
                // Index 0 already takes one factor. For example, base 1000 gives 1500 at level 20
                // and 1000 × 1.5^11 ≈ 86497 at level 30.
                double costMultiplier = Math.pow(1.5, level + 1);
                // The int cast truncates, and Math.max keeps at least 1, so a zero base still
                // yields 1. A product beyond int range casts to Integer.MAX_VALUE.
                this.weaponCosts[level] = Math.max(1, (int) (baseWeaponCost * costMultiplier)) ;
                this.armorCosts[level] = Math.max(1, (int) (baseArmorCost * costMultiplier));
                this.accessoryCosts[level] = Math.max(1, (int) (baseAccessoryCost * costMultiplier));

                // Points grow faster, by 1.6 per level, and are stored as long so that larger
                // results fit.
                double pointMultiplier = Math.pow(1.6, level + 1);
                this.weaponPoints[level] = Math.max(1L, (long) (basePointWeapon * pointMultiplier));
                this.armorPoints[level] = Math.max(1L, (long) (basePointArmor * pointMultiplier));
                this.accessoryPoints[level] = Math.max(1L, (long) (basePointAccessory * pointMultiplier));

                double gemMultiplier = Math.pow(1.3, level + 1);
                this.gemCosts[level] = Math.max(1, (int) (baseGemCost * gemMultiplier));
            }

        } else {
            // Used when DataCenter.gI() returns null, or when bacKhoaUpgradeVuKhi is missing or
            // has fewer than 20 entries.
            this.loadDefaults();
        }
    }

    private void loadDefaults() {
        for (int level = 0; level < 11; ++level) {
            // Linear growth: the weapon cost goes from 100000000 at level 20 to 1100000000 at
            // level 30, which still fits in an int.
            this.weaponCosts[level] = 100000000 * (level + 1);
            this.armorCosts[level] = 80000000 * (level + 1);
            this.accessoryCosts[level] = 60000000 * (level + 1);
            this.weaponPoints[level] = 50000L * (level + 1);
            this.armorPoints[level] = 40000L * (level + 1);
            this.accessoryPoints[level] = 30000L * (level + 1);
            this.gemCosts[level] = 100 * (level + 1);
        }
    }

    public static UpgradeCostTable getInstance() {
        // Built on first call. Data that reaches DataCenter later is picked up only by calling
        // reload.
        if (instance == null) {
            instance = new UpgradeCostTable();
        }
        return instance;
    }

    public final int getWeaponCost(int level) {
        int index;
        // Level 25, for example, reads index 5, and levels 19 or 31 return 0.
        if (level >= 20 && level <= 30 && this.weaponCosts != null && (index = level - 20) >= 0
                && index < this.weaponCosts.length) {
            return this.weaponCosts[index];
        }
        return 0;
    }

    public final int getArmorCost(int level) {
        int index;
        if (level >= 20 && level <= 30 && this.armorCosts != null && (index = level - 20) >= 0
                && index < this.armorCosts.length) {
            return this.armorCosts[index];
        }
        return 0;
    }

    public final int getAccessoryCost(int level) {
        int index;
        if (level >= 20 && level <= 30 && this.accessoryCosts != null && (index = level - 20) >= 0
                && index < this.accessoryCosts.length) {
            return this.accessoryCosts[index];
        }
        return 0;
    }

    public final long getWeaponPoints(int level) {
        int index;
        // Same level - 20 mapping as the cost getters, with 0L outside the range.
        if (level >= 20 && level <= 30 && this.weaponPoints != null && (index = level - 20) >= 0
                && index < this.weaponPoints.length) {
            return this.weaponPoints[index];
        }
        return 0L;
    }

    public final long getArmorPoints(int level) {
        int index;
        if (level >= 20 && level <= 30 && this.armorPoints != null && (index = level - 20) >= 0
                && index < this.armorPoints.length) {
            return this.armorPoints[index];
        }
        return 0L;
    }

    public final long getAccessoryPoints(int level) {
        int index;
        if (level >= 20 && level <= 30 && this.accessoryPoints != null && (index = level - 20) >= 0
                && index < this.accessoryPoints.length) {
            return this.accessoryPoints[index];
        }
        return 0L;
    }
}
