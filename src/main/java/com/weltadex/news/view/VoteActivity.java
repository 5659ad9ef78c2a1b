/*
 * Hosts the voting screen laid out by R.layout.vote and closes it with the vote_hide exit
 * animation. A back press while Vote1Fragment fills R.id.content counts as a skipped vote. It
 * bumps the AppSettings counter, sends an analytics event on the press that first makes isSkipVote
 * true, and writes -2 into a_myvote for the article given in EXTRA_ARTICLE_ID through the content
 * provider.
 */
package com.weltadex.news.view;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.weltadex.news.R;
import com.weltadex.news.data.NewsContentProvider;
import com.weltadex.news.tools.Analytics;
import com.weltadex.news.tools.AppSettings;
import com.weltadex.news.view.fragment.Vote1Fragment;

/**
 * Vote activity.
 *
 */
public class VoteActivity extends BaseFragmentActivity {

    /**
     * Intent extra keys for this screen; only EXTRA_ARTICLE_ID is read in this class.
     */
    public final static String EXTRA_ARTICLE_ID = "articleId";
    public final static String EXTRA_QUESTION = "question";
    public final static String EXTRA_POSITIVE_ANSWER = "positiveAnswer";
    public final static String EXTRA_NEGATIVE_ANSWER = "negativeAnswer";
    public final static String EXTRA_VOTEEND = "voteend";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vote);
	}
	
    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
        if (f instanceof Vote1Fragment) {
        	AppSettings appSettings = AppSettings.getIntance(this);
        	
            // The flag is read before the increment, so the check below fires only on the press
            // that flips isSkipVote from false to true, not on every later press.
            boolean skip = appSettings.isSkipVote();
            appSettings.incSkippedVotes();

            if (!skip && appSettings.isSkipVote()) {
            	Analytics.getInstance().trackSkipVoting(this);
            }
            
    		updateMyvote();
        }
    	super.onBackPressed();
    }
    
    /**
     * Ends voting, updates myvote in database
     */
    private void updateMyvote() {
    	try {
	    	ContentValues values = new ContentValues();
	        // The value -2 is stored for the row whose a_id equals the EXTRA_ARTICLE_ID extra.
	        values.put("a_myvote", -2);
	        
	        Uri uri = NewsContentProvider.getUri(this, "articles");
	        getContentResolver().update(uri, values, "a_id=?", new String[]{getIntent().getStringExtra(EXTRA_ARTICLE_ID)});
    	} catch (Exception e) {
    	}
    }
    
    @Override
    public void finish() {
		super.finish();
		// The exit animation must be set right after super.finish() to apply to this closing
		// transition.
		overridePendingTransition(0, R.anim.vote_hide);
    }

}
