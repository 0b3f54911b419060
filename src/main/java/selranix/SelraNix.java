/*
 * Runs a paged HTML manual shown in WebViews inside a pager. onCreate refuses other device models,
 * shows the terms-of-use screen until it is accepted, and then calls onDisplay. onDisplay builds
 * the managers, or takes them from the state kept across a configuration change, and opens the
 * first page: an etoricall target, the restored URL or the first file. Page moves started here
 * call addHistory on AndroidWebViewManager before moving the pager, and the back key walks that
 * history with historyBack. Sub-views such as the table of contents, index, bookmarks and
 * find-in-page open through showSubView and close through hideSubView; mCurrentSubViewID records
 * the open one, with 0 for the main view. Text zoom moves through five fixed percentages from the
 * font button or a pinch, is applied to the current page and its pager neighbours, and is saved in
 * shared preferences.
 */
package selranix;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.sec.android.japan.manual.sc55b.R;

import selranix.ImageViewer.ImageViewer;
import selranix.appinfo.AppInfo;
import selranix.bookmarks.BookmarkEntity;
import selranix.bookmarks.BookmarkManager;
import selranix.findinpage.FindInPageManager;
import selranix.index.IndexManager;
import selranix.search.SearchEngine;
import selranix.search.SearchManager;
import selranix.search.SearchResultEntity;
import selranix.termsofuse.TermsOfUseManager;
import selranix.threedimention.ThreeDimensionManager;
import selranix.toc.TocManager;
import selranix.updateversion.VersionManager;
import selranix.xml.XmlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends FragmentActivity so the pager adapter can use the support FragmentManager and so viewer
 * state can be handed across rotation through onRetainCustomNonConfigurationInstance.
 */
public class SelraNix extends FragmentActivity {
    /**
     * onCreate compares Build.MODEL with this exact string and calls finish() on any mismatch.
     */
    private static final String MODEL_NAME = "SC-55B";
    /**
     * These are the only two intent actions checkExternalIntent accepts; an intent with any other
     * action is not treated as an external page request.
     */
    private static final String ANDROID_ACTION_VIEW = "android.intent.action.VIEW";
    private static final String TORISETU_ACTION_VIEW = "torisetsu.intent.action.VIEW";
    /**
     * checkExternalIntent compares the incoming scheme with this name. ETORICALL is the bare
     * scheme plus colon; getEtoriCallUrl treats a request equal to it as empty and does not show
     * the not-found dialog.
     */
    private static final String ETORICALL_SCHEMA = "etoricall";
    private static final String ETORICALL = ETORICALL_SCHEMA + ":";
    /**
     * Request code for the speech recognizer started by the voice button; onActivityResult only
     * handles results that carry this code.
     */
    private static final int REQUEST = 0;
    /**
     * The preference file and key that hold the chosen text zoom, read by the font button and
     * written by both the font button and the pinch gesture.
     */
    public static final String PREF_NAME = "eManual";
    public static final String PREF_TEXTSIZE = "size";
    /**
     * Percentages passed to WebSettings.setTextZoom. The font button cycles 50, 75, 100, 125, 150
     * and then wraps to 50; a pinch moves one level and stops at either end.
     */
    public static final int TEXT_ZOOM_NORMAL = 100;
    public static final int TEXT_ZOOM_LARGER = 125;
    public static final int TEXT_ZOOM_LARGEST = 150;
    public static final int TEXT_ZOOM_SMALLER = 75;
    public static final int TEXT_ZOOM_SMALLEST = 50;
    /**
     * onKeyUp tells the main view from a sub-view by exact equality with ACTIONBAR_MAIN_OPTION, so
     * the two sets must stay different; the main set shows the custom search view and the sub set
     * shows a title.
     */
    public static final int ACTIONBAR_MAIN_OPTION = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME;
    public static final int ACTIONBAR_SUB_OPTION = ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME;
    /**
     * Divisor applied to the restored scroll offset to build the position query parameter; for
     * example scroll 0.5 times height 3000 gives 1500, and 1500 / 3 = 500.
     */
    public static final int WEBVIEW_CSS_ZOOM = 3;

    /**
     * Created in onCreate before anything reads it. getTouInfo() reports whether the terms are
     * accepted, and onNewIntent and onRetainCustomNonConfigurationInstance branch on it; onDestroy
     * null-checks it to see whether onCreate got that far.
     */
    private TermsOfUseManager mTouManager = null;

    /**
     * Set once in onCreate. The listeners read it, and because it is public static it can be
     * reached without this instance.
     */
    public static ActionBar mActionbar = null;
    /**
     * Created in onDisplay only after the bottom menu is wired; showSubView null-checks it because
     * the terms screen can open before onDisplay runs.
     */
    public static ContentsSlider mSeekBar = null;
    public ConfirmShowHelp mConfShowHelp = null;
    /**
     * Either created new on a fresh start or taken from the retained state, in which case
     * onDisplay also copies the retained history list and index into it.
     */
    private AndroidWebViewManager mViewManager = null;
    /**
     * On a configuration change these three managers are reused from the retained state and
     * re-bound to the new activity through their initialise methods.
     */
    public static TocManager mTocManager = null;
    public static IndexManager mIndexManager = null;
    public static SearchEngine mSearchEngine = null;
    private SearchManager mSearchManager = null;
    private BookmarkManager mBookmarkManager = null;
    public static ImageViewer mImageViewer = null;
    public static AppInfo mAppInfo = null;
    private ThreeDimensionManager m3DManager = null;
    private FindInPageManager mFindInPageManager = null;
    public static XmlManager mXmlManager = null;
    /**
     * Assigned in onDisplay. Every page lookup here goes through its adapter's instantiateItem at
     * getCurrentItem().
     */
    private AndroidWebViewPager mViewPager;

    /**
     * Content file names loaded by XmlManager. The previous and next buttons use an entry's
     * position in this list as the pager page index, and element 0 is the default start page.
     */
    protected static ArrayList<String> mFiles = new ArrayList<String>();
    /**
     * Help page file name. The help menu item and the help dialog append it to pageCallHeader; it
     * is empty until setHelpHtml is called or a state is restored.
     */
    protected String mHelpHtml = "";

    protected boolean mSeekBarVisibility = false;
    /**
     * Set by onKeyLongPress and cleared on key-up and when a dialog closes; while it is set, the
     * key-up that ends a long back press skips history-back and sub-view closing.
     */
    protected boolean mIsLongPress = false;
    public static AlertDialog mCloseDialog = null;
    /**
     * Guard for applicationClose; it is set when the close dialog is built and cleared by Cancel
     * or by dismissal.
     */
    protected boolean mIsCloseDialogOpen = false;
    public static AlertDialog mConfirmDialog = null;
    public static AlertDialog mNotFoundDialog = null;
    protected boolean mIsNotFoundDialogOpen = false;

    private LinearLayout mSettingLayout = null;
    /**
     * 0 means the main view; otherwise it holds the resource id of the open sub-view layout, or
     * R.id.actionbar_find_in_page while find-in-page is active.
     */
    private int mCurrentSubViewID = 0;

    private ScaleGestureDetector mGestureDetector = null;
    /**
     * Finger span, in pixels, at the start of a pinch or at the last zoom step; onScale measures
     * its change against this value.
     */
    private float fBeginSpan = 0.0f;
    /**
     * Span change needed for one zoom step during a pinch.
     */
    private static final float SWITCH_THRESHOLD = 100.0f;

    /**
     * Search field text saved by showSubView and written back by hideSubView when the main view
     * returns.
     */
    private String mSearchText = "";
    /**
     * Delay in milliseconds between the last edit of the search field and the incremental index
     * search.
     */
    private static final int INDEX_SEARCH_SCHEDULE = 100;
    private Timer mSearchIndexTimer = null;
    /**
     * Menu kept from onCreateOptionsMenu. showSubView and find-in-page clear it, and
     * resetMainActionBar and the agree button inflate the main items back into it.
     */
    private Menu mOptionMenu = null;

