/*
 * Holds one tenant's branding and text configuration and works out each value against Android
 * resource defaults when it is read. An instance is either built empty or filled from JSON by
 * Gson. Raw fields keep whatever the configuration gave. Getters interpret them: color strings are
 * parsed, image fields fall back to drawable IDs, and text templates are filled through
 * String.format with a fixed argument order of app name, share URL, then the values each call
 * adds. A Context must be attached through the constructor, createFromJson or setContext before
 * nearly any getter runs, because they read resources through it.
 */
package com.weltadex.news.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.weltadex.news.R;
import com.weltadex.news.tools.AppSettings;

public class Tenant {

    private static final String LOG_TAG = Tenant.class.getSimpleName();

    private String name;
    private String shortname;
    /**
     * Color fields hold strings for Color.parseColor, such as "#RRGGBB". They are parsed on every
     * read by getColor, so an invalid value only falls back to the resource color and never fails.
     */
    private String adBackgroundColor;
    private String adTextColor;
    private String introBackgroundColor;
    private String introTextColor;
    private String introImage;
    private String backgroundColor;
    private String transparentBackgroundColor;
    private String localColor;
    private String searchColor;
    private String settingsColor;
    private String voteColor;
    private String twitterName;
    /**
     * For text fields resolved through the static getString, null means use the resource default
     * and an empty string means the feature is switched off, so the getter returns null.
     */
    private String aboutUrl;
    private String privacyUrl;
    /**
     * Starts true so that an instance built by the constructor offers a rate link unless
     * configuration turns it off.
     */
    private boolean rate = true;
    private String termsUrl;
    private String feedbackTo;
    private String longname;
    private boolean recommend = true;
    private boolean inapp;
    private boolean oauth;
    private boolean formal;
    private String lastconfig;
    private String premiumImage;
    private String premiumDialogImage;
    private boolean premiumsearch = false;
    private boolean allArticles = false;
    private boolean oneSearch = false;
    private String summaryLayouts;
    private boolean dfpInterstitial;
    private int refreshPeriod;
    private String inadskulist;
    private String brandingColor;
    private String brandingIcon;
    private String brandingImage;
    private boolean brandingScroll;
    private boolean trackAdFetch;
    private String moreButton;
    private String ivwCatListCode;
    /**
     * Comma-separated list indexed by IOLViewType.getIndex() in getIvwCode.
     */
    private String ivwCodes;
    private String ivwIntroCode;
    private String ivwPage11Code;
    /**
     * Comma-separated pair: the first entry is used for paid content and the second otherwise.
     */
    private String ivwPaidCode;
    private String ivwSearchCode;
    private String ivwSettingsCode;

    private String premiumCategory;
    private String premiumCategoryBuy;
    private String premiumCategoryInapp;
    private String premiumCategoryOauth;
    private String premiumInapp;

    /**
     * Share templates receive the arguments in this order: name, share URL, title or question,
     * link, then an extra text. Positions a template does not reference are ignored by
     * String.format.
     */
    private String articleShareTitle;
    private String articleShareHtml;
    private String articleShareText;
    private String articleShareTwitter;

    private String appShareTitle;
    private String appShareHtml;
    private String appShareText;
    private String appShareTwitter;

    private String voteShareTitle;
    private String voteShareHtml;
    private String voteShareText;
    private String voteShareTwitter;

    private String voteResultShareTitle;
    private String voteResultShareHtml;
    private String voteResultShareText;
    private String voteResultShareTwitter;

    private String chooseRegionTitle;
    private String chooseRegionMessage;
    private String settingRegion;

    /**
     * Loyalty templates are formatted with one argument, a point count or an end value, so they
     * should use a single placeholder.
     */
    private String missingPoint;
    private String missingPoints;
    private String allPoints;
    private String redeemPoints;
    private String currentPoint;
    private String currentPoints;

    private String loyaltyEnd;

    private String whatsapp;

    /**
     * Transient, so Gson neither writes nor reads it; a parsed instance has no context until
     * setContext is called.
     */
    private transient Context context;

    public Tenant(final Context context) {
        this.setContext(context);
    }

