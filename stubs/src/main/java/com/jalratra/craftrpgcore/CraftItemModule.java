/*
 * Small working replacement for CraftRPGCore's item module (not served here): whether custom items
 * are told apart by custom model data (true) or by durability (false, the default).
 */
package com.jalratra.craftrpgcore;

public class CraftItemModule {
    public static boolean USE_CUSTOM_MODEL_DATA = false;
}
