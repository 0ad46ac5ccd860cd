// Stand-in for YACL 3's YetAnotherConfigLib and its builder.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.gui.YACLScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class YetAnotherConfigLib {
    private final List<ConfigCategory> categories = new ArrayList<>();
    private Runnable saveFunction = () -> {
    };

    public static YetAnotherConfigLib createBuilder() {
        return new YetAnotherConfigLib();
    }

    /**
     * The title is ignored here, whereas YACL stores it and shows it on the screen.
     */
    public YetAnotherConfigLib title(Component title) {
        return this;
    }

    public YetAnotherConfigLib category(ConfigCategory category) {
        this.categories.add(category);
        return this;
    }

    public YetAnotherConfigLib save(Runnable saveFunction) {
        this.saveFunction = saveFunction;
        return this;
    }

    public YetAnotherConfigLib build() {
        return this;
    }

    public List<ConfigCategory> categories() {
        return this.categories;
    }

    public Runnable saveFunction() {
        return this.saveFunction;
    }

    public Screen generateScreen(Screen parent) {
        return new YACLScreen(this, parent);
    }
}
