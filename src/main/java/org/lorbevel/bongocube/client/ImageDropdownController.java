/*
 * Searchable string dropdown for a config option that keeps the typed query and the popup's scroll
 * and selection position between openings, and puts back the earlier value when the popup is
 * dismissed. The controller formats the pending value and supplies an Element. The Element creates
 * an ImageDropdownWidget seeded with its saved indices. Clicks in that widget route back to
 * Element.selectValue or cancelSelection, and both save the widget's indices before removing it.
 * entryIndex turns a mouse y position into an item index.
 */
package org.lorbevel.bongocube.client;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.dropdown.DropdownStringController;
import dev.isxander.yacl3.gui.controllers.dropdown.DropdownStringControllerElement;
import dev.isxander.yacl3.gui.controllers.dropdown.DropdownWidget;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;
import org.lwjgl.glfw.GLFW;

public final class ImageDropdownController extends DropdownStringController {

    public ImageDropdownController(Option<String> option, List<String> values) {
        super(option, values, true, false);
    }

    @Override
    public Component formatValue() {
        // A blank pending value shows a translated placeholder instead of an empty label.
        return this.option().pendingValue().isBlank()
                ? Component.translatable("config.bongocube.value.not_selected")
                : Component.literal(this.option().pendingValue());
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new Element(this, screen, widgetDimension);
    }

    private static final class Element extends DropdownStringControllerElement {
        private final ImageDropdownController controller;
        /**
         * The value in effect when the popup opened, written back by cancelSelection.
         */
        private String valueBeforeDropdown;
        /**
         * Typed filter text, kept so reopening the popup filters the same way.
         */
        private String query = "";
        /**
         * Scroll and highlight positions saved from the last popup and passed to the next one.
         */
        private int firstVisibleIndex;
        private int selectedIndex;

        private Element(ImageDropdownController controller, YACLScreen screen, Dimension<Integer> dimension) {
            super(controller, screen, dimension);
            this.controller = controller;
            this.valueBeforeDropdown = controller.option().pendingValue();
        }

        @Override
        public void createDropdownWidget() {
            // Returns early so that a second popup is never stacked on a visible one.
            if (this.dropdownVisible) {
                return;
            }

            // Snapshot taken at every opening, so a cancel returns to the value from just before
            // this popup.
            this.valueBeforeDropdown = this.controller.option().pendingValue();
            // The query must be set before computeMatchingValues so the list matches what was
            // typed.
            this.inputField = this.query;
            this.matchingValues = this.computeMatchingValues();
            this.dropdownVisible = true;
            this.dropdownWidget = new ImageDropdownWidget(
                    this.controller,
                    this.screen,
                    this.getDimension(),
                    this,
                    this.firstVisibleIndex,
                    this.selectedIndex);

            this.screen.addPopupControllerWidget(this.dropdownWidget);
        }

        @Override
        public boolean keyPressed(@NonNull KeyEvent event) {
            // Escape is handled here, before the base handling, so closing by key also restores
            // the earlier value.
            if (this.dropdownVisible && event.key() == GLFW.GLFW_KEY_ESCAPE) {
                this.cancelSelection();
                return true;
            }

            return super.keyPressed(event);
        }

        @Override
        public boolean modifyInput(Consumer<StringBuilder> builder) {
            boolean modified = super.modifyInput(builder);
            if (modified) {
                // The popup is not created yet at the first character, so remember
                // the query here and restore it in createDropdownWidget().
                this.query = this.inputField;
                // A changed query changes the match list, so the saved positions start again at
                // the top.
                this.firstVisibleIndex = 0;
                this.selectedIndex = 0;
            }
            return modified;
        }

        private void selectValue(int index) {
            // A null list or an out-of-range index, such as the -1 that entryIndex returns for an
            // empty list, counts as a cancel.
            if (this.matchingValues != null && index >= 0 && index < this.matchingValues.size()) {
                // The indices have to be read before removeDropdownWidget discards the widget.
                this.rememberDropdownState();
                this.inputField = this.matchingValues.get(index);
                this.controller.setFromString(this.inputField);
                this.removeDropdownWidget();
                super.unfocus();
                return;
            }

            this.cancelSelection();
        }

        private void cancelSelection() {
            this.rememberDropdownState();
            this.inputField = this.valueBeforeDropdown;
            this.controller.setFromString(this.valueBeforeDropdown);
            this.removeDropdownWidget();
            super.unfocus();
        }

        private void rememberDropdownState() {
            // Only this widget type exposes the indices, so any other widget leaves the saved
            // values untouched.
            if (this.dropdownWidget instanceof ImageDropdownWidget widget) {
                this.firstVisibleIndex = widget.firstVisibleIndex();
                this.selectedIndex = widget.selectedIndex();
            }
        }

        private static final class ImageDropdownWidget extends DropdownWidget<String> {
            private final Element element;

            private ImageDropdownWidget(ImageDropdownController controller, YACLScreen screen,
                    Dimension<Integer> dimension, Element element, int firstVisibleIndex, int selectedIndex) {
                super(controller, screen, dimension, element);
                this.element = element;

                // Saved indices may be stale after the list shrinks. The first index is clamped to
                // 0..length minus MAX_SHOWN_NUMBER_OF_ITEMS, and the selection to the first
                // index..length minus 1. With an empty list both become 0.
                int length = this.dropdownLength();
                this.firstVisibleIndex = Math.max(0,
                        Math.min(firstVisibleIndex, Math.max(0, length - MAX_SHOWN_NUMBER_OF_ITEMS)));
                this.selectedIndex = Math.max(this.firstVisibleIndex,
                        Math.min(selectedIndex, Math.max(0, length - 1)));
            }

            @Override
            public boolean mouseClicked(@NonNull MouseButtonEvent event, boolean doubleClick) {
                // A click inside the popup picks the entry under the cursor and closes the popup.
                if (this.isMouseOver(event.x(), event.y())) {
                    this.element.selectValue(entryIndex(
                            event.y(),
                            this.dropdownDim.y(),
                            this.entryHeight(),
                            this.firstVisibleIndex,
                            this.dropdownLength()));
                    return true;
                }

                // A click on the text field goes to the element, so editing continues with the
                // popup open.
                if (this.element.isMouseOver(event.x(), event.y())) {
                    return this.element.mouseClicked(event, doubleClick);
                }

                // A click anywhere else dismisses the popup and restores the earlier value.
                this.element.cancelSelection();
                return false;
            }

            private int firstVisibleIndex() {
                return this.firstVisibleIndex;
            }
        }
    }

    /**
     * Divides the distance below the popup's top by the row height and adds the scroll offset. For
     * example, mouseY 50, dropdownY 20 and entryHeight 10 give (50 - 20 - 2) / 10 = 2.8, which
     * becomes row 2. With firstVisibleIndex 3 the result is 5, capped at itemCount - 1. Clicks
     * above the first row count as row 0.
     */
    static int entryIndex(double mouseY, int dropdownY, int entryHeight, int firstVisibleIndex, int itemCount) {
        // The visible popup starts two pixels below the text field.
        int visibleIndex = Math.max(0, (int) ((mouseY - dropdownY - 2.0) / entryHeight));
        return Math.min(firstVisibleIndex + visibleIndex, itemCount - 1);
    }
}
