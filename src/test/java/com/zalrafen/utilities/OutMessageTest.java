/*
 * Tests the body layout built by EvsOutMessageUtils: a 4-byte big-endian JSON length, the UTF-8
 * JSON text, then the raw data. The body is kept in an intent extra or, when forced, written to a
 * file whose path the intent carries instead.
 */
package com.zalrafen.utilities;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OutMessageTest {

    /**
     * ByteBuffer reads big-endian by default, and the prefix gives how many bytes after offset 4
     * hold JSON: a prefix of 0,0,0,20 means bytes 4 to 23.
     */
    private static JsonObject json(byte[] body) {
        int length = ByteBuffer.wrap(body, 0, 4).getInt();
        return JsonParser.parseString(new String(body, 4, length, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void outIntentCarriesTypeLengthJsonAndData() {
        JsonObject meta = new JsonObject();
        meta.addProperty("name", "route.gpx");
        byte[] data = {7, 8, 9};
        // The final false, unlike the true in the file test below, keeps the body in the intent's
        // extras, where getMessageData reads it.
        Intent i = EvsOutMessageUtils.createOutIntent(EvsOutMessageUtils.messageType.previewImage, meta, data, false);

        assertEquals(EvsOutMessageUtils.INTENT_OUT_MESSAGE, i.getAction());
        assertEquals(EvsOutMessageUtils.messageType.previewImage, EvsOutMessageUtils.getMessageType(i.getExtras()));
        byte[] body = EvsOutMessageUtils.getMessageData(i.getExtras());
        String expectedJson = meta.toString();
        // The JSON {"name":"route.gpx"} is 20 ASCII characters, so 4 + 20 + 3 = 27 bytes;
        // String.length() equals the byte count only because this text is ASCII.
        assertEquals(4 + expectedJson.length() + 3, body.length);
        assertEquals(meta, json(body));
        assertArrayEquals(data, Arrays.copyOfRange(body, body.length - 3, body.length));
    }

    @Test
    public void binaryOnlyBodyHasZeroLengthPrefix() {
        Intent i = EvsOutMessageUtils.createOutIntent(EvsOutMessageUtils.messageType.imalive, new byte[]{1, 2});
        // With no JSON the prefix is four zero bytes and the data follows at once.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 2}, EvsOutMessageUtils.getMessageData(i.getExtras()));
    }

    @Test
    public void eventResultGoesThroughAFileWhenForced() throws Exception {
        new File(EvsOutMessageUtils.IPC_CACHE_DIR).mkdirs();
        Intent i = EvsOutMessageUtils.createEventResultOutIntent(EvsOutMessageUtils.messageType.wifiListResult,
                "OK", "done", Arrays.asList("home", "work"), new byte[]{5}, true);

        // In file mode the body extra is expected to be absent, so a reader must fall back to the
        // file path extra.
        assertNull(EvsOutMessageUtils.getMessageData(i.getExtras()));
        File file = new File(i.getStringExtra(EvsOutMessageUtils.INTENT_EXTRA_DATA_FROMFILE));
        byte[] body = Files.readAllBytes(file.toPath());
        // The file is deleted right after reading, before any assertion can fail, so no file is
        // left in the cache directory.
        file.delete();
        JsonObject result = json(body);
        assertEquals("OK", result.get("result").getAsString());
        assertEquals("work", result.getAsJsonArray("content").get(1).getAsString());
        assertEquals(5, body[body.length - 1]);
    }
}
