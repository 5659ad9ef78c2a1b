package com.weltadex.news.model;

import android.util.Patterns;

import com.google.gson.JsonParseException;
import com.weltadex.news.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class APIConstants {

    // Seitentypen für IVW; der Index zeigt in Tenant.ivwCodes
    public enum IOLViewType {
        Summary, Reader, Gallery, Video;

        public int getIndex() {
            return ordinal();
        }
    }

    private static final String VOTE_CATEGORY = "VOTE";

    // Bildnamen aus der API, die auf mitgelieferte Drawables zeigen
    public static final Map<String, Integer> CATEGORY_IMG_RES = new HashMap<>();

    static {
        CATEGORY_IMG_RES.put("search_eingabe", R.drawable.search_eingabe);
        CATEGORY_IMG_RES.put("local_eingabe", R.drawable.local_eingabe);
        CATEGORY_IMG_RES.put("vote_cell", R.drawable.vote_cell);
        CATEGORY_IMG_RES.put("default_image", R.drawable.default_image);
    }

    // Schlüssel für die Statistik: lokale und Suchkategorien mit Präfix, Leerzeichen als '_'
    public static String getCategoryName(String name, boolean local, boolean search) {
        return (local ? "Local_" : search ? "Search_" : "") + String.valueOf(name).replace(' ', '_');
    }

    // Datumsformat der API (UTC), z.B. 1970-01-01T00:00:00
    public static Date getDateFromString(String str) {
        if (str == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(str);
        } catch (ParseException e) {
            // wie Gsons eigene Datumsbehandlung: ein unlesbares Datum macht das Dokument ungültig (NewsClient gibt null)
            throw new JsonParseException(str, e);
        }
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isVoteCategory(String categoryId) {
        return VOTE_CATEGORY.equals(categoryId);
    }
}
