/*
 * Builds the index screen. It parses the index XML asset through IndexXMLHandler, turns the groups
 * into IndexInfo trees, and keeps one list of row maps per group in childData. Header views,
 * groups in index and lists in childData share positions, so header i shows group i through a
 * fresh adapter. Tapping a row records history and moves the pager to its link. Pinching the list
 * steps a five-level text zoom, and IndexAdapter reads the same size for new rows. Data must load
 * before the header and list are built.
 */
package selranix.index;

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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class IndexManager {

	/**
	 * Row map keys; only GROUP is bound to the row text view.
	 */
	private static final String INDEX_EXPAND_KEY1 = "GROUP";
	private static final String INDEX_EXPAND_KEY2 = "CHILD";

	private static final String LEVEL_ATTRIBUTE_VALUE_2 = "2";

	/**
	 * Prepended to level "2" entries, so "X" becomes "  X".
	 */
	private static final String LEVEL_2_LIST_PREFIX = "  ";

	/** Pinch distance needed to change the zoom step */
	private static final float SWITCH_THRESHOLD = 100;

	/**
	 * Base row text size, multiplied by the zoom factor: 18 × 0.75 = 13.5.
	 */
	private static final int TEXT_SIZE = 18;

	/** Set the zoom rate */
	private static final float TEXT_ZOOM_LARGEST = 1.5f;
	private static final float TEXT_ZOOM_LARGER = 1.25f;
	private static final float TEXT_ZOOM_NORMAL = 1.0f;
	private static final float TEXT_ZOOM_SMALLER = 0.75f;
	private static final float TEXT_ZOOM_SMALLEST = 0.5f;

	/** Index xml file path */
	private String indexXmlFilePath = "contents/index.xml";

	/**
	 * Current row text size, read by IndexAdapter for every row it binds.
	 */
	public float mListTextSize = 0.0f;

	private SelraNix mActivity;

	/** Index information */
	private ArrayList<IndexInfo> index;
	private ArrayList<GetIndexXMLInfo.IndexObj> indexObject = new ArrayList<GetIndexXMLInfo.IndexObj>();

	/** Index Layout View */
	private RelativeLayout indexLayout = null;

	/** Index List View */
	private ListView mListView = null;

	private AndroidWebViewManager viewManager = null;

	/**
	 * Header views in fixed order; position i matches group i in index and childData.
	 */
	private ArrayList<TextView> aryIndexViews = new ArrayList<TextView>();
	/**
	 * Position of the group shown; 0 together with btn_index_a matches the first adapter, built
	 * from childData.get(0).
	 */
	private int selectedIndex = 0;
	/**
	 * Id of the highlighted header, used to clear its highlight on the next selection.
	 */
	private int selectedId = R.id.btn_index_a;

	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

	private ScaleGestureDetector gestureDetector = null;

	/** Zoom status */
	private float fBeginSpan = 0;

	/**
	 * Holds one of the five TEXT_ZOOM constants; the exact equality tests in onScale depend on
	 * that.
	 */
	private float mTextZoom = TEXT_ZOOM_NORMAL;

	private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// The span from which the next zoom step is measured.
			fBeginSpan = detector.getCurrentSpan();
			return super.onScaleBegin(detector);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Narrowing the span by more than SWITCH_THRESHOLD steps one level smaller, and
			// widening it steps one larger; at the ends no branch matches, so zoom stays clamped.
			// Resetting the base after a step demands another 100 pixels for the next: a span of
			// 400 falling to 290 shrinks by 110, so 1.0 becomes 0.75 and the base becomes 290.
			if (fBeginSpan - detector.getCurrentSpan() > SWITCH_THRESHOLD) {
				//zoom out
				if (mTextZoom == TEXT_ZOOM_LARGEST) {
					mTextZoom = TEXT_ZOOM_LARGER;
				} else if (mTextZoom == TEXT_ZOOM_LARGER) {
					mTextZoom = TEXT_ZOOM_NORMAL;
				} else if (mTextZoom == TEXT_ZOOM_NORMAL) {
					mTextZoom = TEXT_ZOOM_SMALLER;
				} else if (mTextZoom == TEXT_ZOOM_SMALLER) {
					mTextZoom = TEXT_ZOOM_SMALLEST;
				}

				fBeginSpan = detector.getCurrentSpan();
			} else if (detector.getCurrentSpan() - fBeginSpan > SWITCH_THRESHOLD) {
				//zoom in
				if (mTextZoom == TEXT_ZOOM_SMALLEST) {
					mTextZoom = TEXT_ZOOM_SMALLER;
				} else if (mTextZoom == TEXT_ZOOM_SMALLER) {
					mTextZoom = TEXT_ZOOM_NORMAL;
				} else if (mTextZoom == TEXT_ZOOM_NORMAL) {
					mTextZoom = TEXT_ZOOM_LARGER;
				} else if (mTextZoom == TEXT_ZOOM_LARGER) {
					mTextZoom = TEXT_ZOOM_LARGEST;
				}
				fBeginSpan = detector.getCurrentSpan();
			}

			// Applied on every scale event, whether or not a step occurred.
			mListTextSize = TEXT_SIZE * mTextZoom;

			// Loops to the adapter's count, but getChildAt returns only attached rows and null
			// beyond them, hence the null check; rows bound later take the size from IndexAdapter.
			int nTotal = mListView.getAdapter().getCount();
			for (int i = 0; i < nTotal; i++) {
				TextView tv = (TextView) mListView.getChildAt(i);
				if (tv != null) {
					tv.setTextSize(mListTextSize);
				}
			}
			return super.onScale(detector);
		}
	};

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	public IndexManager(SelraNix activity) {
		this.mActivity = activity;
		// Loaded first, because initialiseIndexHead and createExpandableListView both read index.
		index = loadIndexData();
		initialiseIndexManager(activity);
		gestureDetector = new ScaleGestureDetector(mActivity, scaleListener);
		mListTextSize = TEXT_SIZE * mTextZoom;
	}
	
	public ArrayList<IndexInfo> getIndexList(){
		return index;
	}

	/**
	 * Initialize the list
	 * 
	 * @param activity
	 */
	public final void initialiseIndexManager(SelraNix activity) {
		this.mActivity = activity;
		// Used later for history, the remembered group and navigation.
		this.viewManager = activity.getViewManager();

		indexLayout = (RelativeLayout) this.mActivity
				.findViewById(R.id.index_layout);

		initialiseIndexHead();
		createExpandableListView();
	}

	/**
	 * Reapplies the current selection, which also rebuilds the adapter for selectedIndex.
	 */
	public final void showIndex() {
		mActivity.showSubView(R.id.index_layout, R.string.action_title_index);
		viewManager.setIsShowIndex(true);
		setSelectedIndex(aryIndexViews.get(selectedIndex));
	}

	/**
	 * Needs at least one group, since the first adapter comes from childData.get(0).
	 */
	private void createExpandableListView() {
		for (int i = 0; i < index.size(); i++) {
			IndexInfo indexInfo = index.get(i);
			Map<String, String> curGroupMap = new HashMap<String, String>();

			curGroupMap.put(INDEX_EXPAND_KEY1, indexInfo.indexName);
			curGroupMap.put(INDEX_EXPAND_KEY2, "");

			List<Map<String, String>> children = new ArrayList<Map<String, String>>();

			for (int j = 0; j < indexInfo.children.size(); j++) {
				Map<String, String> curChildMap = new HashMap<String, String>();
				children.add(curChildMap);
				curChildMap.put(INDEX_EXPAND_KEY1,
						indexInfo.children.get(j).indexName);
				curChildMap.put(INDEX_EXPAND_KEY2, "");
			}
			// Added for every group, even an empty one, so positions stay aligned with index.
			childData.add(children);
		}

		// Set up our adapter
		IndexAdapter mAdapter = new IndexAdapter(mActivity,
				childData.get(0), R.layout.toc_group,
				new String[] { INDEX_EXPAND_KEY1 },
				new int[] { R.id.toc_group },
				this);
		mListView = (ListView) mActivity.findViewById(R.id.index_list);
		mListView.setAdapter(mAdapter);

		((TextView) indexLayout.findViewById(this.selectedId))
				.setBackgroundResource(R.color.index_selected);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {
				// Saves the first visible row and the group for a history entry that
				// showIndexHistory can restore.
				String position = String.valueOf(mListView.getFirstVisiblePosition());
				String index = String.valueOf(selectedIndex);
				viewManager.addViewToHistory(AndroidWebViewManager.HIST_INDEX, position, index);
				// itemPosition indexes the shown group's children, because the adapter holds
				// exactly childData for selectedIndex.
				String href = IndexManager.this.index.get(selectedIndex).children
						.get(itemPosition).href;
				String matchHref = href;
				// The fragment is dropped only for the mFiles lookup, so "a.html#b" is matched as
				// "a.html", while navigation keeps the full href.
				int idx = matchHref.indexOf("#");
				if (idx > -1) {
					matchHref = matchHref.substring(0, idx);
				}
				// Links missing from mFiles do nothing and the index stays open.
				if (IndexManager.this.viewManager.mFiles.indexOf(matchHref) > -1) {
					AndroidWebViewPager vp = mActivity.getViewPager();
					// The current page's fragment is fetched so its web view goes into addHistory
					// before the pager moves.
					AndroidWebViewFragment wvf = (AndroidWebViewFragment) ((WebViewFragmentPagerAdapter) vp
							.getAdapter()).instantiateItem(vp,
							vp.getCurrentItem());
					int curIndex = viewManager.getUrlContentIndex(SelraNix.getPageCallHeader() + href);
					viewManager.addHistory(curIndex, wvf.getWebView());
					mActivity.getViewPager()
							.setCurrentItem(SelraNix.getPageCallHeader() + href, false);
					mActivity.hideSubView();
				}

			}
		});

		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Events with two or more pointers go to the scale detector and are consumed, so
				// the list neither scrolls nor clicks; single-finger events return false and reach
				// the ListView.
				if(event.getPointerCount() > 1){
						gestureDetector.onTouchEvent(event);
						return true;
					
				}
				return false;
			}
		});
	}

	/**
	 * Makes one IndexInfo parent per parsed group and one child per entry in its children list,
	 * reading level, link and order at the same position j. If parsing failed, indexObject is
	 * still empty and so is the result.
	 */
	private ArrayList<IndexInfo> loadIndexData() {
		getIndexInfo();
		ArrayList<IndexInfo> index = new ArrayList<IndexInfo>();

		for (int i = 0; i < indexObject.size(); i++) {
			GetIndexXMLInfo.IndexObj obj = indexObject.get(i);
			IndexInfo parent = new IndexInfo();
			parent.indexName = obj.getParentIndex();

			for (int j = 0; j < obj.getChildrenIndex().size(); j++) {
				IndexInfo child = new IndexInfo();
				child.indexName = obj.getChildrenIndex().get(j);
				child.href = obj.getLinkIndex().get(j);
				child.indexOrder = obj.getOrderIndex().get(j);
				// 2-level list pre add two spaces
				if (obj.getLevelIndex().get(j).compareToIgnoreCase(LEVEL_ATTRIBUTE_VALUE_2) == 0) {
					child.indexName = LEVEL_2_LIST_PREFIX + child.indexName;
				}
				parent.children.add(child);

			}
			index.add(parent);
		}

		return index;
	}

	/**
	 * Any exception listed below is printed and swallowed, leaving indexObject unchanged.
	 */
	public final void getIndexInfo() {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();

			InputStream is = this.mActivity.getAssets().open(indexXmlFilePath);

			IndexXMLHandler mConHandler = new IndexXMLHandler();

			xr.setContentHandler(mConHandler);
			// The stream is closed whether the parse ends or fails.
			try (is) {
				xr.parse(new InputSource(is));
			}

			// getXmlInfo is static, so this reads whatever the latest parse stored.
			indexObject = IndexXMLHandler.getXmlInfo().getIndexInfo();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order of these views must match the group order in the index XML.
	 */
	private void initialiseIndexHead() {

		aryIndexViews = new ArrayList<TextView>();
		aryIndexViews.add((TextView) mActivity.findViewById(R.id.btn_index_a));
		aryIndexViews
				.add((TextView) mActivity.findViewById(R.id.btn_index_ka));
		aryIndexViews
				.add((TextView) mActivity.findViewById(R.id.btn_index_sa));
		aryIndexViews
				.add((TextView) mActivity.findViewById(R.id.btn_index_ta));
		aryIndexViews
				.add((TextView) mActivity.findViewById(R.id.btn_index_na));
		aryIndexViews
				.add((TextView) mActivity.findViewById(R.id.btn_index_ha));
		aryIndexViews
				.add((TextView) mActivity.findViewById(R.id.btn_index_ma));
		aryIndexViews
				.add((TextView) mActivity.findViewById(R.id.btn_index_ya));
		aryIndexViews
				.add((TextView) mActivity.findViewById(R.id.btn_index_ra));
		aryIndexViews
				.add((TextView) mActivity.findViewById(R.id.btn_index_wa));
		aryIndexViews
				.add((TextView) mActivity.findViewById(R.id.btn_index_num));

		int i = 0;
		int iSize = aryIndexViews.size();

		while (i < iSize) {
			// index.get(i) needs at least as many groups as header views, eleven here. A header
			// whose group has no entries is disabled.
			if (index.get(i).children.size() == 0) {
				aryIndexViews.get(i).setEnabled(false);
			}

			aryIndexViews.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setSelectedIndex(v);
					// Stored in viewManager so showSelectedIndexList can reopen this group.
					viewManager.setShowedIndex(selectedIndex);
				}
			});

			i++;
		}
	}

	/**
	 * Reopens the group recorded in viewManager.
	 */
	public final void showSelectedIndexList() {
		selectedIndex = viewManager.getShowedIndex();

		showIndex();

		IndexAdapter mAdapter = new IndexAdapter(mActivity,
				childData.get(selectedIndex), R.layout.toc_group,
				new String[] { INDEX_EXPAND_KEY1 },
				new int[] { R.id.toc_group },
				this);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * v must be one of aryIndexViews, and its position becomes selectedIndex. The old header loses
	 * its highlight before the new one gains it. Every call sets a new adapter, which returns the
	 * list to its top.
	 */
	private void setSelectedIndex(View v) {
		((TextView) mActivity.findViewById(this.selectedId))
				.setBackgroundResource(R.drawable.icd_bottombar_bg_std);
		selectedIndex = aryIndexViews.indexOf(v);
		selectedId = v.getId();
		v.setBackgroundResource(R.color.index_selected);

		IndexAdapter mAdapter = new IndexAdapter(mActivity,
				childData.get(selectedIndex), R.layout.toc_group,
				new String[] { INDEX_EXPAND_KEY1 },
				new int[] { R.id.toc_group },
				this);
		mListView.setAdapter(mAdapter);

	}

	public void showIndexHistory(int listIndex, int visiblePosition) { // show
																		// specific
																		// index
																		// list
		mActivity.showSubView(R.id.index_layout, R.string.action_title_index);
		this.viewManager.setIsShowIndex(true);
		setSelectedIndex(aryIndexViews.get(listIndex));
		// Comes after setSelectedIndex, whose new adapter would otherwise undo the scroll.
		this.mListView.setSelection(visiblePosition);
	}

}
