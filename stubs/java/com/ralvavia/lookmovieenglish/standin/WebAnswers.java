// Stand-in for the web services the app calls (not reachable here): the iciba dictionary API
// and daily sentence, the kekenet dictionary page, the youdao word voice and the GBK subtitle
// files, each answer computed from the small data files under stubs/data/web/.
package com.ralvavia.lookmovieenglish.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

class WebAnswers {
    /** Stands for the server's base URL in the data; filled in when answering. */
    static final String BASE = "${base}";
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final File dir;
    private final Map<String, JsonObject> words = new HashMap<>();
    private final JsonArray sentences;

    WebAnswers(File webDir) throws IOException {
        dir = webDir;
        for (JsonElement e : read("words.json")) {
            JsonObject w = e.getAsJsonObject();
            words.put(w.get("word").getAsString().toLowerCase(Locale.ROOT), w);
        }
        sentences = read("sentences.json");
    }

    private JsonArray read(String name) throws IOException {
        byte[] b = Files.readAllBytes(new File(dir, name).toPath());
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static String voiceUrl(String text, int type) {
        return BASE + "/dict.youdao.com/dictvoice?audio=" + encode(text) + "&type=" + type;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** dict-co.iciba.com/api/dictionary.php?w=&type=json: the fields WordDialog parses. */
    String icibaWord(String word) {
        JsonObject answer = new JsonObject();
        answer.addProperty("word_name", word);
        JsonObject w = words.get(word.toLowerCase(Locale.ROOT));
        if (w == null) return answer.toString();
        JsonObject symbol = new JsonObject();
        symbol.add("ph_en", w.get("ph_en"));
        symbol.add("ph_am", w.get("ph_am"));
        symbol.addProperty("ph_other", "");
        symbol.addProperty("ph_en_mp3", voiceUrl(word, 1));
        symbol.addProperty("ph_am_mp3", voiceUrl(word, 2));
        symbol.addProperty("ph_tts_mp3", voiceUrl(word, 2));
        symbol.add("parts", w.get("parts"));
        JsonArray symbols = new JsonArray();
        symbols.add(symbol);
        answer.addProperty("is_CRI", 1);
        answer.add("symbols", symbols);
        return answer.toString();
    }

    /** dict.kekenet.com/en/{word}: the page WordDictActivity and WordQueryActivity read with jsoup. */
    String kekenetPage(String word) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(word)).append(" - 可可英语词典</title></head><body>\n<div class=\"border\">\n");
        JsonObject w = words.get(word.toLowerCase(Locale.ROOT));
        if (w == null) {
            h.append("<p>抱歉，没有找到与您查询的“").append(esc(word)).append("”相符的内容</p>\n</div></body></html>\n");
            return h.toString();
        }
        h.append("<div class=\"titWord\"><h2>").append(esc(word)).append("</h2>")
                .append("<span class=\"phn\">英 [").append(esc(w.get("ph_en").getAsString())).append("]</span> ")
                .append("<span class=\"phn\">美 [").append(esc(w.get("ph_am").getAsString())).append("]</span></div>\n");
        StringBuilder meanings = new StringBuilder(), summary = new StringBuilder();
        for (JsonElement p : w.getAsJsonArray("parts")) {
            String line = p.getAsJsonObject().get("part").getAsString() + " "
                    + join(p.getAsJsonObject().getAsJsonArray("means"), "；");
            meanings.append("<li>").append(esc(line)).append("</li>");
            summary.append(summary.length() == 0 ? "" : " ").append(esc(line));
        }
        h.append("<div class=\"iocn\">").append(play(voiceUrl(word, 2))).append(summary).append("</div>\n");
        section(h, "英汉解释", meanings.toString());
        StringBuilder examples = new StringBuilder();
        for (JsonElement e : w.getAsJsonArray("examples")) {
            String en = e.getAsJsonObject().get("en").getAsString();
            examples.append("<div>").append(play(voiceUrl(en, 2))).append(mark(esc(en), word))
                    .append("<br>").append(esc(e.getAsJsonObject().get("cn").getAsString())).append("</div>");
        }
        section(h, "参考例句", examples.toString());
        section(h, "同义词", "<li>" + esc(join(w.getAsJsonArray("synonyms"), ", ")) + "</li>");
        section(h, "英英解释", items(w.getAsJsonArray("en_en")));
        section(h, "网络释义", items(w.getAsJsonArray("web")));
        return h.append("</div></body></html>\n").toString();
    }

