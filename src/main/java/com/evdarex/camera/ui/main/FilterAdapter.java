/*
 * Adapts the GPUImage filter list into thumbnails with names, tracking one selected position and
 * styling its overlay by camera direction. Camera direction arrives through a broadcast receiver
 * registered in the constructor, which onDestory must unregister. Tapping an unselected item moves
 * the selection, redraws, builds the matching GPUImageFilter and passes it with its type to the
 * listener.
 */
package com.evdarex.camera.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.camera.R;
import com.evdarex.camera.camera.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Index of the highlighted item; it starts at 0, so the first filter shows as selected before
	 * any tap.
	 */
	private int selected = 0;
	private GPUImageFilterTools.FilterList list = GPUImageFilterTools.getFilterList();
	private OnFilterChooseListener mListener;
	private int cameraDirection;
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields 0, which getView treats as the back camera; any other value
			// selects front styling.
			cameraDirection = intent.getIntExtra("CAMERA_DIRECTION", 0);
			notifyDataSetChanged();
		}
	};

	public FilterAdapter(Context context) {
		this.context = context;
		IntentFilter intentFilter = new IntentFilter("ACTION_CAMERA_DIRECTION_CHANGE");
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	public void onDestory() {
		context.unregisterReceiver(mBroadcastReceiver);
	}

	@Override public int getCount() {
		// getView indexes filters_pic and names with the same position, so both must be at least
		// as long as filters.
		return list==null ? 0 : list.filters.size();
	}

	@Override public Object getItem(int position) {
		// Returns null, so callers work from position and the filter list instead.
		return null;
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		FilterHolder holder = null;
		// Recycled views keep their FilterHolder in the tag, which saves repeating the
		// findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_item_layout, parent, false);
			holder = new FilterHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FilterHolder) convertView.getTag();
		}

		holder.thumbImage.setImageResource(list.filters_pic[position]);
		holder.filterName.setText(list.names.get(position));
		if (position == selected) {
			holder.thumbSelected.setVisibility(View.VISIBLE);
			holder.thumbSelected_bg.setAlpha(0.7f);
			if (cameraDirection==0) {//Back
				holder.thumbSelected_bg.setBackgroundResource(R.color.green_80aac2bf);
				holder.thumbSelected_img.setImageResource(R.drawable.ic_main_camera_back);
			} else {
				holder.thumbSelected_bg.setBackgroundResource(R.color.reb_80f0a8ab);
				holder.thumbSelected_img.setImageResource(R.drawable.ic_main_camera_front);
			}
		} else {
			// The overlay is hidden on every non-selected row because a recycled view may still
			// show it from an earlier position.
			holder.thumbSelected.setVisibility(View.GONE);
		}
		holder.filterRoot.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Setting selected before notifyDataSetChanged makes the redraw move the
				// highlight; mListener must be set through setOnFilterChooseListener before the
				// first change of selection.
				if (selected != position) {
					selected = position;
					notifyDataSetChanged();
					GPUImageFilter gpuImageFilter = GPUImageFilterTools.createFilterForType(context,
									list.filters.get(position));
					mListener.onFilterChoose(gpuImageFilter, list.filters.get(position));
				}
			}
		});
		return convertView;
	}

	public void setOnFilterChooseListener(OnFilterChooseListener l) {
		mListener = l;
	}

	class FilterHolder {
		ImageView thumbImage;
		TextView filterName;
		FrameLayout filterRoot;
		FrameLayout thumbSelected;
		ImageView thumbSelected_img;
		View thumbSelected_bg;

		public FilterHolder(View view) {
			thumbImage = (ImageView) view.findViewById(R.id.filter_thumb_image);
			filterName = (TextView) view.findViewById(R.id.filter_thumb_name);
			filterRoot = (FrameLayout) view.findViewById(R.id.filter_root);
			thumbSelected = (FrameLayout) view.findViewById(R.id.filter_thumb_selected);
			thumbSelected_img = (ImageView) view.findViewById(R.id.filter_thumb_selected_icon);
			thumbSelected_bg = view.findViewById(R.id.filter_thumb_selected_bg);
		}
	}

	public interface OnFilterChooseListener {
		public void onFilterChoose(GPUImageFilter filter, GPUImageFilterTools.FilterType type);
	}

}
