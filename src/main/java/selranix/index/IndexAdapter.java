/*
 * Binds one index group's row maps to a list and sets each row's text to the manager's current
 * zoomed size whenever a row is created or reused. Rows that scroll into view then match the pinch
 * zoom IndexManager applies to rows already on screen.
 */
package selranix.index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter for IndexManager List Fix index view text size
 */
public class IndexAdapter extends SimpleAdapter {

	private LayoutInflater mLayoutInflater = null;
	private IndexManager mManager = null;

	public IndexAdapter(Context context, List<Map<String, String>> data,
			int layoutId, String[] from, int[] to, IndexManager manager) {
		super(context, data, layoutId, from, to);
		this.mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mManager = manager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter fills the toc_group text from the GROUP key; the inflate below runs
		// only if it returned null.
		convertView = super.getView(position, convertView, parent);
		if (convertView == null) {
			convertView = this.mLayoutInflater.inflate(R.layout.toc_group, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.toc_group);
		// Read on each call because mListTextSize changes with every pinch step.
		tv.setTextSize(this.mManager.mListTextSize);

		return convertView;
	}
}
