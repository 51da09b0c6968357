/*
 * Pages through the guide images in a ViewPager and ends with a button on the last page. The pager
 * adapter builds one stretched ImageView per drawable, and the page listener toggles the button as
 * pages are selected. Tapping the button or pressing Back closes the screen, and a result is set
 * only when the screen was not opened from the settings.
 */
package com.zaltador.square2.activity.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zaltador.square2.App;
import com.zaltador.square2.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The introduction pages, shown full screen. The experience button appears on the last page.
 * Opened by the splash screen (for result) it answers 16 when finished and 1 on Back, which
 * exits the app. Opened from the settings (extra "extra_guide_setting") it just closes.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	/**
	 * Sets the page order on screen; the last entry decides which page shows the button.
	 */
	private final int[] pages = { R.drawable.img_guide_00, R.drawable.img_guide_01,
			R.drawable.img_guide_02, R.drawable.img_guide_03 };

	private Button experienceBtn;
	private boolean fromSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_guide_view);

		// Only the presence of the extra counts, not its value.
		fromSetting = getIntent().hasExtra("extra_guide_setting");

		experienceBtn = (Button) findViewById(R.id.experience_btn);
		experienceBtn.setOnClickListener(this);
		// Hidden at start because page 0 is not the last of the four pages.
		experienceBtn.setVisibility(View.GONE);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// Compared against the last index, here 3, so swiping back from the last page
				// hides the button again.
				experienceBtn.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause, so the analytics session covers only the time this
		// screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.experience_btn) {
			// 16: guide finished, the splash screen goes on to the next screen.
			if (!fromSetting) {
				setResult(App.Result_Guide_Finish);
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// 1: the splash screen passes it up and the app exits.
		if (!fromSetting) {
			setResult(App.ResultAppExit);
		}
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is created for each instantiation and destroyItem removes it, so pages
			// the pager drops are not kept.
			ImageView page = new ImageView(GuideActivity.this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(pages[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return view == object;
		}
	}
}
