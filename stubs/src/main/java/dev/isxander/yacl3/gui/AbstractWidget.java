// Stand-in for YACL 3's AbstractWidget.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.utils.Dimension;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Only bounds and a hit test here; YACL's widget also draws itself.
 */
public abstract class AbstractWidget {
    private final Dimension<Integer> dimension;

    protected AbstractWidget(Dimension<Integer> dimension) {
        this.dimension = dimension;
    }

    public Dimension<Integer> getDimension() {
        return this.dimension;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= this.dimension.x() && mouseX < this.dimension.x() + this.dimension.width()
                && mouseY >= this.dimension.y() && mouseY < this.dimension.y() + this.dimension.height();
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(char character) {
        return false;
    }
}
