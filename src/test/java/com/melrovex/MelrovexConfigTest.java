/*
 * Checks that loading the config file fills in defaults for missing keys and rewrites the file
 * with them. It also checks that a file that can't be read is left byte for byte as it was.
 */
package com.melrovex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class MelrovexConfigTest {

    @Test
    void loadReadsTheFileAndWritesItBackWithMissingKeysAtTheirDefaults() throws IOException {
        // The same file path is used by both tests, so each writes its own contents before
        // loading.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("melrovex.json");
        Files.writeString(file, "{\"siphonCoreRadius\": 12}");

        MelrovexConfig.load();
        assertEquals(12, MelrovexConfig.get().siphonCoreRadius);
        // A key absent from the file comes back at its default, 64.
        assertEquals(64, MelrovexConfig.get().siphonRadiusCap);
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(12, written.get("siphonCoreRadius").getAsInt());
        assertEquals(64, written.get("siphonRadiusCap").getAsInt());
        // The rewritten file gains keys the user never wrote, here drainColumnsPerTick at 6.
        assertEquals(6, written.get("drainColumnsPerTick").getAsInt());

        // An empty object resets even a key set by the earlier load, so each load starts from
        // defaults and does not keep the previous values.
        Files.writeString(file, "{}");
        MelrovexConfig.load();
        assertEquals(40, MelrovexConfig.get().siphonCoreRadius);
    }

    @Test
    void aFileThatDoesNotReadIsLeftAsTheUserWroteIt() throws IOException {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("melrovex.json");
        // The value "twelve" is a string where a number is expected, so the file can't be read as
        // a whole, even though siphonRadiusCap is valid.
        String broken = "{\"siphonCoreRadius\": \"twelve\", \"siphonRadiusCap\": 80}";
        Files.writeString(file, broken);

        MelrovexConfig.load();
        // The exact text is compared, so any rewrite, even one only reformatting, fails the test.
        assertEquals(broken, Files.readString(file));
    }
}
