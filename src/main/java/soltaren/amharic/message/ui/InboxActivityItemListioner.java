/*
 * Opens the conversation for a tapped inbox row by reading the number back out of the row and
 * passing it to MessageActivity under the "mobilenumber" key.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class InboxActivityItemListioner implements android.widget.AdapterView.OnItemClickListener {

	Activity activity = null;

	InboxActivityItemListioner(Activity context){
		activity = context;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RelativeLayout rl = (RelativeLayout) view;
		// The number must be the third child (index 2) of the row's RelativeLayout; reordering the
		// row layout breaks this lookup.
		TextView mNumView  = (TextView) rl.getChildAt(2);
		String mobileNumber = (String) mNumView.getText();
		Intent intent = new Intent(activity.getBaseContext(), MessageActivity.class);
		intent.putExtra("mobilenumber", mobileNumber);
		activity.startActivity(intent);
	}

}
