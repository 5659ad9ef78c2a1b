/*
 * Holds the ids that tie an article to its category, cluster and comment link, plus its position
 * in the category, which is the only field that can change after construction.
 */
package com.weltadex.news.tools;

public class ArticleTag
{
  public final String articleId;
  public final String categoryId;
  public final String clusterId;
  public int posInCategory;
  public final String commentLink;

  public ArticleTag(String articleId, String categoryId, String clusterId, int posInCategory, String commentLink)
  {
    this.articleId = articleId;
    this.categoryId = categoryId;
    this.clusterId = clusterId;
    this.posInCategory = posInCategory;
    this.commentLink = commentLink;
  }
}
