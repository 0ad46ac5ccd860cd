// Stand-in for YACL 3's Option and its builder.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public final class Option<T> {
    private Component name;
    private Supplier<T> getter;
    private Consumer<T> setter;
    private Function<Option<T>, Controller<T>> controllerFactory;
    private Controller<T> controller;
    private T pendingValue;

    public static <T> Option<T> createBuilder() {
        return new Option<>();
    }

    public Option<T> name(Component name) {
        this.name = name;
        return this;
    }

    /**
     * The default value is dropped here, whereas YACL keeps it to reset the option.
     */
    public Option<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
        this.getter = getter;
        this.setter = setter;
        return this;
    }

    public Option<T> controller(Function<Option<T>, ControllerBuilder<T>> controllerBuilder) {
        return this.customController(option -> controllerBuilder.apply(option).build());
    }

    public Option<T> customController(Function<Option<T>, Controller<T>> controllerFactory) {
        this.controllerFactory = controllerFactory;
        return this;
    }

    public Option<T> build() {
        this.pendingValue = this.getter.get();
        this.controller = this.controllerFactory.apply(this);
        return this;
    }

    public Component name() {
        return this.name;
    }

    public Controller<T> controller() {
        return this.controller;
    }

    public T pendingValue() {
        return this.pendingValue;
    }

    public void requestSet(T value) {
        this.pendingValue = value;
    }

    public void applyValue() {
        this.setter.accept(this.pendingValue);
    }
}
