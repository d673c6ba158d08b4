/* Small working replacement for Mod Menu (not served here): a mod's Mod Menu entry point. */
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
