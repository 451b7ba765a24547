/*
 * Feeds a ListView with one row per LineList entry, using the linelist layout. New rows are
 * inflated only when no recycled view is given, and their TextView is cached in a ViewHolder tag.
 */
package co.draneren.otobussaatleri.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.draneren.otobussaatleri.R;
import co.draneren.otobussaatleri.model.LineList;

public class LineListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Static and shared by all instances; each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;

	private LineList myLineList;

	public LineListAdapter(Activity a, LineList myLine) {
		activity = a;

		myLineList = myLine;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return myLineList.getItemCount();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.linelist, null);
			holder = new ViewHolder();

			holder.tvLineName = (TextView) vi.findViewById(R.id.tvLineName);

			vi.setTag(holder);

		} else
			holder = (ViewHolder) vi.getTag();

		// For code "12A" and name "Merkez" the row reads "12A / Merkez".
		holder.tvLineName.setText(myLineList.getLineList(position).getLineCode() + " / "
				+ myLineList.getLineList(position).getLineName());
		return vi;
	}

	public static class ViewHolder {
		public TextView tvLineName;
	}
}
