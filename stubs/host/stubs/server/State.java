// Stands in for the databases behind the app's four servers (P, M, the media server, WPush): one
// in-memory JSON tree seeded from stubs/data.json and changed by the requests. Callers lock on it.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Set;
import java.util.HashMap;
import java.util.Map;

class State {

    static final String DATA_FILE = "stubs/data.json";
    /** Every stand-in listens here, and the addresses handed out name it. */
    static final String HOST = "127.0.0.1";

    final JsonObject mData;
    int mPPort;
    int mMPort;
    /** The UserIDs logged in at the media server (its sessions). */
    Set<Integer> mOnline = Collections.emptySet();
    int mMediaPort;
    int mWPushPort;
    /** Uploaded or published files P serves under /files/, by path. */
    final Map<String, byte[]> mFiles = new HashMap<>();

    State() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)) {
            mData = new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    JsonArray list(String name) {
        if (!mData.has(name)) mData.add(name, new JsonArray());
        return mData.getAsJsonArray(name);
    }

    /** The first entry of list `name` whose `field`, read as text, equals `value`; null if none. */
    JsonObject find(String name, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }

    /** One more than the largest int `field` in list `name`, at least `first`. */
    int nextId(String name, String field, int first) {
        int id = first;
        for (JsonElement e : list(name)) id = Math.max(id, e.getAsJsonObject().get(field).getAsInt() + 1);
        return id;
    }

    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }
}
