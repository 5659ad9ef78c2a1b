/*
 * Reader screen that inherits all behaviour from ArticleViewActivity unchanged.
 */
package com.weltadex.news.view;

public class ReaderActivity extends ArticleViewActivity {
}
