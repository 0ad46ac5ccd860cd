// Stand-in for YACL 3's EnumControllerBuilder and its controller.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Builder and controller are one object here, so build() returns this, whereas YACL's builder
 * makes a separate controller; each click inside its widget steps to the next constant, wrapping
 * after the last.
 */
public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E>, Controller<E> {
    private final Option<E> option;
    private Class<E> enumClass;

    private EnumControllerBuilder(Option<E> option) {
        this.option = option;
    }

    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        return new EnumControllerBuilder<>(option);
    }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    @Override
    public Controller<E> build() {
        return this;
    }

    @Override
    public Option<E> option() {
        return this.option;
    }

    @Override
    public Component formatValue() {
        return Component.literal(this.option.pendingValue().name());
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new AbstractWidget(widgetDimension) {
            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                boolean over = this.isMouseOver(event.x(), event.y());
                if (over) {
                    E[] constants = enumClass.getEnumConstants();
                    option.requestSet(constants[(option.pendingValue().ordinal() + 1) % constants.length]);
                }
                return over;
            }
        };
    }
}
