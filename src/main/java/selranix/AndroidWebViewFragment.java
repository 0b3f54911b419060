/*
 * Shows one page of the manual in an AndroidWebView. onCreateView inflates the layout, initializes
 * the view with the page index from its arguments, applies the stored text zoom and loads either a
 * given URL or a page built from the file list. onSaveInstanceState stores the scroll offset and
 * URL. onCreate reads them back and the next onResume applies them after the initial load,
 * replacing it. onResume also reapplies the text zoom from preferences, so a size changed while
 * paused takes effect.
 */
package selranix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.sec.android.japan.manual.sc55b.R;

public class AndroidWebViewFragment
        extends Fragment {

    private AndroidWebView mWebView;
    /**
     * Hold restored state from onCreate until the first onResume uses and clears it.
     */
    private int mScroll = 0;
    private String lastUrl;

    public AndroidWebViewFragment() {
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mScroll = savedInstanceState.getInt("Scroll");
            lastUrl = savedInstanceState.getString("URL");
        }
    }

    public void onResume() {
        // The saved URL is loaded once, before the saved offset, and then cleared, so later
        // resumes keep the user's page and position.
        if (lastUrl != null) {
            mWebView.loadUrl(lastUrl);
            lastUrl = null;
        }

        if (mScroll != 0) {
            mWebView.scrollBy(0, mScroll);
            mScroll = 0;
        }

        SelraNix manual = (SelraNix) mWebView.getContext();
        SharedPreferences prefs = manual.getSharedPreferences(SelraNix.PREF_NAME, Context.MODE_PRIVATE);
        // Preferences are read again on every resume rather than cached.
        int size = prefs.getInt(SelraNix.PREF_TEXTSIZE, SelraNix.TEXT_ZOOM_NORMAL);

        mWebView.getSettings().setTextZoom(size);

        super.onResume();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment, null);
        mWebView = ((AndroidWebView)rootView.findViewById(R.id.webview));

        Bundle bundle = getArguments();
        // "Index" picks the entry in SelraNix.getFiles(); a non-empty "etoricallURL" takes its
        // place.
        int page = bundle.getInt("Index");
        String url = bundle.getString("etoricallURL");

        SelraNix manual = (SelraNix) getActivity();
        mWebView.initialize(page, manual);
        SharedPreferences prefs = manual.getSharedPreferences(SelraNix.PREF_NAME, Context.MODE_PRIVATE);
        int size = prefs.getInt(SelraNix.PREF_TEXTSIZE, SelraNix.TEXT_ZOOM_NORMAL);

        mWebView.getSettings().setTextZoom(size);

        if (url != null && !url.isEmpty()) {
            mWebView.loadUrl(url);
        } else {
            // The page URL is the call header followed directly by the file name at that index.
            String urlPage = SelraNix.getPageCallHeader()
                    + SelraNix.getFiles().get(page);
            mWebView.loadUrl(urlPage);
        }

        return rootView;
    }

    public AndroidWebView getWebView() {
        return this.mWebView;
    }
    public void onSaveInstanceState(Bundle outState) {

        if ((this.mWebView != null) && (this.mWebView.getSettings() != null)) {
            // Only the vertical offset is saved; onResume restores it with scrollBy.
            outState.putInt("Scroll", this.mWebView.getScrollY());
            String url = this.mWebView.getUrl();
            // Strips a trailing "&position=" part before saving. Example:
            // "a.html?search=x&position=3" becomes "a.html?search=x". A match at index 0 is kept whole.
            int pos = url.indexOf("&position=");
            if (pos > 0)
                url = url.substring(0, pos);
            outState.putString("URL", url);
        }
        super.onSaveInstanceState(outState);
    }

    public void onDestroyView() {
        // The view is destroyed before the reference is dropped, so its destroy override runs
        // while it is still reachable.
        mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }

}
