/*
 * Drives the config screen through the harness the way a player would. The first test opens the
 * image dropdown, filters it by typing, picks an entry with the mouse, cancels a second edit with
 * Escape, moves the corner and saves, then reloads the file and opens the screen again. The second
 * test checks the popup's row arithmetic, and that a popup opened on the last of ten entries
 * scrolls so that entry is in view.
 */
package org.lorbevel.bongocube.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.gui.controllers.dropdown.DropdownWidget;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class ConfigScreenTest {
    @Test
    void picksCancelsSavesAndLoadsAgain(@TempDir Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        // This creates a folder named sub.png, so the scan has to leave out directories even when
        // they have a .png name.
        Path images = Files.createDirectories(gameDir.resolve("bongocube/custom_images/sub.png")).getParent();
        // These names are written out of order, include one with an upper-case extension and one
        // non-image file. The expected rows show sorting that ignores case, a case-insensitive
        // extension match and the text file left out.
        for (String name : List.of("b.png", "a.png", "C.PNG", "notes.txt")) {
            Files.createFile(images.resolve(name));
        }
        Main.<ClientModInitializer>entrypoints("client").forEach(ClientModInitializer::onInitializeClient);
        YACLScreen screen = openScreen();
        // A blank customImage is displayed as "Not selected".
        assertEquals("Not selected", shown(screen));

        type(screen, "png");
        // All three images contain "png", so all of them are listed. The highlighted first row is
        // marked with "> ".
        assertEquals(List.of("> a.png", "  b.png", "  C.PNG"), screen.popup().visibleRows());
        // A point 15 pixels below the popup's top falls in its second row, which picks b.png.
        screen.mouseClicked(new MouseButtonEvent(11, screen.popup().getDimension().y() + 15));
        assertEquals("b.png", shown(screen));
        type(screen, "x");
        // Typing "x" matches nothing. Escape then closes the dropdown without changing the pick,
        // so b.png stays.
        screen.widgets().get(0).keyPressed(new KeyEvent(GLFW.GLFW_KEY_ESCAPE));
        assertEquals("b.png", shown(screen));
        // Clicking the position widget advances BOTTOM_LEFT to the next constant, BOTTOM_RIGHT.
        screen.mouseClicked(new MouseButtonEvent(11, screen.widgets().get(1).getDimension().y() + 1));
        screen.save();

        // Reloading replaces the instance from the written file, so the next checks prove what
        // save stored on disk.
        Config.load();
        assertEquals(Config.ChibiPosition.BOTTOM_RIGHT, Config.get().chibiPosition);
        assertEquals("b.png", shown(openScreen()));
    }

    @Test
    void popupRowsAreCountedFromTwoPixelsBelowItsTopAndClampedToTheList() throws Exception {
        // The rows begin 2 pixels below a top of 10 and are 12 high. At y=30 that is 18 pixels
        // into the rows, one full row, so the index is 3+1=4. y=200 clamps to the last index, 9.
        // An empty list gives -1.
        assertEquals(4, ImageDropdownController.entryIndex(30, 10, 12, 3, 10));
        assertEquals(3, ImageDropdownController.entryIndex(11, 10, 12, 3, 10));
        assertEquals(9, ImageDropdownController.entryIndex(200, 10, 12, 3, 10));
        assertEquals(-1, ImageDropdownController.entryIndex(30, 10, 12, 0, 0));

        List<String> values = IntStream.range(0, 10).mapToObj(index -> index + ".png").toList();
        Option<String> option = Option.<String>createBuilder().binding("", () -> "", value -> { })
                .customController(created -> new ImageDropdownController(created, values)).build();
        YACLScreen screen = new YACLScreen(YetAnotherConfigLib.createBuilder(), null);
        AbstractWidget element = option.controller().provideWidget(screen, new Dimension<>(0, 0, 100, 20));
        // The nested popup class is built through reflection and setAccessible, so this test can
        // construct it directly with 9 as the selected index.
        Constructor<?> widget = Class.forName(ImageDropdownController.class.getName() + "$Element$ImageDropdownWidget")
                .getDeclaredConstructors()[0];
        widget.setAccessible(true);
        DropdownWidget<?> popup = (DropdownWidget<?>) widget.newInstance(option.controller(), screen,
                element.getDimension(), element, 9, 12);
        // Opened at index 9 of ten, the popup keeps that selection and scrolls so the top row is
        // 3.png, which is not highlighted.
        assertEquals(9, popup.selectedIndex());
        assertEquals("  3.png", popup.visibleRows().get(0));
    }

    private static YACLScreen openScreen() throws Exception {
        // Goes through the Mod Menu entrypoint, the same way the game opens the screen. Each call
        // builds a new screen from the current Config.
        return (YACLScreen) Main.<ModMenuApi>entrypoints("modmenu").get(0).getModConfigScreenFactory().create(null);
    }

    private static void type(YACLScreen screen, String text) {
        // Clicking just inside the first widget's top edge opens the dropdown before any
        // characters are typed.
        screen.mouseClicked(new MouseButtonEvent(11, screen.widgets().get(0).getDimension().y() + 1));
        text.chars().forEach(character -> screen.widgets().get(0).charTyped((char) character));
    }

    private static String shown(YACLScreen screen) {
        // Reads the label shown by the first option's controller, which is the image dropdown.
        return screen.options().get(0).controller().formatValue().getString();
    }
}
