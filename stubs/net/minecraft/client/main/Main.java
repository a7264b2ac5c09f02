// Stand-in for the Minecraft client with Fabric and for the server it joins: loads the mods of a game
// folder, starts their client entrypoints, joins, sends a mod list request and prints the reply.
package net.minecraft.client.main;

import de.zalvenia.client.SecurityEngineClient.ModListRequestPayload;
import de.zalvenia.client.SecurityEngineClient.ModListResponsePayload;
import io.netty.buffer.Unpooled;
import java.nio.file.Path;
import java.util.HexFormat;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_9129;

public final class Main {
    public static void main(String[] args) throws Exception {
        // The first argument is the game folder, which Minecraft's Main takes from the --gameDir
        // option instead.
        FabricLoader loader = FabricLoader.load(Path.of(args.length > 0 ? args[0] : "run"));
        for (ClientModInitializer entrypoint : loader.getEntrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }
        // The lambda acts as the server: it decodes the client's reply and prints it, which
        // Minecraft's Main never does.
        ClientPlayNetworking.connect(new class_310(), (id, buf) -> {
            ModListResponsePayload reply = PayloadTypeRegistry.playC2S().<ModListResponsePayload>codec(id).decode(buf);
            System.out.println("Server received " + reply.mods().size() + " mods:");
            for (ModListResponsePayload.ModData mod : reply.mods()) {
                System.out.println(mod.modId() + " " + mod.version() + " " + HexFormat.of().formatHex(mod.hash()));
            }
        });
        class_9129 buf = new class_9129(Unpooled.buffer());
        ModListRequestPayload request = new ModListRequestPayload(args.length > 1 ? args[1] : "REQUEST_MODLIST");
        PayloadTypeRegistry.playS2C().<ModListRequestPayload>codec(ModListRequestPayload.ID).encode(buf, request);
        ClientPlayNetworking.receive(ModListRequestPayload.ID, buf);
    }
}