    /**
     * Top page file. getEtoriCallUrl treats a mapping to this file as no match and falls back to
     * it on launch.
     */
    public static final String TOP_FILE_PATH = "00-0000-00.html";
    /**
     * Asset URL prefix; adding a file name from mFiles or mEtoriCallUrls to it gives a full page
     * URL.
     */
    public static String pageCallHeader = "file:///android_asset/contents/";

    /**
     * While false, onKeyUp swallows the back key without navigating; a long back press sets it
     * true again.
     */
    public static boolean mIsMovablePage = true;

    /**
     * "etoricall"で始まるURLとファイル名の対応表
     * この対応表でURLに対応するファイル名を検索し、読み込むファイルを設定する。
     */
    protected static HashMap<String, String> mEtoriCallUrls = new HashMap<String, String>();

    public static String getPageCallHeader() {
        return pageCallHeader;
    }

    /**
     * Returns the list object currently in the static field; onDisplay replaces the field with a
     * new list, so a list fetched earlier does not follow that change.
     */
    public static final ArrayList< String > getFiles() {
        return mFiles;
    }

    public final BookmarkManager getBookmarkManager() {
        return this.mBookmarkManager;
    }

    public final String getHelpHtml() {
        return this.mHelpHtml;
    }

    public final void setHelpHtml( String wHelpHtml ) {

        this.mHelpHtml = wHelpHtml;

    }

    public int getCurrentSubViewID() {
        return mCurrentSubViewID;
    }

    public void setCurrentSubViewID(int mCurrentSubViewID) {
        this.mCurrentSubViewID = mCurrentSubViewID;
    }

    public AppInfo getAppInfo() {
        return this.mAppInfo;
    }

