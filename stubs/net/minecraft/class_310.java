// Stand-in for Minecraft's MinecraftClient (class_310): the host has one thread, the client's main thread.
package net.minecraft;

public class class_310 {
    public void execute(Runnable task) {
        task.run();
    }
}