    /**
     * Returns the parsed color, or the resource color when the string is null, empty or not
     * accepted by Color.parseColor. For example, "#FF0000" gives opaque red and "red!" gives
     * defColor.
     */
    private static int getColor(final Context context, final String str, final int defColor) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return Color.parseColor(str);
            } catch (IllegalArgumentException e) {}
        }
        // Resources.getColor(int) without a theme is the older API form; it resolves the color
        // from the context's resources.
        return context.getResources().getColor(defColor);
    }

    /**
     * Three cases: null gives the resource string, empty gives null, and anything else has each
     * literal backslash-n pair replaced with a space and a real newline. For example, the JSON
     * text "A\nB", stored with a literal backslash, becomes "A \nB".
     */
    private static String getString(final Context context, final String str, final int defString) {
        return str == null ? context.getResources().getString(defString) : str.length() == 0 ? null : str.replaceAll("\\\\n", " \n");
    }

    /**
     * Falls back to the unformatted template when formatting throws, such as on a bad placeholder
     * or a mismatched argument type. A null template makes String.format throw, which is caught,
     * so null comes back unchanged.
     */
    private static String format(String str, final Object...args) {
        try {
            str = String.format(str, args);
        } catch (final Exception e) {/* Use unformatted str */}
        return str;
    }

    /**
     * Fits the formatted message within 140 characters. It shortens the small text first and only
     * drops it completely when the rest is still too long.
     */
    public static String formatTwitterText(
            final String str, final String name, final String big,
            String small, final String ref, final String twitten) {

        String msg = format(
                str, name, big, small, ref, twitten);
        // A null msg only comes from a null template and is returned as it is.
        if (msg != null && msg.length() >= 140) {
            // The check asks whether the message without the small text stays under 120
            // characters. If so, there is room to keep part of it.
            if ((msg.length() - small.length() < 120)) {
                // Worked example: a 160-character message with a 50-character small text leaves
                // 110 without it. Then end = 137 - 160 + 50 = 27, and 27 characters plus "..."
                // give 110 + 30 = 140.
                final int end = 137 - msg.length() + small.length();
                msg = format(
                        str, name, big, small.substring(0, end) + "...", ref, twitten);
            } else {
                // Otherwise the small text is left out. If the result is still 137 characters or
                // more, it is cut to 137 and given "..." for 140 in total.
                msg = format(
                        str, name, big, "", ref, twitten);
                msg = msg.length() < 137 ? msg : msg.substring(0, 137) + "...";
            }
        }
        return msg;
    }

    /**
     * Returns the configured URL. When the URL is empty or equals the asset string resource, it
     * returns the default drawable's resource ID as a decimal string instead, so callers get
     * either a URL or a number in text form.
     */
    private static String getImage(final Context context, final String url, final int asset, final int defaultImage) {
        return TextUtils.isEmpty(url) || context.getString(asset).equals(url) ? String.valueOf(defaultImage) : url;
    }

    /**
     * A null json gives an instance that uses resource defaults only. If parsing fails, or Gson
     * returns null (for example for empty input, where setContext then throws), the Throwable is
     * logged and null is returned.
     */
    public static Tenant createFromJson(final Context context, final String json) {
        Tenant tenant = null;
        if (json != null) {
            try {
                final Gson gson = new GsonBuilder().create();
                tenant = gson.fromJson(json, Tenant.class);
                // Needed because context is transient and absent after deserialization; every
                // resource-backed getter depends on it.
                tenant.setContext(context);
            } catch (final Throwable t) {
                Log.d(LOG_TAG, t.getMessage());
            }
        } else {
            tenant = new Tenant(context);
        }
        return tenant;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    private transient String shareUrl;

    /**
     * Built on first use and cached in a transient field. Later changes to the share server or
     * country code in AppSettings do not reach an instance that has already built it.
     */
    private String getShareUrl() {
        if (shareUrl == null) {
            final AppSettings appSettings = AppSettings.getIntance(context);
            // The result has the form "<shareServer>/share/m?<countryCode>", with the country code
            // as the whole query string.
            shareUrl = appSettings.getShareServer()
                + "/share/m"
                + "?"
                + appSettings.getCountryCode();
        }
        return shareUrl;
    }

    public String getName() {
        return getString(context, name, R.string.app_name);
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(final String shortname) {
        this.shortname = shortname;
    }

    public int getAdBackgroundColor() {
        return getColor(context, adBackgroundColor, R.color.ad_bg);
    }

    public void setAdBackgroundColor(final String adBackgroundColor) {
        this.adBackgroundColor = adBackgroundColor;
    }

    public int getAdTextColor() {
        return getColor(context, adTextColor, R.color.ad_text);
    }

    public void setAdTextColor(final String adTextColor) {
        this.adTextColor = adTextColor;
    }

    public int getIntroBackgroundColor() {
        return getColor(context, introBackgroundColor, R.color.splash_bg);
    }

    public void setIntroBackgroundColor(final String introBackgroundColor) {
        this.introBackgroundColor = introBackgroundColor;
    }

    public int getIntroTextColor() {
        return getColor(context, introTextColor, R.color.splash_text);
    }

    public void setIntroTextColor(final String introTextColor) {
        this.introTextColor = introTextColor;
    }

    public String getIntroImage() {
        return getImage(context, introImage, R.string.image_intro, R.drawable.splash_image);
    }

    public void setIntroImage(final String introImage) {
        this.introImage = introImage;
    }

    public int getBackgroundColor() {
        return getColor(context, backgroundColor, R.color.default_bg);
    }

    public void setBackgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getLocalColor() {
        return getColor(context, localColor, R.color.cat_local);
    }

    public void setLocalColor(final String localColor) {
        this.localColor = localColor;
    }

    public int getSearchColor() {
        return getColor(context, searchColor, R.color.cat_search);
    }

    public void setSearchColor(final String searchColor) {
        this.searchColor = searchColor;
    }

    public int getSettingsColor() {
        return getColor(context, settingsColor, R.color.cat_settings);
    }

    public void setSettingsColor(final String settingsColor) {
        this.settingsColor = settingsColor;
    }

    public int getVoteColor() {
        return getColor(context, voteColor, R.color.cat_vote);
    }

    public void setVoteColor(final String voteColor) {
        this.voteColor = voteColor;
    }

    public int getTransparentBackgroundColor() {
        // Unlike the other colors, this one falls back to a color derived from the background
        // rather than to a resource.
        if (!TextUtils.isEmpty(transparentBackgroundColor)) {
            Log.d(LOG_TAG, "transparentBackgroundColor=" + transparentBackgroundColor);
            try {
                return Color.parseColor(transparentBackgroundColor);
            } catch (IllegalArgumentException e) {}
        }
        // The mask keeps the RGB bits and lowers alpha to 0xee. For example, an opaque 0xff336699
        // becomes 0xee336699, which is slightly translucent.
        return getBackgroundColor() & 0xeeffffff;
    }

    public void setTransparentBackgroundColor(final String transparentBackgroundColor) {
        this.transparentBackgroundColor = transparentBackgroundColor;
    }

    public String getFollowUrl() {
        // Uses the same null, empty and set rules as getString, but builds the URL from the handle
        // when one is set.
        return twitterName == null ? context.getResources().getString(R.string.setting_follow_url)
                : twitterName.length() == 0 ? null : "https://mobile.twitter.com/" + twitterName;
    }

    public String getTwitterName() {
        // The handle is stored without "@". The "@" is added here only when the result is
        // non-empty, while the share methods below pass the raw field, which may be null.
        final String str = getString(context, twitterName, R.string.twitterName);
        return TextUtils.isEmpty(str) ? str : "@" + str;
    }

    public void setTwitterName(final String twitterName) {
        this.twitterName = twitterName;
    }

    public String getAboutUrl() {
        return getString(context, aboutUrl, R.string.setting_about_url);
    }

    public void setAboutUrl(final String aboutUrl) {
        this.aboutUrl = aboutUrl;
    }

    public String getPrivacyUrl() {
        return getString(context, privacyUrl, R.string.setting_privacy_url);
    }

    public void setPrivacyUrl(final String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getRateUrl() {
        // Builds a market URI from the package name, or returns null when rating is switched off.
        return rate ? "market://details?id=" + context.getPackageName() : null;
    }

    public boolean isRate() {
        return rate;
    }

    public void setRate(final boolean rate) {
        this.rate = rate;
    }

    public String getTermsUrl() {
        return getString(context, termsUrl, R.string.setting_terms_url);
    }

    public void setTermsUrl(final String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public String getFeedbackTo() {
        return getString(context, feedbackTo, R.string.setting_feedback_to);
    }

    public void setFeedbackTo(final String feedbackTo) {
        this.feedbackTo = feedbackTo;
    }

    public String getLongname() {
        // An empty or missing long name falls back to getName(), which may itself be the resource
        // app name or null.
        return TextUtils.isEmpty(longname) ? getName() : longname;
    }

    public void setLongname(final String longname) {
        this.longname = longname;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(final boolean recommend) {
        this.recommend = recommend;
    }

    public boolean isInapp() {
        return inapp;
    }

    public void setInapp(final boolean inapp) {
        this.inapp = inapp;
    }

    public boolean isOauth() {
        return oauth;
    }

    public void setOauth(final boolean oauth) {
        this.oauth = oauth;
    }

    public boolean isFormal() {
        return formal;
    }

    public void setFormal(final boolean formal) {
        this.formal = formal;
    }

    /**
     * Returns the formal variant when the formal flag is set. If that resource is missing, the
     * NotFoundException is swallowed and the informal string already loaded is kept.
     */
    public String getString(final int resId, final int formalResId) {
        String str = context.getString(resId);
        try {
            if (formal) {
                str = context.getString(formalResId);
            }
        } catch (final Resources.NotFoundException e) {}
        return str;
    }

    public String getLastconfig() {
        // With no stored value, a fixed start-of-epoch timestamp is returned so comparisons always
        // have a value.
        return lastconfig == null ? "1970-01-01T00:00:00" : lastconfig;
    }

    public void setLastconfig(final String lastconfig) {
        this.lastconfig = lastconfig;
    }

    public String getPremiumImage() {
        return getImage(context, premiumImage, R.string.image_premium, R.drawable.content_premium);
    }

    public void setPremiumImage(final String premiumImage) {
        this.premiumImage = premiumImage;
    }

    public String getPremiumDialogImage() {
        return getImage(context, premiumDialogImage, R.string.image_premium_dialog, R.drawable.dialog_premium);
    }

    public void setPremiumDialogImage(final String premiumDialogImage) {
        this.premiumDialogImage = premiumDialogImage;
    }

    public boolean isPremiumsearch() {
        return premiumsearch;
    }

    public void setPremiumsearch(final boolean premiumsearch) {
        this.premiumsearch = premiumsearch;
    }

    public boolean isAllArticles() {
        return allArticles;
    }

    public void setAllArticles(final boolean allArticles) {
        this.allArticles = allArticles;
    }

    public boolean isOneSearch() {
        return oneSearch;
    }

    public void setOneSearch(final boolean oneSearch) {
        this.oneSearch = oneSearch;
    }

    public String getSummaryLayouts() {
        return summaryLayouts;
    }

    public boolean isDfpInterstitial() {
        return dfpInterstitial;
    }

    public int getRefreshPeriod() {
        return refreshPeriod;
    }

    public String getInadskulist() {
        return inadskulist;
    }

    public int getBrandingColor() {
        return getColor(context, brandingColor, R.color.branding);
    }

    public String getBrandingIcon() {
        return getImage(context, brandingIcon, R.string.image_branding_icon, R.drawable.branding_icon);
    }

    public boolean isBrandingIcon() {
        // This reports whether an icon was configured, unlike getBrandingIcon, which always
        // returns something by falling back to the default drawable.
        return !TextUtils.isEmpty(brandingIcon);
    }

    public String getBrandingImage() {
        return getImage(context, brandingImage, R.string.image_branding_image, R.drawable.branding_image);
    }

    public boolean isBrandingImage() {
        return !TextUtils.isEmpty(brandingImage);
    }

    public boolean isBrandingScroll() {
        return brandingScroll;
    }

    public boolean isTrackAdFetch() {
        return trackAdFetch;
    }

    public String getMoreButton() {
        return moreButton;
    }

    public String getIvwCatListCode() {
        return ivwCatListCode;
    }

    /**
     * Returns the entry at the type's index, or null when the list is missing, empty or too short.
     * For example, "a,b,c" with index 1 gives "b".
     */
    public String getIvwCode(final APIConstants.IOLViewType type) {
        if (ivwCodes != null && ivwCodes.length() > 0) {
            // String.split drops trailing empty entries, so "a,b," has only two elements.
            final String[] codes = ivwCodes.split(",");
            if (type.getIndex() < codes.length) {
                return codes[type.getIndex()];
            }
        }
        return null;
    }

    public String getIvwIntroCode() {
        return ivwIntroCode;
    }

    public String getIvwPage11Code() {
        return ivwPage11Code;
    }

    public String getIvwPaidCode(final boolean paid) {
        if (ivwPaidCode != null && ivwPaidCode.length() > 0) {
            final String[] codes = ivwPaidCode.split(",");
            // A single entry is not enough, and the result then is the empty string rather than
            // null.
            if (codes.length > 1) {
                return paid ? codes[0] : codes[1];
            }
        }
        return "";
    }

    public String getIvwSearchCode() {
        return ivwSearchCode;
    }

    public String getIvwSettingsCode() {
        return ivwSettingsCode;
    }

    public boolean isParallax() {
        return false;
    }

    public String getPremiumCategory(final String category) {
        // Filled with the category as the third argument. The link and extra positions are empty
        // here.
        final String str = getString(context, premiumCategory, R.string.premium_content_description_both);
        return format(str, getName(), getShareUrl(), category, "", "");
    }

    public String getPremiumCategoryBuy(final String category) {
        final String str = getString(context, premiumCategoryBuy, R.string.premium_content_subscribe);
        return format(str, getName(), getShareUrl(), category, "", "");
    }

    public String getPremiumCategoryInapp(final String category) {
        final String str = getString(context, premiumCategoryInapp, R.string.premium_content_description_subscribe);
        return format(str, getName(), getShareUrl(), category, "", "");
    }

    public String getPremiumCategoryOauth(final String category) {
        final String str = getString(context, premiumCategoryOauth, R.string.premium_content_description_login);
        return format(str, getName(), getShareUrl(), category, "", "");
    }

    public String getPremiumInapp() {
        final String str = getString(context, premiumInapp, R.string.premium_content_subscribe_description);
        return format(str, getName(), getShareUrl(), "", "", "");
    }

    public String getArticleShareTitle(String title, String link, String small) {
        final String str = getString(context, articleShareTitle, R.string.share_subject);
        return format(str, getName(), getShareUrl(), title, link, small);
    }

    public String getArticleShareHtml(String title, String link, String small) {
        final String str = getString(context, articleShareHtml, R.string.share_html);
        return format(str, getName(), getShareUrl(), title, link, small);
    }

    public String getArticleShareText(String title, String link, String small) {
        final String str = getString(context, articleShareText, R.string.share_text);
        return format(str, getName(), getShareUrl(), title, link, small);
    }

    public String getArticleShareTwitter(String title, String link) {
        final String str = getString(context, articleShareTwitter, R.string.share_twitter);
        // The raw twitterName, without "@", goes in as the last argument, and formatTwitterText
        // then limits the result to 140 characters.
        return formatTwitterText(str, getName(), getShareUrl(), title, link, twitterName);
    }

    public String getAppShareTitle() {
        final String str = getString(context, appShareTitle, R.string.setting_recommend_subject);
        return format(str, getName(), getShareUrl(), "", "", "");
    }

    public String getAppShareHtml() {
        final String str = getString(context, appShareHtml, R.string.setting_recommend_html);
        return format(str, getName(), getShareUrl(), "", "", "");
    }

    public String getAppShareText() {
        final String str = getString(context, appShareText, R.string.setting_recommend_text);
        return format(str, getName(), getShareUrl(), "", "", "");
    }

    public String getAppShareTwitter(final String qrcode) {
        final String str = getString(context, appShareTwitter, R.string.setting_recommend_twitter);
        // The QR code takes the second position, where other templates get the share URL, and the
        // small text is empty, so the length limit only cuts the message as a whole.
        return formatTwitterText(str, getName(), qrcode, "", "", twitterName);
    }

    public String getVoteShareTitle(final String question, final String url) {
        final String str = getString(context, voteShareTitle, R.string.vote_share_subject);
        return format(str, getName(), getShareUrl(), question, url, "");
    }

    public String getVoteShareHtml(final String question, final String url) {
        final String str = getString(context, voteShareHtml, R.string.vote_share_html);
        return format(str, getName(), getShareUrl(), question, url, "");
    }

    public String getVoteShareText(final String question, final String url) {
        final String str = getString(context, voteShareText, R.string.vote_share_text);
        return format(str, getName(), getShareUrl(), question, url, "");
    }

    public String getVoteShareTwitter(final String qrcode, final String question, final String url) {
        final String str = getString(context, voteShareTwitter, R.string.vote_share_twitter);
        // The question is the small text, so it is the part cut first when the message is too
        // long.
        return formatTwitterText(str, getName(), qrcode, question, url, twitterName);
    }

    public String getVoteResultShareTitle(final String question, final String url) {
        final String str = getString(context, voteResultShareTitle, R.string.vote_result_share_subject);
        return format(str, getName(), getShareUrl(), question, url, "");
    }

    public String getVoteResultShareHtml(final String question, final String url) {
        final String str = getString(context, voteResultShareHtml, R.string.vote_result_share_html);
        return format(str, getName(), getShareUrl(), question, url, "");
    }

    public String getVoteResultShareText(final String question, final String url) {
        final String str = getString(context, voteResultShareText, R.string.vote_result_share_text);
        return format(str, getName(), getShareUrl(), question, url, "");
    }

    public String getVoteResultShareTwitter(final String qrcode, final String question, final String url) {
        final String str = getString(context, voteResultShareTwitter, R.string.vote_result_share_twitter);
        return formatTwitterText(str, getName(), qrcode, question, url, twitterName);
    }

    public String getChangeRegionHeader() {
        // The formal variant replaces the resource default only when no tenant title is configured
        // at all; a configured title is kept as is. An empty title gives null, which format
        // returns unchanged.
        String str = getString(context, chooseRegionTitle, R.string.changeRegionHeader);
        try {
            if (formal && chooseRegionTitle == null) {
                str = context.getString(R.string.changeRegionHeaderFormal);
            }
        } catch (final Resources.NotFoundException e) {}
        return format(str, getName(), "", "", "", "");
    }

    public String getChangeRegionHint() {
        // Follows the same rule as getChangeRegionHeader: formal wording applies only when
        // chooseRegionMessage is null.
        String str = getString(context, chooseRegionMessage, R.string.changeRegionHint);
        try {
            if (formal && chooseRegionMessage == null) {
                str = context.getString(R.string.changeRegionHintFormal);
            }
        } catch (final Resources.NotFoundException e) {}
        return format(str, getName(), "", "", "", "");
    }

    public String getSettingRegion() {
        return getString(context, settingRegion, R.string.setting_region);
    }

    public String getLoyaltyPointFountText(final int missing) {
        String str;
        // Zero or negative counts choose the all-points text, exactly one chooses the singular and
        // two or more choose the plural. For example, 3 selects missingPoints formatted with 3.
        if (missing <= 0) {
            str = getString(context, allPoints, R.string.loyaltyPointsAll);
        } else if (missing == 1) {
            str = getString(context, missingPoint, R.string.loyaltyPointMissing);
        } else {
            str = getString(context, missingPoints, R.string.loyaltyPointsMissing);
        }
        return format(str, missing);
    }

    public String getLoyaltyPointRedeem() {
        return getString(context, redeemPoints, R.string.loyaltyPointsRedeem);
    }

    public String getLoyaltyPointsCurrent(final int current) {
        String str;
        // The singular and plural fields are chosen by count, but both fall back to the same
        // resource when unset.
        if (current == 1) {
            str = getString(context, currentPoint, R.string.loyaltyPointsCurrent);
        } else {
            str = getString(context, currentPoints, R.string.loyaltyPointsCurrent);
        }
        return format(str, current);
    }

    public String getLoyaltyProgramEnd(final String end) {
        final String str = getString(context, loyaltyEnd, R.string.loyaltyProgramEnd);
        // The end value is passed as given and is not parsed or checked.
        return format(str, end);
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }
}
