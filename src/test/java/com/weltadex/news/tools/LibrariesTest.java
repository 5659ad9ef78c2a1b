package com.weltadex.news.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.weltadex.news.AppTestBase;
import com.weltadex.news.R;
import com.weltadex.news.view.HomeActivity;
import com.weltadex.news.view.SettingsActivity;
import com.weltadex.news.view.fragment.SettingsFragment;
import com.weltadex.news.view.fragment.SimpleDialogFragment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Fremdbibliotheken (Issue 6: Silbentrennung, Volley-Cache) und In-App-Abrechnung (Issue 7). */
public class LibrariesTest extends AppTestBase {

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG);
    }

    private static ListView skuList(FragmentActivity activity) {
        return (ListView) dialog(activity).getDialog().findViewById(R.id.list);
    }

    /** Tippt in der Startliste die Kategorie mit diesem Namen an. */
    private void tapCategory(HomeActivity home, String name) {
        ListView list = (ListView) home.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Cursor && name.equals(((Cursor) row).getString(((Cursor) row).getColumnIndex("c_name")))) {
                click(list, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hyphenatorBreaksGermanAndEnglishWordsAtPatternPoints() throws Exception {
        Field instance = HyphenatorFacade.class.getDeclaredField("instanceRef");
        instance.setAccessible(true);
        instance.set(null, null);
        HyphenatorFacade facade = HyphenatorFacade.getIntance(app, "de");
        assertEquals("Die Stadt erwartet weniger Stau und hat eine Verkehrsbe-\u200Bruhigungsmaßnahme beschlossen, "
                        + "die Straßenbahnhal-\u200Btestelle wird umgebaut und die Bürgerversammlung tagt.",
                facade.hyphenate("de", "Die Stadt erwartet weniger Stau und hat eine Verkehrsberuhigungsmaßnahme beschlossen, "
                        + "die Straßenbahnhaltestelle wird umgebaut und die Bürgerversammlung tagt.").text);
        assertEquals("The council agreed on the budget and the representa-\u200Btives discussed the extraordinary "
                        + "hyphenation of interna-\u200Btional considerations yesterday.",
                facade.hyphenate("en", "The council agreed on the budget and the representatives discussed the extraordinary "
                        + "hyphenation of international considerations yesterday.").text);
        // Text mit Auszeichnungen bleibt wie Text mit Umbrüchen, wie er ist: die Zeilen gehören zum dargestellten Text
        String marked = "<strong>Die</strong> Stadt erwartet weniger Stau und hat eine Verkehrsberuhigungsmaßnahme beschlossen, "
                + "die Straßenbahnhaltestelle wird umgebaut und die Bürgerversammlung tagt.";
        assertEquals(marked, facade.hyphenate("de", marked).text);
    }

    @Test
    public void thumbnailHandedOnIsFoundByTheImageLoader() {
        String url = server.getUrl() + "/img/bruecke.png";
        ImageView thumbnail = new ImageView(app);
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.RGB_565);
        thumbnail.setImageBitmap(bitmap);
        BitmapLru.getImageLoader(app);
        BitmapLru.putBitmapIntoCache(url, thumbnail);
        ImageView summaryImage = new ImageView(app);
        UiUtils.loadImage(BitmapLru.getImageLoader(app), summaryImage, 0, 0, url, null, false, false, 0);
        assertSame(bitmap, ((BitmapDrawable) summaryImage.getDrawable()).getBitmap());
        assertEquals(0, server.hits("/img/bruecke.png"));
    }

    @Test
    public void adFreeFromSettingsListsSkusButNeitherForgedNorCancelledPurchaseCounts() throws Exception {
        settings.setCountryCode("en");
        BillingService.addPurchase("{\"productId\":\"de.rheinneckar.news.adfree.1_year\",\"purchaseToken\":\"forged\",\"purchaseTime\":"
                + System.currentTimeMillis() + "}", "Zm9yZ2VkIHNpZ25hdHVyZQ==");
        try {
            HomeActivity home = startHome().get();
            home.findViewById(R.id.settings_row).performClick();
            SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            settle();
            ListView rows = ((ListFragment) s.getSupportFragmentManager().findFragmentById(R.id.settings_fragment)).getListView();
            int adFree = 0;
            while (((SettingsFragment.Setting) rows.getAdapter().getItem(adFree)).name != R.string.setting_adfree) {
                adFree++;
            }
            click(rows, adFree);
            settle();
            ListView skus = skuList(s);
            assertEquals(2, skus.getCount()); // Kopfzeile und die eine SKU
            assertEquals("1,99 €", ((TextView) skus.getAdapter().getView(1, null, skus).findViewById(R.id.price)).getText().toString());
            click(skus, 1);
            settle();
            assertNull(settings.getInAdPurchase());
            assertFalse(settings.isForceReload() || s.isFinishing());
            assertNull(dialog(s));
            assertNotNull(settings.getAdSettings());
        } finally {
            new BillingService().consumePurchase("forged");
        }
    }

    @Test
    public void premiumCategoryOffersInAppSkusButPurchaseGrantsNothing() {
        settings.setCountryCode("en");
        HomeActivity home = startHome().get();
        tapCategory(home, "Business");
        dialog(home).getDialog().findViewById(R.id.neutralButton).performClick();
        settle();
        ListView skus = skuList(home);
        assertEquals(3, skus.getCount());
        click(skus, 2);
        settle();
        assertNull(settings.getInAppPurchase());
        assertFalse(settings.isPremiumContent() || settings.isForceReload());
        assertNull(dialog(home));
    }
}
