/*
 * Lists scanned Bluetooth devices in a RecyclerView, one row per BleDevice in the list it is
 * given. Each row shows the device name and its stored nickname, and shows a connected icon only
 * when BlueToothManager reports a connection to that row's MAC address. A row tap goes to the
 * listener registered through setOnItemClickListener, if there is one.
 */
package com.dravaro.light.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravaro.light.R;
import com.dravaro.light.base.BaseHolder;
import com.dravaro.light.ble.BlueToothManager;
import com.dravaro.light.storage.AppStorage;
import com.clj.fastble.data.BleDevice;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.Holder> {

    private Context mContext;
    /**
     * Stored as passed in, not copied, so row count and contents follow whatever this list holds
     * when the RecyclerView next binds.
     */
    protected List<BleDevice> bleDeviceList;

    private OnItemClickListener onItemClickListener;

    public DeviceListAdapter(Context context, List<BleDevice> bleDeviceList) {
        this.mContext = context;
        this.bleDeviceList = bleDeviceList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_device_list, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final BleDevice bleDevice = bleDeviceList.get(position);
        // Rows are recycled, so the icon is hidden first; without this a row reused for another
        // device could keep showing it as connected.
        holder.iv_connect_status.setVisibility(View.INVISIBLE);
        if (BlueToothManager.getInstance().isConnect()) {
            // Matches by MAC address, so at most rows carrying the connected device's address show
            // the icon.
            if (BlueToothManager.getInstance().getDeviceData().mac.equals(bleDevice.getMac())) {
                holder.iv_connect_status.setVisibility(View.VISIBLE);
            }
        }
        holder.tv_device_name.setText(bleDevice.getName());
        holder.tv_device_nickname.setText(AppStorage.getInstance().getNickname(bleDevice.getMac()));
        // A new listener is set on every bind, so a recycled row reports the device it currently
        // shows, not an earlier one.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(bleDevice);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return bleDeviceList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(BleDevice bleDevice);
    }

    static class Holder extends BaseHolder {

        public ImageView iv_connect_status;
        public TextView tv_device_name;
        public TextView tv_device_nickname;
        public LinearLayout ll_item;

        public Holder(View itemView) {
            super(itemView);
            // Each child view is looked up once here and kept, so binding does no further id
            // lookups.
            iv_connect_status = $(R.id.iv_connect_status);
            tv_device_name = $(R.id.tv_device_name);
            tv_device_nickname = $(R.id.tv_device_nickname);
            ll_item = $(R.id.ll_item);
        }
    }
}
