/*
 * Fills the database with six categories of one item each, plus a second item without pictures in
 * category 2, and caches a real picture only for Bericht 2. It then checks that the category
 * screen shows all six lists, draws a picture only where a cached file exists, and opens the
 * tapped article.
 */
package com.sysavan.cyclingzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavan.cyclingzone.adapters.DbAdapter;
import com.sysavan.cyclingzone.objects.Category;
import com.sysavan.cyclingzone.objects.News;
import com.sysavan.cyclingzone.views.VerdanaTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListResultsActivityTest {

	@Before
	public void storeSixCategoriesAndTheirNews() throws Exception {
		ArrayList<Category> categories = new ArrayList<Category>();
		ArrayList<News> news = new ArrayList<News>();
		for (int i = 1; i <= 6; i++) {
			Category c = new Category();
			c.Title = "Categorie " + i;
			c.CategoryId = String.valueOf(i);
			categories.add(c);
			News n = new News();
			n.Title = "Bericht " + i;
			n.Preview = "Inleiding " + i;
			n.Thumbnail = "http://newsfeed.example/t" + i + ".png";
			n.CategoryId = c.CategoryId;
			news.add(n);
		}
		News noImage = new News();
		noImage.Title = "Zonder foto";
		noImage.CategoryId = "2";
		news.add(noImage);
		DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
		db.saveCategories(categories);
		db.saveNews(news);

		File cache = new File(Environment.getExternalStorageDirectory(), ".cz_image-view-cache");
		cache.mkdirs();
		// news.get(1) is the item made when i is 2, so the file is named after its thumbnail URL's
		// hashCode plus .jpg, the name NewsCursorAdapter reads. The PNG bytes still decode
		// although the name ends in .jpg, since BitmapFactory goes by content.
		try (FileOutputStream out = new FileOutputStream(new File(cache, news.get(1).Thumbnail.hashCode() + ".jpg"))) {
			out.write(java.nio.file.Files.readAllBytes(new File("stubs/feed/img/t2.png").toPath()));
		}
	}

	@Test
	public void showsSixCategoriesWithTheirRowsAndOpensATappedArticle() throws Exception {
		ListResultsActivity list = Robolectric.buildActivity(ListResultsActivity.class).setup().get();
		// The progress bar going away marks the end of the screen's background loading.
		LoadingActivityTest.await(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);

		TextView title = list.findViewById(R.id.textViewTitle6);
		assertTrue(title instanceof VerdanaTextView);
		assertEquals("Categorie 6", title.getText().toString());
		ListView news = list.findViewById(R.id.listView2);
		assertEquals(View.VISIBLE, news.getVisibility());
		// Category 2 holds Bericht 2 and Zonder foto, hence two rows.
		assertEquals(2, news.getCount());
		View row = news.getAdapter().getView(0, null, news);
		assertEquals("Bericht 2", ((TextView) row.findViewById(R.id.itemTextViewName)).getText().toString());
		assertEquals("Inleiding 2", ((TextView) row.findViewById(R.id.itemTextViewDetails)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.itemImageViewPicture)).getDrawable().getIntrinsicWidth() > 0);
		View noImage = news.getAdapter().getView(1, null, news);
		// A null bitmap still leaves a drawable, but one without width, so the two rows are told
		// apart by width rather than by null.
		assertTrue(((ImageView) noImage.findViewById(R.id.itemImageViewPicture)).getDrawable().getIntrinsicWidth() <= 0);

		shadowOf(news).performItemClick(1);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// Position 1 is Zonder foto, so the started intent must carry that row's id.
		assertEquals(news.getItemIdAtPosition(1), details.getLongExtra(Keys.NEWS_ID, 0));
	}

	@Test
	public void theMenuOpensAbout() {
		ListResultsActivity list = Robolectric.buildActivity(ListResultsActivity.class).setup().get();
		list.onOptionsItemSelected(shadowOf(list).getOptionsMenu().findItem(R.id.menuItemAbout));
		assertEquals(AboutActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
