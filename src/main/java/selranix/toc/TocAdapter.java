/*
 * Binds table-of-contents titles the way SimpleAdapter does, then renders each title as HTML and
 * applies the manager's current list text size, so rows bound after a pinch use the new size.
 */
package selranix.toc;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.R;

import java.util.List;
import java.util.Map;

public class TocAdapter extends SimpleAdapter {
	private LayoutInflater	mLayoutInflater	= null;
	private TocManager		mManager		= null;

	public TocAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to, TocManager manager) {
		super(context, data, resource, from, to);
		this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mManager = manager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView text;
		if (v == null) {
			v = this.mLayoutInflater.inflate(R.layout.toc_group, null);
		}
		text = (TextView) v.findViewById(R.id.toc_group);
		// SimpleAdapter has just set the raw title string, so its HTML markup is parsed into
		// styled text on every bind, including for a reused row.
		text.setText(Html.fromHtml(text.getText().toString()));
		text.setTextSize(this.mManager.mListTextSize);
		return v;
	}
}
