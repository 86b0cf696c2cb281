// Stand-in for the Ximalaya open SDK (not served): only the members this app calls.
// Each request asks the Ximalaya open API at api.ximalaya.com, through the app's one setting
// place for addresses (other/AppConfig: the stand-in server when app.server is set), off the main
// thread, and answers the callback on the main thread: onSuccess with the page read from the
// JSON answer, or onError with the HTTP status or the failure.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavia.lookmovieenglish.other.AppConfig;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CommonRequest {
    private static final String API = "https://api.ximalaya.com";
    public static final int ERROR_NETWORK = 604;
    private static final ExecutorService NET = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ximalaya-request");
        t.setDaemon(true);
        return t;
    });

    private interface Reader<T> {
        T read(JsonObject answer);
    }

    private CommonRequest() {
    }

    /** Albums of a category: category_id, tag_name, calc_dimension, page, count. */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        request("/albums/list", params, callBack, answer -> {
            AlbumList list = new AlbumList();
            list.setAlbums(albums(answer));
            list.setTotalPage(answer.get("total_page").getAsInt());
            return list;
        });
    }

    /** Tracks of an album: album_id, sort, page, count. */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        request("/albums/browse", params, callBack, answer -> {
            List<Track> tracks = new ArrayList<>();
            for (JsonElement e : answer.getAsJsonArray("tracks")) {
                JsonObject o = e.getAsJsonObject();
                Track t = new Track();
                t.setTrackTitle(o.get("track_title").getAsString());
                t.setPlayCount(o.get("play_count").getAsLong());
                t.setDuration(o.get("duration").getAsInt());
                t.setCreatedAt(Instant.parse(o.get("created_at").getAsString()).toEpochMilli());
                t.setCoverUrlSmall(o.get("cover_url_small").getAsString());
                t.setPlayUrl32(o.get("play_url_32").getAsString());
                tracks.add(t);
            }
            TrackList list = new TrackList();
            list.setTracks(tracks);
            return list;
        });
    }

    /** Albums found by a search: q, page, count. */
    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        request("/search/albums", params, callBack, answer -> {
            SearchAlbumList list = new SearchAlbumList();
            list.setAlbums(albums(answer));
            list.setTotalPage(answer.get("total_page").getAsInt());
            return list;
        });
    }

    private static List<Album> albums(JsonObject answer) {
        List<Album> albums = new ArrayList<>();
        for (JsonElement e : answer.getAsJsonArray("albums")) {
            JsonObject o = e.getAsJsonObject();
            Album a = new Album();
            a.setId(o.get("id").getAsLong());
            a.setAlbumTitle(o.get("album_title").getAsString());
            a.setAlbumIntro(o.get("album_intro").getAsString());
            a.setCoverUrlLarge(o.get("cover_url_large").getAsString());
            a.setPlayCount(o.get("play_count").getAsLong());
            a.setIncludeTrackCount(o.get("include_track_count").getAsLong());
            albums.add(a);
        }
        return albums;
    }

    /**
     * Only the given parameters are sent. The SDK's CommonRequest must first be initialised with
     * the app's key and secret, and it adds them and a signature to every request.
     */
    private static <T> void request(String path, Map<String, String> params, IDataCallBack<T> callBack, Reader<T> reader) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        String address = AppConfig.INSTANCE.url(API + path) + query;
        Handler main = new Handler(Looper.getMainLooper());
        NET.execute(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                int status = c.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    main.post(() -> callBack.onError(status, "HTTP " + status));
                    return;
                }
                String text;
                try (InputStream in = c.getInputStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                T result = reader.read(JsonParser.parseString(text).getAsJsonObject());
                main.post(() -> callBack.onSuccess(result));
            } catch (IOException | RuntimeException e) {
                main.post(() -> callBack.onError(ERROR_NETWORK, String.valueOf(e)));
            }
        });
    }
}
