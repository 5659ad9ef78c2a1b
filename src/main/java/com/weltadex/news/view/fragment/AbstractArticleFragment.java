package com.weltadex.news.view.fragment;

import android.support.v4.app.Fragment;

/**
 * Basis der Artikelansicht; ArticleViewActivity füllt sie vor dem Anzeigen.
 */
public abstract class AbstractArticleFragment extends Fragment {

    public abstract void setArticleId(String articleId);

    public abstract void setPublicationDate(String publicationDate);

    public abstract void setFeedTitle(String feedTitle);

    public abstract void setFeedImage(String feedImage);

    public abstract void setLink(String link);
}
