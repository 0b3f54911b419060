/*
 * Clears the app's cache directory when the app or contents version has changed since the last
 * run. checkVersionInfo loads the saved pair from shared preferences, reads the current app
 * version name from the package manager and the current contents version from a bundled asset,
 * deletes the cache tree when either differs, and then saves the current pair for the next
 * comparison.
 */
package selranix.updateversion;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import selranix.SelraNix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class VersionManager {

	// バージョンをSharedPreferenceで保持するための情報
	private static final String PREF_DEF_VERSION = "0.0.1";
	private static final String PREF_APP_VERSION = "app_version";
	private static final String PREF_CON_VERSION = "contents_version";

	// コンテンツのバージョン取得の保持するための情報
	private static final String CONTENTS_VERSION_PATH = "contents/version.txt";

	// Activityのコンテキスト
	private SelraNix	mActivity		= null;

	// 現在のアプリのバージョン
	private String				mAppVersion		= "";

	// 現在のコンテンツのバージョン
	private String				mContentsVersion= "";

	// コンストラクタ
	public VersionManager(SelraNix activity) {
		mActivity = activity;
	}

	// バージョンチェック
	public void checkVersionInfo() {
		getVersionInfo();

		String newAppVer = getAppVersion();
		String newConVer = getContentsVersion();

		// Nothing is cleared when both saved values are still the default, as on a first run, or
		// when both match; e.g. saved 1.0/c1 against current 1.1/c1 differs in the app version and
		// clears the cache.
		if(
			 (mAppVersion.equals(PREF_DEF_VERSION)
			&& mContentsVersion.equals(PREF_DEF_VERSION))
		||
			 (mAppVersion.equals(newAppVer)
			&& mContentsVersion.equals(newConVer))
		) {
			//バージョンアップ無し
		} else {
			//バージョンアップあり（新たに取得したバージョンが現在のバージョンと異なる場合）
			trimCache();
		}
		// Runs on every path, so the next call compares against these values; a version that
		// failed to read is stored as an empty string.
		setVersionInfo(newAppVer, newConVer);
	}

	// 記録済みバージョンの取得
	private void getVersionInfo() {
		SharedPreferences pref = mActivity.getSharedPreferences(SelraNix.PREF_NAME, Activity.MODE_PRIVATE);

		mAppVersion = pref.getString(PREF_APP_VERSION, PREF_DEF_VERSION);
		mContentsVersion = pref.getString(PREF_CON_VERSION, PREF_DEF_VERSION);
	}

	private void setVersionInfo(String appVersion, String contentsVersion) {
		SharedPreferences pref = mActivity.getSharedPreferences(SelraNix.PREF_NAME, Activity.MODE_PRIVATE);

		// バージョン記録
		pref.edit().putString(PREF_APP_VERSION, appVersion).apply();
		pref.edit().putString(PREF_CON_VERSION, contentsVersion).apply();
	}

	// アプリケーションのバージョン取得
	private String getAppVersion() {
		PackageManager pm = mActivity.getPackageManager();
		String newAppVer = "";
        try {
        	PackageInfo packageInfo = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);

        	// アプリのバージョン
        	newAppVer = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return newAppVer;
	}

	// コンテンツのバージョン取得
	private String getContentsVersion() {
		InputStream istream;
		String newConVer = "";
		try {
			istream = mActivity.getAssets().open(CONTENTS_VERSION_PATH);

			byte[] isdata = new byte[istream.available()];
			// The whole asset is taken in one read sized by available() and decoded with the
			// platform default charset, so any trailing newline stays part of the version and must
			// match exactly.
			istream.read(isdata);

			// コンテンツのバージョン
			newConVer = new String(isdata);

			istream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return newConVer;
	}

	public static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // Children go first because a directory must be empty before delete succeeds; the given
	    // directory itself is deleted last, and the first failing child stops the walk with false.
	    return dir.delete();
	}

    public final void trimCache() {
		try {
			File dir = mActivity.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
