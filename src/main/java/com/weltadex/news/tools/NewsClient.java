/*
 * Sends form-encoded POST requests to the configured news server and turns the JSON replies into
 * ServerResponse objects. Each public method builds a name=value body with appendParam and hands
 * it to loadUrl. loadUrl adds version, language and screen, picks the REST endpoint from the
 * request-type label, posts the body and parses the reply through NewsParser. Every failure path
 * returns null after reporting to Analytics. The connection field is shared with abortLoad so that
 * another thread can cut off a running request, and ignoreError then suppresses the resulting
 * error reports.
 */
package com.weltadex.news.tools;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.weltadex.news.model.Category;
import com.weltadex.news.model.ServerResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class NewsClient {

  private static String LOG_TAG = NewsClient.class.getSimpleName();

  private final NewsParser newsParser;
  /**
   * Display size as width x height x density, e.g. 1080x1920x3.0. It stays null if reading the
   * display metrics throws, and appendParam then leaves it out of every request.
   */
  private String screen;
  private String version;
  private final String server;

  public NewsClient(Context context) {
    newsParser = new NewsParser();
    server = AppSettings.getIntance(context).getNewsServer();

      try {
        DisplayMetrics m = UiUtils.getDisplayMetrics(context);
        screen = m.widthPixels + "x" + m.heightPixels + "x" + m.density;

        version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
        // Sent as the version whenever the lookup fails; if the failure came from the display
        // metrics, screen is also left null.
        version = "1.nn";
        Log.v(LOG_TAG, e.getMessage());
    }
  }

  public ServerResponse loadArticles(
      String accessToken,
      boolean longSummary,
      String country,
      String addSearch,
      String removeSearch,
      String addLocal,
      String removeLocal,
      String addCategory,
      String removeCategory,
      String articleid,
      String readids,
      String lastCats,
      String inAppToken,
      String inAdToken,
      String lastConfig,
      String eventSubscription,
      String loyaltyPoints) {

    StringBuffer content = new StringBuffer();

    appendParam(content, "accesstoken", accessToken);
    if (longSummary) {
      appendParam(content, "size", "5");
    } else {
      appendParam(content, "size", "4");
    }
    appendParam(content, "country", country);
    appendParam(content, "search", addSearch);
    appendParam(content, "removesearch", removeSearch);
    appendParam(content, "local", addLocal);
    appendParam(content, "removelocal", removeLocal);
    appendParam(content, "category", addCategory);
    appendParam(content, "removecategory", removeCategory);
    appendParam(content, "articleid", articleid);
    appendParam(content, "read", readids);
    appendParam(content, "lastcats", lastCats);
    appendParam(content, "inapptoken", inAppToken);
    appendParam(content, "inadtoken", inAdToken);
    appendParam(content, "lastconfig", lastConfig);
    
    // eventSubscription is appended as it stands, without URL encoding, so the caller must pass
    // one or more ready-made name=value pairs.
    if (!TextUtils.isEmpty(eventSubscription)) {
      if (content.length() > 0) {
        content.append("&");
      }
      content.append(eventSubscription);
    }

    appendParam(content, "loyaltyPoints", loyaltyPoints);
    
    return loadUrl(TYPE_ARTICLES, content);
  }

  public ServerResponse loadMoreArticles(String accessToken, String... categoryIds) {
    ServerResponse serverResponse = null;
    StringBuffer content = new StringBuffer();
    appendParam(content, "accesstoken", accessToken);

    // Without a category id nothing is sent, and null is returned after the error is tracked.
    if (categoryIds == null || categoryIds.length == 0) {
      Analytics.getInstance().trackError(TYPE_MORE + "CATID is missing");
    } else {
      appendParam(content, "catid", categoryIds[0]);
      // Ids after the first form one comma-separated ignoredids value, each encoded on its own.
      // For example, ids c1, x, y give catid for c1 and then x,y written directly after the
      // ignoredids key that appendParam adds.
      if (categoryIds.length > 1) {
        appendParam(content, "ignoredids", "");
        for (int i = 1; i < categoryIds.length; i++) {
          if (i > 1) {
            content.append(",");
          }
          content.append(StringUtils.urlEncode(categoryIds[i]));
        }
      }
      serverResponse = loadUrl(TYPE_MORE, content);
    }

    return serverResponse;
  }

  public ServerResponse loadSimilarArticles(String accessToken, String clusterid) {
    StringBuffer content = new StringBuffer();

    appendParam(content, "accesstoken", accessToken);
    appendParam(content, "clusterid", clusterid);

    return loadUrl(TYPE_SIMILAR, content);
  }

  public ServerResponse loadConfig(String accessToken, String inshortname) {
    StringBuffer content = new StringBuffer();

    appendParam(content, "accesstoken", accessToken);
    appendParam(content, "shortname", inshortname);

    return loadUrl(TYPE_CONFIG, content);
  }

  public ServerResponse loadTopNews(String accessToken, String country, String catid) {
    StringBuffer content = new StringBuffer();

    appendParam(content, "accesstoken", accessToken);
    appendParam(content, "country", country);
    appendParam(content, "catid", catid);

    return loadUrl(TYPE_TOP, content);
  }

  public ServerResponse setPremium(String accessToken) {
    StringBuffer content = new StringBuffer();

    appendParam(content, "accesstoken", accessToken);
    // Marks the account as premium with the fixed level 3 through the user endpoint.
    appendParam(content, "SetPremiuM", "3");

    return loadUrl(TYPE_USER, content);
  }

  public ServerResponse setDeviceToken(String accessToken, String deviceToken, int premium) {
    StringBuffer content = new StringBuffer();

    appendParam(content, "accesstoken", accessToken);
    appendParam(content, "devicetoken", deviceToken);
    // A premium of zero or less sends only the device token.
    if (premium > 0) {
      appendParam(content, "SetPremiuM", String.valueOf(premium));
    }

    return loadUrl(TYPE_USER, content);
  }

  public ServerResponse saveLoyaltyPoints(String accessToken, String loyaltyPoints) {
    StringBuffer content = new StringBuffer();

    appendParam(content, "accesstoken", accessToken);
    appendParam(content, "loyaltyPoints", loyaltyPoints);

    return loadUrl(TYPE_USER, content);
  }

  public ServerResponse saveNotify(String accessToken, String notify, String deviceToken, String email) {
    StringBuffer content = new StringBuffer();

    appendParam(content, "accesstoken", accessToken);
    appendParam(content, "notify", notify);
    appendParam(content, "devicetoken", deviceToken);
    appendParam(content, "email", email);

    return loadUrl(TYPE_USER, content);
  }

  public ServerResponse saveVoteAnswer(String accessToken, String articleId, String answer, String email, String deviceToken) {
    StringBuffer content = new StringBuffer();
    appendParam(content, "accesstoken", accessToken);
    appendParam(content, "articleid", articleId);
    appendParam(content, "answer", answer);
    // When either contact detail is present, both are offered (appendParam drops whichever is
    // null) along with notify=true.
    if (email != null || deviceToken != null) {
      appendParam(content, "devicetoken", deviceToken);
      appendParam(content, "email", email);
      appendParam(content, "notify", "true");
    }

    return loadUrl(TYPE_VOTE, content);
  }

  /**
   * Request-type labels both select the endpoint in loadUrl and prefix the Analytics error text,
   * which is why each ends with a space, e.g. "User 404".
   */
  private static String TYPE_ARTICLES = "Articles ";
  private static String TYPE_MORE = "More ";
  private static String TYPE_SIMILAR = "Similar ";
  private static String TYPE_CONFIG = "Config ";
  private static String TYPE_USER = "User ";
  private static String TYPE_VOTE = "Vote ";
  private static String TYPE_TOP = "Top ";
  private static String TYPE_NOTIFICATION = "Notification ";

  public ServerResponse sendNotificationInfo(String accessToken, String articleId) {
    StringBuffer content = new StringBuffer();
    appendParam(content, "accesstoken", accessToken);
    appendParam(content, "articleid", articleId);

    return loadUrl(TYPE_NOTIFICATION, content);
  }

  /**
   * Assigned while a request is set up and cleared in loadUrl's finally block, so abortLoad only
   * disconnects a request that is still in flight.
   */
  private HttpURLConnection connection;
  /**
   * Only abortLoad sets this, and nothing here resets it, so after an abort this instance stops
   * reporting JSON and IO failures.
   */
  private boolean ignoreError = false;

  private ServerResponse loadUrl(String requestType, final StringBuffer content) {
    _BufferedInputStream in = null;
    InputStreamReader reader = null;

    ServerResponse result = null;

    try {
      // The common parameters go after the caller's own, so they are added even to a body the
      // caller left empty.
      appendParam(content, "version", version);
      appendParam(content, "language", Locale.getDefault().getLanguage());
      appendParam(content, "screen", screen);

      URL url = null;
      // Articles, More and Similar all share the articles endpoint and differ only in their body
      // parameters.
      if (requestType.equals(TYPE_USER)) {
        url = new URL(server + "/rest/action/user");
      } else if (requestType.equals(TYPE_VOTE)) {
        url = new URL(server + "/rest/action/vote");
      } else if (requestType.equals(TYPE_CONFIG)) {
        url = new URL(server + "/rest/action/config");
      } else if (requestType.equals(TYPE_TOP)) {
        url = new URL(server + "/rest/action/topnews");
      } else if (requestType.equals(TYPE_NOTIFICATION)) {
        url = new URL(server + "/rest/action/notification");
      } else {
        url = new URL(server + "/rest/action/articles");
      }
      String urlContent = content.toString();

      Log.d(LOG_TAG, "url: " + url);
      Log.d(LOG_TAG, "content length: " + urlContent.length());

      // Synchronized with abortLoad, so an abort sees either no connection or a fully configured
      // one.
      synchronized (this) {
        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "Android " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ") " + Build.MANUFACTURER + " " + Build.MODEL);
        connection.setRequestMethod("POST");
        // Allows 30 seconds to connect and 3 minutes to read the reply.
        connection.setConnectTimeout(30 * 1000);
        connection.setReadTimeout(3 * 60 * 1000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestProperty("Content-Length", String.valueOf(urlContent.length()));
      }

      OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
      out.write(urlContent);
      out.flush();

      // Reading the response code completes the request. A disconnect from abortLoad shows up
      // here, or later while parsing, as an exception.
      int responseCode = connection.getResponseCode();

      Log.d(LOG_TAG, "loadUrl() responseCode=" + responseCode);

      if (responseCode == HttpURLConnection.HTTP_OK) {
        in = new _BufferedInputStream(connection.getInputStream());
        reader = new InputStreamReader(in);

        result = newsParser.parseJSON(reader);
        // categories without an id use their name as id
        if (result.getCategories() != null) {
          for (Category category : result.getCategories()) {
            if (category.getId() == null || category.getId().length() == 0) {
              category.setId(category.getName());
            }
          }
        }
      } else {
        // Any status other than 200 returns null and reports the type label followed by the code.
        Analytics.getInstance().trackError(requestType + responseCode);
      }
    } catch (MalformedURLException e) {
      Analytics.getInstance().trackError(requestType + e.getMessage());
    } catch (JsonParseException e) {
      if (!ignoreError) {
        // Gson wraps stream failures, such as an aborted read, in JsonParseException; these are
        // reported by their cause. Syntax errors are reported together with the last bytes read,
        // to show where the reply went wrong.
        if (e.getCause() instanceof IOException) {
          Analytics.getInstance().trackError(requestType + e.getCause().getMessage());
        } else {
          String buffer = "";
          if (in != null) {
            // The buffer is read here, before the finally block closes the reader and with it this
            // stream.
            buffer = in.getBuffer();
          }
          Analytics.getInstance().trackError(requestType + e.getMessage() + ": " + buffer);
          Log.e(LOG_TAG, "JSON exception: " + e.getMessage());
        }
      }
    } catch (IOException e) {
      if (!ignoreError) {
        Analytics.getInstance().trackError(requestType + e.getMessage());
      }
    } finally {
      connection = null;
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e) {
        }
      }
    }
    return result;
  }

  /**
   * Exposes BufferedInputStream's internal buffer so a parse error can be reported with the text
   * around the failing position.
   */
  protected class _BufferedInputStream extends BufferedInputStream {

    public _BufferedInputStream(InputStream in) {
      super(in);
    }

    public _BufferedInputStream(InputStream in, int size) {
      super(in, size);
    }

    // returns up to 255 bytes of the buffered data read so far
    public String getBuffer() {
      // BufferedInputStream.close sets buf to null, so a closed stream yields an empty string.
      if (buf == null) {
        return "";
      }
      // pos is the index of the next unread byte and count the number of valid bytes. The window
      // runs up to pos, plus one byte when more remain, then keeps only its last 255 bytes. For
      // example, pos 300 and count 400 give length 301, hence offset 46 and bytes 46 to 300.
      int offset = 0;
      int length = pos;
      if (length + 1 < count) {
        length++;
      }
      if (length > 255) {
        offset = length - 255;
        length = 255;
      }
      String result = "UnsupportedEncodingException";
      try {
        // A window that starts or ends inside a multi-byte character decodes that character as a
        // replacement character.
        result = new String(buf, offset, length, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        // not handled
      }
      return result;
    }
  } 

  /**
   * Null values are skipped entirely, so optional parameters are simply left out. Every value is
   * URL-encoded before it joins the body, and the access token is masked in the log.
   */
  private static StringBuffer appendParam(StringBuffer content, String name, String value) {
    if (value != null) {
      Log.d(LOG_TAG, "appendParam()  " + name + "=" + ("accesstoken".equals(name) ? "***" : value));
      if (content.length() > 0) {
        content.append("&");
      }
      content.append(name).append("=").append(StringUtils.urlEncode(value));
    }

    return content;
  }

  /**
   * Synchronized with the connection setup in loadUrl. Disconnecting makes the blocked write or
   * read in loadUrl fail, and ignoreError keeps that failure out of Analytics.
   */
  public synchronized void abortLoad() {
    Log.d(LOG_TAG, "abortLoad()");
    if (connection != null) {
      try {
        ignoreError = true;
        connection.disconnect();
      } catch (Exception e) {
      }
    }
  }

  public Set<String> listWikipediaTerms(String locale, String search) {
    Set<String> result = new HashSet<String>();

    return result;
  }

}
