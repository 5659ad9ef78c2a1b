/*
 * Loads articles in the background, writes the server response into app settings and the content
 * provider, and starts follow-up work on success. doInBackground checks the network and sends a
 * request built from its params and stored settings. It returns early if cancel() was called
 * during the load, and otherwise calls updateDatabase under a lock shared by all instances.
 * updateDatabase queues inserts for categories, articles, countries and a local input row and
 * applies them in one batch, keeping subcategory articles in a second list. onSuccess applies that
 * list, then runs hyphenation, consumes a pending in-app purchase and shows at most one dialog.
 */
package com.weltadex.news.tools;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.weltadex.news.R;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.iab.IabHelper;
import com.weltadex.news.iab.IabResult;
import com.weltadex.news.iab.Inventory;
import com.weltadex.news.iab.Purchase;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.model.Article;
import com.weltadex.news.model.Category;
import com.weltadex.news.model.Event;
import com.weltadex.news.model.Region;
import com.weltadex.news.model.ServerResponse;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.view.IabProcess;
import com.weltadex.news.view.fragment.SimpleDialogFragment;
import com.weltadex.news.view.fragment.TutorialDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Async task to load articles
 */
public class ArticlesTask extends BaseNewsClientTask<String>
{
  private static String LOG_TAG = ArticlesTask.class.getSimpleName();

  /**
   * Set through setArticleid. After the request a leading "_" is stripped, and a non-null value
   * makes onSuccess delay the background work and skip all dialogs.
   */
  private String articleid;
  /**
   * Stays null until loadArticles returns; cancel() interrupts the task itself only while it is
   * still null.
   */
  private ServerResponse response = null;
  private NewsClient client;
  private String message;
  private String messageTitle;
  /**
   * Number of top-level categories in the last response; zero turns off both the rating check and
   * the delayed start in onSuccess.
   */
  private int numOfCategories;
  /**
   * Supplied with its handler by setSkipRefreshView; after a load the view is hidden by a post to
   * that handler, because doInBackground runs off the thread that owns the view.
   */
  private View skipRefreshView;
  /**
   * Set by cancel() while holding the same lock that doInBackground takes, so a cancel during the
   * request stops the database update.
   */
  private boolean skipRefresh = false;
  private Handler handler;
  /**
   * Static, so database updates from all ArticlesTask instances run one at a time.
   */
  private static Object dbMutex = new Object();
  private boolean showTutorialCategories;
  /**
   * Taken from the response tenant or from a default Tenant; null turns off the rating prompt.
   */
  private String rateUrl;
  private Event event;
  /**
   * Inserts for subcategory articles, filled by updateDatabase and applied only in
   * startBackgroundTasks, before hyphenation starts.
   */
  private ArrayList<ContentProviderOperation> backgroundOperations = new ArrayList<>();

  public ArticlesTask(FragmentActivity activity, Dialog dialog)
  {
    super(activity, dialog);
    // Any hyphenation still running for earlier content is stopped before new content is loaded.
    HyphenationTask.stopActiveTask();
  }

