// Stand-in for YACL 3's DropdownStringController.
package dev.isxander.yacl3.gui.controllers.dropdown;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import java.util.List;

import net.minecraft.network.chat.Component;

public class DropdownStringController implements Controller<String> {
    private final Option<String> option;
    final List<String> values;

    /**
     * Ignores allowEmptyValue and allowAnyValue, which in YACL decide whether empty or unlisted
     * text is accepted.
     */
    public DropdownStringController(Option<String> option, List<String> values, boolean allowEmptyValue,
            boolean allowAnyValue) {
        this.option = option;
        this.values = values;
    }

    @Override
    public Option<String> option() {
        return this.option;
    }

    public void setFromString(String value) {
        this.option.requestSet(value);
    }

    @Override
    public Component formatValue() {
        return Component.literal(this.option.pendingValue());
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new DropdownStringControllerElement(this, screen, widgetDimension);
    }
}
