/*
 * Builds a two-level table of contents from the parsed TOC entries and shows it in two lists:
 * groups in toc_list and, after a group is tapped, that group's entries in toc_sub_list.
 * groupData, childData and aryUrl run parallel by group index. arySelectedItems holds the tapped
 * group's URL row, which both the sub-list click handler and showTocSub use to find the page and
 * the group index. Tapping an entry records a TOC history entry, switches the main pager to that
 * page and closes both sub views, while showTocHistory reopens a group at a given row. A pinch on
 * either list steps one shared text size, which TocAdapter also applies to rows it binds later.
 */
package selranix.toc;

import android.app.ActionBar;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.R;

import selranix.AndroidWebViewFragment;
import selranix.AndroidWebViewManager;
import selranix.AndroidWebViewPager;
import selranix.SelraNix;
import selranix.WebViewFragmentPagerAdapter;
import selranix.xml.TocXmlObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TocManager {
	private static final String		INDEX_EXPAND_KEY		= "GROUP";
	/**
	 * Row text size in sp, equal to TEXT_SIZE times mTextZoom; TocAdapter reads it for every row
	 * it binds.
	 */
	public float		mListTextSize		= 0f;
	private static final int		TEXT_SIZE				= 18;
	private static final float		SWITCH_THRESHOLD		= 100;
	/**
	 * Zoom factors on the 18 sp base, giving 9, 13.5, 18, 22.5 and 27 sp.
	 */
	private static final float		TEXT_ZOOM_SMALLEST		= 0.5f;
	private static final float		TEXT_ZOOM_SMALLER		= 0.75f;
	private static final float		TEXT_ZOOM_NORMAL		= 1.0f;
	private static final float		TEXT_ZOOM_LARGER		= 1.25f;
	private static final float		TEXT_ZOOM_LARGEST		= 1.5f;

	private SelraNix		mActivity			= null;
	/**
	 * One URL list per group, parallel to groupData and childData: aryUrl.get(g).get(r) is the
	 * href of row r in group g's sub list.
	 */
	private ArrayList<ArrayList<String>>	aryUrl				= new ArrayList<>();
	private ListView				listView			= null;
	private ListView				subListView			= null;
	private AndroidWebViewManager	viewManager			= null;
	private RelativeLayout			tocSubLayout		= null;
	/**
	 * The aryUrl row of the group last tapped; it is the same list object, not a copy.
	 */
	private ArrayList<String>	arySelectedItems	= new ArrayList<>();
	private ScaleGestureDetector	gestureDetector		= null;
	private float					fBeginSpan			= 0f;
	/**
	 * Shared by both lists and kept for the life of the manager; it is not persisted.
	 */
	private float					mTextZoom			= TEXT_ZOOM_NORMAL;

	public TocManager(SelraNix activity) {
		this.mActivity = activity;
		initialiseTocManager(activity);
	}

	/**
	 * Looks up views, so the activity's layout with toc_sub_layout and toc_list must already be
	 * set; mListTextSize starts at 18 sp because the zoom starts at NORMAL.
	 */
	public final void initialiseTocManager(SelraNix activity) {
		this.mActivity = activity;
		this.viewManager = this.mActivity.getViewManager();
		this.tocSubLayout = (RelativeLayout) this.mActivity.findViewById(R.id.toc_sub_layout);
		createTocListView();
		// scaleListener is a field initializer, and Java runs those before the constructor body,
		// so it is not null here.
		this.gestureDetector = new ScaleGestureDetector(this.mActivity, this.scaleListener);
		this.mListTextSize = (TEXT_SIZE * this.mTextZoom);
	}

	public final void showToc() {
		this.mActivity.showSubView(R.id.toc_layout, R.string.action_title_toc);
		this.viewManager.setIsShowTocMain(true);
	}

	/**
	 * Group title maps, one for each level-1 entry, each holding its title under the single key
	 * GROUP.
	 */
	private List<Map<String, String>> groupData = null;
	/**
	 * For each group, the title maps of the non-level-1 entries that follow it, in order.
	 */
	private List<List<Map<String, String>>> childData = null;
	private void createTocListView() {
		this.groupData = new ArrayList<Map<String, String>>();
		this.childData = new ArrayList<List<Map<String, String>>>();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> groupItem = null;
		Map<String, String> item;
		TocXmlObject itemXml;
		int groupCount, i;
		// Stays at -1 until the first level-1 entry, so the first TOC entry must be level 1,
		// otherwise aryUrl.get(-1) throws IndexOutOfBoundsException.
		int group_pos = -1;
		groupCount = SelraNix.mXmlManager.getAryTocXml().size();
		// Example: entries [1 A, 2 a1 (h1), 2 a2 (h2), 1 B] give groupData [A, B], childData [[a1,
		// a2], []] and aryUrl [[h1, h2], []]; any level other than "1" counts as a child of the
		// latest group.
		for ( i = 0; i < groupCount; ++i ) {
			itemXml = SelraNix.mXmlManager.getAryTocXml().get(i);

			if (itemXml.level.equals("1")) {
				++group_pos;
				groupItem = new HashMap<String, String>();
				this.groupData.add(groupItem);
				groupItem.put(INDEX_EXPAND_KEY, itemXml.title);
				list = new ArrayList<Map<String, String>>();
				this.childData.add(list);
				// Every group gets its URL row, so aryUrl lines up with groupData and childData.
				if (this.aryUrl.size() <= group_pos) this.aryUrl.add(new ArrayList<String>());
			} else {
				this.aryUrl.get(group_pos).add(itemXml.href);
				item = new HashMap<String, String>();
				list.add(item);
				item.put(INDEX_EXPAND_KEY, itemXml.title);
			}
		}
		// The group list's adapter receives this manager, so its rows use mListTextSize.
		TocAdapter adapter = new TocAdapter(this.mActivity, this.groupData, R.layout.toc_group, new String[] { INDEX_EXPAND_KEY }, new int[] { R.id.toc_group }, this);
		this.listView = (ListView) this.mActivity.findViewById(R.id.toc_list);
		this.listView.setAdapter(adapter);
		this.listView.setItemsCanFocus(true);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.listView.setOnItemClickListener(this.listTocMain);
		// Multi-finger touches are consumed and passed to the detector, so the list neither
		// scrolls nor selects during a pinch.
		this.listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getPointerCount() > 1) {
					// if pinch gesture, scaling TOC content
					TocManager.this.gestureDetector.onTouchEvent(event);
					return true;
				} else {
					// If using swipe gesture, the list handles it.
					return false;
				}
			}
		});
	}
	private AdapterView.OnItemClickListener	listTocMain	= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes groupData, childData and aryUrl alike, because all three were built
			// in parallel.
			TocManager.this.arySelectedItems = TocManager.this.aryUrl.get(position);
			// A new adapter over the group's child rows is built on every tap; it takes its text
			// size from whatever manager the activity's getTocManager returns.
			TocAdapter adapter = new TocAdapter(TocManager.this.listView.getContext(), TocManager.this.childData.get(position), R.layout.toc_group, new String[] { INDEX_EXPAND_KEY }, new int[] { R.id.toc_group }, TocManager.this.mActivity.getTocManager());
			TocManager.this.subListView = (ListView) TocManager.this.mActivity.findViewById(R.id.toc_sub_list);
			TocManager.this.subListView.setAdapter(adapter);
			TocManager.this.subListView.setItemsCanFocus(true);
			TocManager.this.subListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			TocManager.this.subListView.setOnItemClickListener(TocManager.this.listTocSub);
			// The sub list gets the same pinch routing as the group list and feeds the shared
			// detector.
			TocManager.this.subListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getPointerCount() > 1) {
						// if pinch gesture, scaling TOC content
						TocManager.this.gestureDetector.onTouchEvent(event);
						return true;
					} else {
						// If using swipe gesture, the list handles it.
						return false;
					}
				}
			});
			ActionBar actionBar = TocManager.this.mActivity.getActionBar();
			// The title is set only when the activity has an action bar.
			if (actionBar != null) {
				actionBar.setTitle(TocManager.this.groupData.get(position).get(INDEX_EXPAND_KEY));
			}
			// The sub layout is made visible and recorded as the activity's current sub view.
			TocManager.this.tocSubLayout.setVisibility(View.VISIBLE);
			TocManager.this.mActivity.setCurrentSubViewID(R.id.toc_sub_layout);
			TocManager.this.viewManager.setIsShowTocSub(true);
		}
	};
	private AdapterView.OnItemClickListener	listTocSub			= new AdapterView.OnItemClickListener() {

																	@Override
																	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
																		String tocMainFirstPosition;
																		String mainPagePosition;
																		// The history entry stores, as strings, the sub
																		// list's first visible row and the group's index in
																		// aryUrl, which are the kind of values
																		// showTocHistory takes.
																		tocMainFirstPosition = String.valueOf(TocManager.this.subListView.getFirstVisiblePosition());
																		// indexOf compares lists by content, so when two
																		// groups have equal URL lists it returns the first
																		// of them.
																		mainPagePosition = String.valueOf(TocManager.this.aryUrl.indexOf(TocManager.this.arySelectedItems));
																		TocManager.this.viewManager.addViewToHistory(AndroidWebViewManager.HIST_TOC, tocMainFirstPosition, mainPagePosition);
																		// The row position matches the index in
																		// arySelectedItems because both were filled from the
																		// same entries in the same order.
																		String itemUrl = TocManager.this.arySelectedItems.get(position);
																		String itemUrl_fullPath = SelraNix.getPageCallHeader() + itemUrl;
																		// The page switch happens only when itemUrl is found
																		// in mFiles at an index above 0; otherwise the
																		// history entry is still added and both views stay
																		// open.
																		if (TocManager.this.viewManager.mFiles.indexOf(itemUrl) > 0) {
																			AndroidWebViewPager viewPager = TocManager.this.mActivity.getViewPager();
																			final WebViewFragmentPagerAdapter adapter = (WebViewFragmentPagerAdapter) viewPager.getAdapter();
																			// The fragment is read at the current item before
																			// the pager moves, so addHistory gets the WebView of
																			// the page being left together with the target
																			// index.
																			AndroidWebViewFragment fragment = (AndroidWebViewFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
																			int targetPageIndex = TocManager.this.viewManager.getUrlContentIndex(SelraNix.getPageCallHeader() + itemUrl);
																			TocManager.this.viewManager.addHistory(targetPageIndex, fragment.getWebView());
																			TocManager.this.mActivity.getViewPager().setCurrentItem(itemUrl_fullPath, false);
		
																			// Close TocSubView and model view.
																			TocManager.this.mActivity.hideSubView();
																			TocManager.this.mActivity.hideSubView();
																		}
																	}
																};

	public void showTocSub() {
		// Rebuilds the sub list for the group in arySelectedItems, which must be one of aryUrl's
		// rows; otherwise indexOf returns -1 and childData.get(-1) throws.
		TocAdapter adapter = new TocAdapter(TocManager.this.listView.getContext(), TocManager.this.childData.get(TocManager.this.aryUrl.indexOf(TocManager.this.arySelectedItems)), R.layout.toc_group, new String[] { INDEX_EXPAND_KEY }, new int[] { R.id.toc_group }, this);
		TocManager.this.subListView = (ListView) TocManager.this.mActivity.findViewById(R.id.toc_sub_list);
		TocManager.this.subListView.setAdapter(adapter);
		TocManager.this.subListView.setItemsCanFocus(true);
		TocManager.this.subListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		TocManager.this.subListView.setOnItemClickListener(TocManager.this.listTocSub);
		TocManager.this.subListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getPointerCount() > 1) {
					// if pinch gesture, scaling TOC content
					TocManager.this.gestureDetector.onTouchEvent(event);
					return true;
				} else {
					// If using swipe gesture, the list handles it.
					return false;
				}
			}
			
		});
		this.tocSubLayout.setVisibility(View.VISIBLE);

		String manualTitle = this.groupData.get(this.aryUrl.indexOf(this.arySelectedItems)).get(INDEX_EXPAND_KEY);
		TocManager.this.mActivity.getActionBar().setTitle(manualTitle);
		this.mActivity.setCurrentSubViewID(R.id.toc_sub_layout);
		this.viewManager.setIsShowTocSub(true);
	}
	
	public void showTocHistory(final int groupPosition, final int subPosition) {
		showToc();

		// Order matters: arySelectedItems must be set before showTocSub finds the group from it,
		// and setSelection runs last, once the sub list has its new adapter.
		this.arySelectedItems = this.aryUrl.get(groupPosition);
		showTocSub();
		this.subListView.setSelection(subPosition);
	}

	/**
	 * Steps mTextZoom one level for each 100 pixels of pinch span change and pushes the resulting
	 * size onto the visible rows of both lists.
	 */
	private ScaleGestureDetector.SimpleOnScaleGestureListener	scaleListener	= new ScaleGestureDetector.SimpleOnScaleGestureListener() {

																					@Override
																					public void onScaleEnd(ScaleGestureDetector detector) {
																						super.onScaleEnd(detector);
																					}

																					@Override
																					public boolean onScaleBegin(ScaleGestureDetector detector) {
																						TocManager.this.fBeginSpan = detector.getCurrentSpan();
																						return super.onScaleBegin(detector);
																					}

																					@Override
																					public boolean onScale(ScaleGestureDetector detector) {
																						// The zoom level lives in mTextZoom, and every call
																						// recomputes mListTextSize and reapplies it, even
																						// when the span moved less than the threshold.
																						int itemCount;
																						TextView itemTextView;
																						// When scaling down, Pinch size smaller
																						if (TocManager.this.fBeginSpan - detector.getCurrentSpan() > SWITCH_THRESHOLD) {
																							// scaling down(Pinch large -> small)
																							if (TocManager.this.mTextZoom == TEXT_ZOOM_LARGEST) {
																								// Example: at NORMAL with fBeginSpan 400, a span of
																								// 290 closes by 110, so the zoom drops to SMALLER
																								// (13.5 sp) and the reference becomes 290; at
																								// SMALLEST no branch matches and the size stays at 9
																								// sp.
																								TocManager.this.mTextZoom = TEXT_ZOOM_LARGER;
																							} else if (TocManager.this.mTextZoom == TEXT_ZOOM_LARGER) {
																								TocManager.this.mTextZoom = TEXT_ZOOM_NORMAL;
																							} else if (TocManager.this.mTextZoom == TEXT_ZOOM_NORMAL) {
																								TocManager.this.mTextZoom = TEXT_ZOOM_SMALLER;
																							} else if (TocManager.this.mTextZoom == TEXT_ZOOM_SMALLER) {
																								TocManager.this.mTextZoom = TEXT_ZOOM_SMALLEST;
																							}
																							TocManager.this.fBeginSpan = detector.getCurrentSpan();
																						} else if (detector.getCurrentSpan() - TocManager.this.fBeginSpan > SWITCH_THRESHOLD) {
																							// When scaling up, Pinch size larger
																							// scaling up(Pinch small -> large)
																							if (TocManager.this.mTextZoom == TEXT_ZOOM_SMALLEST) {
																								// At LARGEST (27 sp) no branch matches, so growth
																								// stops there.
																								TocManager.this.mTextZoom = TEXT_ZOOM_SMALLER;
																							} else if (TocManager.this.mTextZoom == TEXT_ZOOM_SMALLER) {
																								TocManager.this.mTextZoom = TEXT_ZOOM_NORMAL;
																							} else if (TocManager.this.mTextZoom == TEXT_ZOOM_NORMAL) {
																								TocManager.this.mTextZoom = TEXT_ZOOM_LARGER;
																							} else if (TocManager.this.mTextZoom == TEXT_ZOOM_LARGER) {
																								TocManager.this.mTextZoom = TEXT_ZOOM_LARGEST;
																							}
																							TocManager.this.fBeginSpan = detector.getCurrentSpan();
																						}
		
																						TocManager.this.mListTextSize = TocManager.this.mTextZoom * TEXT_SIZE;
		
																						// getChildAt covers only the rows currently laid out
																						// and returns null for indexes past them, which are
																						// skipped; rows bound later take the size from
																						// TocAdapter.getView.
																						itemCount = TocManager.this.listView.getAdapter().getCount();
																						for ( int i = 0; i < itemCount; i++ ) {
																							itemTextView = (TextView) TocManager.this.listView.getChildAt(i);
																							if (itemTextView != null) itemTextView.setTextSize(TocManager.this.mListTextSize);
																						}
																						// subListView stays null until a group has been
																						// opened.
																						if (TocManager.this.subListView != null) {
																							itemCount = TocManager.this.subListView.getAdapter().getCount();
																							for ( int i = 0; i < itemCount; i++ ) {
																								itemTextView = (TextView) TocManager.this.subListView.getChildAt(i);
																								if (itemTextView != null) itemTextView.setTextSize(TocManager.this.mListTextSize);
																							}
																						}
																						// The superclass returns false; the spans are
																						// compared directly, and the detector's scale factor
																						// is not used.
																						return super.onScale(detector);
																					}
																				};
}
