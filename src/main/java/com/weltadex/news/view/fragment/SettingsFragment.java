/*
 * Builds the settings menu as a list of Setting rows; which rows appear depends on tenant
 * configuration, non-empty string resources, region use and oauth login state. Taps are dispatched
 * by each row's drawable id. Most taps open a child fragment or the in-app browser through an
 * animated back-stack transaction. Others start external intents, send a logout request, or start
 * an ad-free purchase flow. The purchase flow is kept in a field so activity results reach it and
 * onDestroy can dispose it. Analytics, IOL and screen tracking run alongside most navigations.
 */
package com.weltadex.news.view.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.weltadex.news.R;
import com.weltadex.news.model.Tenant;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.tools.BaseNewsClientTask;
import com.weltadex.news.tools.BitmapLru;
import com.weltadex.news.tools.GAFacade;
import com.weltadex.news.tools.IOLFacade;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.AdFreeProcess;
import com.weltadex.news.view.IabProcess;
import com.weltadex.news.view.adapter.SettingsAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends ListFragment implements AdapterView.OnItemLongClickListener {

    private static final String LOG_TAG = SettingsFragment.class.getSimpleName();

    /**
     * Non-null only while an ad-free purchase flow is active. Its own dispose override clears it,
     * and so does onDestroy; onActivityResult forwards to it.
     */
    private IabProcess iabProcess;
    /**
     * Read in onActivityCreated. Click handlers, openFragment and openBrowserFragment read it, so
     * they depend on onActivityCreated having run first.
     */
    private Tenant tenant;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final AppSettings appSettings = AppSettings.getIntance(getActivity());
        tenant = appSettings.getTenant();
        final int backgroundColor = tenant.getBackgroundColor();

        final ListView listView = getListView();
        UiUtils.initListView(listView, UiUtils.getDivider(backgroundColor), backgroundColor);
        // Converts 10 density-independent pixels to pixels. For example, a density of 2.0 gives 20
        // px of side padding.
        int padding = (int) (10 * UiUtils.getDisplayMetrics(getActivity()).density);
        listView.setPadding(padding, 0, padding, 0);
        listView.setBackgroundColor(backgroundColor);

        // The order in which rows are added is the order they appear on screen.
        final List<Setting> settings = new ArrayList<>();

        // The back row has drawable 0, which matches no click branch, so tapping it falls through
        // to onBackPressed.
        addSetting(settings, R.string.setting_back, 0, true);
        addSetting(settings, R.string.setting_tutorial, R.drawable.setting_tutorial, true);
        addSetting(settings, R.string.setting_categories, R.drawable.setting_categories, true);
        addSetting(settings, R.string.setting_categories_sort, R.drawable.setting_categories_sort, true);
        if (CountriesFragment.isEnabled(getActivity())) {
            if (appSettings.isUsesRegions()) {
                // When regions are used, this row shows the tenant's region text instead of a
                // string resource. It still carries setting_country, so a tap opens
                // CountriesFragment.
                settings.add(new Setting(tenant.getSettingRegion(), R.drawable.setting_country));
            } else {
                addSetting(settings, R.string.setting_country, R.drawable.setting_country, true);
            }
        }
        if (tenant.isOauth()) {
            // An empty stored oauth value means the user is logged out, so the login row is
            // offered; otherwise the logout row is offered.
            if (TextUtils.isEmpty(appSettings.getOauth())) {
                addSetting(settings, R.string.premium_content_login, R.drawable.setting_login, true);
            } else {
                addSetting(settings, R.string.premium_content_logout, R.drawable.setting_logout, true);
            }
        }
        addSetting(settings, R.string.setting_notifications, R.drawable.setting_notification, true);
        // The String overload shows the row only when the tenant value is non-empty. The click
        // handler later opens that same value.
        addSetting(settings, R.string.setting_rate, R.drawable.setting_rate, tenant.getRateUrl());
        addSetting(settings, R.string.setting_recommend, R.drawable.setting_mail, tenant.isRecommend());
        addSetting(settings, R.string.setting_feedback, R.drawable.setting_feedback, tenant.getFeedbackTo());
        addSetting(settings, R.string.setting_follow, R.drawable.setting_follow, tenant.getFollowUrl());
        addSetting(settings, R.string.setting_whatsapp, R.drawable.setting_whatsapp, tenant.getWhatsapp());
        // The ad-free row needs ad settings and a non-blank inadskulist. For example, a value made
        // only of spaces trims to length 0 and adds no row.
        if (appSettings.getAdSettings() != null && tenant.getInadskulist() != null && tenant.getInadskulist().trim().length() > 0) {
            addSetting(settings, R.string.setting_adfree, R.drawable.setting_adfree, true);
        }
        addSetting(settings, R.string.setting_options, R.drawable.setting_options, true);
        addSetting(settings, R.string.setting_about, R.drawable.setting_about, tenant.getAboutUrl());
        addSetting(settings, R.string.setting_privacy, R.drawable.setting_privacy, tenant.getPrivacyUrl());
        addSetting(settings, R.string.setting_terms, R.drawable.setting_terms, tenant.getTermsUrl());

        final SettingsAdapter adapter = new SettingsAdapter(getActivity(), settings, tenant.getName());
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(this);

        // Tracking runs only on first creation, not after a restore. The ivwTracking extra
        // defaults to true when it is absent.
        if (savedInstanceState == null) {
            Analytics.getInstance().otherPages();
            if (getActivity().getIntent().getBooleanExtra("ivwTracking", true)) {
                IOLFacade.logIOLEvent(getActivity(), tenant.getIvwSettingsCode());
                GAFacade.trackScreen(getActivity(), GAFacade.Screen.Settings);
            }
        }
    }

    /**
     * Adds the row only if its name resource is non-empty and the flag is true, so a tenant can
     * hide an item by giving it an empty string.
     */
    private void addSetting(List<Setting> settings, int name, int drawable, boolean enabled) {
        if (getString(name).length() > 0 && enabled) {
            settings.add(new Setting(name, drawable));
        }
    }

    /**
     * Same rule with a String switch: a null or empty value hides the row.
     */
    private void addSetting(List<Setting> settings, int name, int drawable, String enabled) {
        if (getString(name).length() > 0 && !TextUtils.isEmpty(enabled)) {
            settings.add(new Setting(name, drawable));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d(LOG_TAG, "onListItemClick() position=" + position);

        final AppSettings appSettings = AppSettings.getIntance(getActivity());
        final Setting item = (Setting) getListAdapter().getItem(position);

        // Each branch compares drawable ids, so a row's image also serves as its action key.
        if (item.image == R.drawable.setting_tutorial) {
            openFragment(new TutorialPagerFragment(), true);
        } else if (item.image == R.drawable.setting_country) {
            openFragment(new CountriesFragment(), true);
        } else if (item.image == R.drawable.setting_categories) {
            openFragment(new CategorySettingsFragment(), true);
        } else if (item.image == R.drawable.setting_categories_sort) {
            openFragment(new CategorySortFragment(), true);
        } else if (item.image == R.drawable.setting_login) {
            if (!BaseNewsClientTask.isNetworkActive(getActivity())) {
                SimpleDialogFragment.showOffline(getActivity(), R.string.offlineTitle, R.string.offlineMessageLogin);
            } else {
                // The login URL is the app server, then "/oauth/", then the access token. It opens
                // in the browser fragment with an empty title.
                String url = appSettings.getAppServer() + "/oauth/" + appSettings.getAccessToken();
                Log.d(LOG_TAG, url);
                openBrowserFragment(url, "");
            }
        } else if (item.image == R.drawable.setting_logout) {
            logout(appSettings);
        } else if (item.image == R.drawable.setting_notification) {
            openFragment(new NotificationSettingsFragment(), true);
        } else if (item.image == R.drawable.setting_rate) {
            Uri uri = Uri.parse(tenant.getRateUrl());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // If no activity can handle the URI, the exception is caught and its message is shown
            // in a toast instead of crashing.
            try {
                startActivity(goToMarket);
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (item.image == R.drawable.setting_mail) {
            Analytics.getInstance().trackSharing("Undefined", "OK", Analytics.SHARETYPE.UNDEFINED);
            GAFacade.trackEvent(getActivity(), GAFacade.Event.Sharing, "ShareApp");
            UiUtils.startAppShareClient(getActivity(), appSettings, tenant);
        } else if (item.image == R.drawable.setting_feedback) {
            String name = tenant.getName();
            UiUtils.startMailClient(getActivity(), getString(R.string.chooserTitle), new String[]{tenant.getFeedbackTo()},
                    getString(R.string.setting_feedback_subject, name), null);
        } else if (item.image == R.drawable.setting_follow) {
            openBrowserFragment(tenant.getFollowUrl(), getString(item.name, tenant.getName()));
        } else if (item.image == R.drawable.setting_whatsapp) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(tenant.getWhatsapp()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (item.image == R.drawable.setting_adfree) {
            // The override clears the field when the flow disposes itself, so later activity
            // results are no longer forwarded to it.
            iabProcess = new AdFreeProcess(getActivity()) {
                @Override
                public void dispose() {
                    super.dispose();
                    SettingsFragment.this.iabProcess = null;
                }
            };
            iabProcess.start();
        } else if (item.image == R.drawable.setting_options) {
            openFragment(new OptionsFragment(), true);
        } else if (item.image == R.drawable.setting_about) {
            // If the package lookup fails, version stays empty and the URL gets an empty version
            // value.
            String version = "";
            try {
                version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.v(LOG_TAG, e.getMessage());
            }
            String link = tenant.getAboutUrl();
            // Appends the version. A link ending in "version=" gets it directly; "/about?x=1"
            // becomes "/about?x=1&version=V"; "/about" becomes "/about?version=V".
            if (link.endsWith("version=")) {
                link += version;
            } else {
                if (link.contains("?")) {
                    link += "&version=" + version;
                } else {
                    link += "?version=" + version;
                }
            }
            openBrowserFragment(link, getString(item.name, tenant.getName()));
        } else if (item.image == R.drawable.setting_privacy) {
            openBrowserFragment(tenant.getPrivacyUrl(), getString(item.name));
        } else if (item.image == R.drawable.setting_terms) {
            openBrowserFragment(tenant.getTermsUrl(), getString(item.name));
        } else {
            // Reached by the back row and by any row whose drawable matches no branch.
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean consumed = false;
        final Setting item = (Setting) getListAdapter().getItem(position);

        // Only the about row reacts to a long press. Returning false for other rows lets normal
        // long-click handling continue.
        if (item.image == R.drawable.setting_about) {
            String text = tenant.getName();
            try {
                text += " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
            Log.d(LOG_TAG, text);
            final Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
            // On toast layouts whose message text is black, the text is recolored white; a
            // non-TextView, or any other color, is left unchanged.
            View v = toast.getView().findViewById(android.R.id.message);
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                if (textView.getCurrentTextColor() == Color.BLACK) {
                    textView.setTextColor(Color.WHITE);
                }
            }
            toast.show();
            consumed = true;
        }
        return consumed;
    }

    /**
     * ivwTracking controls only the IOL and screen tracking; the otherPages call always runs. The
     * transaction is added to the back stack, so Back returns to settings, and the down_exit
     * animation plays on that pop.
     */
    public void openFragment(Fragment fragment, boolean ivwTracking) {
        Analytics.getInstance().otherPages();
        if (ivwTracking) {
            IOLFacade.logIOLEvent(getActivity(), tenant.getIvwSettingsCode());
            GAFacade.trackScreen(getActivity(), GAFacade.Screen.Settings);
        }
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.up_enter, R.anim.wait, R.anim.wait, R.anim.down_exit);
        ft.replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    private void openBrowserFragment(String link, String title) {
        // The offline check comes first, so nothing is tracked when the page cannot load.
        if (!BaseNewsClientTask.isNetworkActive(getActivity())) {
            SimpleDialogFragment.showOffline(getActivity(), R.string.offlineTitle, R.string.offlineMessageContent);
        } else {
            Analytics.getInstance().otherPages();
            IOLFacade.logIOLEvent(getActivity(), tenant.getIvwSettingsCode());
            GAFacade.trackScreen(getActivity(), GAFacade.Screen.Settings);
            BrowserFragment fragment = new BrowserFragment();
            fragment.setHeaderVisible(true);
            Log.d(LOG_TAG, "link=" + link);
            fragment.setLink(link);
            fragment.setTitle(title);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.up_enter, R.anim.wait, R.anim.wait, R.anim.down_exit);
            ft.replace(android.R.id.content, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Sends a non-cached Volley GET to the login URL with "?logout=true" appended. No error
     * listener is supplied, so only a delivered response sets the force-reload flag and navigates
     * back.
     */
    private void logout(final AppSettings appSettings) {
        if (!BaseNewsClientTask.isNetworkActive(getActivity())) {
            SimpleDialogFragment.showOffline(getActivity(), R.string.offlineTitle, R.string.offlineMessageLogout);
        } else {
            String url = appSettings.getAppServer() + "/oauth/" + appSettings.getAccessToken() + "?logout=true";
            Request<Void> request = new Request<Void>(Request.Method.GET,
                    url, null) {
                @Override
                protected void deliverResponse(Void response) {
                    appSettings.setForceReload(true);
                    // The response can arrive after the fragment has detached, when getActivity()
                    // returns null.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }

                @Override
                protected Response<Void> parseNetworkResponse(NetworkResponse response) {
                    Log.d(LOG_TAG, "logout() status=" + response.statusCode);
                    // The body is ignored: any response that reaches parsing is reported as a
                    // success with a null result.
                    return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            request.setShouldCache(false);
            BitmapLru.getRequestQueue(getActivity()).add(request);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the purchase flow when the fragment is destroyed; the dispose override also
        // clears the field.
        if (iabProcess != null) {
            iabProcess.dispose();
            iabProcess = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", data)");

        // Results are forwarded only while a purchase flow is active; otherwise they are dropped.
        if (iabProcess != null) {
            iabProcess.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One row of the settings list. image is both the drawable id and the action key. The label
     * comes either from a string resource id in name or from literal text in text, and the unused
     * one stays 0 or null.
     */
    public static class Setting {
        public int image;
        public int name;
        public String text;

        /**
         * The argument order is name resource first, then image, the reverse of the field
         * declarations.
         */
        Setting(int nameRes, int imageRes) {
            this.image = imageRes;
            this.name = nameRes;
        }

        /**
         * Used for the region row; name stays 0, so the label comes from text.
         */
        Setting(String text, int image) {
            this.image = image;
            this.text = text;
        }
    }

}
