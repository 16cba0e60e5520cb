/*
 * Builds GameProfile objects that carry a signed textures property for a player name, using two
 * HTTP GETs to Mojang's public API. fromName first resolves the name to an account id. Unless a
 * profile for that id is already cached, it then fetches the session data and copies the textures
 * property's value and signature into a new profile. doGet makes both requests, reads the body
 * line by line and parses it as a JSON object, turning I/O, status and JSON syntax failures into a
 * GatewayException. getAlex and getSteve return profiles built from fixed texture strings with no
 * network call.
 */
package cx.wasabi.standshop.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helper class used to build textured GameProfiles from a player name via Mojang's API.
 */
public class ProfileLookup {

    /**
     * Exception used to wrap several input/output exceptions that could occur during the lookup process.
     */
    public static class GatewayException extends Exception {

        /**
         * Carries only a message; the causing exception is not attached, so callers see just the
         * text.
         */
        public GatewayException(String message) {
            super(message);
        }
    }

    /**
     * Shared by every doGet call; the parser keeps no per-request state.
     */
    private static final JsonParser jsonParser = new JsonParser();

    /**
     * General GET method to query Mojang's API
     *
     * @param uri : Request URI
     * @return : Mojang's response in form of a JsonObject.
     * @throws GatewayException : If any issues occur during the request.
     */
    private static JsonObject doGet(String uri) throws GatewayException {
        String body;

        try {
            URL url = new URL(uri);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(true);

            // For statuses of 400 and above HttpURLConnection throws IOException from
            // getInputStream, so those end in the URL Inaccessible message; the status check below
            // catches other non-200 codes, such as 204.
            int status = con.getResponseCode();
            InputStream stream = con.getInputStream();
            StringBuffer content = new StringBuffer();
            // The stream is closed however this ends, a wrong status or a failed read too.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
                // The GatewayException thrown here is not an IOException, so it passes the catch
                // below and reaches the caller with the HTTP status in its message.
                if (status != 200)
                    throw new GatewayException("HTTP " + status + " while accessing " + uri);

                String inputLine;

                // Lines are joined without their line breaks, which JSON parsing does not need.
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
            }
            con.disconnect();
            body = content.toString();

        } catch (IOException e) {
            throw new GatewayException("URL Inaccessible: " + uri);
        }

