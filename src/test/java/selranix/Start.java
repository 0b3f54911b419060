package selranix;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sec.android.japan.manual.sc55b.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start (README): launches ManualActivity as Android does, with Robolectric standing in for
 * the device, prints what the screen shows and writes target/screen.png. -Dstart.uri=etoricall:...
 * launches it by an external call instead. The plain test run leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends ManualTestBase {

	@Test
	public void start() throws Exception {
		String uri = System.getProperty("start.uri", "");
		start(uri.isEmpty() ? launcher() : etoricall(uri));

		int subView = activity.getCurrentSubViewID();
		WebView page = activity.getViewPager() == null ? (WebView) activity.findViewById(R.id.touTextView) : page();
		System.out.println("title:    " + activity.getActionBar().getTitle());
		System.out.println("sub view: " + (subView == 0 ? "main" : activity.getResources().getResourceEntryName(subView)));
		System.out.println("page:     " + page.getUrl());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			TextView message = dialog.findViewById(android.R.id.message);
			System.out.println("dialog:   " + (message == null ? "" : message.getText()));
		}

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen:   target/screen.png");
	}
}
