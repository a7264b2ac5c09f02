package de.zalvenia.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Collects id, version and a SHA-256 of the JAR for every top-level Fabric mod, in the loader's
 * order.
 */
public class ModScanner {

    public static class ModInfo {
        public final String modId;
        public final String version;
        public final byte[] hashBytes; // Binary SHA-256, empty if unavailable

        public ModInfo(String modId, String version, byte[] hashBytes) {
            this.modId = modId;
            this.version = version;
            this.hashBytes = hashBytes;
        }
    }

    public static List<ModInfo> scanInstalledMods() {
        List<ModInfo> modList = new ArrayList<>();
        
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            // Skip nested/embedded mods
            // Nested mods are left out of the list entirely, not sent with an empty hash.
            if ("NESTED".equals(mod.getOrigin().getKind().toString())) {
                continue;
            }
            
            String modId = mod.getMetadata().getId();
            String version = mod.getMetadata().getVersion().getFriendlyString();
            byte[] hash = calculateModHash(mod);
            
            // calculateModHash never returns null and gives an empty array on every failure, so
            // each non-nested mod still gets exactly one entry.
            if (hash != null && hash.length > 0) {
                modList.add(new ModInfo(modId, version, hash));
            } else {
                // Mods without a hashable JAR file are sent with an empty hash
                modList.add(new ModInfo(modId, version, new byte[0]));
            }
        }
        
        return modList;
    }

    private static byte[] calculateModHash(ModContainer mod) {
        try {
            // Checked again here so the method returns empty for nested mods even when called
            // outside scanInstalledMods.
            // Skip nested/embedded mods - they don't have their own JAR files
            if ("NESTED".equals(mod.getOrigin().getKind().toString())) {
                return new byte[0];
            }
            
            // Try to find the mod's JAR file
            Optional<Path> modPath = mod.getOrigin().getPaths().stream().findFirst();
            
            if (modPath.isEmpty()) {
                SecurityEngineClient.LOGGER.warn("[Security Engine Client] Could not find path for mod: {}", mod.getMetadata().getId());
                return new byte[0];
            }
            
            Path jarPath = modPath.get();
            
            // Skip if it's a directory
            if (Files.isDirectory(jarPath)) {
                return new byte[0];
            }
            
            // Calculate SHA-256 hash of the JAR file
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The whole JAR is read into memory before hashing; a 40 MB file means a 40 MB array.
            // The digest is always 32 bytes.
            return digest.digest(Files.readAllBytes(jarPath));
            
        } catch (NoSuchAlgorithmException | IOException e) {
            // Errors become an empty hash, so one unreadable JAR does not drop the whole list.
            SecurityEngineClient.LOGGER.error("[Security Engine Client] Failed to calculate hash for mod: {}", mod.getMetadata().getId(), e);
            return new byte[0];
        }
    }
}
