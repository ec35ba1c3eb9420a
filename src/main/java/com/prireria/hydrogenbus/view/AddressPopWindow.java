/*
 * Shows a list of line stations in a popup and hands the tapped station to a caller. The
 * constructor inflates the layout, binds the list to a SelectOnOffStationAdapter that reports
 * clicks back to this popup, then sizes and styles the window. The isOn flag set at construction
 * picks which of the two callbacks gets the station, so the caller registers the matching one
 * before the popup is tapped.
 */
package com.prireria.hydrogenbus.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prireria.hydrogenbus.R;
import com.prireria.hydrogenbus.adapter.SelectOnOffStationAdapter;
import com.prireria.hydrogenbus.bean.LineStation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.wangchong.commonutils.utils.CommonUtils;

import java.util.List;

public class AddressPopWindow extends PopupWindow implements BaseQuickAdapter.OnItemClickListener {
    private Activity context;
    private OnonStationSelected ononStationSelected;
    private OnoffStationSelected onoffStationSelected;
    /**
     * Fixed by the constructor; true routes picks to the on-station callback, false to the
     * off-station one.
     */
    private boolean isOnStation = true;
    /**
     * The same list the adapter shows, so an adapter position indexes straight into it in
     * onItemClick.
     */
    private List<LineStation.ContentBean.StationsBean> stations;
    private RecyclerView recyclerView;

    public AddressPopWindow(final Activity context, List<LineStation.ContentBean.StationsBean> stations, boolean isOn) {
        super(context);

        this.context = context;
        this.stations = stations;
        this.isOnStation=isOn;
        View view = init(context);
        // Runs after init because the view inflated there becomes the content view.
        setPopupWindow(view);
    }


    private View init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.address_pop_window, null);
        recyclerView = view.findViewById(R.id.rv_address_popwindows);
        SelectOnOffStationAdapter adapter = new SelectOnOffStationAdapter(R.layout.item_on_off_station, stations);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        return view;
    }

    @SuppressLint("InlinedApi")
    private void setPopupWindow(View view) {

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(CommonUtils.dipToPx(context, 300));
        // Not focusable but outside-touchable, with a transparent background, so a tap outside the
        // window dismisses it.
        this.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The popup closes before the callback runs; with no callback registered for the current
        // mode a tap only closes it.
        dismiss();
        if (isOnStation){
            if (ononStationSelected!=null){
                ononStationSelected.onStationSelected(stations.get(position));
            }
        }else{
            if (onoffStationSelected!=null){
                onoffStationSelected.offStationSelected(stations.get(position));
            }
        }


    }


    public interface OnonStationSelected {
        void onStationSelected(LineStation.ContentBean.StationsBean station);
    }

    public interface OnoffStationSelected{
        void offStationSelected(LineStation.ContentBean.StationsBean station);
    }


    public void  setOnonStationSelected(OnonStationSelected ononStationSelected){
        this.ononStationSelected=ononStationSelected;
    }


    public void setOnoffStationSelected(OnoffStationSelected onoffStationSelected) {
        this.onoffStationSelected = onoffStationSelected;
    }
}
