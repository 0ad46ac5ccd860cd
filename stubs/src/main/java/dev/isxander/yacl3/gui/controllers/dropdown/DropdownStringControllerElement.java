// Stand-in for YACL 3's DropdownStringControllerElement.
package dev.isxander.yacl3.gui.controllers.dropdown;

import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

public class DropdownStringControllerElement extends AbstractWidget {
    private final DropdownStringController dropdownController;
    protected final YACLScreen screen;
    protected String inputField = "";
    protected List<String> matchingValues;
    protected boolean dropdownVisible;
    protected DropdownWidget<String> dropdownWidget;
    private boolean focused;

    public DropdownStringControllerElement(DropdownStringController controller, YACLScreen screen,
            Dimension<Integer> dimension) {
        super(dimension);
        this.dropdownController = controller;
        this.screen = screen;
        this.matchingValues = this.computeMatchingValues();
    }

    public List<String> computeMatchingValues() {
        String query = this.inputField.toLowerCase(Locale.ROOT);
        return this.dropdownController.values.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).contains(query))
                .toList();
    }

    /**
     * The field keeps no cursor here: typing always appends and Backspace always drops the last
     * character, where YACL's text field edits at a movable caret.
     */
    public boolean modifyInput(Consumer<StringBuilder> builder) {
        StringBuilder text = new StringBuilder(this.inputField);
        builder.accept(text);
        this.inputField = text.toString();
        this.matchingValues = this.computeMatchingValues();
        if (this.dropdownWidget != null) {
            this.dropdownWidget.firstVisibleIndex = 0;
            this.dropdownWidget.selectedIndex = 0;
        }
        return true;
    }

    public void createDropdownWidget() {
        this.dropdownVisible = true;
        this.dropdownWidget = new DropdownWidget<>(this.dropdownController, this.screen, this.getDimension(), this);
        this.screen.addPopupControllerWidget(this.dropdownWidget);
    }

    public void removeDropdownWidget() {
        this.screen.clearPopupControllerWidget();
        this.dropdownVisible = false;
        this.dropdownWidget = null;
    }

    public void unfocus() {
        this.focused = false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        this.focused = this.isMouseOver(event.x(), event.y());
        if (this.focused) {
            this.createDropdownWidget();
        }
        return this.focused;
    }

    @Override
    public boolean charTyped(char character) {
        return this.focused && this.modifyInput(text -> text.append(character));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == GLFW.GLFW_KEY_BACKSPACE && this.focused) {
            return this.modifyInput(text -> text.setLength(Math.max(0, text.length() - 1)));
        }
        if (this.dropdownWidget == null) {
            return false;
        }
        if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) {
            this.dropdownWidget.moveSelection(key == GLFW.GLFW_KEY_UP ? -1 : 1);
        } else if (key == GLFW.GLFW_KEY_ENTER && this.dropdownWidget.selectedIndex() < this.matchingValues.size()) {
            this.inputField = this.matchingValues.get(this.dropdownWidget.selectedIndex());
            this.dropdownController.setFromString(this.inputField);
            this.removeDropdownWidget();
            this.unfocus();
        } else {
            return false;
        }
        return true;
    }
}
