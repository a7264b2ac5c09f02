// Stand-in for Fabric API's ClientPlayNetworking: carries play payloads between the client and the server.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static class_310 client;
    private static BiConsumer<class_8710.class_9154<?>, class_9129> server;

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }

    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        // A repeated id replaces the earlier handler here, whereas Fabric API keeps it and returns
        // false.
        RECEIVERS.put(id, handler);
    }

    public static void connect(class_310 client, BiConsumer<class_8710.class_9154<?>, class_9129> server) {
        ClientPlayNetworking.client = client;
        ClientPlayNetworking.server = server;
        ClientPlayConnectionEvents.JOIN.fire(client);
    }

    public static void send(class_8710 payload) {
        class_9129 buf = new class_9129(Unpooled.buffer());
        PayloadTypeRegistry.playC2S().codec(payload.method_56479()).encode(buf, payload);
        server.accept(payload.method_56479(), buf);
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_8710.class_9154<T> id, class_9129 buf) {
        T payload = PayloadTypeRegistry.playS2C().<T>codec(id).decode(buf);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(id);
        if (handler != null) {
            // The handler runs on the caller's thread, not on the client thread as in Fabric API.
            handler.receive(payload, () -> client);
        }
    }
}
