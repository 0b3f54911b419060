/*
 * Binds each BookmarkEntity to a row view that shows its title and a delete button, which hands
 * the item to BookmarkManager.confirmDeleteBookmark.
 */
package selranix.bookmarks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.R;

import java.util.List;

public class BookmarkAdapter extends ArrayAdapter<BookmarkEntity> {

	private LayoutInflater mLayoutInflater = null;
	private BookmarkManager mManager = null;

	public BookmarkAdapter(Context context, int resource, List<BookmarkEntity> strBookmarks, BookmarkManager manager) {
		super(context, resource, strBookmarks);
		mLayoutInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mManager = manager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Rows are recycled: a view is inflated only when no convertView is supplied, and the
		// title and click listener are set again on every bind, so a reused row never keeps the
		// previous item's data.
		if(view == null) {
			view = mLayoutInflater.inflate(R.layout.bookmark_item, null);
			
		}
		TextView title = (TextView)view.findViewById(R.id.bkm_title);
		title.setText(getItem(position).getTitle());
		
		Button deletebutton = (Button)view.findViewById(R.id.bkm_delete);
		deletebutton.setOnClickListener(new View.OnClickListener(){
				@Override
			public void onClick(View v) {
					// The item is looked up when the button is clicked, using the position this
					// row was last bound to.
					mManager.confirmDeleteBookmark(getItem(position));
			}
		});
		return view;
	}

}
