package com.jalratra.rpassistant.Util;

import org.bukkit.Material;

/**
 * An item named in a file name, such as "diamond_sword" or "LEATHER_HELMET", and the server's
 * Material for it.
 */
public final class XMaterial {
    /**
     * Never null, since fromString returns null instead of building one.
     */
    private final Material material;

    private XMaterial(Material material) {
        this.material = material;
    }

    /**
     * The item of that name in any case, or null when the server knows no such item.
     */
    public static XMaterial fromString(String name) {
        // matchMaterial ignores case, so both spellings in the class comment resolve.
        Material material = Material.matchMaterial(name);
        return material == null ? null : new XMaterial(material);
    }

    public Material parseMaterial() {
        return material;
    }
}
