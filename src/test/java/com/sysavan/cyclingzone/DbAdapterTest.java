/*
 * Checks that a news id that was never stored still yields a News with every field empty.
 */
package com.sysavan.cyclingzone;

import static org.junit.Assert.assertEquals;

import com.sysavan.cyclingzone.adapters.DbAdapter;
import com.sysavan.cyclingzone.objects.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

	@Test
	public void anUnknownIdGivesANewsItemWithEmptyFields() {
		News n = new DbAdapter(RuntimeEnvironment.getApplication()).open().getNewsById(42);
		// A null field would add the text null to the joined string, so one equality check proves
		// all nine fields are empty, not null.
		String all = n.Title + n.Preview + n.Details + n.Thumbnail + n.Photo + n.Groot + n.Date + n.Link + n.CategoryId;
		assertEquals("", all);
	}
}
