// Stand-in for YACL 3's DropdownWidget.
package dev.isxander.yacl3.gui.controllers.dropdown;

import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import java.util.ArrayList;
import java.util.List;

public class DropdownWidget<T> extends AbstractWidget {
    public static final int MAX_SHOWN_NUMBER_OF_ITEMS = 7;
    private static final int ENTRY_HEIGHT = 12;
    private final DropdownStringControllerElement element;
    protected final Dimension<Integer> dropdownDim;
    protected int firstVisibleIndex;
    protected int selectedIndex;

    public DropdownWidget(DropdownStringController controller, YACLScreen screen, Dimension<Integer> dimension,
            DropdownStringControllerElement element) {
        // The rows start 2 px below the popup's top, which lies just under the field.
        super(new Dimension<>(dimension.x(), dimension.y() + dimension.height(), dimension.width(),
                4 + MAX_SHOWN_NUMBER_OF_ITEMS * ENTRY_HEIGHT));
        this.dropdownDim = this.getDimension();
        this.element = element;
    }

    public int dropdownLength() {
        return this.element.matchingValues.size();
    }

    public int entryHeight() {
        return ENTRY_HEIGHT;
    }

    public int selectedIndex() {
        return this.selectedIndex;
    }

    void moveSelection(int step) {
        this.selectedIndex = Math.max(0, Math.min(this.selectedIndex + step, this.dropdownLength() - 1));
        this.firstVisibleIndex = Math.max(Math.min(this.firstVisibleIndex, this.selectedIndex),
                this.selectedIndex - MAX_SHOWN_NUMBER_OF_ITEMS + 1);
    }

    /**
     * Gives the shown rows as text in place of drawing them: at most seven from firstVisibleIndex,
     * the selected one prefixed "> ".
     */
    public List<String> visibleRows() {
        List<String> rows = new ArrayList<>();
        int end = Math.min(this.dropdownLength(), this.firstVisibleIndex + MAX_SHOWN_NUMBER_OF_ITEMS);
        for (int index = this.firstVisibleIndex; index < end; index++) {
            rows.add((index == this.selectedIndex ? "> " : "  ") + this.element.matchingValues.get(index));
        }
        return rows;
    }
}
