/*
 * Starts MainActivity through Robolectric against the test server and waits until its first load
 * ends. It then prints the page address and the company info fields, and saves the drawn window to
 * target/screen.png. Native graphics mode makes the drawing produce actual pixels.
 */
package cn.dornerix.android.e3531710;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import cn.dornerix.android.e3531710.activity.MainActivity;
import cn.dornerix.android.e3531710.model.CompanyInfo;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, against the stand-in server: `mvn -B test -Dtest=StartApp`.
 * Prints the loaded page and the company info, and writes the screen to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// isFirst turns false when the startup load is done; waitFor pumps the main looper in the
		// meantime.
		waitFor(() -> !activity.isFirst);
		WebView web = activity.findViewById(R.id.web_view);
		CompanyInfo info = activity.getCompanyInfo();
		System.out.println("page: " + Shadows.shadowOf(web).getLastLoadedUrl());
		System.out.println("company: " + info.getMemberPKId() + ", 400: " + info.getTel400() + ", tel: "
				+ info.getLinkTelphone() + ", mobile: " + info.getLinkMobilePhone() + ", address: "
				+ info.getCompanyAdd() + ", slogan: " + info.getCompanyAdv());
		// Each later() moves the paused clock on one second, letting delayed main-thread work run
		// before the window is drawn.
		later();
		later();
		View screen = activity.getWindow().getDecorView();
		// Sized from the laid-out window; ARGB_8888 stores four bytes per pixel.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
