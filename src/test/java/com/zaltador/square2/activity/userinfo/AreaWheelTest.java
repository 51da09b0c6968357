/*
 * Tests the profile editor's area picker. The site text shows the stored province and city, and
 * clicking the location row opens a dialog with a province wheel and a city wheel. Confirming and
 * then saving writes the area back to the test server's store. Native graphics mode makes the
 * wheels really draw, so textPixels can count what their texts leave in the centre line. drag
 * sends touch sequences through dispatchTouchEvent to turn a wheel.
 */
package com.zaltador.square2.activity.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.zaltador.square2.R;
import com.zaltador.square2.SquareTestBase;
import com.zaltador.square2.components.wheellview.WheelView;

/** Picking the user's province and city on the two wheels over the local area data. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AreaWheelTest extends SquareTestBase {

	/** Opaque pixels, which only the row texts give, in the wheel's centre row. */
	private static int textPixels(WheelView wheel) {
		// ARGB_8888 keeps the alpha channel that the count reads. Only the horizontal middle line
		// is scanned.
		Bitmap b = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(b));
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			n += Color.alpha(b.getPixel(x, b.getHeight() / 2)) > 200 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void profileInGuangzhouShowsItsCityAndTheWheelsDrawTheirNames() throws Exception {
		loginAs("1");
		EditUserInfoActivity a = start(EditUserInfoActivity.class, null);
		awaitTasks();
		// User 1's stored area is shown as province and city joined by a hyphen, before the picker
		// is opened.
		assertEquals("广东省-广州市", ((TextView) a.findViewById(R.id.tv_site)).getText().toString());
		a.findViewById(R.id.layout_location).performClick();
		// Idling a second lets the dialog come up before it is fetched.
		idleFor(1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(textPixels((WheelView) dialog.findViewById(R.id.wheelViewProvince)) > 0);
		assertTrue(textPixels((WheelView) dialog.findViewById(R.id.wheelViewCity)) > 0);
	}

	/** A finger put on the wheel's centre, moved slowly by dy pixels and lifted; the wheel then settles. */
	private static void drag(WheelView wheel, float dy) {
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 200 ms apart spread the distance over two seconds, a slow drag, and the lift
		// comes 200 ms after the last move.
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Two idle seconds let the wheel finish settling onto a row.
		idleFor(2);
	}

	@Test
	public void pickProvinceAndCity() throws Exception {
		loginAs("2");
		final EditUserInfoActivity a = start(EditUserInfoActivity.class, null);
		final TextView site = (TextView) a.findViewById(R.id.tv_site);
		await(() -> "广东省-深圳市".equals(site.getText().toString()));

		a.findViewById(R.id.layout_location).performClick();
		idleFor(1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		WheelView province = (WheelView) dialog.findViewById(R.id.wheelViewProvince);
		WheelView city = (WheelView) dialog.findViewById(R.id.wheelViewCity);
		// the wheels open on her area: 直辖市 江苏省 浙江省 福建省 湖北省 [广东省] 四川省, 广州市 [深圳市] ...
		assertEquals(5, province.getCurrentItem());
		assertEquals(1, city.getCurrentItem());

		// The wheel's height is taken as five rows, so 1.2 rows is one row and a bit. Dragging
		// down brings the previous item to the centre: province 5 (广东省) becomes 4 (湖北省), and the
		// city wheel restarts at 0 for the new province.
		int row = province.getHeight() / 5;
		drag(province, row * 1.2f);
		assertEquals(4, province.getCurrentItem());
		assertEquals(0, city.getCurrentItem());
		// Dragging the city up by the same amount moves it from 0 to 1.
		drag(city, -row * 1.2f);
		assertEquals(1, city.getCurrentItem());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the confirm click update the site text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("湖北省-宜昌市", site.getText().toString());

		a.findViewById(R.id.btn_top_right).performClick();
		await(() -> a.isFinishing());
		// Saving stores the picked area's id for user 2.
		assertEquals("422", server.store.user("2").areaid);
	}
}