        try {
            return jsonParser.parse(body).getAsJsonObject();

        } catch (JsonParseException e) {
            throw new GatewayException("Failed to parse JSON after GET (" + uri + ")");
        }
    }

    /**
     * Keyed by the account id from the first request, not by name, so every call still makes the
     * name lookup and only the session request is skipped. Entries are never evicted; the map is
     * concurrent, as lookups run on the chat threads of several players at once.
     */
    private static final ConcurrentHashMap<String, GameProfile> cachedResponses = new ConcurrentHashMap<>();

    public static GameProfile fromName(String name) throws GatewayException {

        String uid;
        JsonObject userInfo, skinInfo;

        try {
            // UTF-8 is always supported by Java, so the ignored catch is never taken; the encoded
            // name is also the name given to the new profile.
            name = URLEncoder.encode(name, "UTF-8");

        } catch (UnsupportedEncodingException ignored) {}

        userInfo = doGet("https://api.mojang.com/users/profiles/minecraft/" + name);
        // The id from the first response keys the cache and goes into the session URL.
        uid = userInfo.get("id").getAsString();

        // Check and put are separate steps, so two calls for the same account at once can both
        // miss, both make the session request, and the later put replaces the earlier profile.
        if (cachedResponses.containsKey(uid))
            return cachedResponses.get(uid);

        // unsigned=false asks the session server to include a signature with each property.
        skinInfo = doGet("https://sessionserver.mojang.com/session/minecraft/profile/" + uid + "?unsigned=false");
        // The lambda can only change effectively final holders, hence AtomicReference; if several
        // properties are named textures, the last one wins.
        AtomicReference<String> textureValue = new AtomicReference<>(null);
        AtomicReference<String> textureSignature = new AtomicReference<>(null);

        skinInfo.getAsJsonArray("properties").forEach(element -> {
            JsonObject properties = element.getAsJsonObject();
            if (properties.getAsJsonPrimitive("name").getAsString().equals("textures")) {
                textureValue.set(properties.getAsJsonPrimitive("value").getAsString());
                textureSignature.set(properties.getAsJsonPrimitive("signature").getAsString());
            }});

        // Both parts are needed to build the signed Property.
        if (textureValue.get() == null || textureSignature.get() == null)
            throw new GatewayException("Session data for UUID " + uid + " is missing texture value or signature");

        // The profile gets a fresh random UUID rather than the account id, so cached and new
        // profiles do not carry the player's real id.
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        profile.getProperties().put("textures", new Property("textures", textureValue.get(), textureSignature.get()));

        cachedResponses.put(uid, profile);

        return profile;
    }

    /**
     * Builds a profile from a fixed texture value and signature without any request; each call
     * returns a new profile with a new random UUID.
     */
    public static GameProfile getAlex() {
        GameProfile ret = new GameProfile(UUID.randomUUID(), "Steve");
        ret.getProperties().put("textures", new Property("textures",
                "eyJ0aW1lc3RhbXAiOjE1Nzc3NDc3MDM2NzQsInByb2ZpbGVJZCI6ImMxYWYxODI5MDYwZTQ0OGRhNjYwOWRmZGM2OGEzOWE4IiwicHJvZmlsZU5hbWUiOiJCQVJLeDQiLCJzaWduYXR1cmVSZXF1aXJlZCI6dHJ1ZSwidGV4dHVyZXMiOnsiU0tJTiI6eyJ1cmwiOiJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlL2ZiOWFiMzQ4M2Y4MTA2ZWNjOWU3NmJkNDdjNzEzMTJiMGYxNmE1ODc4NGQ2MDY4NjRmM2IzZTljYjFmZDdiNmMiLCJtZXRhZGF0YSI6eyJtb2RlbCI6InNsaW0ifX19fQ==",
                "iCp20y1BzuwlIIM9TR0r0UQf2dKnM5h0qSVVBmOoN3d4NS9dWVKoY2IyYkb6BukF6XjQ/HgdXqNGEdJpggUJqUd67acFhZhLV6XXpAWg2scBC5cm/sbvC4c3Dj3B8/xWtjyZpM4dv12NOBbQAcZBFWYU1pSmwyJRkF2bcBwcD/WkrQqM8OvvkSrPsYWg2ZHgJPOElIbGr2Qbo+cTCLK8cEaruWSDT9PGzqLp0YKr6r4zonA0H08fJtNrKGY6tx8NkpJWA/5OTgsyldbChQmIUUVG1rxM9NnOBX9HsWe2WGt/FJ7yI0vHgML+dSmrjA071nZ3+Arue6I6XowjcUaWndQ2g/POhqMHkohIqXGgmXio0oGgZSW7gbDWztB/s52n4Xt/LEraypLzHRbwyYLqwW12fpjwq7sUE47UjteUO3QmXu/ZFAVpdVjkMRNS038MrZIJeoTXK3FtkmTl6LIucXfYA6mK7yUF8ueacgT0rzrb4VQKXSW9jAnAYPFclaiITkcZS1mx1mTSftAWQYaCzPvIyNycE9aEAjxWQHwJ6GMR6VXAF6LbIbaLtqBJw9DoksUw3CX7Hszwsw06ec4n+WG1LUmPWXRuPszdiTGQFmXIGZeAlDKahTDIHYlKvXgAg84mVVY/qIxAqcmPwwhtbhYut9pz5rRUNH2NjCCgHyc="));
        return ret;
    }

    /**
     * Works like getAlex, with a different fixed texture pair.
     */
    public static GameProfile getSteve() {
        GameProfile ret = new GameProfile(UUID.randomUUID(), "Steve");
        ret.getProperties().put("textures", new Property("textures",
                "ewogICJ0aW1lc3RhbXAiIDogMTYwNjcxNDE4NjczMSwKICAicHJvZmlsZUlkIiA6ICJhMjk1ODZmYmU1ZDk0Nzk2OWZjOGQ4ZGE0NzlhNDNlZSIsCiAgInByb2ZpbGVOYW1lIiA6ICJWaWVydGVsdG9hc3RpaWUiLAogICJzaWduYXR1cmVSZXF1aXJlZCIgOiB0cnVlLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTYzNDM4OTUzYTc4MmRhNzY5NDgwYjBhNDkxMjVhOTJlMjU5MjA3NzAwY2I4ZTNlMWFhYzM4ZTQ3MWUyMDMwOCIKICAgIH0KICB9Cn0=",
                "azuAmtjm1Mg/4x3RIwQjmiIH8cN9RLBstpjHCUjkDIH+Yh4NEqm0Qnlwg5hH/Sf0wWQBCVr11bP9nEEeD5b3hTB2q8wOZeZBJzLDxoSlzB+C71U1lKrPf7pJqZ1fnSXORQ4cArAwM9vQz+GQB6BLV0OdbnAi2uV9yPc45HB5Y6gmWZZiJnk+NFsZ6uUO+nOd7ARcPV1C0hE7Pzo1568N8CWYJGMz+1KbQGmiY/cJSfDitO9Cl6QAx+zNImAMqw1NtOe1HlAhUkDA3XnGNuy0Gj7l2dZNj3g/Td6uK1msl/LeL9inNRNSw9YCQoll38mqRDLeYdlNiT8DxQAkz50z9VdPaF3oYhCLsq3XxsysWz4HlYXsrB78Ejm5k9bJtc9NqdgCdoITu4A/4BDRH+pK6So9Wc1ZX1I9tDxybRlA84ImJcfFZrqZdUFMLf7O6X1r3BSzLMbkHlPjvUvRKPDfAb5qo6BiUp00duZvgWhW1ed3M6IC+8CgsCO6hVJ+QlOEUebZtpCXbBUxXDovVLbvlh2d0fPdy8dv45X1XvPOTQauKZie/nDvDTytryVwFhE2NCp++gBdKR/M3FJFcLNOwnLVwfggGAWV2LvkHoAx9/kX1jHjKgahvy6w+tbsYBLGKMNOficzvNExlB+BC/B6Gs2rmoCQ4jFlIjei2p/haNo="));
        return ret;
    }
}