    /**
     * Handles an intent delivered to the running activity. The URL is mapped only when the terms
     * are accepted and checkExternalIntent passes; with isNewIntent true, getEtoriCallUrl returns
     * an empty string for an unknown target, so the current page stays.
     */
    @Override
    protected void onNewIntent(Intent wNewIntent) {
        String url = "";
        // Before the terms are accepted there is no main view to open the page in.
        if (mTouManager.getTouInfo() && checkExternalIntent(wNewIntent)) {
            // etoricall
            url = getEtoriCallUrl(wNewIntent.getDataString(), true);
        }

        // A known target is recorded in history from the current WebView first, and then the pager
        // jumps to it by URL without animation.
        if (!url.isEmpty()) {
            // 指定されたURLが存在する場合
            final WebViewFragmentPagerAdapter mViewAdapter =
                    (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
            // The fragment at the current pager position supplies the WebView that addHistory
            // records before the pager leaves it.
            AndroidWebViewFragment mWebViewFragment =
                    (AndroidWebViewFragment) mViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
            int idx = mViewManager.getUrlContentIndex(url);
            mViewManager.addHistory(idx, mWebViewFragment.getWebView());
            mViewPager.setCurrentItem(url, false);
        }

        super.onNewIntent(wNewIntent);
    }

    /**
     * Accepts an intent only if its action is one of the two VIEW actions, its categories, when
     * present, include BROWSABLE or DEFAULT, and its scheme equals ETORICALL_SCHEMA exactly.
     * compareTo is case-sensitive. An intent with no categories passes the category test.
     */
    private boolean checkExternalIntent(Intent wIntent) {
        // 外部からの呼び出し
        String aIntentAction = wIntent.getAction();
        if (aIntentAction.compareTo(TORISETU_ACTION_VIEW) != 0
                 && aIntentAction.compareTo(ANDROID_ACTION_VIEW) != 0) {
            // 想定外のアクション
            return false;
        }

        // URLの取得
        Set<String> aCategories = wIntent.getCategories();
        if (aCategories != null) {
            if (!aCategories.contains(Intent.CATEGORY_BROWSABLE)
                    && !aCategories.contains(Intent.CATEGORY_DEFAULT)) {
                // etoricallでの呼び出し以外の場合はなにもしない(共有用のURL指定の呼び出しなど)
                return false;
            }
        }

        return wIntent.getScheme().compareTo(ETORICALL_SCHEMA) == 0;
    }

    /**
     * Pins the current orientation while the layout and terms screen are set up, then either shows
     * the terms-of-use sub-view or goes straight to onDisplay. The pin is released at the end.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public final void onCreate( Bundle savedInstanceState ) {
        String aModel = Build.MODEL;
        if( !aModel.equals( MODEL_NAME ) ) {
            Toast.makeText( this, getResources().getText(R.string.launch_restrictions), Toast.LENGTH_SHORT ).show();
            finish();
        }

        //タブレットセンサー自動回転を防ぐロジック
        setDeviceRotation(false);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // getActionBar returns the platform action bar of this window; the static field lets the
        // listeners and other code change its options and title.
        mActionbar = getActionBar();

        /**
         * 利用規約の確認後、メイン画面に進むか否か ここから
         */
        mTouManager= new TermsOfUseManager(this);

        // Terms not yet accepted: only the terms screen is built here, and the main viewer waits
        // for the agree button.
        if( !mTouManager.getTouInfo() ) {
            RelativeLayout touLayout = (RelativeLayout)findViewById(R.id.touLayout);

            /* 画面遷移時に触ってもボタンが押せないようにする */
            touLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch on the terms layout, so the event is not
                    // passed on to the views stacked beneath it.
                    return true;
                }
            });

            // Records touLayout as the current sub-view, which makes onKeyUp finish the activity
            // on back instead of closing a sub-view.
            showSubView(R.id.touLayout, R.string.terms_of_use);

            // 利用規約を書いた１ページ目のＨＴＭＬを読み込む
            WebView aTouTextView = (WebView)findViewById(R.id.touTextView);
            // Loads the terms page from the same asset folder used for the manual pages.
            aTouTextView.loadUrl(getPageCallHeader() + TermsOfUseManager.TOU_HTML);

            // 「同意する」ボタンをクリックする場合
            final Button btnAgreeYes = (Button) ((RelativeLayout)findViewById(R.id.touLayout)).findViewById(R.id.btn_tou_yes);
            btnAgreeYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Acceptance is stored first, so getTouInfo is true from here on for
                    // onNewIntent, state retention and the next launch.
                    mTouManager.updateTouInfo();

                    RelativeLayout touLayout = (RelativeLayout)findViewById(R.id.touLayout);
                    touLayout.setVisibility(View.INVISIBLE);

                    // Switches the action bar to the main options and puts the main items back
                    // into the menu that showSubView cleared.
                    mActionbar.setDisplayOptions(ACTIONBAR_MAIN_OPTION);
                    mActionbar.setHomeButtonEnabled(false);

                    getMenuInflater().inflate(R.menu.action_menu, mOptionMenu);

                    // 0 marks the main view as current, so back now walks page history instead of
                    // finishing on the terms screen.
                    setCurrentSubViewID( 0 );

                    LinearLayout aLinear = (LinearLayout)findViewById(R.id.bottomMenu);
                    aLinear.setVisibility(View.VISIBLE);

                    // From here setup is the same as a launch where the terms were already
                    // accepted.
                    onDisplay();
                }
            });

            // 「同意しない」ボタンをクリックする場合
            Button btnAgreeNo = (Button) touLayout.findViewById(R.id.btn_tou_no);
            btnAgreeNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            // 「利用規約に同意する」チェックボックスをクリックする場合
            CheckBox chkTouAgree = (CheckBox) touLayout.findViewById(R.id.chk_tou_agree);
            chkTouAgree.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The agree button is enabled only while the checkbox is ticked.
                    btnAgreeYes.setEnabled(isChecked);
                }
            });
        } else {
            /* 利用規約の確認後、メイン画面に進むロジック ここまで */
            onDisplay();
        }

        // Releases the orientation pinned at the start of onCreate, so rotation follows the sensor
        // again.
        setDeviceRotation(true);
    }

    /* 音声認識の結果を受け取る */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results from the voice request are handled; the list of recognised
        // phrases goes to a choice dialog.
        if (requestCode == REQUEST && resultCode == RESULT_OK) {
            showVoiceSelectDialog(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the main viewer. Without retained state it creates the view manager and the other
     * managers and loads the file list and etoricall map through XmlManager. After a configuration
     * change it takes all of these from SavedStateObject and re-binds the managers to this
     * activity. It then attaches a new pager adapter, opens the start page, wires the bottom menu
     * and reopens whatever sub-view or dialog was showing.
     */
    @SuppressLint("JavascriptInterface")
    private void onDisplay() {
        LinearLayout aLinear = (LinearLayout)findViewById(R.id.bottomMenu);
        aLinear.setVisibility(View.VISIBLE);

        mActionbar.setDisplayOptions( ACTIONBAR_MAIN_OPTION );
        mActionbar.setCustomView( R.layout.action_search );

        View mBaseLayout = findViewById(R.id.baseLayout);
        mBaseLayout.setVisibility(View.VISIBLE);

        mConfShowHelp = new ConfirmShowHelp(this);

        mGestureDetector = new ScaleGestureDetector(this, mScaleListener);

        mSearchManager = new SearchManager(this);
        mImageViewer = new ImageViewer(this);
        mFindInPageManager = new FindInPageManager(this);

        m3DManager = new ThreeDimensionManager(this);

        // Stays empty on a fresh start; the restore branch replaces it with the retained result
        // list.
        ArrayList< SearchResultEntity > wSearchResults = new ArrayList< SearchResultEntity >();

        mViewPager = (AndroidWebViewPager) findViewById(R.id.pager);

        // 画面回転などからの復帰時はインスタンスに保持しているコンテキストを再設定する
        SavedStateObject mSavedState = (SavedStateObject) getLastCustomNonConfigurationInstance();

        // True only in the restore branch; it stops initializeWebViewManager from adding a second
        // history entry for a page the retained history already holds.
        boolean bRestoreState = false;

        // Each default describes a plain launch with no URL, no sub-view and no dialog open; the
        // restore branch overwrites them from the saved state.
        String strUrl = "";
        boolean bBookmark = false;
        boolean bToc = false;
        boolean bTocSub = false;
        boolean bIndex = false;
        boolean bSearchResult = false;

        boolean isDlgAddBookmarkOpen = false;
        boolean isDlgDltBookmarkOpen = false;
        boolean b3D = false;
        boolean isAppInfoOpen = false;
        boolean bTou = false;

        String strImageUrl = "";
        BookmarkEntity bookmarkDeleteItem = null;
        String addBookmarkTitle = "";
        String addBookmarkUrl = "";

        if( mSavedState == null ) {
            // 通常の起動モードで呼び出された場合は、各マネージャを生成する

            mViewManager = new AndroidWebViewManager();
            // The version check runs only on a fresh start, not after rotation.
            new VersionManager(this).checkVersionInfo();

            XmlManager wXmlManager = new XmlManager(this);
            mXmlManager = wXmlManager;
            mFiles = wXmlManager.loadContents();
            // Map from an etoricall key to a content file name, used by getEtoriCallUrl.
            mEtoriCallUrls = wXmlManager.loadEtoriCallContents();

            mTocManager = new TocManager(this);
            mIndexManager = new IndexManager(this);
            mSearchEngine = new SearchEngine(this, this.findViewById(R.id.baseLayout));
        } else {
            mFiles = mSavedState.savedTitles;

            // 画面回転などからの復帰時はインスタンスに保持しているコンテキストを再設定する
            strUrl = mSavedState.strUrl;
            // position復元
            double dblScroll = mSavedState.scroll * mSavedState.height;
            // The int cast applies before the division: scroll 0.25 times height 4000 gives
            // 1000.0, and (int)1000.0 / 3 = 333 in integer division.
            int position = (int)dblScroll / WEBVIEW_CSS_ZOOM;
            if( strUrl.contains("position=") ) {
                // An old position parameter is cut off along with the character before it and
                // everything after it; for example page.html?position=40 becomes page.html.
                strUrl = strUrl.substring(0, strUrl.indexOf("position=") - 1);
            }
            // A position of 0 adds nothing. Otherwise it is joined with & when a search query is
            // already present, and with ? when none is.
            if( position > 0 ) {
                if( strUrl.contains("?search=") ) {
                    strUrl = strUrl + "&position=" + position;
                } else {
                    strUrl = strUrl + "?position=" + position;
                }
            }
            mViewManager = mSavedState.viewManager;
            // The retained history list and index are put back onto the retained manager
            // explicitly.
            mViewManager.mHistories = mSavedState.histories;
            mViewManager.mCurrentHistoryIndex = mSavedState.currentHistoryIndex;

            bBookmark = mSavedState.bBookmark;
            bToc = mSavedState.bToc;
            bTocSub = mSavedState.bTocSub;
            bIndex = mSavedState.bIndex;
            bSearchResult = mSavedState.bSearchResult;
            wSearchResults = mSavedState.arrayListSearchResultUrl;
            mSearchText = mSavedState.strSearchText;
            ((EditText)findViewById(R.id.searchfield)).setText(mSearchText);

            isDlgAddBookmarkOpen = mSavedState.isDlgAddBookmarkOpen;
            addBookmarkTitle = mSavedState.addBookmarkTitle;
            addBookmarkUrl = mSavedState.addBookmarkUrl;
            isDlgDltBookmarkOpen = mSavedState.isDlgDltBookmarkOpen;
            bookmarkDeleteItem = mSavedState.bookmarkDeleteItem;
            isAppInfoOpen = mSavedState.isAppInfoOpen;
            strImageUrl = mSavedState.strImageUrl;
            mHelpHtml = mSavedState.strHelpUrl;
            mSeekBarVisibility = mSavedState.savedSeekBarVisibility;

            mTocManager = mSavedState.savedTocManager;
            // Activityインスタンスを上書き
            mTocManager.initialiseTocManager(this);

            mIndexManager = mSavedState.savedIndexManager;
            // Activityインスタンスを上書き
            mIndexManager.initialiseIndexManager(this);

            mSearchEngine = mSavedState.savedSearchEngine;
            // Activityインスタンスを上書き
            mSearchEngine.initialiseSearchEngine(this, this.findViewById(R.id.baseLayout));

            // The pager's own saved state is restored before an adapter is attached below.
            mViewPager.onRestoreInstanceState(mSavedState.viewPagerState);

            bTou = mSavedState.bTou;
            b3D = mSavedState.b3D;

            bRestoreState = true;
        }

        FragmentManager mFragmentManager = getSupportFragmentManager();
        // A new adapter is made on each onDisplay call; it finds fragments through the support
        // FragmentManager.
        WebViewFragmentPagerAdapter mViewAdapter = new WebViewFragmentPagerAdapter(mFragmentManager);
        mViewPager.setAdapter(mViewAdapter);

        // The page-change listener shares the view manager, so swipes update the same state as the
        // buttons.
        mViewPager.addOnPageChangeListener(new WebViewChangeListener(mViewPager, mViewManager));
        // Puts back the fragment that was current when the state was retained.
        if( mSavedState != null && mSavedState.mFragment != null ) {
            mViewAdapter.setCurrentFragment(mSavedState.mFragment);
        }

        // Must follow setAdapter, because it asks the adapter for the current fragment to record
        // history.
        initializeWebViewManager(strUrl, bRestoreState);
        // Also creates BookmarkManager and AppInfo, which the restore steps below use, so this
        // call must come before them.
        initialiseBottomMenu();

        mSeekBar = new ContentsSlider(this);

        // Each flag below is true only after a restore, so on a fresh start none of these
        // sub-views or dialogs reopen.
        if( bBookmark ) {
            getBookmarkManager().listBookmarks();
        }

        if( bToc ) {
            getTocManager().showToc(  );
            if( bTocSub ) {
                getTocManager().showTocSub(  );
            }
        }

        if( bIndex ) {
            // mSavedState cannot be null here, because bIndex is only set in the restore branch.
            mViewManager.setShowedIndex( mSavedState.showedIndex );
            getIndexManager().showSelectedIndexList(  );
        }

        if( bSearchResult ) {
            getSearchManager().showSearchResult(wSearchResults);
        }

        if( isDlgAddBookmarkOpen ) {
            getBookmarkManager().confirmAddBookmark( addBookmarkTitle, addBookmarkUrl );
        }

        if( isDlgDltBookmarkOpen ) {
            getBookmarkManager().confirmDeleteBookmark( bookmarkDeleteItem );
        }

        if( isAppInfoOpen ) {
            // Skipped while the activity is finishing, so no dialog is shown on a window that is
            // closing.
            if( !isFinishing() ) {
                mAppInfo.show();
            }
        }

        if( !strImageUrl.isEmpty() ) {
            mImageViewer.loadImage(strImageUrl);
        }

        if( bTou ) {
            mTouManager.show();
        }

        if( b3D ) {
            m3DManager.show();
        }

        // A fresh start may offer the help dialog. After a restore, the seek bar gets its old
        // visibility back and at most one dialog reopens: help first, then the close prompt, then
        // not-found.
        if ( mSavedState == null ) {
            //アプリ起動時に操作説明のダイアログが必要か確認する
            showConfirmViewerInstruction(false);
        } else {
            final RelativeLayout aRelativeLayout = (RelativeLayout) findViewById(R.id.pageSeekLayout);
            if( mSeekBarVisibility ) {
                aRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                aRelativeLayout.setVisibility(View.INVISIBLE);
            }
            if( mSavedState.savedConfShowHelpVisibility ) {
                showConfirmViewerInstruction(true);
            } else if( mSavedState.savedCloseVisibility ) {
                applicationClose();
            } else if( mSavedState.savedNotFoundVisibility ) {
                notFoundDialogOpen();
            }
        }
    }

    /**
     * Gives the view manager the file list and pager and picks the first URL. On a fresh external
     * launch that is the etoricall target, otherwise the restored URL, and otherwise the first
     * file. On a fresh launch the page is pushed to history before the pager moves; after a
     * restore the retained history already holds it.
     */
    private void initializeWebViewManager(String url, boolean bRestoreState) {

        this.mViewManager.mFiles = this.mFiles;
        this.mViewManager.setViewPager(this.mViewPager);
        this.mViewPager.setViewManager(mViewManager);

        Intent aIntent = getIntent();
        // With isNewIntent false, getEtoriCallUrl never returns an empty string; an unknown target
        // falls back to the top page.
        if (!bRestoreState && checkExternalIntent(aIntent)) {
            // 外部からの呼び出し
            url = getEtoriCallUrl(aIntent.getDataString(), false);
        } else if (url.isEmpty()) {
            // 通常起動
            url = pageCallHeader + this.mFiles.get(0);
        }

        if (!bRestoreState) {
            final WebViewFragmentPagerAdapter mViewAdapter =
                    (WebViewFragmentPagerAdapter) this.mViewPager.getAdapter();
            AndroidWebViewFragment mWebViewFragment =
                    (AndroidWebViewFragment) mViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
            int idx = this.mViewManager.getUrlContentIndex(url);
            this.mViewManager.addHistory( idx, mWebViewFragment.getWebView() );
        }
        // Jumps by URL without animation, on both the fresh and the restore path.
        this.mViewPager.setCurrentItem(url, false);

    }

    /**
     * Wires each bottom-bar button and the search field, then creates BookmarkManager and AppInfo,
     * which onDisplay uses right after this call.
     */
    private void initialiseBottomMenu() {

        initializeBeforeBtn();
        initializeNextBtn();
        initializeTocBtn();
        initializeIndexBtn();

        initializeViewFontSizeBtn();

        initializeSearchText();
        initializeVoiceBtn();

        this.mBookmarkManager = new BookmarkManager( this );
        this.mAppInfo = new AppInfo( this );

    }

    /**
     * Each tap moves the saved zoom one step: 125 becomes 150, and 150 wraps to 50. A saved value
     * outside the five levels is applied again unchanged.
     */
    private void initializeViewFontSizeBtn() {
        LinearLayout aBtnfont = (LinearLayout) findViewById( R.id.bottomMenu_btnfont );
        aBtnfont.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View aView ) {
                // 文字の大きさを設定する
                SharedPreferences aPref = getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
                int aTextZoom = aPref.getInt( PREF_TEXTSIZE, TEXT_ZOOM_NORMAL );
                int aNextZoom = aTextZoom;
                if( aTextZoom == TEXT_ZOOM_SMALLEST ) {
                    aNextZoom = TEXT_ZOOM_SMALLER;
                } else if( aTextZoom == TEXT_ZOOM_SMALLER ) {
                    aNextZoom = TEXT_ZOOM_NORMAL;
                } else if( aTextZoom == TEXT_ZOOM_NORMAL ) {
                    aNextZoom = TEXT_ZOOM_LARGER;
                } else if( aTextZoom == TEXT_ZOOM_LARGER ) {
                    aNextZoom = TEXT_ZOOM_LARGEST;
                } else if( aTextZoom == TEXT_ZOOM_LARGEST ) {
                    aNextZoom = TEXT_ZOOM_SMALLEST;
                }

                // The new zoom is applied to the pages first and then stored; apply() writes the
                // preference asynchronously.
                setContentsTextZoom(aNextZoom);

                SharedPreferences.Editor aPrefEditor = aPref.edit();
                aPrefEditor.putInt( PREF_TEXTSIZE, aNextZoom );
                aPrefEditor.apply();
            }
        } );
    }

    /**
     * Moves to the previous file. Nothing happens while the page is loading, and the top page
     * shows a toast instead of moving. Otherwise the index is clamped at 0, the move is recorded
     * in history and the pager animates to it.
     */
    private void initializeBeforeBtn() {
        LinearLayout aPrev = (LinearLayout) findViewById(R.id.bottomMenu_btnPrev);
        View.OnClickListener aPrevClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                final WebViewFragmentPagerAdapter mViewAdapter =
                        (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
                AndroidWebViewFragment mWebViewFragment =
                        (AndroidWebViewFragment) mViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                if(!mWebViewFragment.getWebView().isTopPage()) {
                    if (mWebViewFragment.getWebView().isLoading())
                        return;
                    String url = mWebViewFragment.getWebView().getUrl();
                    // For example, a current index of 0 gives -1, which is clamped to 0.
                    int idx = mViewManager.getUrlContentIndex( url ) - 1;
                    if ( idx < 0 )
                        idx = 0;
                    mViewManager.addHistory(idx, mWebViewFragment.getWebView());
                    mViewPager.setCurrentItem(idx, true);
                } else {
                    mWebViewFragment.getWebView().dispEdgePageToast(AndroidWebView.PageType.TOP);
                }
                // Moving focus to the WebView takes it away from the search field if the field had
                // it, and the field's focus listener then hides the index results and the
                // keyboard.
                mWebViewFragment.getWebView().requestFocus();
            }
        };

        aPrev.setEnabled(true);
        aPrev.setOnClickListener(aPrevClickedListener);
    }

    /**
     * Moves to the next file the same way: no move while loading, a toast at the last page, and
     * the index clamped to the last file. With 40 files, 39 + 1 = 40 is clamped to 39.
     */
    private void initializeNextBtn() {
        LinearLayout aNext = (LinearLayout) findViewById(R.id.bottomMenu_btnNext);
        View.OnClickListener aNextClickedListener = new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                final WebViewFragmentPagerAdapter mViewAdapter =
                        (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
                AndroidWebViewFragment mWebViewFragment =
                        (AndroidWebViewFragment) mViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                if(!mWebViewFragment.getWebView().isLastPage()) {
                    if (mWebViewFragment.getWebView().isLoading())
                        return;
                    String url = mWebViewFragment.getWebView().getUrl();
                    int idx = mViewManager.getUrlContentIndex( url ) + 1;
                    if ( idx > getFiles().size() - 1 )
                        idx = getFiles().size() - 1;
                    mViewManager.addHistory(idx, mWebViewFragment.getWebView());
                    mViewPager.setCurrentItem(idx, true);
                } else {
                    mWebViewFragment.getWebView().dispEdgePageToast(AndroidWebView.PageType.LAST);
                }
                // Returns focus to the page after the move, just as the previous button does.
                mWebViewFragment.getWebView().requestFocus();
            }
        };

        aNext.setEnabled(true);
        aNext.setOnClickListener(aNextClickedListener);
    }

    private void initializeTocBtn() {
        LinearLayout aToc = (LinearLayout) findViewById(R.id.bottomMenu_btnToc);
        aToc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Opens the table of contents sub-view.
                mTocManager.showToc();
            }
        });
    }

    private void initializeIndexBtn() {
        LinearLayout aIndex = (LinearLayout) findViewById(R.id.bottomMenu_btnIndex);
        aIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Opens the index sub-view.
                mIndexManager.showIndex();
            }
        });
    }

    /**
     * Builds the delayed task for incremental search. The Handler is created on the thread that
     * calls this, the UI thread from afterTextChanged, so the Timer thread only posts, and the
     * field lookup and showIndexSearch run on the UI thread.
     */
    private TimerTask setSchedule() {
        final Handler aHandler = new Handler();

        return new TimerTask() {

            @Override
            public void run() {
                aHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        final EditText aSearchEditText = (EditText) findViewById(R.id.searchfield);
                        if(aSearchEditText != null) {
                            String searchText = aSearchEditText.getText().toString();
                            // インクリメンタル検索
                            mSearchManager.showIndexSearch(searchText, aSearchEditText.hasFocus());
                            // The flag is cleared after the lookup; afterTextChanged set it when
                            // the task was scheduled.
                            mSearchEngine.isIndexIncrementSearch = false;
                        }
                    }
                });
            }
        };
    }

    /**
     * Installs three listeners on the search field. Enter runs a full search. Each edit schedules
     * an incremental index search and cancels the pending one. Gaining focus searches at once, and
     * losing focus hides results and the keyboard. resetMainActionBar calls this again because
     * setCustomView inflates a new field.
     */
    private void initializeSearchText() {
        final EditText aSearchText = (EditText) findViewById(R.id.searchfield);
        aSearchText.setOnKeyListener(new OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter is consumed; the key-down and all other keys reach the
                // field as normal.
                if (event.getAction() == KeyEvent.ACTION_UP &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    String searchText = aSearchText.getText().toString();
                    mSearchManager.runSearch(searchText);
                    return true;
                }
                return false;
            }

        });

        aSearchText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Empty text schedules nothing and only hides the index result list.
                if (!s.toString().isEmpty()) {
                    // タイマーを開始する。
                    mSearchEngine.isIndexIncrementSearch = true;
                    // Timer(false) uses a non-daemon thread. The thread ends once cancel() is
                    // called in beforeTextChanged, on focus gain or in onDestroy.
                    mSearchIndexTimer = new Timer(false);
                    // Each edit creates its own Timer, and beforeTextChanged on the next edit
                    // cancels the previous one, so a search fires only after 100 ms with no
                    // typing.
                    mSearchIndexTimer.schedule(setSchedule(), INDEX_SEARCH_SCHEDULE);
                } else {
                    RelativeLayout aSearchResult = (RelativeLayout)findViewById(R.id.search_index_layout);
                    if( aSearchResult != null ) {
                        aSearchResult.setVisibility(View.INVISIBLE);
                    }
                }
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Nothing
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // タイマーの中止
                if(mSearchIndexTimer != null) {
                    mSearchEngine.isIndexIncrementSearch = false;
                    mSearchIndexTimer.cancel();
                    mSearchIndexTimer = null;
                }
            }
        });

        aSearchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                // Gaining focus cancels any pending timed search and runs the index search for the
                // current text at once.
                if (hasFocus) {
                    // タイマーの中止
                    if(mSearchIndexTimer != null) {
                        mSearchEngine.isIndexIncrementSearch = false;
                        mSearchIndexTimer.cancel();
                        mSearchIndexTimer = null;
                    }

                    String searchText = aSearchText.getText().toString();
                    mSearchEngine.isIndexIncrementSearch = true;
                    mSearchManager.showIndexSearch(searchText, hasFocus);
                } else {
                    // 検索結果の非表示
                    final RelativeLayout aSearchResult = (RelativeLayout)findViewById(R.id.search_index_layout);
                    if (aSearchResult != null) {
                        aSearchResult.setVisibility(View.INVISIBLE);
                    }
                    // キーボードの非表示
                    if (v != null) {
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(
                                        INPUT_METHOD_SERVICE);

                        // Flags 0 hides the keyboard without extra conditions.
                        inputMethodManager.hideSoftInputFromWindow(
                                v.getWindowToken(),
                                0);
                    }
                }
            }
        });
    }

    /**
     * Starts the system speech recognizer with the free-form model and a prompt; the phrases come
     * back through onActivityResult with REQUEST. If no activity handles the intent, a long toast
     * is shown instead.
     */
    private void initializeVoiceBtn() {

        // 音声検索ボタン押下
        RelativeLayout aVoice = (RelativeLayout) findViewById(R.id.btn_voice_search);
        aVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                try {
                    Intent aIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    aIntent.putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    aIntent.putExtra(
                            RecognizerIntent.EXTRA_PROMPT,
                            getResources().getString(R.string.voice_search_dialog_text));
                    startActivityForResult(aIntent, REQUEST);

                } catch (ActivityNotFoundException e) {
                    // 音声認識アプリがインストールされていない場合
                    Toast.makeText(
                            SelraNix.this, getResources().getString(R.string.voice_search_not_found),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Lists the recognised phrases in rows built from the toc_group layout. Choosing one puts it
     * into the search field, closes the dialog and runs a full search. The dialog is not shown
     * while the activity is finishing.
     */
    private void showVoiceSelectDialog(final List< String > results) {
        AlertDialog.Builder wVoiceDialog = new AlertDialog.Builder(this);
        wVoiceDialog.setTitle(getResources().getString(R.string.voice_search_confirm_title));
        wVoiceDialog.setAdapter(
                new ArrayAdapter<String>(this, R.layout.toc_group, results), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ((EditText)findViewById(R.id.searchfield)).setText(results.get(item));
                dialog.dismiss();

                // 検索実行
                ArrayList<SearchResultEntity> searchResult = mSearchEngine.search(results.get(item));
                mSearchManager.showSearchResult(searchResult);
            }
        });

        if( !isFinishing() ) {
            wVoiceDialog.create().show();
        }

    }

    /**
     * Hands the whole viewer state, built from this activity and the current fragment, to the next
     * instance across a configuration change. Before the terms are accepted it returns null, so a
     * later onDisplay takes the fresh-start path.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance( ) {

        if( !mTouManager.getTouInfo() ) {
            // 利用規約に未同意の場合は状態を保存しない
            return null;
        }

        final WebViewFragmentPagerAdapter mViewAdapter = (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
        AndroidWebViewFragment mWebViewFragment = (AndroidWebViewFragment) mViewAdapter
                .instantiateItem(mViewPager, mViewPager.getCurrentItem());

        return new SavedStateObject( this, mWebViewFragment );

    }

    //タブレットセンサー自動回転を防ぐロジック
    public final void setDeviceRotation( boolean isSensorRotation ) {

        // false pins the present rotation: ROTATION_0, 90, 180 and 270 map to portrait, landscape,
        // reverse portrait and reverse landscape. true sets UNSPECIFIED, so the system chooses the
        // orientation again.
        if( !isSensorRotation ) {

            //手動回転に設定前に今のポートレートorランドスケープを識別して値を設定する。
            Display aDisplay = getWindowManager().getDefaultDisplay();
            int mOrientation = aDisplay.getRotation();

            if( mOrientation == Surface.ROTATION_0 ) {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            } else if( mOrientation == Surface.ROTATION_90 ) {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            } else if( mOrientation == Surface.ROTATION_180 ) {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
            } else if( mOrientation == Surface.ROTATION_270 ) {
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
            }

        } else {

            //回転の固定を解除
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );

        }

    }

    // アプリ終了処理の自主実装
    @Override
    public final boolean onKeyUp( final int keyCode, final KeyEvent event ) {
        // On the main view, a back key not flagged as from the system goes back one history entry,
        // or asks to close at history index 0. On a sub-view it closes the sub-view, or finishes
        // on the terms screen. When mIsLongPress is set, neither runs, because onKeyLongPress has
        // already opened the close dialog.
        if (mActionbar.getDisplayOptions() == ACTIONBAR_MAIN_OPTION) {
            if (event.getFlags() != KeyEvent.FLAG_FROM_SYSTEM) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // A page marked as not movable swallows back entirely.
                    if( !mIsMovablePage ) {
                        return true;
                    }

                    final int aHistoryIndex = mViewManager.mCurrentHistoryIndex;
                    // History index 0 means there is nothing to go back to, so back asks whether
                    // to close the app.
                    if (aHistoryIndex == 0) {
                        applicationClose();
                        mIsLongPress = false;
                        return true;
                    } else if (!mIsLongPress) {
                        final WebViewFragmentPagerAdapter mViewAdapter =
                                (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
                        AndroidWebViewFragment mWebViewFragment =
                                (AndroidWebViewFragment) mViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                        AndroidWebView mWebView = mWebViewFragment.getWebView();
                        mViewManager.historyBack(mWebView);
                        return true; /* Done */
                    }
                }
            }
        } else {
            if( event.getFlags() != KeyEvent.FLAG_FROM_SYSTEM ) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    int currentSubViewId = getCurrentSubViewID();
                    // Back on the terms screen finishes the activity, then falls through to clear
                    // the flag and run the default handling.
                    if( currentSubViewId == R.id.touLayout ) {
                        finish();
                    } else if( !mIsLongPress ) {
                        hideSubView();
                        mIsLongPress = false;
                        return true;
                    }
                }
            } else {
                //メニューが押された時
                if( keyCode == KeyEvent.KEYCODE_MENU ) {
                    mIsLongPress = false;
                    return true;
                }
            }
        }

        // Each path that reaches here clears the long-press flag before the default key handling.
        mIsLongPress = false;

        return super.onKeyUp(keyCode, event);
    }

    // アプリ終了処理の自主実装
    @Override
    public final boolean onKeyLongPress( final int keyCode, final KeyEvent event ) {
        // Marks the press as long so the following onKeyUp skips its own back action. For the back
        // key it opens the close dialog and makes pages movable again.
        mIsLongPress = true;

        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            applicationClose();
            mIsMovablePage = true;
        }

        return super.onKeyLongPress(keyCode, event);
    }

    /** 終了確認画面の表示処理 */
    private void applicationClose() {

        /**
         * 二重呼び出しガード
         * onKeyUpとonKeyLongPressで同時に呼ばれるケースがあり
         * それぞれに終了ダイアログの作成実行状態を持つことで終了ダイアログが二重で作成されるのを制限する
         */
        if( mIsCloseDialogOpen ) {
            return;
        }

        // Set before the dialog is built, so a second call returns early. Cancel and dismissal
        // both clear it, along with mIsLongPress, and OK finishes the activity.
        mIsCloseDialogOpen = true;

        // Kept in a static field so onDestroy can dismiss it if it is still showing.
        mCloseDialog = new AlertDialog.Builder(SelraNix.this).setMessage( getResources().getString(R.string.close_application ) )

        .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SelraNix.this.finish();

            }
        })

        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                mIsCloseDialogOpen = false;
                mIsLongPress = false;

            }
        })

        .setOnDismissListener( new OnDismissListener() {
            @Override
            public void onDismiss( DialogInterface dialog ) {

                mIsCloseDialogOpen = false;
                mIsLongPress = false;

            }
        } ).create();

        mCloseDialog.show();
    }

    //操作説明確認ダイアログの表示ロジック
    private void showConfirmViewerInstruction( boolean aIsShowButtton ) {

        // Shows the help offer when it is forced, as on restore, or on a normal launch while
        // isShowHelpConfirm() is false, that is while the dialog's checkbox was left unticked. It
        // is never shown for an intent whose scheme is etoricall. OK records history and opens the
        // help page without animation.
        Intent aIntent = getIntent();
        if( ( aIsShowButtton || !mConfShowHelp.isShowHelpConfirm() ) &&
                ((aIntent.getScheme() == null) || (aIntent.getScheme().compareTo(ETORICALL_SCHEMA) != 0)) ) {
            mSettingLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.help_layout, mSettingLayout);
            initializeCheckBox();
            mConfirmDialog = new AlertDialog.Builder(SelraNix.this)
            .setView(mSettingLayout)
            .setMessage(getString(R.string.show_help_confirm))
            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    final WebViewFragmentPagerAdapter mViewAdapter =
                            (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
                    AndroidWebViewFragment mWebViewFragment =
                            (AndroidWebViewFragment) mViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                    // Built the same way as in the help menu item: the asset prefix plus
                    // mHelpHtml.
                    String aContentUrl = getPageCallHeader() + getHelpHtml();
                    int idx = mViewManager.getUrlContentIndex(aContentUrl);
                    mViewManager.addHistory(idx, mWebViewFragment.getWebView());
                    mViewPager.setCurrentItem(idx, false);
                }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if( mConfirmDialog.getWindow() != null ) {
                        dialog.dismiss();
                    }
                }
            })
            .create();
            mConfirmDialog.show();
        }
    }

    /**
     * 操作説明確認ダイアログのチェックボックス初期化
     */
    private void initializeCheckBox() {
        // The checkbox starts from the stored setting, and each tick is passed to ConfirmShowHelp
        // at once, whichever button later closes the dialog.
        final CheckBox aCheckBox = (CheckBox) mSettingLayout.findViewById(R.id.setting_checkmark);
        aCheckBox.setChecked(mConfShowHelp.isShowHelpConfirm());
        aCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mConfShowHelp.setShowHelpConfirm(isChecked);
            }
        });
    }

    public final AndroidWebViewManager getViewManager() {
        return this.mViewManager;
    }

    public final TocManager getTocManager() {
        return this.mTocManager;
    }

    public final IndexManager getIndexManager() {
        return this.mIndexManager;
    }

    public final SearchManager getSearchManager() {
        return this.mSearchManager;
    }

    public final ThreeDimensionManager get3DManager() {
        return this.m3DManager;
    }

    public final FindInPageManager getFindInPageManager() {
        return this.mFindInPageManager;
    }

    /**
     * Dismisses any dialog still showing before the window goes away. The dialog checks run only
     * when mTouManager exists, that is when onCreate reached the terms setup. The search timer is
     * cancelled so its non-daemon thread ends.
     */
    @Override
    protected void onDestroy() {
        // 表示中のダイアログを閉じる
        if (mTouManager != null) {

            if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                mConfirmDialog.dismiss();
            }

            if (mCloseDialog != null && mCloseDialog.isShowing()) {
                mCloseDialog.dismiss();
            }

            if (mNotFoundDialog != null && mNotFoundDialog.isShowing()) {
                mNotFoundDialog.dismiss();
            }

            if (getBookmarkManager() != null) {
                if(getBookmarkManager().getConfAddBkm() != null) {
                    getBookmarkManager().getConfAddBkm().dismiss();
                }
                if(getBookmarkManager().getConfDltBkm() != null) {
                    getBookmarkManager().getConfDltBkm().dismiss();
                }
            }
        }
        if (mSearchIndexTimer != null) {
            mSearchIndexTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The menu is inflated and kept on every call, then emptied while a sub-view is open;
     * returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Find in pageをサブビューにも使っているためinflateする Menuを保持しておく
        getMenuInflater().inflate(R.menu.action_menu, menu);
        mOptionMenu = menu;
        if (getCurrentSubViewID() != 0) {
            // Find in pageをサブビューにも使っているため、メインビューではない時はOptionMenuを表示しない
            // 不要なOptionMenuはクリアする
            mOptionMenu.clear();
        }
        return true;
    }

    /**
     * Dispatches action bar items. Home closes the current sub-view. Help records history and
     * opens mHelpHtml. Add-bookmark offers the current title and URL. Find-in-page clears the menu
     * and binds FindInPageManager to the current WebView. Exit asks for confirmation. Every item
     * returns true.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            hideSubView();
        } else if (item.getItemId() == R.id.action_help) {
            int idx = mViewManager.getUrlContentIndex(pageCallHeader + mHelpHtml);
            final WebViewFragmentPagerAdapter mViewAdapter =
                    (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
            AndroidWebViewFragment mWebViewFragment =
                    (AndroidWebViewFragment) mViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
            mViewManager.addHistory(idx, mWebViewFragment.getWebView());
            mViewPager.setCurrentItem(pageCallHeader + mHelpHtml, false);
        } else if (item.getItemId() == R.id.action_add_bookmark) {
            final WebViewFragmentPagerAdapter mViewAdapter =
                    (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
            AndroidWebViewFragment mWebViewFragment =
                    (AndroidWebViewFragment) mViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
            mBookmarkManager.confirmAddBookmark(mWebViewFragment.getWebView().getTitle(), mWebViewFragment.getWebView().getUrl());
        } else if (item.getItemId() == R.id.action_show_bookmark) {
            mBookmarkManager.listBookmarks();
        } else if (item.getItemId() == R.id.action_find_in_page) {
            if(mOptionMenu != null) {
                mOptionMenu.clear();
            }
            final WebViewFragmentPagerAdapter wViewAdapter =
                    (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
            // FindInPageManager is initialised before it receives the WebView to search.
            mFindInPageManager.initialize();
            AndroidWebViewFragment mWebViewFragment =
                    (AndroidWebViewFragment) wViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
            mFindInPageManager.setWebView(mWebViewFragment.getWebView());
        } else if (item.getItemId() == R.id.action_info) {
            mAppInfo.show();
        } else if (item.getItemId() == R.id.action_tou) {
            mTouManager.show();
        } else if (item.getItemId() == R.id.action_search) {
            String searchText = ((EditText)findViewById(R.id.searchfield)).getText().toString();
            mSearchManager.runSearch(searchText);
        } else if (item.getItemId() == R.id.action_exit) {
            applicationClose();
        }
        return true;
    }

    /**
     * Opens the layout with id wPopUp over the main view. It clears the menu, records the id as
     * current, saves the search text for hideSubView, and hides the bottom menu and page slider.
     * The terms layout keeps its action bar options and only changes the title; other sub-views
     * switch to a title with an up arrow.
     */
    public void showSubView(int wPopUp, int wTitle) {

        if(mOptionMenu != null) {
            mOptionMenu.clear();
        }

        setCurrentSubViewID(wPopUp);
        EditText textField = (EditText) findViewById(R.id.searchfield);
        if(textField != null) {
            mSearchText = ((EditText) findViewById(R.id.searchfield)).
                    getText().
                    toString();
        }

        RelativeLayout popUp = (RelativeLayout)findViewById(wPopUp);
        popUp.setVisibility(View.VISIBLE);
        if (wPopUp == R.id.touLayout) {
            mActionbar.setTitle(wTitle);
        } else {
            mActionbar.setDisplayOptions(ACTIONBAR_SUB_OPTION);
            mActionbar.setTitle(wTitle);
            mActionbar.setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout aLinear = (LinearLayout)findViewById(R.id.bottomMenu);
        aLinear.setVisibility(View.INVISIBLE);

        if(mSeekBar != null) {
            mSeekBar.setVisibility(false);
        }

    }

    /**
     * Closes the current sub-view. Find-in-page only clears its matches and restores the main
     * action bar. The second TOC level steps back to the first and leaves the TOC open. Any other
     * sub-view returns to the main view, brings back the bottom menu and the saved search text,
     * and clears every show flag on the view manager, app info and image viewer.
     */
    public void hideSubView() {
        int wSubViewID = getCurrentSubViewID();
        if (wSubViewID == R.id.actionbar_find_in_page) {
            mFindInPageManager.clearMatches();
            resetMainActionBar();
        } else {
            RelativeLayout wSubView = (RelativeLayout)findViewById(wSubViewID);
            if (wSubView != null) {
                wSubView.setVisibility(View.INVISIBLE);
            }

            // The index search result list is hidden whenever a layout sub-view closes.
            findViewById(R.id.search_index_layout).setVisibility(View.INVISIBLE);

            if (wSubViewID == R.id.toc_sub_layout) {
                mActionbar.setTitle(getResources().getString(R.string.action_title_toc));
                // toc_layout becomes current, so the next back or home closes the TOC as well;
                // getEtoriCallUrl relies on this when it calls hideSubView twice.
                setCurrentSubViewID(R.id.toc_layout);

                mViewManager.setIsShowIndex( false );
                mViewManager.setIsShowBookmark( false );
                mViewManager.setIsShowTocMain( true );
                mViewManager.setIsShowTocSub( false );
                mAppInfo.setIsShowAppInfo( false );
                mViewManager.setIsShowSearchResult( false );
                mViewManager.setShowTou( false );

                mViewManager.setShow3D(false);

                mImageViewer.setShowUrl("");
            } else {
                mFindInPageManager.clearMatches();
                resetMainActionBar();

                LinearLayout aLinear = (LinearLayout) findViewById(R.id.bottomMenu);
                aLinear.setVisibility(View.VISIBLE);

                final WebViewFragmentPagerAdapter mViewAdapter =
                        (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
                AndroidWebViewFragment mWebViewFragment =
                        (AndroidWebViewFragment) mViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                AndroidWebView mWebView = mWebViewFragment.getWebView();

                mViewManager.setIsShowIndex( false );
                mViewManager.setIsShowBookmark( false );
                mViewManager.setIsShowTocMain( false );
                mViewManager.setIsShowTocSub( false );
                mAppInfo.setIsShowAppInfo( false );

                mImageViewer.setShowUrl("");

                mViewManager.setIsShowSearchResult( false );
            	mViewManager.setShowTou( false );

                mViewManager.setShow3D(false);
                EditText searchField = (EditText)findViewById(R.id.searchfield);
                // Writing the saved text back fires the field's TextWatcher, so non-empty text
                // also schedules an incremental index search.
                searchField.setText(mSearchText);

            }
        }
    }

    // 拡大・縮小のタッチイベント処理
    @Override
    public boolean onTouchEvent(MotionEvent inEvent) {
        // Only multi-touch events go to the scale detector and are consumed; single-finger events
        // keep the default handling.
        if (inEvent.getPointerCount() > 1) {
            mGestureDetector.onTouchEvent(inEvent);
            return true;
        }

        return super.onTouchEvent(inEvent);
    }

    // スケールリスナ
    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // スケール終了処理
                @Override
                public void onScaleEnd(ScaleGestureDetector sgd) {
                    super.onScaleEnd(sgd);
                }

                // スケール開始処理
                @Override
                public boolean onScaleBegin(ScaleGestureDetector sgd) {
                    // Stores the finger span at the start of the gesture as the reference for the
                    // first zoom step.
                    fBeginSpan = sgd.getCurrentSpan();
                    return super.onScaleBegin(sgd);
                }

                // スケール中処理
                @Override
                public boolean onScale(ScaleGestureDetector sgd) {

                    // 表示中のテキストサイズを取得
                    final WebViewFragmentPagerAdapter mViewAdapter =
                            (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
                    AndroidWebViewFragment mWebViewFragment =
                            (AndroidWebViewFragment) mViewAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                    AndroidWebView mWebView = mWebViewFragment.getWebView();
                    int aTextZoom = mWebView.getSettings().getTextZoom();
                    int aNextZoom = aTextZoom;

                    // One step is taken for each 100 px of span change from the reference, and the
                    // reference then moves to the current span, so a long pinch can step several
                    // times. Start span 600 and current span 480 give f = 120 > 100, so 100
                    // becomes 75 and the reference becomes 480. Steps stop at 50 and 150.
                    float f = fBeginSpan - sgd.getCurrentSpan();
                    if (f > SWITCH_THRESHOLD) { // ピッチイン（縮小）
                        if(aTextZoom == TEXT_ZOOM_LARGEST) {
                            aNextZoom = TEXT_ZOOM_LARGER;
                        } else if( aTextZoom == TEXT_ZOOM_LARGER ) {
                            aNextZoom = TEXT_ZOOM_NORMAL;
                        } else if( aTextZoom == TEXT_ZOOM_NORMAL ) {
                            aNextZoom = TEXT_ZOOM_SMALLER;
                        } else if( aTextZoom == TEXT_ZOOM_SMALLER ) {
                            aNextZoom = TEXT_ZOOM_SMALLEST;
                        }
                        fBeginSpan = sgd.getCurrentSpan();
                    } else if ((sgd.getCurrentSpan() - fBeginSpan) > SWITCH_THRESHOLD) {
                        // ピッチアウト（拡大）
                        if( aTextZoom == TEXT_ZOOM_LARGER ) {
                            aNextZoom = TEXT_ZOOM_LARGEST;
                        } else if( aTextZoom == TEXT_ZOOM_NORMAL ) {
                            aNextZoom = TEXT_ZOOM_LARGER;
                        } else if( aTextZoom == TEXT_ZOOM_SMALLER ) {
                            aNextZoom = TEXT_ZOOM_NORMAL;
                        } else if( aTextZoom == TEXT_ZOOM_SMALLEST ) {
                            aNextZoom = TEXT_ZOOM_SMALLER;
                        }
                        fBeginSpan = sgd.getCurrentSpan();
                    }

                    // The zoom is applied and saved only when a step changed it, so small finger
                    // movements write nothing.
                    if(aNextZoom != aTextZoom) {
                        setContentsTextZoom(aNextZoom);

                        // 文字の大きさを保持する
                        SharedPreferences aPref =
                                getSharedPreferences(SelraNix.PREF_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor aPrefEditor = aPref.edit();
                        aPrefEditor.putInt(SelraNix.PREF_TEXTSIZE, aNextZoom);
                        aPrefEditor.apply();
                    }

                    return super.onScale(sgd);
                }
            };

    public String getSearchText() {
        return mSearchText;
    }
    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    /**
     * Sets the zoom on the current page's WebView and, where they exist, on the pages directly
     * before and after it, so a swipe shows the new size at once. It returns early if the current
     * fragment has no WebView yet, and then the neighbours are not updated either.
     */
    private void setContentsTextZoom( int aNextZoom) {
        final WebViewFragmentPagerAdapter aViewAdapter = (WebViewFragmentPagerAdapter) mViewPager.getAdapter();
        int aCurrentPageId = mViewPager.getCurrentItem();

        // 表示中のテキストサイズを変更する
        AndroidWebViewFragment aWebViewFragment =
                (AndroidWebViewFragment) aViewAdapter.instantiateItem(mViewPager, aCurrentPageId);
        AndroidWebView aWebView = aWebViewFragment.getWebView();
        if(aWebView == null) {
            return;
        }

        aWebView.getSettings().setTextZoom(aNextZoom);

        // 前後のページは擬似ページングの挙動を考慮して、該当のテキストサイズを行う
        if(aCurrentPageId > 0) {
            int aPrevPageId = aCurrentPageId - 1;
            aWebViewFragment =
                    (AndroidWebViewFragment) aViewAdapter.instantiateItem(mViewPager, aPrevPageId);
            aWebView = aWebViewFragment.getWebView();
            if(aWebView != null) {
                aWebView.getSettings().setTextZoom(aNextZoom);
            }
        }

        // getCount() - 1 is the last valid page, so no next page is touched at the end.
        if(aCurrentPageId < aViewAdapter.getCount() - 1) {
            int aNextPageId = aCurrentPageId + 1;
            aWebViewFragment =
                    (AndroidWebViewFragment) aViewAdapter.instantiateItem(mViewPager, aNextPageId);
            aWebView = aWebViewFragment.getWebView();
            if(aWebView != null) {
                aWebView.getSettings().setTextZoom(aNextZoom);
            }
        }

    }

    /**
     * 変換されたURLを取得
     * @param wUrl  入力URL
     * @param isNewIntent  onNewIntentからの呼び出しか否か
     * @return  変換後のURL。変換できなかった場合は、onNewIntentからの呼び出しでは空文字、それ以外はトップページのURL。
     */
    private String getEtoriCallUrl(String wUrl, boolean isNewIntent) {
        // 通知ダイアログが表示されている場合は通知ダイアログを一旦解除
        if (mNotFoundDialog != null && mNotFoundDialog.isShowing()) {
            mNotFoundDialog.dismiss();
            mIsNotFoundDialogOpen = false;
        }

        // 表示中のサブビューが開いている場合は開いているすべてのサブビューを閉じる
        int nCurrentSubViewId = getCurrentSubViewID();
        // Sub-views are closed so the target page is visible. From the second TOC level,
        // hideSubView only steps back to toc_layout, which is why a second call follows.
        if (nCurrentSubViewId != 0) {
            // サブビューが表示されている場合
            hideSubView();
            if(getCurrentSubViewID() == R.id.toc_layout) {
                // 目次2階層目まで開いている場合閉じる
                hideSubView();
            }

        }
        wUrl = wUrl.substring(wUrl.lastIndexOf("/") + 1);
        // The key must map to a file, and a mapping to TOP_FILE_PATH, compared ignoring case,
        // counts as no match.
        if (!mEtoriCallUrls.isEmpty() && mEtoriCallUrls.get(wUrl) != null
                && !TOP_FILE_PATH.equalsIgnoreCase(mEtoriCallUrls.get(wUrl))) {
            wUrl = pageCallHeader + mEtoriCallUrls.get(wUrl);

            // On a launch, not from onNewIntent, the top page URL is also passed to
            // addContentsHistory before the target is opened.
            if (!isNewIntent) {
                mViewManager.addContentsHistory(pageCallHeader + TOP_FILE_PATH);
            }
        } else {
            // The not-found dialog is skipped for an empty key or the bare scheme, but any
            // unmatched key still falls back.
            if(!ETORICALL.equalsIgnoreCase(wUrl) && !wUrl.isEmpty()) {
                notFoundDialogOpen();
            }
            // 該当しないファイルである場合は、onNewIntentからの呼び出しでは空、それ以外はトップページを返却
            wUrl = isNewIntent?"":pageCallHeader + TOP_FILE_PATH;
        }

        return wUrl;
    }

    /**
     * 通知ダイアログ表示
     */
    private void notFoundDialogOpen() {
        // The open flag stops a second call from stacking another dialog; OK and dismissal both
        // clear it along with mIsLongPress.
        if (!mIsNotFoundDialogOpen) {
            mIsNotFoundDialogOpen = true;
            mNotFoundDialog = new AlertDialog.Builder(SelraNix.this).setMessage( getResources().getString(R.string.etoricall_none ) )

            .setPositiveButton(getResources().getString(R.string.OK_2nd), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mIsNotFoundDialogOpen = false;
                    mIsLongPress = false;
                }
            })

            .setOnDismissListener( new OnDismissListener() {
                @Override
                public void onDismiss( DialogInterface dialog ) {
                    mIsNotFoundDialogOpen = false;
                    mIsLongPress = false;
                }
            } ).create();

            mNotFoundDialog.show();
        }
    }

    public AndroidWebViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * メインActionBarをリセット
     */
    public void resetMainActionBar() {
        // Restores the main action bar: custom search view, no home button, current sub-view 0,
        // and the main items inflated back into the kept menu. setCustomView(int) inflates a new
        // view, so the search field and voice button get their listeners again.
        mActionbar.setDisplayOptions( ACTIONBAR_MAIN_OPTION );
        mActionbar.setHomeButtonEnabled( false );
        mActionbar.setCustomView( R.layout.action_search );
        setCurrentSubViewID(0);
        getMenuInflater().inflate(R.menu.action_menu, mOptionMenu);
        initializeSearchText();
        initializeVoiceBtn();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Shows a short notice each time the activity starts in multi-window mode; the app keeps
        // running.
        if (isInMultiWindowMode()) {
            Toast.makeText(this, R.string.multiwindow, Toast.LENGTH_SHORT).show();
        }
    }
}
