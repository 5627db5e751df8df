/*
 * Lets SimpleAdapter bind each row as usual, then sets the text color of every target view. The
 * color is black on the white theme and white on any other, the opposite of the list background.
 */
package k1;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import r1.AppConfig;

/**
 * A SimpleAdapter whose item text is black on the white theme and white on the black one.
 */
public class MapListAdapter extends SimpleAdapter {
	private int to[];
	private int textColor;

	public MapListAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to,
			int theme) {
		super(context, data, resource, from, to);
		this.to = to;
		textColor = theme == AppConfig.THEME_WHITE ? Color.BLACK : Color.WHITE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Runs on every call, recycled rows included. Each id in to must name a TextView in the
		// row layout.
		for (int id : to)
			((TextView) view.findViewById(id)).setTextColor(textColor);
		return view;
	}
}
