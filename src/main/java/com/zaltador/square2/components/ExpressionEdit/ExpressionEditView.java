/*
 * Builds the emoticon panel once, in the constructor. The tags are split into pages of twelve,
 * each page becomes a six-column GridView, and each page adds one dot to the indicator. The
 * ViewPager shows the prebuilt pages, and page changes recolour the dots. Taps on any icon go to
 * the listener from setOnItemClickListener, which is read at tap time, so it can be set after
 * construction.
 */
package com.zaltador.square2.components.ExpressionEdit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltador.square2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The emoticon panel shown in place of the keyboard: pages of emoticon grids in a ViewPager, with
 * a row of dots for the pages. Each icon's view carries its emoticon tag as the view tag, which
 * the OnItemClickListener reads.
 */
public class ExpressionEditView {
	private static final int COLUMNS = 6;
	/**
	 * Two rows of six icons per page; 30 tags give pages of 12, 12 and 6, and three dots.
	 */
	private static final int PAGE_SIZE = COLUMNS * 2;

	private Context context;
	private View editView;
	private LinearLayout indicator;
	private AdapterView.OnItemClickListener itemClickListener;
	private float density;

	/**
	 * @param textNameMap emoticon tag to drawable id, in display order
	 */
	public ExpressionEditView(Context context, Map<String, Integer> textNameMap) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		editView = LayoutInflater.from(context).inflate(R.layout.square_express_eidt_view, null);
		indicator = (LinearLayout) editView.findViewById(R.id.indicator);

		final List<View> pages = new ArrayList<View>();
		// Page order follows the map's key iteration order.
		List<String> tags = new ArrayList<String>(textNameMap.keySet());
		for (int i = 0; i < tags.size(); i += PAGE_SIZE) {
			// The subList views stay valid because tags is a local copy that is never changed
			// after this loop.
			List<String> pageTags = tags.subList(i, Math.min(i + PAGE_SIZE, tags.size()));
			pages.add(createPage(pageTags, textNameMap));
			indicator.addView(createDot());
		}
		// With an empty map there are no dots, and this selects nothing.
		selectDot(0);

		ViewPager pager = (ViewPager) editView.findViewById(R.id.view_Pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same prebuilt view is added again whenever the pager asks for this page;
				// that works because destroyItem has removed it from the container first.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		itemClickListener = l;
	}

	/**
	 * The panel; always the same view, created without a parent.
	 */
	public View getEditView() {
		return editView;
	}

	private View createPage(final List<String> tags, final Map<String, Integer> textNameMap) {
		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return tags.size();
			}

			public Object getItem(int position) {
				return tags.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView icon = (ImageView) convertView;
				if (icon == null) {
					icon = new ImageView(context);
					icon.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, (int) (48 * density)));
					icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					int padding = (int) (10 * density);
					icon.setPadding(padding, padding, padding, padding);
				}
				String tag = tags.get(position);
				// The tag comes from the map's own keys, so the lookup finds a drawable id to
				// unbox.
				icon.setImageResource(textNameMap.get(tag));
				// Click listeners read this tag to know which emoticon was tapped.
				icon.setTag(tag);
				return icon;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		return grid;
	}

	private View createDot() {
		View dot = new View(context);
		int size = (int) (6 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		// Dots are 6 dp wide with 3 dp on each side, so dot centres sit 12 dp apart.
		params.leftMargin = size / 2;
		params.rightMargin = size / 2;
		dot.setLayoutParams(params);
		return dot;
	}

	private void selectDot(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			// A new oval drawable is made for each dot on every call, dark for the selected page
			// and light for the rest.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == position ? 0xFF666666 : 0xFFCCCCCC);
			indicator.getChildAt(i).setBackgroundDrawable(shape);
		}
	}
}
