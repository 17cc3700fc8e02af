/*
 * Shows one stored news item: it reads the row id from the launching intent, loads the item
 * through DbAdapter, fills an HTML template with its title, date, picture and body, and renders
 * the result in a WebView. The share button builds a post from the same loaded item and hands it
 * to the share dialog, so onClick depends on onCreate having set mNews. The database is opened in
 * onCreate and closed in onDestroy, and an analytics session runs from onStart to onStop.
 */
package com.sysavan.cyclingzone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.flurry.android.FlurryAgent;
import com.sysavan.cyclingzone.adapters.DbAdapter;
import com.sysavan.cyclingzone.objects.News;
import com.sysavan.gemorolib.social.dialogs.ShareDialog;
import com.sysavan.gemorolib.social.facebook.FacebookMessage;

public class DetailsActivity extends Activity implements View.OnClickListener
{		
	/**
	 * Dialog id that onCreateDialog maps to an indeterminate loading progress dialog.
	 */
	public static final int DIALOG_PROGRESS_DOWNLOAD = 1;
	
	private WebView mWebViewDetails;
	private DbAdapter mDbAdapter;    
    private long mId;
    private News mNews;
    private ShareDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_view);
		
		// Created once per activity and reused on every share tap; onClick only replaces its
		// message contents before showing it.
		dialog = new ShareDialog(this);

        // ADs
      	AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5); // 1000ms * 60s * 5min
      	// Request live ads rather than test ads.
      	AdWhirlTargeting.setTestMode(false);
      	
		mWebViewDetails = (WebView) findViewById(R.id.webViewNewsDetails);
		findViewById(R.id.shareButton).setOnClickListener(this);
		
        // Open the db
        mDbAdapter = new DbAdapter(this);
        // Must be open before getNewsById below; onDestroy closes it again.
        mDbAdapter.open();
        
    	// Get data from extras
		mId = getIntent().getLongExtra(Keys.NEWS_ID, 0);
		
		// Zero is the getLongExtra default, so it marks a launch without a news id, and the
		// WebView is then left empty.
		if(mId != 0)
		{
			mNews = mDbAdapter.getNewsById(mId);	
			
			String photoUrl = "";
			
			// Prefer the full-size photo and fall back to the thumbnail; if both are empty,
			// photoUrl keeps its initial value.
			if(mNews.Photo.length() > 0)
			{
				photoUrl = mNews.Photo;
			}
			else if(mNews.Thumbnail.length() > 0)
			{
				photoUrl = mNews.Thumbnail;
			}
			 
			// Placeholders %@Title, %@Date, %@ImageUrl and %@Details are filled with plain
			// String.replace, so item text goes into the page as raw HTML; the CSS also turns off
			// text selection and the long-press callout.
			String data = "<html><head><style>body{font-size: 12px; font-family:Helvetica; color:#000000;word-wrap:break-word;-webkit-touch-callout: none;-webkit-user-select: none;}.titel{font-weight:bold;font-size:18px;}.date{font-size:11px;color:#6D6D6D;}.image{text-align:center;height:80px;}.details{font-size:14px;}</style><meta name=\"viewport\" content=\"width=device-width\" /></head><body><span class=\"titel\">%@Title</span><br/><span class=\"date\">%@Date</span><br/><br/><p class=\"image\"><img src=\"%@ImageUrl\" /></p><p class=\"details\">%@Details</p></body></html>";
			data = data.replace("%@Title", mNews.Title);
			data = data.replace("%@Date", mNews.Date).replace("%@ImageUrl",photoUrl);
			
			// Strip the large image tag embedded in the details
			int largeImagePos = mNews.Details.indexOf("_l.jpg");
			// The tag spans from the nearest "<img" before "_l.jpg" to the first "/>" after it,
			// plus 2 to include those characters. Example: in "ab<img src=x_l.jpg/>cd",
			// largeImagePos is 12, start is 2 and end is 20, so "<img src=x_l.jpg/>" is removed
			// and "abcd" remains.
			if(largeImagePos > 0)
			{
				int start = mNews.Details.lastIndexOf("<img", largeImagePos);
				int end = mNews.Details.indexOf("/>", largeImagePos) + 2;
				// Keeps substring in range: start must be found past position 0 and lie before
				// end, and end must fall inside Details.
				if(start > 0 && start < end && end < mNews.Details.length())
				{
					try
					{
						String largeImageTag = mNews.Details.substring(start, end);
						// replace removes every occurrence of that exact tag text, not only the
						// one located.
						mNews.Details = mNews.Details.replace(largeImageTag, "");
					}
					catch(Exception ex)
					{
					}
					
				}
			}
			
			// Filled last so the page uses Details after the large image tag has been removed.
			data = data.replace("%@Details", mNews.Details);
		
			// The trailing breaks add blank space below the body; the page has no base URL and
			// uses about:blank as its history URL.
			mWebViewDetails.loadDataWithBaseURL(null, data+"<br><br><br>", "text/html", Xml.Encoding.UTF_8.toString(), "about:blank");
			// Colour 0 is fully transparent, so the layout behind the WebView shows through.
			mWebViewDetails.setBackgroundColor(0);
		}
		    
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY"); 
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
    
    @Override
    protected void onDestroy()
    {      	       	
    	// Closes the database opened in onCreate and clears the field after closing.
    	if (mDbAdapter != null) 
    	{
    		mDbAdapter.close();
    		mDbAdapter = null;
    	}				
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);	
    	return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) 
    { 		
        switch (item.getItemId())
        {
        case R.id.menuItemAbout:
        	Intent i = new Intent(getBaseContext(), AboutActivity.class);
        	startActivity(i);
            break;        
        }        
    	// Returns true for every item, so ids other than About are also reported as handled and
    	// never reach the superclass.
    	return true;    			
	}
    
  	@Override
    protected Dialog onCreateDialog(int id)
    {   		
    	ProgressDialog dwlQProgressDialog;
    	
        switch (id)
        {
	    	case DIALOG_PROGRESS_DOWNLOAD:	    			    		
		    	dwlQProgressDialog = new ProgressDialog(this);
		    	dwlQProgressDialog.setMessage(getResources().getString(R.string.loading));
				dwlQProgressDialog.setIndeterminate(true); 
				return dwlQProgressDialog;
			default:
				// Any other id gets no dialog.
				return null;
        }
    }

	@Override
	public void onClick(View view) 
	{
		if(view.getId() == R.id.shareButton)
		{
			// The plain post text and the structured message both carry the item's title and link,
			// and the thumbnail is passed as the message picture.
			String message = "Zojuist gelezen op Nieuwssite.example: " + mNews.Title + ". \nLees verder op: \n" + mNews.Link; 
			FacebookMessage facebookMessage = new FacebookMessage(mNews.Title, mNews.Link, "Gelezen op: Nieuwssite.example", mNews.Title + ".\nLees verder op: \n" + mNews.Link, mNews.Thumbnail);
			dialog.setFacebookMessage(facebookMessage);
			dialog.setMessageToPost(message);
			dialog.show();           
		}	
	}	
}
