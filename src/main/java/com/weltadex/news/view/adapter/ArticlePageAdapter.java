/*
 * Renders each page of an article reader from a cursor of (_id, p_content, p_number) rows. The
 * constructor fixes the margins and a text size taken from the screen width and aspect ratio.
 * newView builds a PageHolder and recomputes the shared line-spacing multiplier from the text
 * view's line height. bindView trims the page HTML, reading author and background color from a
 * leading div and a publisher line from a trailing block. It chooses the first-page or later-page
 * header, measures the text with StaticLayout to tighten spacing on overflow, and swaps URLSpans
 * for spans that open BrowserActivity. lineSpaceingMult is instance state written by newView and
 * read by bindView.
 */
package com.weltadex.news.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.weltadex.news.R;
import com.weltadex.news.tools.FontUtils;
import com.weltadex.news.tools.UiUtils;
import com.weltadex.news.view.BrowserActivity;

/**
 * Cursor adapter that asynchronously loads article image 
 * and renders reader pages.
 */
public class ArticlePageAdapter extends ImageLoaderCursorAdapter {

	private final static String LOG_TAG = ArticlePageAdapter.class.getSimpleName();
	  
    /**
     * Projection to fetch page data
     */
    public static final String[] PROJECTION = new String[] {
        "_id",
        "p_content",
        "p_number"};
    
    /**
     * Indices follow the PROJECTION order; reorder these if PROJECTION changes.
     */
    private final static int COL_CONTENT = 1;
    private final static int COL_PAGE_NUMBER = 2;
    
    private String publisherName;
    private String publisherIcon;
    private String publicationDate;
    private Context context;
    private View.OnClickListener onClickListener;

    private final DisplayMetrics metrics;
    private final int defaultMarginTop;
    private final int beginMarginTop;
    private final int defaultMarginBottom;
    private final int defaultMarginX;
    private float lineSpaceingMult;
    private final float textSize;
    
