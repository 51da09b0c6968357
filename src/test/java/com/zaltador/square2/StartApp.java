/*
 * Launches the app from SplashActivity and follows every screen it starts, printing each screen's
 * class name, then prints the final screen's visible texts and writes a 480×800 PNG of it. The
 * loop reads the current activity's shadow for its next started intent and builds that activity
 * from the intent. A GuideActivity is paged to its end and its button clicked. Its result is then
 * handed back to the screen that opened it, which becomes current again so that its following
 * start is read. The loop ends when the current screen starts nothing.
 */
package com.zaltador.square2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import com.zaltador.square2.activity.guide.GuideActivity;
import com.zaltador.square2.activity.tourist.SplashActivity;

/**
 * The start command (not a test; surefire's default patterns leave it out): launches the app as a
 * user does, follows the screens it opens, prints where it lands and writes a screenshot.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends SquareTestBase {

	@Test
	public void start() throws Exception {
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("screen: " + current.getClass().getSimpleName());
		idleFor(3);
		Intent next;
		// Each call removes the intent from the shadow's queue, so every start is read once and
		// the loop stops on the first null.
		while ((next = nextStarted(current)) != null) {
			// Kept because the guide's result must go back to the screen that opened it, not to
			// the guide.
			Activity opener = current;
			current = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
			System.out.println("screen: " + current.getClass().getSimpleName());
			// A guest's first screen locates first (InitByLocateAction allows it up to 5 s), then loads.
			settle(8000);
			if (current instanceof GuideActivity) {
				// The user pages through the guide and taps the button on its last page.
				ViewPager pager = (ViewPager) current.findViewById(R.id.viewpager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				current.findViewById(R.id.experience_btn).performClick();
				shadowOf(opener).receiveResult(next, shadowOf(current).getResultCode(),
						shadowOf(current).getResultIntent());
				// After the guide, the opener is asked for its next start; reading the finished
				// guide's queue instead would find nothing and end the loop early.
				current = opener;
				settle();
			}
		}
		View root = current.getWindow().getDecorView();
		System.out.println("reached: " + current.getClass().getName());
		System.out.println("texts: " + visibleTexts(root));
		// An exact 480×800 measure and layout give the view tree the same size as the bitmap,
		// whatever size the window had before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/start-screen.png");
		FileOutputStream os = new FileOutputStream(out);
		shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	private static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
