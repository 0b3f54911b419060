/*
 * Shows one image in a zoomable WebView sub-view of the SelraNix activity. The constructor sets up
 * the WebView and the close button. loadImage records the URL, shows the sub-view and loads v.html
 * with the image path as a parameter. Closing hides the sub-view, reloads plain v.html and clears
 * the stored URL, so getShowUrl returns empty once the viewer is closed.
 */
package selranix.ImageViewer;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sec.android.japan.manual.sc55b.R;

import selranix.SelraNix;

public class ImageViewer {

	private SelraNix mActivity = null;
	private WebView mImgView = null;
	private String mShowUrl = "";

	public ImageViewer( Context context ) {
		// The context must be the SelraNix activity, because the cast and both findViewById
		// lookups rely on its layout.
		mActivity = (SelraNix)context;
		mImgView = (WebView)mActivity.findViewById( R.id.img_view );

		mImgView.requestFocus();

		mImgView.getSettings().setSupportZoom( true );
		mImgView.getSettings().setBuiltInZoomControls( true );
		mImgView.getSettings().setDisplayZoomControls( true );
		mImgView.getSettings().setUseWideViewPort( true );
		mImgView.getSettings().setJavaScriptEnabled( true );
		mImgView.setWebViewClient( new WebViewClient() );
		setButtonClickEvent();
	}

	/**
	 *  @return mShowUrl
	 */
	public String getShowUrl() {
		return mShowUrl;
	}

	/**
	 *  @param mShowUrl 設定する mShowUrl
	 */
	public void setShowUrl(String mShowUrl) {
		this.mShowUrl = mShowUrl;
	}

	public void loadImage( String url ) {
		mShowUrl = url;
		mActivity.showSubView( R.id.img_viewer , R.string.action_title_image);
		// The url must contain "images" somewhere before ".png". For example, ".../images/a.png"
		// gives the path "images/a", with the extension dropped.
		String path = url.substring(
				url.indexOf("images"), url.indexOf(".png"));
		mImgView.loadUrl( SelraNix.getPageCallHeader()
				+ "v.html?img=" + Uri.parse(path));
	}

	private void setButtonClickEvent() {
		Button closeBut = (Button)mActivity.findViewById( R.id.img_close );
		closeBut.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				mActivity.hideSubView();
				mImgView.loadUrl( SelraNix.getPageCallHeader() + "v.html" );
				mShowUrl = "";
			}
		});
	}
}
