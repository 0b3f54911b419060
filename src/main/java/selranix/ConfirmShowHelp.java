/*
 * Reads and writes one boolean, whether to show help, under the key "help" in the app's private
 * SharedPreferences named by SelraNix.PREF_NAME. It reads as false until set, and apply writes it
 * asynchronously.
 */
package selranix;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfirmShowHelp {
	private SharedPreferences ref = null;
	
	private static final String PREF_HELP = "help";
	
	/** コンストラクタ */
	public ConfirmShowHelp(final Context context) {
		this.ref = context.getSharedPreferences(SelraNix.PREF_NAME, Context.MODE_PRIVATE);
	}
	
	/** ヘルプを表示するかどうかの設定 */
	public final boolean isShowHelpConfirm() {
		return this.ref.getBoolean(PREF_HELP, false);
	}
	
	/** ヘルプを表示するかどうかの設定 */
	public final void setShowHelpConfirm(final boolean isShowHelpConfirm) {
		this.ref.edit()
			.putBoolean(PREF_HELP, isShowHelpConfirm)
			.apply();
	}
}
