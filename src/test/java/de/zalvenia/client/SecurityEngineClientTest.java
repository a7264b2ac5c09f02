/*
 * Builds a game folder with two generated mod jars, runs Main on it and compares what the server
 * callback prints, and also feeds hand-built buffers to the mod list response decoder. a.jar holds
 * mod zeta, which names SecurityEngineClient as its client entrypoint and nests a jar with mod
 * nested, and b.jar holds mod alpha. The expected list has only the two top-level mods in jar-name
 * order, each with the SHA-256 of its whole jar file.
 */
package de.zalvenia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import net.minecraft.class_9129;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityEngineClientTest {
    @TempDir
    Path dir;

    static byte[] jar(String id, String more, byte[] nested) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            // The version is the id's length, so zeta gets 4 and alpha gets 5, the numbers the
            // expected output checks.
            zip.write(("{\"id\":\"" + id + "\",\"version\":\"" + id.length() + "\"" + more + "}").getBytes());
            if (nested != null) {
                zip.putNextEntry(new ZipEntry("n.jar"));
                zip.write(nested);
            }
        }
        return out.toByteArray();
    }

    String serverOutput(String requestType) throws Exception {
        Path mods = Files.createDirectories(dir.resolve("mods"));
        Files.write(mods.resolve("a.jar"), jar("zeta", ",\"jars\":[{\"file\":\"n.jar\"}],\"entrypoints\":"
                + "{\"client\":[\"de.zalvenia.client.SecurityEngineClient\"]}", jar("nested", "", null)));
        Files.write(mods.resolve("b.jar"), jar("alpha", "", null));
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            Main.main(new String[] {dir.toString(), requestType});
        } finally {
            // Restored in finally so a throwing Main still leaves later tests printing to the real
            // stdout.
            System.setOut(stdout);
        }
        return out.toString();
    }

    String sha256(String jar) throws Exception {
        byte[] bytes = Files.readAllBytes(dir.resolve("mods").resolve(jar));
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    @Test
    void modListRequestGetsEachTopLevelModWithTheHashOfItsJar() throws Exception {
        String output = serverOutput("REQUEST_MODLIST");
        assertEquals("Server received 2 mods:\nzeta 4 " + sha256("a.jar") + "\nalpha 5 " + sha256("b.jar") + "\n", output);
    }

    @Test
    void otherRequestGetsNoReply() throws Exception {
        assertEquals("", serverOutput("OTHER"));
    }

    /**
     * Returns the message of the IndexOutOfBoundsException the decoder must throw, and fails the
     * test if nothing is thrown.
     */
    static String decodeError(class_9129 buf) {
        return assertThrows(IndexOutOfBoundsException.class,
                () -> SecurityEngineClient.ModListResponsePayload.CODEC.decode(buf)).getMessage();
    }

    @Test
    void decoderRejectsLengthsBeyondTheBytesLeft() {
        class_9129 buf = new class_9129(Unpooled.buffer());
        // A count of 5 with no bytes after it must be rejected, with the count in the message.
        buf.method_10804(5);
        assertEquals("Invalid mod count: 5", decodeError(buf));
        // Appended after the rejected count: one mod with id a and version 1 whose hash length,
        // 1000, is larger than the 40 bytes that follow.
        buf.method_10804(1);
        buf.method_10814("a");
        buf.method_10814("1");
        buf.method_10804(1000);
        buf.method_52983(new byte[40]);
        assertEquals("Invalid hash length: 1000", decodeError(buf));
    }
}
