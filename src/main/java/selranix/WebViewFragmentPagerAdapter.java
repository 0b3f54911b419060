/*
 * Supplies one AndroidWebViewFragment per content file, with the count fixed from SelraNix.mFiles
 * when the adapter is built. Each new fragment gets its position and the pending etoricall URL,
 * which is handed over only once. setPrimaryItem tracks the fragment on screen and refreshes the
 * seek bar.
 */
package selranix;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class WebViewFragmentPagerAdapter extends FragmentPagerAdapter {
    
	/**
	 * Read once at construction, so later changes to mFiles do not change getCount.
	 */
	private int contentsLength = SelraNix.mFiles.size();
    private AndroidWebViewFragment mCurrentFragment = new AndroidWebViewFragment();
    private String etoricallUrl;
        
    public WebViewFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
    	Bundle bundle = new Bundle();
    	mCurrentFragment = new AndroidWebViewFragment();
	    bundle.putInt("Index" , position);
	    bundle.putString("etoricallURL" , etoricallUrl);
	    // Cleared after use, so only the next fragment created receives the URL; later ones get an
	    // empty string.
	    etoricallUrl = "";
	    mCurrentFragment.setArguments(bundle);
        return mCurrentFragment;
    }

    @Override
    public int getCount() {
        return contentsLength;
    }

    /**
     * アクティブ中のフラグメントをセットする
     */
    public void setCurrentFragment(AndroidWebViewFragment fragment){
    	mCurrentFragment = fragment;
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	if( mCurrentFragment != object ) {
    		mCurrentFragment = ( AndroidWebViewFragment)object;
    	}
    	//シークバーの表示を更新
    	if( mCurrentFragment != null && mCurrentFragment.getWebView() != null ){
			SelraNix.mSeekBar.setSeekBarVisibility();
		}
        super.setPrimaryItem(container, position, object);
    }

    /**
     * エトリカルのURLを格納する
     */
    public void setEtoricallUrl(String etoricallUrl) {
		this.etoricallUrl = etoricallUrl;
	}
}
