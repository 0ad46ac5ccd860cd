// Stand-in for YACL 3's ConfigCategory and its builder.
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ConfigCategory {
    private final List<Option<?>> options = new ArrayList<>();

    public static ConfigCategory createBuilder() {
        return new ConfigCategory();
    }

    /**
     * The name is discarded here, whereas YACL stores it.
     */
    public ConfigCategory name(Component name) {
        return this;
    }

    public ConfigCategory option(Option<?> option) {
        this.options.add(option);
        return this;
    }

    public ConfigCategory build() {
        return this;
    }

    public List<Option<?>> options() {
        return this.options;
    }
}
