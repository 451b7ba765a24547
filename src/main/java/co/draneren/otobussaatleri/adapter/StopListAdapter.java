/*
 * Feeds a ListView with one row per StopList entry, showing the stop name. It reuses the linelist
 * layout and its tvLineName view. Rows are recycled with a ViewHolder tag, so inflating happens
 * only when convertView is null.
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
import co.draneren.otobussaatleri.model.StopList;

public class StopListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Static and shared by all instances; each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;

	private StopList myStopList;

	public StopListAdapter(Activity a, StopList myStop) {
		activity = a;

		myStopList = myStop;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return myStopList.getItemCount();
	}

	/**
	 * Returns the position, so StopActivity looks up stop data by index in StopList instead.
	 */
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

		holder.tvLineName.setText(myStopList.getStopList(position).getStopName());

		return vi;
	}

	public static class ViewHolder {
		public TextView tvLineName;
	}
}
