/*
 * Provides URL string helpers: UTF-8 percent-encoding with %20 for spaces, UTF-8 decoding, and
 * Uri-based encoding that leaves the listed reserved characters untouched.
 */
package com.weltadex.news.tools;

import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtils {

    private static String LOG_TAG = StringUtils.class.getSimpleName();

    private static String URL_RESERVED_CHARACTERS="!*'();:@&=+$,/?#[]%";

    public static String urlEncode(String text) {
        // A null input is returned as it is, and on an encoding failure the raw text is returned.
        String encoded = text;
        if (text != null) {
            try {
                // For example, "a b+c" encodes to "a+b%2Bc" and then becomes "a%20b%2Bc". A
                // literal plus is already %2B, so only the spaces change.
                encoded = URLEncoder.encode(text, "UTF-8");
                // we don't want '+' for spaces
                encoded = encoded.replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
        return encoded;
    }

    public static String urlDecode(String text) {
        // A null input gives null, while an encoding failure gives an empty string.
        String decoded = null;
        try {
            if (text != null) {
                decoded = URLDecoder.decode(text, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, e.getMessage());
            decoded = "";
        }
        return decoded;
    }

    public static String urlReplaceSpecialChar(String inputURL)
	{
		// Characters in URL_RESERVED_CHARACTERS, '%' included, are kept, so existing escapes
		// survive while spaces and non-ASCII characters are encoded.
		return Uri.encode(inputURL, URL_RESERVED_CHARACTERS);
	}
}
