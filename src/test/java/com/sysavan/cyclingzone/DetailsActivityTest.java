/*
 * Drives the article screen under Robolectric. Each test stores one news item, starts the screen
 * with that item's database id, and then either reads the HTML the screen handed to its WebView or
 * checks the share dialog, the about menu or the progress dialog. The photo and thumbnail URLs
 * decide which picture the page shows, and the details HTML carries an img tag the page is
 * expected to drop.
 */
package com.sysavan.cyclingzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sysavan.cyclingzone.adapters.DbAdapter;
import com.sysavan.cyclingzone.objects.News;
import com.sysavan.gemorolib.social.dialogs.ShareDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

	private static DetailsActivity open(String photo) {
		News n = new News();
		n.Title = "Sprint in Gent";
		n.Date = "15-12-2026";
		n.Thumbnail = "http://newsfeed.example/t.png";
		n.Photo = photo;
		n.Link = "http://nieuwssite.example/1";
		n.Details = "<p>Begin</p><img src=\"http://newsfeed.example/rit_l.jpg\" /><p>Einde</p>";
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
		db.saveNews(new ArrayList<News>(java.util.List.of(n)));
		// getLong is read without moving the cursor, so this relies on getNewsList returning it
		// already on its first row. With one item stored, that row is the one just saved.
		long id = db.getNewsList("").getLong(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra(Keys.NEWS_ID, id);
		return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
	}

	private static String html(DetailsActivity details) {
		// Robolectric records the last loadDataWithBaseURL call, so this is the page the screen
		// built; the record is null when nothing was loaded.
		return shadowOf((WebView) details.findViewById(R.id.webViewNewsDetails)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsTheArticleWithItsPhotoAndWithoutTheLargeImageTag() {
		String html = html(open("http://newsfeed.example/f.png"));
		assertTrue(html.contains("<span class=\"titel\">Sprint in Gent</span>"));
		assertTrue(html.contains("<span class=\"date\">15-12-2026</span>"));
		assertTrue(html.contains("<img src=\"http://newsfeed.example/f.png\" />"));
		// The large-image tag between the paragraphs is gone, so the two paragraphs sit next to
		// each other inside the details paragraph.
		assertTrue(html.contains("<p class=\"details\"><p>Begin</p><p>Einde</p></p>"));
	}

	@Test
	public void showsTheThumbnailWhereThereIsNoPhoto() {
		assertTrue(html(open("")).contains("<img src=\"http://newsfeed.example/t.png\" />"));
	}

	@Test
	public void loadsNothingForIdZero() {
		// Started with no NEWS_ID extra, the screen has id zero and is expected to leave its
		// WebView empty.
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
		assertNull(shadowOf((WebView) details.findViewById(R.id.webViewNewsDetails)).getLastLoadDataWithBaseURL());
	}

	@Test
	public void theShareButtonOpensTheShareDialogWithTheMessage() {
		DetailsActivity details = open("");
		details.findViewById(R.id.shareButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
		// The message joins a fixed text, the title and the link with line breaks. ShareDialog
		// puts it in the AlertDialog's standard message view.
		assertEquals("Zojuist gelezen op Nieuwssite.example: Sprint in Gent. \nLees verder op: \nhttp://nieuwssite.example/1",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void theMenuOpensAbout() {
		DetailsActivity details = open("");
		details.onOptionsItemSelected(shadowOf(details).getOptionsMenu().findItem(R.id.menuItemAbout));
		Intent about = shadowOf(details).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// Building the about screen from the very intent the menu started checks that it opens
		// without finishing at once.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theProgressDialogShowsTheLoadingText() {
		DetailsActivity details = open("");
		details.showDialog(DetailsActivity.DIALOG_PROGRESS_DOWNLOAD);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing() && dialog.isIndeterminate());
		assertEquals(details.getString(R.string.loading), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
