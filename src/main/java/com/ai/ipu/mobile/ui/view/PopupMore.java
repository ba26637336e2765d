package com.ai.ipu.mobile.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * The "more" menu of a page's top bar: share, refresh, copy link, close and search.
 */
public class PopupMore extends PopupWindow {

	/** Item names, as the page lists them in buttons, in menu order. */
	private static final String[] NAMES = {"share", "refresh", "copyLink", "close", "search"};
	private static final String[] TEXTS = {"分享", "刷新", "复制链接", "关闭", "搜索"};

	private final LinearLayout content;
	private final TextView[] items = new TextView[NAMES.length];
	private ListenerItem listener;

	public interface ListenerItem {
		void share();

		void refresh();

		void copyLink();

		void close();

		void search();
	}

	public PopupMore(Context context, int height, int width) {
		super(width, height);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < NAMES.length; i++) {
			final int index = i;
			items[i] = new TextView(context);
			items[i].setText(TEXTS[i]);
			items[i].setGravity(Gravity.CENTER);
			items[i].setPadding(0, 20, 0, 20);
			items[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(index);
				}
			});
			content.addView(items[i]);
		}
		setContentView(content);
		setOutsideTouchable(true);
	}

	private void onItemClick(int index) {
		if (listener == null) {
			return;
		}
		switch (index) {
			case 0: listener.share(); break;
			case 1: listener.refresh(); break;
			case 2: listener.copyLink(); break;
			case 3: listener.close(); break;
			default: listener.search(); break;
		}
	}

	public void setListener(ListenerItem listener) {
		this.listener = listener;
	}

	public void setTextColor(int color) {
		for (TextView item : items) {
			item.setTextColor(color);
		}
	}

	public void setBackGroundColor(int color) {
		content.setBackgroundColor(color);
	}

	/**
	 * Shows the items named in buttons, a comma list such as "share,copyLink"; null or empty
	 * shows them all.
	 */
	public void initItems(String buttons) {
		List<String> shown = TextUtils.isEmpty(buttons) ? Arrays.asList(NAMES) : Arrays.asList(buttons.split("\\s*,\\s*"));
		for (int i = 0; i < NAMES.length; i++) {
			items[i].setVisibility(shown.contains(NAMES[i]) ? View.VISIBLE : View.GONE);
		}
	}

	public int getVisableItemCount() {
		int count = 0;
		for (TextView item : items) {
			if (item.getVisibility() == View.VISIBLE) {
				count++;
			}
		}
		return count;
	}

	/** The text of the only visible item, or null when not exactly one is visible. */
	public String getOnlyIcon() {
		TextView item = getOnlyItem();
		return item == null ? null : item.getText().toString();
	}

	public void performClickOnlyItem() {
		TextView item = getOnlyItem();
		if (item != null) {
			item.performClick();
		}
	}

	private TextView getOnlyItem() {
		if (getVisableItemCount() != 1) {
			return null;
		}
		for (TextView item : items) {
			if (item.getVisibility() == View.VISIBLE) {
				return item;
			}
		}
		return null;
	}
}
