/*
 * Fills menu rows from two arrays of resource ids, matched by index: string ids for the labels and
 * drawable ids for the icons. The row count comes from the text array, so the icon array must be
 * at least as long or getView throws ArrayIndexOutOfBoundsException.
 */
package cn.com.mirarex.exchange.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;

/**
 * “更多”菜单：每行一个图标和一段文字，两个数组按下标对应
 */
public class MoreAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int[] texts;
	private int[] icons;

	public MoreAdapter(Context context, int[] texts, int[] icons) {
		this.texts = texts;
		this.icons = icons;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		// Like getItemId, this returns the position itself, not the text or icon id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_more, null);
		}
		((ImageView) convertView.findViewById(R.id.image_list_more)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.text_list_more)).setText(texts[position]);
		return convertView;
	}
}
