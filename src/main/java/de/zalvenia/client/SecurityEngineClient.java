/*
 * Answers a server's mod-list request with the id, version and SHA-256 hash of each installed mod
 * that ModScanner keeps. Initialization registers both payload types with their codecs, then adds
 * a receiver that checks the request type, runs the scan through the client's execute queue, and
 * sends the response. Each payload record carries its own ID and codec. The response codec writes
 * and reads mods in one fixed field order that both ends must share.
 */
package de.zalvenia.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityEngineClient implements ClientModInitializer {
    /**
     * ModScanner also logs missing paths and hashing failures through this logger.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("securityengine-client");
    
    @Override
    public void onInitializeClient() {
        LOGGER.info("[Security Engine Client] Initializing...");

        // Register response packet for client->server communication
        PayloadTypeRegistry.playC2S().register(ModListResponsePayload.ID, ModListResponsePayload.CODEC);
        
        // Register request packet for server->client communication
        PayloadTypeRegistry.playS2C().register(ModListRequestPayload.ID, ModListRequestPayload.CODEC);

        // Listen for mod list request from server
        ClientPlayNetworking.registerGlobalReceiver(ModListRequestPayload.ID, (payload, context) -> {
            // Any other request type is dropped, with no log line and no reply.
            if ("REQUEST_MODLIST".equals(payload.requestType())) {
                LOGGER.info("[Security Engine Client] Received mod list request from server");
                
                // Execute on main thread
                context.client().execute(() -> {
                    // Any exception from scanning or sending is caught and logged here. Per-file
                    // read errors are already caught inside ModScanner, which reports that mod
                    // with an empty hash instead.
                    try {
                        long startTime = System.currentTimeMillis();
                        LOGGER.info("[Security Engine Client] Starting mod scan...");
                        
                        // Scan installed mods
                        List<ModScanner.ModInfo> installedMods = ModScanner.scanInstalledMods();
                        
                        // Wall-clock time of the whole scan. ModScanner reads each mod JAR fully
                        // into memory to hash it, so this grows with the total size of the mods.
                        long scanTime = System.currentTimeMillis() - startTime;
                        LOGGER.info("[Security Engine Client] Mod scan completed in {}ms", scanTime);
                        
                        // Send mod list response to server
                        sendModListResponse(installedMods);
                        
                        LOGGER.info("[Security Engine Client] Sent mod list with {} mods to server", installedMods.size());
                    } catch (Exception e) {
                        LOGGER.error("[Security Engine Client] Failed to scan or send mod list", e);
                    }
                });
            }
        });

        // Log when joining server
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            LOGGER.info("[Security Engine Client] Connected to server, waiting for validation request...");
        });
        
        LOGGER.info("[Security Engine Client] Ready");
    }
    
    /**
     * Maps each ModInfo to one ModData in scan order. The same hash array is passed on, so an
     * unhashed mod's empty array goes out with a length of 0.
     */
    private void sendModListResponse(List<ModScanner.ModInfo> mods) {
        List<ModListResponsePayload.ModData> modDataList = new ArrayList<>();
        
        for (ModScanner.ModInfo mod : mods) {
            modDataList.add(new ModListResponsePayload.ModData(mod.modId, mod.version, mod.hashBytes));
        }
        
        ClientPlayNetworking.send(new ModListResponsePayload(modDataList));
    }
    
    public record ModListRequestPayload(String requestType) implements class_8710 {
        public static final class_8710.class_9154<ModListRequestPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("securityengine", "request")
        );
        
        /**
         * Encodes only requestType. The receiver compares it with REQUEST_MODLIST after decoding.
         */
        public static final class_9139<class_9129, ModListRequestPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_10814(payload.requestType),
            buf -> new ModListRequestPayload(buf.method_19772())
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
    
    public record ModListResponsePayload(List<ModData> mods) implements class_8710 {
        public static final class_8710.class_9154<ModListResponsePayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("securityengine", "response")
        );
        
        public static final class_9139<class_9129, ModListResponsePayload> CODEC = class_9139.method_56438(
            (value, buf) -> write(buf, value),
            buf -> read(buf)
        );

        /**
         * The field order here must match read exactly: count, then for each mod its id, version,
         * hash length and hash bytes. A SHA-256 entry writes a length of 32 followed by 32 bytes,
         * and an unhashed one writes 0 and no bytes.
         */
        private static void write(class_9129 buf, ModListResponsePayload payload) {
            buf.method_10804(payload.mods.size());
            for (ModData mod : payload.mods) {
                buf.method_10814(mod.modId);
                buf.method_10814(mod.version);
                buf.method_10804(mod.hash.length);
                buf.method_52983(mod.hash);
            }
        }
        
        private static ModListResponsePayload read(class_9129 buf) {
            int count = buf.method_10816();
            // A count that is negative or larger than the bytes still left is rejected before the
            // loop starts. With 10 readable bytes, a count of 50 throws here.
            if (count < 0 || count > buf.readableBytes()) {
                throw new IndexOutOfBoundsException("Invalid mod count: " + count);
            }
            List<ModData> mods = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String modId = buf.method_19772();
                String version = buf.method_19772();
                int hashLen = buf.method_10816();
                // Checked before the array is allocated, so a hash length can never ask for more
                // bytes than the buffer holds. A length of 32 with only 20 bytes left throws
                // instead of allocating.
                if (hashLen < 0 || hashLen > buf.readableBytes()) {
                    throw new IndexOutOfBoundsException("Invalid hash length: " + hashLen);
                }
                byte[] hash = new byte[hashLen];
                buf.method_52979(hash);
                mods.add(new ModData(modId, version, hash));
            }
            return new ModListResponsePayload(mods);
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
        
        /**
         * Because hash is a raw array, record equals and hashCode compare it by reference, not by
         * content.
         */
        public record ModData(String modId, String version, byte[] hash) {}
    }
}
