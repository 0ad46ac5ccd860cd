// Stand-in for Minecraft's Minecraft class: the client thread's task queue and the texture manager.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.minecraft.client.renderer.texture.TextureManager;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final TextureManager textureManager = new TextureManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return CompletableFuture.supplyAsync(task, this::execute);
    }

    /**
     * Queued tasks run only when this is called, where the game drains them each tick.
     */
    public void runAllTasks() {
        for (Runnable task; (task = this.tasks.poll()) != null; ) {
            task.run();
        }
    }

    public TextureManager getTextureManager() {
        return this.textureManager;
    }
}