    /**
     * @param context context
     * @param onClickListener on article publisher link click listener
     * @param publisherName publisher name
     * @param publisherIcon publisher icon url
     * @param publicationDate publication date text
     */
    public ArticlePageAdapter(Context context, View.OnClickListener onClickListener, String publisherName, String publisherIcon, String publicationDate) {
        super(context);

        this.onClickListener = onClickListener;
        this.publisherName = publisherName;
        this.publisherIcon = publisherIcon;
        this.publicationDate = publicationDate;
        
        metrics = UiUtils.getDisplayMetrics(context);
        Resources res = context.getResources();
		// Header space reserved on later pages: the small icon, two XS margins and 3 dp converted
		// to pixels.
		defaultMarginTop = res.getDimensionPixelSize(R.dimen.iconSizeS) + (2*res.getDimensionPixelSize(R.dimen.marginXS)) + (int)(3*metrics.density);
        // Footer space reserved on every page: two XS margins plus the small text size, taken as
        // pixels.
        defaultMarginBottom = (2* res.getDimensionPixelSize(R.dimen.marginXS)) + res.getDimensionPixelSize(R.dimen.textSizeS);
		// Scales with screen width, e.g. 720 px wide gives 720*94/320 = 211 after integer
		// division.
		beginMarginTop = metrics.widthPixels*94/320;
        defaultMarginX = res.getDimensionPixelSize(R.dimen.margin);

        // The text size is about width/20 px, nudged by aspect ratio. A 720x1280 screen has aspect
        // 0.5625, which is below 0.61, so the size is 720/20+1 = 37 px. Above 0.9 subtracts 2,
        // above 0.7 subtracts 1, and 0.61 to 0.7 (inclusive of 0.7) uses width/20 unchanged.
        float aspect = (float) metrics.widthPixels/(float)metrics.heightPixels;
		if (aspect > 0.9) {
			textSize = (metrics.widthPixels / 20f) - 2;
        } 
		else {
			if (aspect > 0.7) {
				textSize = (metrics.widthPixels / 20f) - 1;
			}
			else {
				if (aspect < 0.61) {
					textSize = (metrics.widthPixels / 20f) + 1;
				}
				else {
					textSize = metrics.widthPixels / 20f;
				}
			}
        }
        
        this.context = context;
        Log.d(LOG_TAG, "textSize=" + textSize);
    }
    
    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.reader, parent, false);
		
		// Height shared by the begin and end images, e.g. 720*47/160 = 211 px for a 720 px wide
		// screen.
		int endHeight = UiUtils.getDisplayMetrics(context).widthPixels * 47 / 160;
		
		PageHolder holder = new PageHolder();
		holder.begin = (ImageView) view.findViewById(R.id.begin);
		
		ViewGroup.LayoutParams layout = holder.begin.getLayoutParams();
    	layout.height = endHeight;
    	holder.begin.setLayoutParams(layout);

    	holder.beginPublisherIcon = (NetworkImageView) view.findViewById(R.id.beginPublisherIcon);
    	// Publisher name, icon and date are fixed for the whole adapter, so they are set once
    	// here; bindView only toggles visibility.
    	holder.beginPublisherIcon.setImageUrl(publisherIcon, getImageLoader());
    	holder.beginPublisherName = FontUtils.findBoldTextView(view, R.id.beginPublisherName);
    	holder.beginPublisherName.setText(publisherName);
    	holder.beginAuthor = FontUtils.findNormalTextView(view, R.id.beginAuthor);
    	holder.beginTime = FontUtils.findNormalTextView(view, R.id.beginTime);
    	holder.beginTime.setText(publicationDate);
    	
    	holder.publisherName = FontUtils.findNormalTextView(view, R.id.publisherName);
    	holder.publisherName.setText(publisherName);
    	holder.publisherIcon = (NetworkImageView) view.findViewById(R.id.publisherIcon);
    	holder.publisherIcon.setImageUrl(publisherIcon, getImageLoader());
    	holder.hr = view.findViewById(R.id.hr);
		
    	holder.text = FontUtils.findNormalTextView(view, R.id.text);
    	holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    	// Runs after setTextSize so getLineHeight reflects textSize; the available height is the
    	// screen height minus both reserved margins.
    	setLineSpacingMult(metrics.heightPixels - defaultMarginBottom- defaultMarginTop, holder.text.getLineHeight());
		// Without LinkMovementMethod the ClickableSpans added in bindView would not receive taps.
		holder.text.setMovementMethod(LinkMovementMethod.getInstance());
		holder.page = FontUtils.findNormalTextView(view, R.id.page);
		
		holder.end = (ImageView) view.findViewById(R.id.end);
		layout = holder.end.getLayoutParams();
    	layout.height = endHeight;
    	holder.end.setLayoutParams(layout);
    	
    	holder.endPublisherIcon = (NetworkImageView) view.findViewById(R.id.endPublisherIcon);
    	holder.endPublisherIcon.setImageUrl(publisherIcon, getImageLoader());
		holder.endText = FontUtils.findNormalTextView(view, R.id.endText);
		holder.endText.setText(String.format(context.getResources().getString(R.string.poweredBy), publisherName));
		holder.link = FontUtils.findNormalTextView(view, R.id.link);
		// The link view is visible only on the last page, and only when a listener was passed in
		// (decided in bindView).
		holder.link.setOnClickListener(onClickListener);

		view.setTag(holder);
		
		return view;
	}
    
    private void setLineSpacingMult(float fullHeight, float lineHeight) {
		// spread 19 lines over the available height, clamped to [1, 1.2]
		lineSpaceingMult = fullHeight / (19*lineHeight);
		
		// Example: a 1100 px height with 50 px lines gives 1100/950 ≈ 1.158, which is kept; with
		// 60 px lines it gives 0.96, which is raised to 1.
		if (lineSpaceingMult < 1)
			lineSpaceingMult = 1;
		else if (lineSpaceingMult > 1.2f)
			lineSpaceingMult = 1.2f;
		
        Log.d(LOG_TAG, "lineSpaceingMult=" + lineSpaceingMult);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
    	PageHolder holder = (PageHolder) view.getTag();
    	String content = cursor.getString(COL_CONTENT);
    	
    	// The large first-page header is used only when the page content references
    	// reader_begin.png.
    	boolean noimg = (content.indexOf("reader_begin.png") < 0);
    	String author = null;
    	int endVisibility = View.GONE;
    	
    	String divend = "</div>";
    	// Everything before the first </div> is treated as a leading div carrying the author and
    	// background color. For example, "<div style=\"background-color: #006599;\">Author<br
    	// /></div><h1>…" yields the color #006599, the author "Author", and content starting at
    	// <h1.
    	int pos = content.indexOf(divend);
    	// Recycled views may carry a previous page's color, so the background is reset before any
    	// color is applied.
    	view.setBackgroundColor(Color.TRANSPARENT);
    	if (pos >= 0) {
    		String divstart = content.substring(0, pos);
    		content = content.substring(pos + divend.length());
    		
    		author = getAuthor(divstart);
    		int color = getBackgroundColor(divstart);
    		if (color != Color.TRANSPARENT) {
    			view.setBackgroundColor(color);
    		}
    	}
    	
    	// Drops everything from the last "</div><div" to the end.
    	pos = content.lastIndexOf("</div><div");
    	if (pos >= 0) {
    		content = content.substring(0, pos);
    	}
    	
    	// Discards anything before the first heading.
    	pos = content.indexOf("<h1");
    	if (pos >= 0) {
    		content = content.substring(pos);
    	}
    	
    	// A trailing "position:relative" div is treated as the publisher block. Text between its
    	// next "<br/><br/>" and the following "</div>" fills the powered-by line, the content is
    	// cut at the block start, and the end views become visible. If those markers are absent,
    	// endText keeps its earlier text.
    	pos = content.lastIndexOf("<div style=\"position:relative;");
    	if (pos >= 0) {
    		int divstart = content.indexOf("<br/><br/>", pos);
    		if (divstart > 0) {
    			divstart += "<br/><br/>".length();
    			int divend2 = content.indexOf("</div>", divstart);
        		if (divend2 > 0) {
        			String publisher = content.substring(divstart, divend2);
        			publisher = String.format(context.getResources().getString(R.string.poweredBy), publisher);
    				holder.endText.setText(publisher);
        		}
    		}

    		content = content.substring(0, pos);
    		endVisibility = View.VISIBLE;
    		
    		pos = content.lastIndexOf("<br/><br/>");
    	}
    	
    	CharSequence seq = UiUtils.fromHtml(content);
    	int len = seq.length();
    	// Trailing whitespace is cut so blank trailing lines do not add to the StaticLayout height
    	// measured below.
    	for (; len > 0 && Character.isWhitespace(seq.charAt(len-1)); len--) {};
    	seq = seq.subSequence(0, len);
		int margin = defaultMarginBottom;
		// p_number is zero-based; the displayed page number is one-based.
		int page = cursor.getInt(COL_PAGE_NUMBER) + 1;

    	// Both branches set every header view, because recycled views may have been bound to the
    	// other kind of page. The margin reserved for text becomes the footer plus either
    	// beginMarginTop or defaultMarginTop.
    	if (page == 1 && !noimg) {
			holder.begin.setVisibility(View.VISIBLE);
			margin += beginMarginTop;
			holder.beginPublisherIcon.setVisibility(View.VISIBLE);
			holder.beginPublisherName.setVisibility(View.VISIBLE);
			// getAuthor returns null when no author could be cut out, and the author line is then
			// hidden.
			if (author != null) {
	    		holder.beginAuthor.setText(UiUtils.fromHtml(author));
				holder.beginAuthor.setVisibility(View.VISIBLE);
			} 
			else {
				holder.beginAuthor.setVisibility(View.GONE);
			}
			holder.beginTime.setVisibility(View.VISIBLE);
			
			holder.publisherName.setVisibility(View.GONE);
			holder.publisherIcon.setVisibility(View.GONE);
			holder.hr.setVisibility(View.GONE);
    	} 
    	else {
			holder.begin.setVisibility(View.GONE);
			holder.beginPublisherIcon.setVisibility(View.GONE);
			holder.beginPublisherName.setVisibility(View.GONE);
   			holder.beginAuthor.setVisibility(View.GONE);
   			holder.beginTime.setVisibility(View.GONE);
   			
   			holder.publisherName.setVisibility(View.VISIBLE);
   			holder.publisherIcon.setVisibility(View.VISIBLE);
   			holder.hr.setVisibility(View.VISIBLE);
   			margin += defaultMarginTop;
    	}
    	
    	holder.end.setVisibility(endVisibility);
    	holder.endText.setVisibility(endVisibility);
    	holder.endPublisherIcon.setVisibility(endVisibility);
    	
		if (onClickListener != null && cursor.isLast()) {
	    	holder.link.setVisibility(View.VISIBLE);
		}
		else {
			holder.link.setVisibility(View.GONE);
		}
    	
    	// Measures the text with the view's paint, the screen width minus both side margins, and
    	// the current multiplier, to find how tall it would render.
    	Layout layout = new StaticLayout(seq, holder.text.getPaint(), metrics.widthPixels - defaultMarginX*2, Layout.Alignment.ALIGN_NORMAL, lineSpaceingMult, 0f, false);
		      
		// last is the leftover vertical space in pixels. If the text overflows by more than two
		// lines, the multiplier drops by 0.2, and by any smaller overflow it drops by 0.1.
		// Example: 1280 − 300 − 1050 = −70 with 50 px lines is above −100, so 0.1 is taken off.
		// The text is not measured again after the reduction.
		int last = metrics.heightPixels - margin - layout.getHeight();
    	if (last < holder.text.getLineHeight()*-2)
    		holder.text.setLineSpacing(0f, lineSpaceingMult - 0.2f);
    	else
    		if (last < 0)
    			holder.text.setLineSpacing(0f, lineSpaceingMult -0.1f);
    		else
    			holder.text.setLineSpacing(0f, lineSpaceingMult);
		
    	// Links are rewritten so taps open the in-app browser instead of the default URLSpan
    	// handling.
    	SpannableStringBuilder strBuilder = new SpannableStringBuilder(seq);
        URLSpan[] urls = strBuilder.getSpans(0, seq.length(), URLSpan.class);
        
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        
		holder.text.setText(strBuilder);
		// The page_num string is formatted with the one-based page and the cursor's row count.
		String pageText = String.format(context.getResources().getString(R.string.page_num), page, cursor.getCount());
		holder.page.setText(pageText);
	}
    
    protected void setTextViewHTML(TextView text, CharSequence html) {
    	
    }
    
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The new span copies the URLSpan's range and flags, and the original is then removed so
        // only one span handles the tap.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // Open in browser
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("link", span.getURL());
                intent.putExtra("header", publisherName);
                intent.putExtra("enterAnim", R.anim.up_enter);
                intent.putExtra("exitAnim", R.anim.up_exit);
                context.startActivity(intent);
                
                // Transitions can only be overridden on an Activity, so other context types start
                // the browser without them.
                if ((context instanceof Activity)) {
                	((Activity)context).overridePendingTransition(R.anim.down_enter, R.anim.down_exit);
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
    
    /**
     * Returns the text after the last `">` up to the first "<br", e.g. "Author text." from the
     * sample. It returns null if `">` is not found at index 2 or later, or if "<br" is missing or
     * at index 0.
     */
    private String getAuthor(String divstart) {
    	String author = null;
    	// <div style="background-color: #006599;">Author text.<br /></div>
    	int pos = divstart.lastIndexOf("\">");

    	if (pos >= 2) {
    		author = divstart.substring(pos+2);
    		pos = author.indexOf("<br");
    		
    		if (pos >= 1) {
    			author = author.substring(0, pos);
    			return author;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Parses the value between "background-color:" and the next ";", trimmed, e.g. "#006599". It
     * returns Color.TRANSPARENT when the property is absent or Color.parseColor rejects the value.
     */
    private int getBackgroundColor(String divstart) {
    	// <div style="background-color: #006599;">Author text.<br /></div>
    	String colorProperty = "background-color:";
    	int pos = divstart.indexOf(colorProperty);
    	int pos2 = divstart.indexOf(";", pos);
    	
    	if (pos >= 0 && pos2 >= pos + colorProperty.length()) {
    		try {
    			return Color.parseColor(divstart.substring(colorProperty.length() + pos, pos2).trim());
    			
    		} catch (IllegalArgumentException e) {
    			Log.d(LOG_TAG, "Cannot extract background color:" + divstart);
    		}
    	}
    	
    	return Color.TRANSPARENT;
    }
    
	/**
	 * Holder for speeding up pager.
	 */
    private final static class PageHolder {
    	ImageView begin;
    	NetworkImageView beginPublisherIcon;
    	TextView beginPublisherName; 
    	TextView beginAuthor;
    	TextView beginTime;
    	
    	TextView publisherName;
    	NetworkImageView publisherIcon;
    	View hr;
    	
    	TextView text;
    	TextView page;
    	
    	ImageView end;
    	NetworkImageView endPublisherIcon;
    	TextView endText;
    	TextView link;
    }
}
