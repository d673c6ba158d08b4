/*
 * Plain stand-in for the Bukkit API (a host that can't be had here): items by their real names,
 * with their maximum durability (0 for items that don't wear).
 */
package org.bukkit;

/**
 * Only these items exist in this stub, while Bukkit's Material lists every block and item. So
 * matchMaterial returns null for any other real name, such as DIRT.
 */
public enum Material {
    DIAMOND, LEATHER, STICK, STRING, FEATHER, FLINT, ARROW, COAL, IRON_INGOT, GOLD_INGOT, NETHERITE_INGOT,
    EMERALD, REDSTONE, PAPER, BOOK, BONE, APPLE, BREAD, COBBLESTONE, OAK_PLANKS, OAK_LOG, GLASS,
    WOODEN_SWORD(59), WOODEN_SHOVEL(59), WOODEN_PICKAXE(59), WOODEN_AXE(59), WOODEN_HOE(59),
    STONE_SWORD(131), STONE_SHOVEL(131), STONE_PICKAXE(131), STONE_AXE(131), STONE_HOE(131),
    IRON_SWORD(250), IRON_SHOVEL(250), IRON_PICKAXE(250), IRON_AXE(250), IRON_HOE(250),
    GOLDEN_SWORD(32), GOLDEN_SHOVEL(32), GOLDEN_PICKAXE(32), GOLDEN_AXE(32), GOLDEN_HOE(32),
    DIAMOND_SWORD(1561), DIAMOND_SHOVEL(1561), DIAMOND_PICKAXE(1561), DIAMOND_AXE(1561), DIAMOND_HOE(1561),
    NETHERITE_SWORD(2031), NETHERITE_SHOVEL(2031), NETHERITE_PICKAXE(2031), NETHERITE_AXE(2031), NETHERITE_HOE(2031),
    BOW(384), CROSSBOW(465), TRIDENT(250), SHIELD(336), FISHING_ROD(64), SHEARS(238), FLINT_AND_STEEL(64),
    CARROT_ON_A_STICK(25), ELYTRA(432), TURTLE_HELMET(275),
    LEATHER_HELMET(55), LEATHER_CHESTPLATE(80), LEATHER_LEGGINGS(75), LEATHER_BOOTS(65),
    CHAINMAIL_HELMET(165), CHAINMAIL_CHESTPLATE(240), CHAINMAIL_LEGGINGS(225), CHAINMAIL_BOOTS(195),
    IRON_HELMET(165), IRON_CHESTPLATE(240), IRON_LEGGINGS(225), IRON_BOOTS(195),
    GOLDEN_HELMET(77), GOLDEN_CHESTPLATE(112), GOLDEN_LEGGINGS(105), GOLDEN_BOOTS(91),
    DIAMOND_HELMET(363), DIAMOND_CHESTPLATE(528), DIAMOND_LEGGINGS(495), DIAMOND_BOOTS(429),
    NETHERITE_HELMET(407), NETHERITE_CHESTPLATE(592), NETHERITE_LEGGINGS(555), NETHERITE_BOOTS(481);

    private final short maxDurability;

    Material() {
        this(0);
    }

    Material(int maxDurability) {
        this.maxDurability = (short) maxDurability;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    /** The material by name, in any case, with or without "minecraft:"; null for an unknown name. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase().replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
