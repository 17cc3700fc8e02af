/*
 * A splash screen that refreshes the local news data before the list screen opens. onCreate opens
 * the database and starts DownloadNewsAsyncTask, which empties the external image cache folder,
 * fetches the category feed and then each category's news feed, passing the shared DbAdapter to
 * the XML handlers. If the summed item count is positive, the activity opens ListResultsActivity
 * and finishes; otherwise it shows an error toast and stays on screen. Pressing back cancels the
 * task and finishes, and onDestroy closes the database.
 */
package com.sysavan.cyclingzone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.sysavan.cyclingzone.adapters.DbAdapter;
import com.sysavan.cyclingzone.objects.Category;
import com.sysavan.cyclingzone.xml.CategoryListXMLHandler;
import com.sysavan.cyclingzone.xml.NewsListXMLHandler;

import java.io.File;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LoadingActivity extends Activity
{  
	private DbAdapter mDbAdapter;
	
	private DownloadNewsAsyncTask mDownloadNewsAsyncTask; 
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        
        Window window = getWindow();
        // A 32-bit pixel format plus dithering on the window and its background drawable reduces
        // colour banding on the loading screen.
        window.setFormat(PixelFormat.RGBA_8888);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        window.getDecorView().getBackground().setDither(true);
        
        // Open the db
        mDbAdapter = new DbAdapter(this);
        // Opened before the task starts because the background parsing hands this adapter to its
        // handlers; onDestroy closes it.
        mDbAdapter.open();
        
        // Start async task
        mDownloadNewsAsyncTask = new DownloadNewsAsyncTask();
        mDownloadNewsAsyncTask.execute();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = true;
		// Only the first back event (repeat count 0) goes to onBackPressed; repeats of a held back
		// key and all other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            bRet = true;
        }	  
	    else
	    {    	
	    	bRet = super.onKeyDown(keyCode, event);
	    }
		
		return bRet;    	    
	}	
	
	@Override 
	public void onBackPressed() 
	{     
    	// Kill download thread
    	mDownloadNewsAsyncTask.cancel(true);
    	
    	// Because the task was cancelled, onPostExecute will not run, so the list screen is not
    	// launched after this one finishes.
    	finish();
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
    	if (mDbAdapter != null) 
    	{
    		mDbAdapter.close();
    		mDbAdapter = null;
    	}				
    	super.onDestroy();
    }
	
    private class DownloadNewsAsyncTask extends AsyncTask<Void, Integer, Integer>
    {        
	    @Override
	    protected void onPostExecute(Integer result) 
	    {
	        // Zero means no news item was counted for any category, for example after network or
	        // parse failures, so the user stays here and sees the toast.
	        if(result > 0)
	        {  	        	
	        	Intent i = new Intent(getBaseContext(), ListResultsActivity.class);
		        startActivity(i);   
		        finish(); // Close the loading screen
	        }
	        else
	        {
	        	Toast.makeText(getBaseContext(), R.string.toastErrorDwl, Toast.LENGTH_SHORT).show();
	        }
	        super.onPostExecute(result);
	    }	

	    @Override
	    protected Integer doInBackground(Void... params) 
	    {	    
        	// Clear the image cache
        	String dirLocal = Environment.getExternalStorageDirectory() + "/.cz_image-view-cache/";
	        File dir = new File(dirLocal);
	        // The cache folder is emptied on every launch; only its direct entries are deleted.
	        if(dir.exists())
	        {
		        File[] files = dir.listFiles();
		        for(File f : files)
		        {
		        	f.delete();
		        }
	        }
	        // Also creates the folder on the first run.
	        dir.mkdirs();
	        
        	// Download all the news results for every category
        	int count = 0;
        	// If getCategories returns null, no category is fetched and count stays 0.
        	ArrayList<Category> categories = getCategories();
        	if(categories != null)
        	{
        		for(Category c : categories)
    	        {  	        	        	        	
    	        	// Per-category counts are summed; for example, feeds yielding 10, 0 and 5
    	        	// items give 15.
    	        	int len = getNews(c.CategoryId);
    	        	count += len; 	
    	        }
        		
        	}
        	
        	return count;               
	    }
    }  
	
    /**
     * Errors are only logged, so the method always returns whatever the handler collected, through
     * get(), even after a failed download or parse.
     */
    private ArrayList<Category> getCategories()
	{
    	// Create a new ContentHandler
    	CategoryListXMLHandler categoryListHandler = new CategoryListXMLHandler(mDbAdapter);

    	try 
    	{
	    	// Get url to resource
    		URL url = new URL("http://newsfeed.example/appXML/categories1.xml");
	        
	    	// Create a new SAXParserFactory
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        spf.setNamespaceAware(true);
	        
	        // Create a new SAXParser
	        SAXParser sp = spf.newSAXParser();
  
	        // Get the XMLReader of the SAXParser we created
	        XMLReader xr = sp.getXMLReader();
	        
	        // Do not resolve external entities
	        try
	        {
	        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        }
	        catch(SAXException e)
	        {
	        	// Parser does not support these features
	        }
	        
	        // Apply the ContentHandler to the XML-Reader
	        xr.setContentHandler(categoryListHandler);
	        
	        // Parse the XML-data from our URL. 
	        xr.parse(new InputSource(url.openStream()));
	    } 
    	catch(SAXException e)
	    {
    		Log.d("DOWNLOAD_THREAD", "Error:", e);
	    }
	    catch(UnknownHostException e)
	    {
		    Log.d("DOWNLOAD_THREAD", "Error:", e);
	    }
	    catch(Exception e)
	    {
	        Log.d("DOWNLOAD_THREAD", "Error:", e);
	    }
    	
    	// Parsing has finished
    	return categoryListHandler.get();
	}	
    
    /**
     * Returns the number of items the handler collected for this category, or 0 when the download
     * or parse failed before a count was taken.
     */
    private int getNews(String categoryId)
	{
    	NewsListXMLHandler newsListHandler = null;
        
    	int count = 0;
    	try 
    	{
	    	// Get url to resource
    		URL url = new URL("http://newsfeed.example/appXML/ga.php?catid=" + categoryId);
	        
	    	// Create a new SAXParserFactory
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        spf.setNamespaceAware(true);
	        
	        // Create a new SAXParser
	        SAXParser sp = spf.newSAXParser();
  
	        // Get the XMLReader of the SAXParser we created
	        XMLReader xr = sp.getXMLReader();
	        
	        // Do not resolve external entities
	        try
	        {
	        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        }
	        catch(SAXException e)
	        {
	        	// Parser does not support these features
	        }
	        
	        // Create a new ContentHandler and apply it to the XML-Reader
	        newsListHandler = new NewsListXMLHandler(mDbAdapter, categoryId);
	        xr.setContentHandler(newsListHandler);
	        
	        // Parse the XML-data from our URL with the feed's encoding
	        InputSource is = new InputSource(url.openStream());
	        // Forces the byte stream to be decoded as ISO-8859-1.
	        is.setEncoding("ISO-8859-1");
	        xr.parse(is);
	        
	        // Parsing has finished
	        count = newsListHandler.size();
	    } 
    	catch(SAXException e)
	    {
    		// A "DONE" or empty message means the handler stopped parsing on purpose
	        if(e.getMessage() == null || e.getMessage().compareTo("DONE") == 0)
	        {
	        	// Items parsed before the handler stopped still count.
	        	count = newsListHandler.size();
	        }
	        else
	        {
	        	Log.d("DOWNLOAD_THREAD", "Error:", e);
	        }
	    }
	    catch(UnknownHostException e)
	    {
	    	Log.d("DOWNLOAD_THREAD", "Error:", e);
	    }
	    catch(Exception e)
	    {
	        Log.d("DOWNLOAD_THREAD", "Error:", e);
	    }

	    // Still 0 after any logged failure.
	    return count; 
	}
}