  @Override
  protected ReturnCode doInBackground(String... params)
  {
    if (!isNetworkActive(getActivity()))
    {
      // No request is sent and nothing is written when the network is down.
      return ReturnCode.OFFLINE;
    }

    // params[0] is the search to add and params[1] the local entry to add; getAt returns null for
    // a position past the end of the array.
    String addSearch = getAt(params, 0);
    String addLocal = getAt(params, 1);
    String removeSearch = appSettings.getRemoveSearch();
    String removeLocal = appSettings.getRemoveLocal();
    String addCategories = appSettings.getAddCategories();
    String removeCategories = appSettings.getRemoveCategories();
    // The categories tutorial is only shown after a local entry was added and the setting still
    // asks for it.
    showTutorialCategories = !TextUtils.isEmpty(addLocal) && appSettings.isShowTutorialCategories();

    Log.d(LOG_TAG, "create client");
    client = new NewsClient(getActivity());

    String accessToken = getAccessToken();
    Map<String, Integer> categoryUsage = appSettings.getCategoryUsage();

    response = client.loadArticles(accessToken, UiUtils.isLongSummary(getActivity()), getCountry(),
                                   addSearch, removeSearch, addLocal, removeLocal, addCategories,
                                   removeCategories, articleid,
                                   appSettings.getReadIds(),
                                   appSettings.serializeMap2String(categoryUsage),
                                   appSettings.getInAppPurchase(),
                                   appSettings.getInAdPurchase(),
                                   appSettings.getTenant().getLastconfig(),
                                   appSettings.getEventSubscription(),
                                   appSettings.getLoyaltyPoints()
                                   );

    // The request above used the id as given; onSuccess and later calls see it without the
    // underscore.
    if (articleid != null && articleid.startsWith("_"))
    {
      // strip a leading "_" from the article id
      articleid = articleid.substring(1);
    }

    // Locks on this, as the synchronized cancel() does, so skipRefresh and skipRefreshView are
    // read consistently with a concurrent cancel.
    synchronized (this)
    {
      // skipRefresh might have changed while loading, save execution time if this was set
      if (skipRefresh)
      {
        // A cancel during the request ends here, before the database lock is taken, so stored
        // content stays as it was.
        return ReturnCode.OK;
      }

      // need to hide a view?
      if (skipRefreshView != null)
      {
        // Hiding the view is posted to handler rather than done here, because this code runs on a
        // background thread.
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            skipRefreshView.setVisibility(View.GONE);
            skipRefreshView = null;
          }
        });
      }
      else
      {
        skipRefreshView = null;
      }
    }

    Log.d(LOG_TAG, "synchronizing db access");
    // Held for the whole update, so two tasks never interleave their content operations.
    synchronized (dbMutex)
    {
      return updateDatabase(response);

    }
  }

  private ReturnCode updateDatabase(ServerResponse response)
  {
    if (response == null)
    {
      // A missing response changes no settings and no content.
      return ReturnCode.SERVER_ERROR;
    }

    // Settings below are written at once, outside the batch, so they persist even if applying the
    // batch fails later.
    updatePremiumSetting(response.getPremium());

    appSettings.setAdSettings(response.getAd());
    appSettings.setSearchActive(!response.isNosearch());
    appSettings.setOauth(response.getOauth());
    appSettings.setPremiumContent(response.getPremiumcontent());
    appSettings.cleanArticleTaskParams();
    appSettings.setNumLogin(response.getNumlogin());
    appSettings.setSuggestUrl(response.getSuggest());
    appSettings.setWikiCountry(response.getWikipedia());
    appSettings.setInAppSkuList(response.getInappskulist());
    appSettings.setShareServer(response.getShareserver());
    Log.d(LOG_TAG, "loyaltyPoints=" + response.getLoyaltyPoints() + " missing=" + response.getMissingPoints());
    appSettings.setLoyaltyPoints(response.getLoyaltyPoints(), response.getMissingPoints());
    appSettings.setLoyaltyPointIcon(response.getLoyaltyIcon());
    appSettings.setLoyaltyProgramEnd(response.getLoyaltyEnd());

    if (response.getInappconsume() != null)
    {
      appSettings.setInAppConsume(response.getInappconsume());
    }
    // A config in the response replaces the stored tenant and the static background color. Without
    // one, a fresh Tenant only supplies the rate URL and the stored tenant is left as it is.
    if (response.getConfig() != null)
    {
      Tenant tenant = response.getConfig();
      tenant.setContext(getActivity());
      appSettings.setTenant(tenant);
      AppSettings.backgroundColor = tenant.getBackgroundColor();
      rateUrl = tenant.getRateUrl();
    }
    else
    {
      Tenant tenant = new Tenant(getActivity());
      rateUrl = tenant.getRateUrl();
    }
    // Reads the stored tenant, which is the one just saved when the response carried a config.
    Tenant tenant = appSettings.getTenant();

    if (isPreloadImages())
    {
      preloadImages(response.getCategories());
    }

    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

    try
    {
      long time = System.currentTimeMillis();
      Analytics.getInstance().setCountry(getActivity(), response.getCountry());
      Log.d(LOG_TAG, "accessToken=" + response.getAccessToken());
      // The second argument is true only when the server reports exactly one login.
      Analytics.getInstance().setAccessToken(response.getAccessToken(), response.getNumlogin() == 1);
      Analytics.getInstance().setDetailStats(!response.isNodetailstats());
      Set<String> categoryNames = new HashSet<String>();
      clearContent();

      // Ignored categories are still inserted, with position -1, and their names are kept in
      // categoryNames.
      if (response.getIgnoredcategories() != null)
      {
        for (Category category : response.getIgnoredcategories())
        {
          categoryNames.add(APIConstants.getCategoryName(category.getName(), category.isLocal(), category.isSearch()));
          addInsertCategory(operations, category, -1);
        }
      }

      boolean isFirstLanguage = true;
      // read ids of all categories
      StringBuffer readIds = new StringBuffer();

      // Counted before sorting; sortCategories reorders the same list in place, so the loop below
      // walks the sorted order.
      numOfCategories = response.getCategories() == null ? 0 : response.getCategories().size();
      sortCategories(response.getCategories());

      if (numOfCategories > 0)
      {
        // After sorting, the first category's id becomes the app widget's category.
        appSettings.setAppWidgetCatId(response.getCategories().get(0).getId());
      }

      for (int pos = 0; pos < numOfCategories; pos++)
      {
        Category category = response.getCategories().get(pos);
        categoryNames.add(APIConstants.getCategoryName(category.getName(), category.isLocal(), category.isSearch()));

        // Only the first category that declares a language sets the country language; later ones
        // are ignored.
        if (isFirstLanguage && category.getLanguage() != null)
        {
          appSettings.setCountryLanguage(category.getLanguage());
          isFirstLanguage = false;
        }
        Log.d(LOG_TAG, String.valueOf(pos) + " - " + category.getName() + " (" + category.getId() + ")");
        addInsertCategory(operations, category, pos);

        // A local input category gets one placeholder article row whose title is the category
        // name, placed first in both category and cluster.
        if (category.isLocal() && category.isInput())
        {
          appSettings.setLocalInputName(category.getName());
          ContentValues values = new ContentValues();
          values.put("a_title", category.getName());
          values.put("a_pos_in_category", 1);
          values.put("a_pos_in_cluster", 1);
          values.put("a_category_id", category.getId());

          operations.add(ContentProviderOperation.newInsert(articleUri).withValues(values).build());
        }

        if (category.getRead() != null)
        {
          for (String id : category.getRead())
          {
            readIds.append(id).append(",");
          }
          appSettings.setReadIds(readIds.toString());
        }

        // Top-level articles are queued in the main batch with Hyphenate.SOME, while subcategory
        // articles below use Hyphenate.NONE and go to the background list.
        addInsertsForArticles(operations, tenant, category, category.getArticles(), Hyphenate.SOME, 1);
        // Clears the articles from the response object once their operations are queued.
        category.setArticles(null);

        if (category.getCategories() != null)
        {
          // subcategory articles are written later in the background
          for (Category subcat : category.getCategories())
          {
            // Subcategory names are recorded as "parent.sub" and take the parent's local and
            // search flags, not the subcategory's own.
            String name = category.getName() + "." + subcat.getName();
            categoryNames.add(APIConstants.getCategoryName(name, category.isLocal(), category.isSearch()));
            // The subcategory row is written with the main batch at position -2, although its
            // articles wait for the background batch.
            addInsertCategory(operations, subcat, -2);
            addInsertsForArticles(backgroundOperations, tenant, subcat, subcat.getArticles(), Hyphenate.NONE, 1);
          }
          category.setCategories(null);
        }
      }
      appSettings.setCategoryNames(categoryNames);

      // A non-empty countries map wins over regions; regions fill the same country table only when
      // the map is absent or empty.
      if (response.getCountries() != null && response.getCountries().getMap()!= null && !response.getCountries().getMap().isEmpty())
      {
        appSettings.setUsesRegions(false);
        for (Map.Entry<String,String> entry : response.getCountries().getMap().entrySet())
        {
          ContentValues values = new ContentValues();
          values.put("c_code", entry.getKey() );
          values.put("c_name", entry.getValue());

          operations.add(ContentProviderOperation.newInsert(countryUri).withValues(values).build());
        }
      }
      else if (response.getRegions() != null && !response.getRegions().isEmpty())
      {
        appSettings.setUsesRegions(true);
        for(Region region : response.getRegions())
        {
          ContentValues values = new ContentValues();
          values.put("c_code", region.getCode());
          values.put("c_name", region.getName());
          operations.add(ContentProviderOperation.newInsert(countryUri).withValues(values).build());
        }
      }
      else
      {
        appSettings.setUsesRegions(false);
      }

      if (response.getLocalcategories() != null)
      {
        // Joins the local categories with "|", for example ["a","b"] gives "a|b".
        StringBuilder buf = new StringBuilder();
        for(String localcategory : response.getLocalcategories())
        {
          if (buf.length() > 0)
          {
            buf.append("|");
          }
          buf.append(localcategory);
        }
        appSettings.setLocalCategories(buf.toString());
      }

      // An empty message is treated like none, so any earlier message stays in place.
      if (response.getMessage() != null && response.getMessage().length() > 0)
      {
        message = response.getMessage();
        messageTitle = response.getMessagetitle();
      }

      event = response.getEvent();

      // All queued inserts go in one applyBatch call; if it throws, the method falls through to
      // CLIENT_ERROR.
      getActivity().getContentResolver().applyBatch(NewsContentProvider.getAuthority(getActivity()), operations);

      Log.d(LOG_TAG, "DB update time: " + (System.currentTimeMillis() - time));

      return ReturnCode.OK;
    }
    catch (RemoteException e)
    {
      Log.e(LOG_TAG, "Error communicating with content provider: " + e.getMessage());
    }
    catch (OperationApplicationException e)
    {
      Log.e(LOG_TAG, "Content operations could not be applied: " + e.getMessage());
    }

    // Reached only when applying the batch failed; the settings written above are kept.
    return ReturnCode.CLIENT_ERROR;
  }

  /**
   * sorts the category list by the stored positions:
   * top categories first, then the search category (if it has no stored position), then the others.
   * categories without a stored position follow the category before them.<br>
   * afterwards the positions are renumbered and stored again if positions had been stored before.
   */
  private void sortCategories(List<Category> categories)
  {
    if (categories == null)
    {
      return;
    }
    Map<String, Integer> rawPositions = appSettings.getCategoryPositions();
    int size = categories.size();
    if (!rawPositions.isEmpty())
    {
      // Worked example with stored {A:0,B:1} and input [C(top),A,D(search),B,E]: C gets 0, A gets
      // 0+1=1, D gets 1, B gets 1+1=2, and E inherits 2. Sorting gives C,A,D,B,E, which are then
      // renumbered 0 to 4 and saved.
      int pos = 2;
      // initialize position without sorting so the calculations can be done in one cycle
      for (Category category : categories)
      {
        Integer storedPosition = rawPositions.get(category.getId());
        if (category.isTop())
        {
          // assign the top categories to the start
          category.setPosition(0);
        }
        else if (storedPosition != null)
        {
          // Stored positions are shifted by one. pos keeps the last one so that the categories
          // after it without a stored position follow it.
          pos = storedPosition + 1;
          category.setPosition(pos);
        }
        else if (category.isSearch())
        {
          // after the top categories, but before the others
          category.setPosition(1);
        }
        else
        {
          category.setPosition(pos);
        }
      }

      // Collections.sort is stable, so categories with equal positions keep their input order.
      Collections.sort(categories, new Comparator<Category>()
      {
        @Override
        public int compare(Category lhs, Category rhs)
        {
          return lhs.getPosition() - rhs.getPosition();
        }
      });
    }

    // The map read above is cleared and refilled with the new order, and it is saved only if
    // positions had been stored before.
    Map<String, Integer> newRawPositions = null;
    if (!rawPositions.isEmpty())
    {
      rawPositions.clear();
      newRawPositions = rawPositions;
    }

    // Positions always become the list index; without stored positions the server order is kept
    // and nothing is saved.
    for(int i = 0; i < size; i++)
    {
      Category category = categories.get(i);
      category.setPosition(i);
      if (newRawPositions != null)
      {
        newRawPositions.put(category.getId(), i);
      }
    }

    if (newRawPositions != null)
    {
      appSettings.setCategoryPositions(newRawPositions);
    }
  }

  /**
   * Builds a list of text-only articles and then inserts image articles in between them, all with
   * type 1.
   */
  private List<Article> getTestContent()
  {
    Log.d(LOG_TAG, "addTestContent()");
    String[] content = new String[]{ "Garage mit Stromanschluss in SOB Musterweg od. Nähe, zu mieten gesucht. Tel. 0170/0000001",
                                     "Kl. Wohnung in PAF mit alter Dal\u00admatinerhündin, Garten/Balk. erwünscht. Tel. 0170/0000002",
                                     "\u2029Su. Raum zw. 20-30 m2 für Schlagzeug-Unterr., in Wolnzach. Tel. 0170/0000003",
                                     "Seriöser INVESTOR sucht Haus/Wohnung. Biete: Hohe monatl. Leibrente/Sofortrente „Und Sie bleiben wohnen!“ Zuschr. unter Chiffre 1139241",
                                     "\u2029Erledige Malerarbeiten innen u. aussen.\nTel. 0170/0000004",
                                     "Verlag\u2029Familie sucht EFH, DHH in SOB, zur Miete bis 1.500,- kalt. Tel. 0170/0000005",
                                     "\u2029Beamtin sucht günstige 2-3 ZKB in Rohrbach o. näherer Umgebung, mit Balkon o. Terrasse bis ca. 550,- warm. Tel. 0170/0000006",
                                     "Suche eine 3-Zimmer-Wohnung in SOB, Tel. 0170/0000007 oder 08000/000008\u2029",
                                     "Dringend gesucht: Bauplatz, auch gerne mit Altbestand. Beispielhaus KG Musterstadt, Tel. 08000/000009",
                                     "\u2029Su. Whg./Haus in/um SOB (Hunde/ Katzen) bis ca. 550,- warm. Tel. 0170/0000010",
                                     "Suche 3-Zi.-Wohnung in SOB. Tel. 0170/0000007 od. 08000/000008\u2029",
                                     "Frau sucht ca. 2 Zi.-Whg. in/um SOB. NR, Festanstellung. Tel. 0170/0000011 ab 18 Uhr\u2029",
                                     "Rentnerin sucht dringend bis 2 1/2-Zi.-Whg., Reichertshsn./Umgebung, Tel. 0170/0000012",
                                     "\u2029Su. DHH od. 4-Zi.-ETW (i. Haus mit wenig Parteien), Terr. od. Gart., in PAF u. näh. Umgeb., von Privat. Tel. 0170/0000013",
                                     "\u2029Ang. im öff. Dienst sucht 2 ZKB mit Blk./Terr., ab 45 m2, bis 550,- warm, in PAF/Rohrb./R’hofen/Baar-Ebenh., Tel. 0170/0000014",
                                     "\u2029Privat sucht von Privat Bauplatz, PAF-Umgebung, evtl. auch Alt\u00adbestand. Tel. 0170/0000015\u2029",
                                     "Su. Bauplatz od. DHH, Bereich Hohenwart/PAF. Tel. 0170/0000016\u2029",
                                     "Su. 3-4 Zi.-Whg. in PAF, -10 km, zu mieten. Tel. 0170/0000017\u20292-3"
    };
    String[] images = new String[]{
    "http://www.newsapp.example/test/anzeige-4spaltig.png", "903", "480",
    "http://www.newsapp.example/test/anzeige-1spaltig2.png", "255", "510",
    "http://www.newsapp.example/test/anzeige-1spaltigk1.png", "255", "113",
    "http://www.newsapp.example/test/anzeige-2x8.jpg", "522", "2461",
    "http://www.newsapp.example/test/anzeige-2spaltig.png", "426", "304",
    "http://www.newsapp.example/test/anzeige-6x1.png", "1449", "315",
    "http://www.newsapp.example/test/anzeige-1spaltigk3.png", "255", "170",
    "http://www.newsapp.example/test/anzeige-1spaltig3.png", "256", "766",
    "http://www.newsapp.example/test/anzeige-2x8.png", "640", "1279",
    "http://www.newsapp.example/test/anzeige-2spaltig.png", "426", "304",
    "http://www.newsapp.example/test/anzeige-3x2.png", "799", "595",
    "http://www.newsapp.example/test/anzeige-4x1.jpg", "1061", "256",
    "http://www.newsapp.example/test/anzeige-6x4.jpg", "1599", "1302",
    "http://www.newsapp.example/test/anzeige-6x8.jpg", "1599", "2461",
    "http://www.newsapp.example/test/bio.jpg", "522", "284",
    "http://www.newsapp.example/test/coaching.jpg", "256", "171",
    "http://www.newsapp.example/test/decke.jpg", "522", "227",
    "http://www.newsapp.example/test/hypnose.jpg", "522", "318",
    "http://www.newsapp.example/test/intersport.jpg", "1599", "681",
    "http://www.newsapp.example/test/schuhe-6x2.jpg", "1599", "567",
    };
    List<Article> articles = new ArrayList<Article>();
    int i;

    for (i = 0; i < content.length; i++)
    {
      Article article = new Article();
      article.setSummary(content[i]);
      article.setType(1);
      articles.add(article);
    }

    // images holds triples of URL, width and height, so the index moves by three.
    for (i = 0; i < images.length; i += 3)
    {
      Article article = new Article();
      article.setImage(images[i]);
      article.setImgwidth(Integer.parseInt(images[i+1]));
      article.setImgheight(Integer.parseInt(images[i+2]));
      article.setType(1);
      // Inserts at i/2: with i = 0,3,6,9 the indexes are 0,1,3,4, so image articles end up spread
      // among the text articles.
      articles.add(i / 2, article);
    }

    return articles;
  }

  @Override
  protected void onSuccess()
  {
    appSettings.updateArticleCacheExpiration();
    inAppConsume();

    // When an article was requested, background work starts after 1400 ms and no dialog is shown.
    if (articleid != null && numOfCategories > 0)
    {
      final Handler handler = new Handler();
      handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          startBackgroundTasks();
        }
      }, 1400);
    }
    else
    {
      startBackgroundTasks();

      // Only the first matching case runs, in this order: server message, event, categories
      // tutorial, rating check.
      if (message != null)
      {
        SimpleDialogFragment.show(getActivity(), messageTitle, message, false);
        // Cleared so the same message is not shown again by this task.
        message = null;
      }
      else if (event != null)
      {
        showEventDialog(event);
      }
      else if (showTutorialCategories)
      {
        TutorialDialogFragment.show(getActivity(), R.layout.tutorial_categories );
        appSettings.setShowTutorialCategories(false);
      }
      else
      {
        checkForRating();
      }
    }
  }

  private void inAppConsume()
  {
    if (appSettings.getInAppConsume() != null)
    {
      // After setup succeeds the inventory is queried for the stored SKU list. showDialog then
      // receives the inventory and consumes the pending purchase.
      IabProcess iabHelper = new IabProcess(getActivity())
      {
        @Override
        protected void onSuccess(Purchase info)
        {
          // ignore
        }

        @Override
        public void onIabSetupFinished(IabResult result)
        {
          if (result.isSuccess())
          {
            queryInventoryAsync(appSettings.getInAppSkuList());
          }
        }

        @Override
        protected void showDialog(Inventory inv)
        {
          Log.d(LOG_TAG, "inAppConsume() " + appSettings.getInAppConsume());
          // If the inventory has no purchase for the stored SKU, nothing is consumed and the SKU
          // stays stored for a later load.
          final Purchase purchase = inv.getPurchase(appSettings.getInAppConsume());
          if (purchase != null)
          {
            Log.d(LOG_TAG, "inAppConsume() " + purchase);

            consume(purchase, new IabHelper.OnConsumeFinishedListener()
            {
              public void onConsumeFinished(Purchase purchase, IabResult result)
              {
                Log.d(LOG_TAG, "inAppConsume() result = " + result);
                // The pending SKU is cleared whatever the consume result, and then the helper is
                // disposed.
                appSettings.setInAppConsume(null);
                dispose();
              }
            });
          }
        }

        @Override
        protected List<String> getSkuList()
        {
          return null;
        }
      };
      iabHelper.start();
    }
  }

  private void startBackgroundTasks()
  {
    Log.d(LOG_TAG, "startBackgroundTasks()");
    // The hyphenator follows the country language that updateDatabase may have just set.
    final HyphenationTask task = new HyphenationTask(getActivity(),
                                                     getHyphenatorFacade(appSettings.getCountryLanguage()));
    // With subcategory inserts pending, they are applied off the main thread and hyphenation
    // starts only in onPostExecute. This puts those articles in the database before hyphenation
    // runs.
    if (backgroundOperations.size() > 0)
    {
      AsyncTask<Void, Void, Void> dbTask = new AsyncTask<Void, Void, Void>()
      {
        @Override
        protected Void doInBackground(Void... params)
        {
          try
          {
            getActivity().getContentResolver().applyBatch(NewsContentProvider.getAuthority(getActivity()), backgroundOperations);
          }
          catch (RemoteException ex)
          {
            Log.e(LOG_TAG, "Error communicating with content provider: " + ex.getMessage());
          }
          catch (OperationApplicationException ex)
          {
            Log.e(LOG_TAG, "Content operations could not be applied: " + ex.getMessage());
          }
          // A failed batch is only logged; hyphenation still starts afterwards.
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
          Log.d(LOG_TAG, "DB backgroundOperations completed");
          task.execute();
        }
      };
      Log.d(LOG_TAG, "starting DB backgroundOperations");
      dbTask.execute();
    }
    else
    {
      task.execute();
    }
  }

  private boolean checkForRating()
  {
    // Needs a rate URL and at least one loaded category.
    boolean show = rateUrl != null && numOfCategories != 0;

    if (show)
    {
      // Each qualifying load counts up and the dialog shows only when the count reaches 3. A
      // stored 2 becomes 3 and shows it. A stored 4 becomes 5, is not saved and never shows again
      // until the count is reset to 0.
      int rating = appSettings.getRating() + 1;
      if (rating <= 4)
      {
        appSettings.setRating(rating);
      }
      show = (rating == 3);
      if (show)
      {
        Tenant tenant = appSettings.getTenant();
        String message = tenant.getString(R.string.ratingMessage, R.string.ratingMessageFormal);
        message = String.format(message, tenant.getName());

        SimpleDialogFragment.showRating(getActivity(), message, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            if (which == R.id.positiveButton)
            {
              try
              {
                // With no activity able to open the URL the tap does nothing.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl)));
              }
              catch (ActivityNotFoundException ex)
              {
                // no browser?
              }
            }
            else if (which == R.id.neutralButton)
            {
              // Resetting to 0 makes the dialog come back after three more qualifying loads.
              appSettings.setRating(0);
            }
          }
        });

      }
    }
    return show;
  }

  /**
   * Has no body here, so an event in the response shows nothing unless a subclass overrides this
   * method.
   */
  protected void showEventDialog(Event event)
  {
  }

  public void setArticleid(String articleid)
  {
    this.articleid = articleid;
  }

  /**
   * Must be called before the task runs; handler is only used when a view was given.
   */
  public void setSkipRefreshView(Handler handlerView, View view)
  {
    this.handler = handlerView;
    this.skipRefreshView = view;
  }

  /**
   * Sets skipRefresh, interrupts the task only while no response has arrived and aborts any
   * request in progress. It returns the result of cancel(true), which is false once a response
   * exists.
   */
  public synchronized boolean cancel()
  {
    Log.d(LOG_TAG, "cancel()");
    boolean rc = false;
    skipRefresh = true;
    if (response == null)
    {
      rc = cancel(true);
    }
    if (client != null)
    {
      client.abortLoad();
    }
    // Dropped so a later cancel does not abort the client again.
    client = null;

    if (isNoData())
    {
      showRetryDialog(getActivity());
    }

    return rc;
  }

  protected int getNumOfCategories()
  {
    return numOfCategories;
  }

  /**
   * update the premium settings
   *
   * @param premiumFromServer premium value from the server; null gives 0, an invalid value gives -1
   */
  private void updatePremiumSetting(String premiumFromServer)
  {
    // For example "12" gives 12, "x" gives -1 and null leaves 0.
    int premium = 0;
    if (premiumFromServer != null)
    {
      try
      {
        premium = Integer.parseInt(premiumFromServer);
      }
      catch (NumberFormatException e)
      {
        premium = -1;
        Log.d(LOG_TAG, "invalid premium value: " + premiumFromServer);
      }
    }
    appSettings.setPremium(premium);
  }


  private String getAt(String[] array, int pos)
  {
    // A position past the end yields null, so callers can pass fewer params.
    if (array != null && pos >= array.length)
    {
      return null;
    }
    return array[pos];
  }
}
