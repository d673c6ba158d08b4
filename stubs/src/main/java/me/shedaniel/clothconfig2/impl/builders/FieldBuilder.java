/* Small working replacement for Cloth Config (not served here): builds one entry. */
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class FieldBuilder<T> {
    private final class_2561 fieldName;
    private final T value;
    private final Function<String, T> parser;
    private final List<T> options;
    private Consumer<T> saveConsumer;
    private T defaultValue;
    private T min;
    private T max;
    private class_2561 tooltip;

    public FieldBuilder(class_2561 fieldName, T value, Function<String, T> parser, List<T> options) {
        this.fieldName = fieldName;
        this.value = value;
        this.parser = parser;
        this.options = options;
    }

    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public FieldBuilder<T> setTooltip(class_2561 tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public FieldBuilder<T> setMin(T min) {
        this.min = min;
        return this;
    }

    public FieldBuilder<T> setMax(T max) {
        this.max = max;
        return this;
    }

    /**
     * The default value and the tooltip are stored but never passed to the entry, so it has no
     * reset-to-default or hover text, unlike Cloth Config's entries.
     */
    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(fieldName, value, parser, saveConsumer, min, max, options);
    }
}
