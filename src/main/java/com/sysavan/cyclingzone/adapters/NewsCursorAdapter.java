/*
 * Fills each list row from a cursor row. The title and preview go straight into text views, and
 * the picture is decoded anew on every bind from a file in external storage.
 */
package com.sysavan.cyclingzone.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sysavan.cyclingzone.R;

/**
 * One row per news item: its title, its preview, and the thumbnail that the loading screen stored
 * in the image cache under the hashCode of its URL. A row without a cached thumbnail shows no image.
 */
public class NewsCursorAdapter extends SimpleCursorAdapter {

	public NewsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	/**
	 * The inherited binding is never called, so the constructor's from and to arrays fill nothing
	 * here.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.itemTextViewName)).setText(cursor.getString(cursor.getColumnIndex(DbAdapter.KEY_Title)));
		((TextView) view.findViewById(R.id.itemTextViewDetails)).setText(cursor.getString(cursor.getColumnIndex(DbAdapter.KEY_Preview)));

		String thumbnail = cursor.getString(cursor.getColumnIndex(DbAdapter.KEY_Thumbnail));
		// When no cached file exists, decodeFile gives null, and setting that null also clears a
		// picture left by a recycled row. The thumbnail must not be null, as its hashCode names
		// the file.
		String filename = Environment.getExternalStorageDirectory() + "/.cz_image-view-cache/" + thumbnail.hashCode() + ".jpg";
		((ImageView) view.findViewById(R.id.itemImageViewPicture)).setImageBitmap(BitmapFactory.decodeFile(filename));
	}
}
