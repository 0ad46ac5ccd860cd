// Stand-in for YACL 3's YACLScreen.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.controllers.dropdown.DropdownWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class YACLScreen extends Screen {
    private final YetAnotherConfigLib config;
    private final List<Option<?>> options = new ArrayList<>();
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private DropdownWidget<?> popup;

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        this.config = config;
        for (ConfigCategory category : config.categories()) {
            for (Option<?> option : category.options()) {
                // Lays every option out in one column at fixed places, 24 px apart from y=30 (the
                // third at y=78), in place of YACL's tabbed, scrolling option list.
                this.widgets.add(option.controller().provideWidget(this,
                        new Dimension<>(10, 30 + 24 * this.options.size(), 200, 20)));
                this.options.add(option);
            }
        }
    }

    public void addPopupControllerWidget(DropdownWidget<?> widget) {
        this.popup = widget;
    }

    public void clearPopupControllerWidget() {
        this.popup = null;
    }

    public DropdownWidget<?> popup() {
        return this.popup;
    }

    public List<Option<?>> options() {
        return this.options;
    }

    public List<AbstractWidget> widgets() {
        return this.widgets;
    }

    public boolean mouseClicked(MouseButtonEvent event) {
        if (this.popup != null && this.popup.mouseClicked(event, false)) {
            return true;
        }
        for (AbstractWidget widget : this.widgets) {
            if (widget.mouseClicked(event, false)) {
                return true;
            }
        }
        return false;
    }

    public void save() {
        this.options.forEach(Option::applyValue);
        this.config.saveFunction().run();
    }
}
