// Stand-in for the Ximalaya open API (not reachable here): the three calls the older listening
// screens make through the SDK stand-in (com.ximalaya...CommonRequest), each answer computed from
// stubs/data/ximalaya/albums.json and tracks.json: albums of a category and tag, an album's
// tracks, albums whose title holds a word; each a page of "count" rows with the page count.
package com.ralvavia.lookmovieenglish.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

class XimalayaAnswers {
    private final JsonArray albums;
    private final JsonArray tracks;

    XimalayaAnswers(File dir) throws IOException {
        albums = read(new File(dir, "albums.json"));
        tracks = read(new File(dir, "tracks.json"));
    }

    private static JsonArray read(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** /albums/list, /albums/browse or /search/albums; null for any other path. */
    String answer(String path, Map<String, String> params) {
        switch (path) {
            case "/albums/list": {
                String category = params.getOrDefault("category_id", "");
                String tag = params.getOrDefault("tag_name", "");
                List<JsonObject> hits = albums(a -> a.get("category_id").getAsString().equals(category)
                        && (tag.isEmpty() || a.getAsJsonArray("tags").toString().contains("\"" + tag + "\"")));
                // calc_dimension 1: the most played first.
                if ("1".equals(params.get("calc_dimension"))) {
                    hits.sort(Comparator.comparingLong((JsonObject a) -> a.get("play_count").getAsLong()).reversed());
                }
                return page("albums", hits, params).toString();
            }
            case "/search/albums": {
                String q = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                return page("albums", albums(a -> a.get("album_title").getAsString().toLowerCase(Locale.ROOT).contains(q)), params).toString();
            }
            case "/albums/browse": {
                long id = Long.parseLong(params.getOrDefault("album_id", "0"));
                List<JsonObject> hits = new ArrayList<>();
                for (int i = 0; i < tracks.size(); i++) {
                    JsonObject t = tracks.get(i).getAsJsonObject();
                    if (t.get("album_id").getAsLong() != id) continue;
                    JsonObject track = t.deepCopy();
                    // Track ids are made up here as album id × 1000 + position from 1, so album
                    // 7's third track is 7003. The real API gives tracks their own ids.
                    track.addProperty("id", id * 1000 + hits.size() + 1);
                    track.add("cover_url_small", album(id).get("cover_url_large"));
                    hits.add(track);
                }
                // The data lists each album's tracks in order; "desc" gives the newest first.
                if ("desc".equals(params.get("sort"))) Collections.reverse(hits);
                JsonObject answer = page("tracks", hits, params);
                answer.addProperty("album_id", id);
                return answer.toString();
            }
            default:
                return null;
        }
    }

    private JsonObject album(long id) {
        for (JsonElement e : albums) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    /** The albums that pass, each with the number of its tracks. */
    private List<JsonObject> albums(Predicate<JsonObject> test) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : albums) {
            JsonObject a = e.getAsJsonObject();
            if (!test.test(a)) continue;
            JsonObject album = a.deepCopy();
            long n = 0;
            for (JsonElement t : tracks) n += t.getAsJsonObject().get("album_id").getAsLong() == a.get("id").getAsLong() ? 1 : 0;
            album.addProperty("include_track_count", n);
            hits.add(album);
        }
        return hits;
    }

    /** Page "page" (from 1) of "count" rows, with total_page and total_count. */
    private static JsonObject page(String key, List<JsonObject> rows, Map<String, String> params) {
        int count = Math.max(1, Integer.parseInt(params.getOrDefault("count", "20")));
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * count; i < rows.size() && i < page * count; i++) items.add(rows.get(i));
        JsonObject answer = new JsonObject();
        answer.addProperty("total_page", (rows.size() + count - 1) / count);
        answer.addProperty("total_count", rows.size());
        answer.addProperty("current_page", page);
        answer.add(key, items);
        return answer;
    }
}
