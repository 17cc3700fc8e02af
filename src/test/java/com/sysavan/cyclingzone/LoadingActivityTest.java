/*
 * Tests the loading screen against feeds reached through a proxy setting: a local FeedServer for a
 * full load, a closed port for a failed download, and a socket that never answers for cancelling
 * with back. Old news in category 9, which the feed does not contain, shows whether a load
 * replaces the stored data or keeps it. ListResultsActivityTest also uses await to wait on
 * background work.
 */
package com.sysavan.cyclingzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;
import com.sysavan.cyclingzone.adapters.DbAdapter;
import com.sysavan.cyclingzone.objects.Category;
import com.sysavan.cyclingzone.objects.News;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import newsfeed.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	/** Runs the main looper, while the app's background task works, until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 30 s. Idling the main looper runs what the background task
		// posted back, and the final assert turns a timeout into a failure.
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void useFeedAt(int port) {
		// HTTP requests for the feed's host then go to the local port. These properties stay set
		// for the rest of the JVM, so each test sets its own port first.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static DbAdapter storeOldNews() {
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
		Category category = new Category();
		category.CategoryId = "9";
		db.saveCategories(new ArrayList<Category>(java.util.List.of(category)));
		News news = new News();
		news.CategoryId = "9";
		db.saveNews(new ArrayList<News>(java.util.List.of(news)));
		return db;
	}

	@Test
	public void loadsTheFeedsIntoTheDatabaseAndOpensTheList() throws Exception {
		HttpServer feed = FeedServer.start(0, new File("stubs/feed"));
		useFeedAt(feed.getAddress().getPort());
		DbAdapter db = storeOldNews();
		try {
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			// peekNextStartedActivity leaves the intent in place for getNextStartedActivity below.
			await(() -> shadowOf(loading).peekNextStartedActivity() != null);
			assertEquals(ListResultsActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
			assertTrue(loading.isFinishing());
		} finally {
			feed.stop(0);
		}

		assertEquals(6, db.getCategories().size());
		assertEquals(0, db.getNewsList("9").getCount());
		assertEquals(5, db.getNewsList("1").getCount()); // the feed has six
		Cursor mtb = db.getNewsList("3");
		// The umlaut survives only if the ISO-8859-1 feed is decoded as ISO-8859-1.
		assertEquals("Müller houdt stand tot de meet.", mtb.getString(mtb.getColumnIndex("Preview")));
		News empty = db.getNewsById(db.getNewsList("2").getLong(0));
		assertEquals("", empty.Thumbnail);
		assertEquals("", empty.Photo);
		assertEquals("", empty.Groot);
		File cache = new File(Environment.getExternalStorageDirectory(), ".cz_image-view-cache");
		// The image cache names each file by the thumbnail URL's hashCode plus .jpg, the same name
		// NewsCursorAdapter reads.
		assertTrue(new File(cache, "http://newsfeed.example/appXML/img/t1.png".hashCode() + ".jpg").length() > 0);
	}

	@Test
	public void aFailedDownloadEmptiesTheImageCacheShowsTheToastAndKeepsTheStoredNews() throws Exception {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			// Closing the socket right away leaves a port with nothing listening, so the download
			// fails at connect.
			closedPort = socket.getLocalPort();
		}
		useFeedAt(closedPort);
		DbAdapter db = storeOldNews();
		File stale = new File(Environment.getExternalStorageDirectory(), ".cz_image-view-cache/stale.jpg");
		stale.getParentFile().mkdirs();
		stale.createNewFile();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(loading.getString(R.string.toastErrorDwl), ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isFinishing());
		assertNull(shadowOf(loading).getNextStartedActivity());
		assertEquals(1, db.getNewsList("9").getCount());
		assertFalse(stale.exists());
	}

	@Test
	public void backWhileLoadingCancelsTheDownloadAndCloses() throws Exception {
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		useFeedAt(silent.getLocalPort());
		silent.setSoTimeout(30000);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// accept waits, up to the 30 s timeout, until the app has connected, so back is pressed
		// while the download is blocked on a server that never answers.
		Socket download = silent.accept();
		loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(loading.isFinishing());

		// Closing the connection ends the blocked read, so the background thread can finish before
		// the final checks. A toast after that would mean the cancelled download was reported as
		// failed.
		download.close();
		silent.close();
		await(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}
}
