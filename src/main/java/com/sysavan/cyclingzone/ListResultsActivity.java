/*
 * Shows up to six categories side by side, each as a title and a list of that category's stored
 * news. onCreate opens the database, binds the first six categories to their TextViews and
 * ListViews by index in parallel arrays, and starts LoadAsyncTask. The task queries one news
 * cursor per category on a background thread; on the UI thread it then wraps each cursor in a
 * NewsCursorAdapter and shows the list. Tapping a row opens DetailsActivity with that row's id.
 * The cursors stay open while their adapters use them and are closed together with the database in
 * onDestroy.
 */
package com.sysavan.cyclingzone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.flurry.android.FlurryAgent;
import com.sysavan.cyclingzone.adapters.DbAdapter;
import com.sysavan.cyclingzone.adapters.NewsCursorAdapter;
import com.sysavan.cyclingzone.objects.Category;

import java.util.ArrayList;

public class ListResultsActivity extends Activity
{
	/**
	 * Index i of both arrays belongs to the i-th category, so the six layout slots cap how many
	 * categories can appear.
	 */
	private static final int[] TextViewIds = {R.id.textViewTitle1, R.id.textViewTitle2, R.id.textViewTitle3, R.id.textViewTitle4, R.id.textViewTitle5, R.id.textViewTitle6};
	private static final int[] ListViewIds = {R.id.listView1, R.id.listView2, R.id.listView3, R.id.listView4, R.id.listView5, R.id.listView6};
	
	private DbAdapter mDbAdapter;
	
	private TextView[] mTextViews;
	private ListView[] mListView;
	private Cursor[] mCursors;
	private NewsCursorAdapter[] mAdapters;
	private ProgressBar mProgressBar;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {		
		// Sized to the six layout slots; slots beyond the number of categories stay null.
		mTextViews = new TextView[6];
		mListView = new ListView[6];
		mCursors = new Cursor[6];
		mAdapters = new NewsCursorAdapter[6];
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_results);

        // ADs
     	AdWhirlManager.setConfigExpireTimeout(1000 * 60 * 5); // 1000ms * 60s * 5min
     	AdWhirlTargeting.setTestMode(false);
     	
        // Open the db
        mDbAdapter = new DbAdapter(this);
        mDbAdapter.open();
        
        // Get ProgressBar
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        
        // Get all the TextViews
        ArrayList<Category> categories = mDbAdapter.getCategories();
        // Stops at six or at the category count, whichever is smaller; for example, four
        // categories fill slots 0 to 3 and leave slots 4 and 5 null.
        for (int i = 0; i < 6 && i < categories.size(); i++)
        {
        	// TextView
        	mTextViews[i] = (TextView) findViewById(TextViewIds[i]);
        	// Headers get their titles before loading starts; onPostExecute sets them again from
        	// its own query.
        	mTextViews[i].setText(categories.get(i).Title);

        	// ListView
        	mListView[i] = (ListView) findViewById(ListViewIds[i]);
        	// One shared listener serves all six lists.
        	mListView[i].setOnItemClickListener(mOnItemClickListener); 
        }
        
        // Execute async task to build listviews content
        new LoadAsyncTask().execute();
    }
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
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
    	// Cursors are closed after the database, and slots that never received a cursor are
    	// skipped.
    	for (int i = 0; i < 6; i++) 
        {
    		if(mCursors[i] != null)
    		{
    			mCursors[i].close();
    			mCursors[i] = null;
    		}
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
    	// Returns true for every item, so unhandled ids never reach the superclass.
    	return true;    			
	}
    
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
        	Intent i = new Intent(getBaseContext(), DetailsActivity.class);
        	
        	// The row id supplied by the tapped list's adapter is forwarded unchanged, and
        	// DetailsActivity looks the news item up by it.
        	i.putExtra(Keys.NEWS_ID, id);
        		
        	startActivity(i);
        }
    };
    
    /**
     * The result is the category list read again in the background; the cursors themselves go
     * through the shared mCursors array rather than the result.
     */
    private class LoadAsyncTask extends AsyncTask<Void, Void, ArrayList<Category>>
    {   	
    	@Override
        protected void onPreExecute() 
        {
            // Show that we are busy
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    	
    	@Override
    	protected ArrayList<Category> doInBackground(Void... params)
    	{
            // Load the news cursor for each category
            ArrayList<Category> categories = mDbAdapter.getCategories();
            // Uses the same index bound as onCreate so each cursor lands in the slot whose views
            // were bound there, which assumes getCategories returns the same order both times.
            for (int i = 0; i < 6 && i < categories.size(); i++)
            {
            	Category c = categories.get(i);
 
            	// Runs off the UI thread, so only the array is written here; views are touched
            	// later in onPostExecute.
            	mCursors[i] = mDbAdapter.getNewsList(c.CategoryId);
            }	
            return categories;
    	}
    	
    	@Override
        protected void onPostExecute(ArrayList<Category> result) 
        {
            // Done loading
            mProgressBar.setVisibility(View.GONE);
	
            for (int i = 0; i < 6 && i < result.size(); i++)
            {
            	// TextView
            	mTextViews[i].setText(result.get(i).Title);
     
            	// Each adapter shows its slot's cursor in list_news_row, and the _id, Title,
            	// Preview and Thumbnail columns are named as the data source.
            	mAdapters[i] = new NewsCursorAdapter(ListResultsActivity.this, R.layout.list_news_row, mCursors[i],
            			new String[] { "_id", "Title", "Preview", "Thumbnail" }, 
            			new int[] { R.id.itemTextViewName, R.id.itemTextViewDetails, R.id.itemImageViewPicture });
            	
            	mListView[i].setAdapter(mAdapters[i]);
            	// A list becomes visible only once it has an adapter.
            	mListView[i].setVisibility(View.VISIBLE);
            }            
            super.onPostExecute(result);
        }	
    }	
}
