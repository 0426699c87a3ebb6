/*
 * Adapts a list of BlueDevice entries, held in the inherited mList, to list rows that show each
 * device's name, address and RSSI. addItem only appends, and rows are redrawn only after refresh
 * calls notifyDataSetChanged, so callers add items and then call refresh. getView reuses
 * convertView when it is given and keeps the row's TextViews in a ViewHolder stored as the view's
 * tag.
 */
package com.galvedex.btbattery.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvedex.btbattery.Adapter.base.ArrayListAdapter;
import com.galvedex.btbattery.Models.BlueDevice;
import com.galvedex.btbattery.R;

public class BluDeviceListAdapter extends ArrayListAdapter<BlueDevice> {

    public BluDeviceListAdapter(Activity activity){
        super(activity);
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * Appends with no duplicate check and no redraw; call refresh afterwards.
     */
    @Override
    public void addItem(BlueDevice d) {
        mList.add(d);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_device_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txvDeviceName.setText(mList.get(position).getDevice().getName());
        holder.txvAddress.setText(mList.get(position).getDevice().getAddress());
        holder.txvRssi.setText(String.valueOf(mList.get(position).getRssi()));
        return convertView;
    }

    /**
     * Holds the three TextViews looked up once per inflated row, so recycled rows skip
     * findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txvAddress;
        TextView txvDeviceName;
        TextView txvRssi;

        public ViewHolder(View itemView) {
            super(itemView);
            txvAddress = itemView.findViewById(R.id.txvAddress);
            txvDeviceName = itemView.findViewById(R.id.txvDeviceName);
            txvRssi = itemView.findViewById(R.id.txvRssi);
        }
    }
}
