/*
 * Turns two parallel arrays, wish titles and drawable ids, into list rows that show the title and
 * the picture found at the same position.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import soltaren.amharic.message.R;

public class WishActivityCustomList extends ArrayAdapter<String> {
	Activity activity = null;
	String[] wishes = null;
	Integer[] imageId = null;

	public WishActivityCustomList(Activity activity, String[] wishes,
			Integer[] imageId) {
		// The row count comes from wishes, so imageId needs at least as many entries as wishes.
		super(activity, R.layout.wish_activity_single_row, wishes);
		this.activity = activity;
		this.wishes = wishes;
		this.imageId = imageId;
	}

	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row is inflated on every call; the recycled view passed in is not reused.
		View singleRowView = inflater.inflate(R.layout.wish_activity_single_row, null, true);

		TextView txtTitle = (TextView) singleRowView.findViewById(R.id.txt);
		txtTitle.setText(wishes[position]);

		ImageView imageView = (ImageView) singleRowView.findViewById(R.id.img);
		imageView.setImageResource(imageId[position]);

		return singleRowView;
	}
}
