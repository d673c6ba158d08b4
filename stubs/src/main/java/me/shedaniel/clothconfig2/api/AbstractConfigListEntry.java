/*
 * Small working replacement for Cloth Config (not served here): one entry of a config screen,
 * holding its value until the screen is saved.
 */
package me.shedaniel.clothconfig2.api;

import net.minecraft.class_2561;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private final Function<String, T> parser;
    private final Consumer<T> saveConsumer;
    private final T min;
    private final T max;
    private final List<T> options;
    private T value;

    public AbstractConfigListEntry(class_2561 fieldName, T value, Function<String, T> parser, Consumer<T> saveConsumer,
                                   T min, T max, List<T> options) {
        this.fieldName = fieldName;
        this.value = value;
        this.parser = parser;
        this.saveConsumer = saveConsumer;
        this.min = min;
        this.max = max;
        this.options = options;
    }

    public class_2561 getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    /** Sets the value as typed on the screen; a value the entry can't take is refused. */
    @SuppressWarnings("unchecked")
    public void setValue(String text) {
        if (parser == null) {
            throw new IllegalArgumentException(fieldName.getString() + " can't be edited");
        }
        T parsed = parser.apply(text.trim());
        if ((min != null && ((Comparable<T>) parsed).compareTo(min) < 0)
                || (max != null && ((Comparable<T>) parsed).compareTo(max) > 0)) {
            throw new IllegalArgumentException(fieldName.getString() + " must be between " + min + " and " + max);
        }
        if (options != null && !options.contains(parsed)) {
            throw new IllegalArgumentException(fieldName.getString() + " must be one of " + options);
        }
        value = parsed;
    }

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }
}