    private static void section(StringBuilder h, String title, String content) {
        h.append("<h1 class=\"s_column\">").append(title).append("</h1>\n<ul class=\"s_ul\">")
                .append(content).append("</ul>\n");
    }

    private static String play(String url) {
        return "<a href=\"javascript:;\" onclick=\"asplay_h5('" + esc(url) + "');return false;\"></a>";
    }

    private static String mark(String sentence, String word) {
        return sentence.replaceAll("(?i)\\b(" + Pattern.quote(word) + ")\\b", "<b>$1</b>");
    }

    private static String items(JsonArray a) {
        StringBuilder s = new StringBuilder();
        for (JsonElement e : a) s.append("<li>").append(esc(e.getAsString())).append("</li>");
        return s.toString();
    }

    private static String join(JsonArray a, String sep) {
        StringBuilder s = new StringBuilder();
        for (JsonElement e : a) s.append(s.length() == 0 ? "" : sep).append(e.getAsString());
        return s.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** sentence.iciba.com: the day's sentence; the date is any yyyy-MM-dd value in the query. */
    String dailySentence(Map<String, String> params) {
        String date = LocalDate.now().toString();
        for (String v : params.values()) {
            if (DATE.matcher(v).matches()) date = v;
        }
        // Unlike the daily feed, which has its own sentence for each date, the sentence comes from
        // a short list by day of year: 2024-02-01 is day 32, so with 5 sentences it is index 32 %
        // 5 = 2, and the list repeats; the last yyyy-MM-dd query value wins, else today.
        int day = LocalDate.parse(date).getDayOfYear();
        JsonObject s = sentences.get(day % sentences.size()).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("sid", String.valueOf(day));
        answer.addProperty("title", date);
        answer.addProperty("dateline", date);
        answer.add("content", s.get("content"));
        answer.add("note", s.get("note"));
        answer.add("translation", s.get("note"));
        answer.addProperty("tts", voiceUrl(s.get("content").getAsString(), 2));
        answer.addProperty("picture", BASE + "/files/img/sentence.png");
        answer.addProperty("picture2", BASE + "/files/img/sentence.png");
        answer.addProperty("caption", "词霸每日一句");
        return answer.toString();
    }

    /** lrc/{name}: a subtitle file from web/lrc (kept as UTF-8 there), sent in GBK. */
    byte[] lrc(String name) throws IOException {
        File f = new File(new File(dir, "lrc"), name);
        if (name.contains("..") || !f.isFile()) return null;
        // String.getBytes puts '?' for any character GBK cannot hold, so such text in the data
        // does not come through as written.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).getBytes(Charset.forName("GBK"));
    }

    /** dict.youdao.com/dictvoice: a short tone as 8 kHz 16-bit mono WAV, pitched by the text. */
    static byte[] voice(String text) {
        // Where the service speaks the text, this gives a 0.4 s tone (3200 samples at 8000 Hz)
        // whose pitch alone depends on the text: floorMod keeps it in 300..799 Hz even for a
        // negative hashCode, e.g. -7 gives 793 Hz.
        int rate = 8000, samples = rate * 2 / 5;
        double hz = 300 + Math.floorMod(text.hashCode(), 500);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples * 2, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            le(out, (int) (6000 * Math.sin(2 * Math.PI * hz * i / rate)), 2);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(v >> (8 * i));
    }
}
