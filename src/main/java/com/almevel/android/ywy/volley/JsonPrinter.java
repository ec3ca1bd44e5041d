/*
 * Turns a JSON string into an indented multi-line string for logging. Gson parses and
 * pretty-prints it, and input it cannot parse comes back unchanged. Each line's leading spaces are
 * then replaced by one copy of indent per level, and every line, the last included, ends with a
 * newline.
 */
package com.almevel.android.ywy.volley;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * 日志用：把 JSON 排成缩进格式
 */
public class JsonPrinter {

    public static String formatJson(String json, String indent) {
        String pretty;
        try {
            pretty = new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return json;
        }
        // Gson indents each level by two spaces; each level gets the given indent instead.
        StringBuilder out = new StringBuilder();
        for (String line : pretty.split("\n")) {
            String body = line.replaceFirst("^ +", "");
            // e.g. four leading spaces give level 2, so indent is written twice.
            int level = (line.length() - body.length()) / 2;
            for (int i = 0; i < level; i++) {
                out.append(indent);
            }
            out.append(body).append('\n');
        }
        return out.toString();
    }
}
