/* Small working replacement for Cloth Config (not served here): starts the entries of a screen. */
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import net.minecraft.class_2561;

import java.util.Arrays;
import java.util.List;

/**
 * Unlike Cloth Config, which returns a separate typed builder for each kind of widget, each start
 * method here returns the same FieldBuilder, and its entry reads the value from text through the
 * parser given here.
 */
public class ConfigEntryBuilder {

    public <T> FieldBuilder<T> startSelector(class_2561 name, T[] options, T value) {
        return new FieldBuilder<>(name, value, text -> Arrays.stream(options)
                .filter(option -> option.toString().equals(text)).findFirst().orElse(null), Arrays.asList(options));
    }

    public FieldBuilder<Boolean> startBooleanToggle(class_2561 name, boolean value) {
        return new FieldBuilder<>(name, value, text -> {
            if (!text.equals("true") && !text.equals("false")) {
                throw new IllegalArgumentException(name.getString() + " must be true or false");
            }
            return Boolean.valueOf(text);
        }, null);
    }

    public FieldBuilder<Long> startLongField(class_2561 name, long value) {
        return new FieldBuilder<>(name, value, Long::valueOf, null);
    }

    public FieldBuilder<Integer> startIntField(class_2561 name, int value) {
        return new FieldBuilder<>(name, value, Integer::valueOf, null);
    }

    public FieldBuilder<String> startStrField(class_2561 name, String value) {
        return new FieldBuilder<>(name, value, text -> text, null);
    }

    public FieldBuilder<List<String>> startStrList(class_2561 name, List<String> value) {
        return new FieldBuilder<>(name, value, text -> text.isEmpty() ? List.of() : Arrays.asList(text.split("\\s*,\\s*")), null);
    }

    public FieldBuilder<String> startTextDescription(class_2561 text) {
        return new FieldBuilder<>(text, text.getString(), null, null);
    }
}
