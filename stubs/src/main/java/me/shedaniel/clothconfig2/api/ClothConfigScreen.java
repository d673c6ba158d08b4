/*
 * Small working replacement for Cloth Config (not served here): the built screen. Saving hands each
 * entry's value to its save consumer, then runs the saving runnable, as pressing Save does.
 */
package me.shedaniel.clothconfig2.api;

import net.minecraft.class_2561;
import net.minecraft.class_437;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClothConfigScreen extends class_437 {
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    ClothConfigScreen(class_2561 title, Collection<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.categories = new ArrayList<>(categories);
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    public void save() {
        categories.forEach(category -> category.getEntries().forEach(AbstractConfigListEntry::save));
        savingRunnable.run();
    }
}
