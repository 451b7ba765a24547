/*
 * Feeds a ListView with one row per HourList entry, showing its departure and return times in the
 * hourlist layout. A row is inflated only when convertView is null. Its two TextViews are cached
 * in a ViewHolder set as the row's tag, so recycled rows are rebound without findViewById. getItem
 * and getItemId both return the position.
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
import co.draneren.otobussaatleri.model.HourList;

public class HourListAdapter extends BaseAdapter  {

	private Activity activity;
	/**
	 * Static, so all instances share it; each constructor overwrites it with the inflater of its
	 * own activity.
	 */
	private static LayoutInflater inflater = null;

	private HourList myHourList;

	public HourListAdapter(Activity a, HourList myHour) {
		activity = a;

		myHourList = myHour;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return myHourList.getItemCount();
	}

	/**
	 * Returns the boxed position, not the HourList entry; callers read the data from the list by
	 * index.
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
			vi = inflater.inflate(R.layout.hourlist, null);
			holder = new ViewHolder();

			holder.tvDepartureTime = (TextView) vi.findViewById(R.id.tvDepartureTime);
			holder.tvReturnTime = (TextView) vi.findViewById(R.id.tvReturnTime);
			
			vi.setTag(holder);

		} else
			holder = (ViewHolder) vi.getTag();

		holder.tvDepartureTime.setText(myHourList.getHourList(position).getDepartureTime());
		holder.tvReturnTime.setText(myHourList.getHourList(position).getReturnTime());
		return vi;
	}

	public static class ViewHolder {
		public TextView tvDepartureTime;
		public TextView tvReturnTime;
	}
}
