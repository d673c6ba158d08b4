/*
 * Plain stand-in for Mod Menu's config button (the game client can't be had here). Run in the game
 * folder with the mod on the class path: it creates the mod's "modmenu" entry point, opens its
 * config screen, applies each "Category/Entry=value" argument, saves as pressing Save does when
 * something was changed, and prints every category and entry with its value.
 */
package stubs;

import com.terraformersmc.modmenu.api.ModMenuApi;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ClothConfigScreen;
import me.shedaniel.clothconfig2.api.ConfigCategory;

public class ModMenuScreen {

    public static void main(String[] args) throws Exception {
        for (Object entrypoint : FabricServer.entrypoints("modmenu")) {
            // Mod Menu hands the factory the screen it was opened from as parent. This stub passes
            // null instead.
            ClothConfigScreen screen = (ClothConfigScreen) ((ModMenuApi) entrypoint).getModConfigScreenFactory().create(null);
            for (String arg : args) {
                String[] change = arg.split("=", 2);
                entry(screen, change[0]).setValue(change[1]);
            }
            if (args.length > 0) {
                screen.save();
                System.out.println("Saved.");
            }
            System.out.println("== " + screen.getTitle().getString());
            for (ConfigCategory category : screen.getCategories()) {
                System.out.println("[" + category.getCategoryKey().getString() + "]");
                for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                    System.out.println("  " + entry.getFieldName().getString() + " = " + entry.getValue());
                }
            }
        }
    }

    private static AbstractConfigListEntry<?> entry(ClothConfigScreen screen, String path) {
        for (ConfigCategory category : screen.getCategories()) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (path.equals(category.getCategoryKey().getString() + "/" + entry.getFieldName().getString())) {
                    return entry;
                }
            }
        }
        throw new IllegalArgumentException("No entry " + path);
    }
}
