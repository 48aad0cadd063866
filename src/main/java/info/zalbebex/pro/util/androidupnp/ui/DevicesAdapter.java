/*
 * Shows ClingDevice rows with the devices_items layout through BaseQuickAdapter. Each row gets the
 * device's readable name and a check icon that is visible only for the adapter's own selected
 * device.
 */
package info.zalbebex.pro.util.androidupnp.ui;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.androidupnp.entity.ClingDevice;

import java.util.List;

import org.fourthline.cling.model.meta.Device;

public class DevicesAdapter extends BaseQuickAdapter<ClingDevice, BaseViewHolder> {

    public DevicesAdapter(@Nullable List<ClingDevice> data) {
        super(R.layout.devices_items, data);
    }

    /**
     * Matched by reference in convert; null means no row shows the icon. This field belongs to the
     * adapter alone, and setting it does not touch DeviceManager.
     */
    private ClingDevice selectedDevice = null;

    private String getDeviceName(Device device) {
        // Uses the friendly name when details exist and that name is non-empty; otherwise it falls
        // back to Cling's display string.
        return device.getDetails() != null && EmptyUtil.isNotEmpty(device.getDetails().getFriendlyName()) ? device.getDetails().getFriendlyName() : device.getDisplayString();
    }
    @Override
    protected void convert(BaseViewHolder helper, ClingDevice item) {
        TextView textView = helper.getView(R.id.listview_item_line_one);
        textView.setText(getDeviceName(item.getDevice()));
        helper.setVisible(R.id.iv_select,selectedDevice == item);
    }

    public ClingDevice getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(ClingDevice selectedDevice) {
        this.selectedDevice = selectedDevice;
        // Rebinds every row, so the icon moves from the old selection to the new one.
        this.notifyDataSetChanged();
    }
}
