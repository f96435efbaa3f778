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

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void loadWritesDefaultsThenReadsChangesBackAndRefillsMissingKeys() throws IOException {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("melrovex.json");
        Files.deleteIfExists(file);

        MelrovexConfig.load();
        JsonObject written = read(file);
        assertEquals(40, written.get("siphonCoreRadius").getAsInt());
        assertEquals(64, written.get("siphonRadiusCap").getAsInt());

        written.addProperty("siphonCoreRadius", 12);
        written.remove("siphonRadiusCap");
        Files.writeString(file, written.toString());

        MelrovexConfig.load();
        assertEquals(12, MelrovexConfig.get().siphonCoreRadius);
        assertEquals(64, MelrovexConfig.get().siphonRadiusCap);
        assertEquals(12, read(file).get("siphonCoreRadius").getAsInt());
        assertEquals(64, read(file).get("siphonRadiusCap").getAsInt());
    }
}
