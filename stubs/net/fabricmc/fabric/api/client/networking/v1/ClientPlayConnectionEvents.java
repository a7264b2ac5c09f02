// Stand-in for Fabric API's ClientPlayConnectionEvents: JOIN fires when the client joins a server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_310;

public final class ClientPlayConnectionEvents {
    public static final Event JOIN = new Event();

    public interface Join {
        void onPlayReady(Object handler, Object sender, class_310 client);
    }

    public static final class Event {
        private final List<Join> listeners = new ArrayList<>();

        public void register(Join listener) {
            listeners.add(listener);
        }

        void fire(class_310 client) {
            // Passes null handler and sender, where Fabric API passes real ones.
            listeners.forEach(listener -> listener.onPlayReady(null, null, client));
        }
    }
}
