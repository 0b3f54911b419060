/*
 * Drives text search inside a supplied web view from a custom action bar that holds a query field,
 * a result label and next/previous buttons. initialize wires the field and buttons, and setWebView
 * must supply a non-null view before any search runs, because findAllInPage calls it directly.
 * Typing or pressing Enter starts findAllAsync, and the asynchronous listener later writes
 * "current/total" or the no-result string into the label's hint. That hint is the shared state:
 * next and previous step through matches only while it shows a count, and otherwise search the
 * field text again.
 */
package selranix.findinpage;

import android.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.R;

import selranix.AndroidWebView;
import selranix.SelraNix;

import java.util.Locale;

public class FindInPageManager {
	private SelraNix mActivity = null;
	private AndroidWebView mWebView = null;
	private ActionBar mFindInPageActionBar = null;
	/**
	 * Shows the custom view and the up affordance; setDisplayOptions replaces every other display
	 * flag with these two.
	 */
	public static final int ACTIONBAR_OPTION = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP;
	public FindInPageManager(SelraNix activity){
		mActivity = activity;
	}
	public void initialize(){
		mActivity.setCurrentSubViewID(R.id.actionbar_find_in_page);
		mFindInPageActionBar = mActivity.getActionBar();
		mFindInPageActionBar.setDisplayOptions(ACTIONBAR_OPTION);
		mFindInPageActionBar.setHomeButtonEnabled(true);
		// The custom view is set before the lookups below, which search the activity's view tree
		// for the field, the buttons and the label.
		mFindInPageActionBar.setCustomView(R.layout.action_find_in_page);
		//set text-field watcher and listener
		EditText textField = (EditText)mActivity.findViewById(R.id.find_in_page_field);
		textField.addTextChangedListener(mFindInPageTextWatcher);
		textField.setOnFocusChangeListener(mViewOnFocusChangeListener);
		textField.setOnKeyListener(mViewOnKeyListener);
		//set next result button listener
		RelativeLayout btnNext = (RelativeLayout)mActivity.findViewById(R.id.btn_next_in_page);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findNextInPage();
			}
		});
		//set previous result button listener
		RelativeLayout btnPrev = (RelativeLayout)mActivity.findViewById(R.id.btn_prev_in_page);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findPreviouseInPage();
			}
		});
	}
	/**
	 * Every edit first resets the hint to the no-result string, so next/previous search again
	 * instead of stepping until the listener reports a count for the new text.
	 */
	private TextWatcher mFindInPageTextWatcher = new TextWatcher() {
	    public void afterTextChanged(Editable s) {
	    	TextView findResult = (TextView)mActivity.findViewById(R.id.find_in_page_result);
			findResult.setHint(R.string.find_in_page_result);
	    	String keyword = ((EditText)mActivity.findViewById(R.id.find_in_page_field)).getText().toString();		
			findAllInPage(keyword);
	    }
	    public void beforeTextChanged(CharSequence s, int start, 
	                                  int count, int after) {
	       
	    }
	    public void onTextChanged(CharSequence s, int start, 
	                              int before, int count) {
	        
	    }
	};
	
	/**
	 * Only the final callback (isDoneCounting) touches the hint. activeMatchOrdinal is zero-based,
	 * so the first of 5 matches shows "1/5". Zero matches restores the no-result string, which
	 * sends next/previous back to a full search.
	 */
	private WebView.FindListener mFindInPageListener = new WebView.FindListener() {
		
		@Override
		public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
			if (isDoneCounting){
				TextView findResult = (TextView)mActivity.findViewById(R.id.find_in_page_result);
				if(numberOfMatches > 0){
					findResult.setHint(String.format(Locale.getDefault(), "%d/%d", activeMatchOrdinal + 1, numberOfMatches));
				}
				else{
					findResult.setHint(R.string.find_in_page_result);
				}
				RelativeLayout buttonNext = (RelativeLayout)mActivity.findViewById(R.id.btn_next_in_page);
				RelativeLayout buttonPrev = (RelativeLayout)mActivity.findViewById(R.id.btn_prev_in_page);
			}
		}
	};
	
	private View.OnFocusChangeListener mViewOnFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Hides the soft keyboard when the query field loses focus.
			if (!hasFocus && v != null){
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(SelraNix.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			
		}
	};
	
	private View.OnKeyListener mViewOnKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acting only on key-up runs one search per Enter press, not one for the down event
			// and another for the up event.
			if (event.getAction() == KeyEvent.ACTION_UP){
				if (keyCode == KeyEvent.KEYCODE_ENTER){
					String keyword = ((EditText)mActivity.findViewById(R.id.find_in_page_field)).getText().toString();		
					findAllInPage(keyword);
				}
			}
			
			// Returning false leaves the key to the field's normal handling, so typing still
			// reaches it.
			return false;
		}
	};
	
	/**
	 * Registers the result listener, clears highlights left in the view and resets the hint, so
	 * counts from an earlier page are not stepped through. A null argument only sets mWebView to
	 * null. findResult is checked because the label may not be in the view tree yet.
	 */
	public void setWebView(AndroidWebView webView){
		mWebView = webView;
		if (mWebView != null){
			mWebView.setFindListener(mFindInPageListener);
			this.clearMatches();
			TextView findResult = (TextView)mActivity.findViewById(R.id.find_in_page_result);
			if (findResult != null){
				findResult.setHint(R.string.find_in_page_result);
			}
		}
	}
	
	public void findAllInPage(String keyword){
		mWebView.findAllAsync(keyword);
	}
	
	/**
	 * Picks between stepping and searching by the hint text. When it equals the no-result string,
	 * nothing has been counted for the current text, so the field is searched again. Otherwise
	 * findNext(true) moves forward and the listener updates the ordinal.
	 */
	public void findNextInPage(){
		CharSequence curHint = ((TextView)mActivity.findViewById(R.id.find_in_page_result)).getHint();
		String none = mActivity.getString(R.string.find_in_page_result);
		
		if (curHint.equals(none)){
			TextView keywordTxt = (TextView)mActivity.findViewById(R.id.find_in_page_field);
			String keyword = keywordTxt.getText().toString();
			this.findAllInPage(keyword);
		}
		else{
			mWebView.findNext(true);
		}
	}
	
	/**
	 * Mirrors findNextInPage, except that findNext(false) steps backward.
	 */
	public void findPreviouseInPage(){
		CharSequence curHint = ((TextView)mActivity.findViewById(R.id.find_in_page_result)).getHint();
		String none = mActivity.getString(R.string.find_in_page_result);
		
		if (curHint.equals(none)){
			TextView keywordTxt = (TextView)mActivity.findViewById(R.id.find_in_page_field);
			String keyword = keywordTxt.getText().toString();
			this.findAllInPage(keyword);
		}
		else{
			mWebView.findNext(false);
		}
	}
	
	/**
	 * Does nothing while no web view is set.
	 */
	public void clearMatches(){
		if (mWebView != null)
			mWebView.clearMatches();
	}
}
