package com.prireria.hydrogenbus.fragment

import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.prireria.hydrogenbus.AppConsts
import com.prireria.hydrogenbus.HydrogenBus
import com.prireria.hydrogenbus.R
import com.prireria.hydrogenbus.adapter.CenterPointAdapter
import com.prireria.hydrogenbus.api.BusLineApi
import com.prireria.hydrogenbus.api.TicketApi
import com.prireria.hydrogenbus.bean.Location
import com.prireria.hydrogenbus.ui.line.PoiSearchActivity
import com.prireria.hydrogenbus.ui.ticket.BusinessOrderSuccessActivity
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemSwipeListener
import com.common.wangchong.commonutils.base.BaseFragment
import com.common.wangchong.commonutils.utils.HandlerHttpError
import com.common.wangchong.commonutils.utils.RetrofitFactory
import com.mrgao.luckly_popupwindow.LucklyPopopWindow
import com.mrgao.luckly_popupwindow.beans.DataBeans

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat

import org.json.JSONArray
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [BusinessBusFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BusinessBusFragment : BaseFragment(), OnItemSwipeListener {
    /**
     * These TextViews are bound in initView. Their text is what the user sees and also what
     * submitBusinessOrder sends, so validation and the request read the same values.
     */
    var startAddress: TextView? = null
    var endAddress: TextView? = null
    var startDate: TextView? = null
    var endDate: TextView? = null
    var phone: TextView? = null
    var customerCompany: TextView? = null
    var customerName: TextView? = null
    var remark: TextView? = null
    var carType: TextView? = null
    var use: TextView? = null
    var passengerNum: TextView? = null
    var leftRadio: android.widget.RadioButton? = null
    var rightRadio: android.widget.RadioButton? = null
    var recyclerView: android.support.v7.widget.RecyclerView? = null
    /**
     * carTypes and carTypeValues are parallel lists that getEnum fills together. Index i of
     * carTypes holds the label shown in the popup, and index i of carTypeValues holds the value
     * sent as vehicleType. Both lists must keep the same length and order, because showSelectPop
     * reads both with the clicked position.
     */
    var carTypes: ArrayList<DataBeans> = arrayListOf()
    var carTypeValues: ArrayList<String> = arrayListOf()
    /**
     * These pair labels and values by index in the same way as carTypes and carTypeValues, for the
     * purpose field.
     */
    var uses: ArrayList<DataBeans> = arrayListOf()
    var useValues: ArrayList<String> = arrayListOf()
    /**
     * These stay empty until the user picks an item from a popup, and they are sent as they are.
     * checkInfos does not look at them.
     */
    var carTypeValue: String = ""
    var useValue: String = ""
    /**
     * These are set only from PoiSearchActivity results in onActivityResult. They stay 0.0 until a
     * place is picked.
     */
    var startLat: Double = 0.0
    var startLon: Double = 0.0
    var endLat: Double = 0.0
    var endLon: Double = 0.0
    /**
     * Epoch milliseconds of the picked times, 0 until picked. checkInfos compares these numbers,
     * not the formatted text.
     */
    var startTimeLong: Long = 0
    var endTimeLong: Long = 0
    var mAdapter: CenterPointAdapter? = null
    /**
     * This waypoint list is handed to mAdapter in setAdapter. onActivityResult appends to it and
     * then notifies the adapter, so the list view follows it.
     */
    var centerPoint: ArrayList<Location> = ArrayList()
    /**
     * Columns run in year, month, day, hour, minute, second order. The final false hides seconds,
     * which matches the "yyyy-MM-dd HH:mm" format used in initData.
     */
    var timePickerColumns: BooleanArray = booleanArrayOf(true, true, true, true, true, false)
    /**
     * The left radio, checked by default in initView, sets 2 and the right radio sets 1. The value
     * is sent as a string.
     */
    var goBackType = 2
    var eat = 2
    var stay = 2
    var parkFee = 2
    override fun attachLayoutId(): Int = R.layout.fragment_business_car

    /**
     * Binds the views, defaults the trip choice to the left radio, and wires the waypoint and
     * submit buttons. setAdapter runs last so that recyclerView is already bound when the adapter
     * is attached.
     */
    override fun initView(view: View?) {
        startAddress = view?.findViewById(R.id.startAddress)
        endAddress = view?.findViewById(R.id.endAddress)
        startDate = view?.findViewById(R.id.startDate)
        endDate = view?.findViewById(R.id.endDate)
        phone = view?.findViewById(R.id.phone)
        customerCompany = view?.findViewById(R.id.customerCompany)
        customerName = view?.findViewById(R.id.customerName)
        remark = view?.findViewById(R.id.remark)
        carType = view?.findViewById(R.id.carType)
        use = view?.findViewById(R.id.use)
        passengerNum = view?.findViewById(R.id.passengerNum)

        leftRadio = view?.findViewById(R.id.radioLeft)
        rightRadio = view?.findViewById(R.id.radioRight)
        // The radio is checked before any listener is attached, so no callback fires here.
        // goBackType already holds 2, which matches the left radio.
        leftRadio?.isChecked = true
        leftRadio?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) goBackType = 2
        }
        rightRadio?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) goBackType = 1
        }
        recyclerView = view?.findViewById(R.id.recyclerView)
        val centerAdd = view?.findViewById<TextView>(R.id.centerPoint)
        // Each tap opens the place search with center_result. The returned place is appended as a
        // new waypoint, so repeated taps add waypoints in the order they are picked.
        centerAdd?.setOnClickListener {
            val intent = Intent(activity, PoiSearchActivity::class.java)
            startActivityForResult(intent, AppConsts.center_result)
        }
        view?.findViewById<Button>(R.id.submit)?.setOnClickListener {
            submitBusinessOrder()
        }
        setAdapter()
    }

    /**
     * Validates the form, builds the request map from the current view texts and fields, and posts
     * it. On ret == 0 it opens the success screen with a summary of the order.
     */
    private fun submitBusinessOrder() {
        // checkInfos returns true after it has already shown a toast for the first bad field, so
        // nothing is sent.
        if (checkInfos()) return
        val map = hashMapOf<String, Any>()
        map["cityCode"] = HydrogenBus.city?.cityCode!!
        map["phone"] = phone?.text?.toString()!!
        map["company"] = customerCompany?.text?.toString()!!
        map["userName"] = customerName?.text?.toString()!!
        // remark is not validated, so an empty remark is sent as an empty string.
        map["remark"] = remark?.text?.toString()!!
        map["passagerNum"] = passengerNum?.text?.toString()!!
        map["vehicleType"] = carTypeValue
        map["purpose"] = useValue
        map["goBackType"] = goBackType.toString()
        map["startName"] = startAddress?.text?.toString()!!
        // Coordinates are sent as decimal strings through toString, so 116.4 becomes "116.4".
        map["startLng"] = startLon.toString()
        map["startLat"] = startLat.toString()
        map["endName"] = endAddress?.text?.toString()!!
        map["endLng"] = endLon.toString()
        map["endLat"] = endLat.toString()
        // Both times are sent as the picker's formatted "yyyy-MM-dd HH:mm" text, not as the stored
        // epoch milliseconds.
        map["gooffTime"] = startDate?.text?.toString()!!
        map["departTime"] = endDate?.text?.toString()!!
        // midwayList is added only when at least one waypoint exists. Each waypoint becomes an
        // object with midName, midLng and midLat in list order, so two waypoints give a
        // two-element JSONArray.
        if (centerPoint.size > 0) {
            val midwayArray = JSONArray()
            centerPoint.forEach {
                val obj = JSONObject()
                obj.put("midName", it.name)
                obj.put("midLng", it.lng.toString())
                obj.put("midLat", it.lat.toString())
                midwayArray.put(obj)
            }
            map["midwayList"] = midwayArray
        }
        // The request runs on the io scheduler and delivers results on the main thread, so the
        // callbacks can touch views. The subscription is passed through bindAutoDispose from the
        // base class.
        RetrofitFactory.getRetrofit().create(TicketApi::class.java)
            .businessCreate(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({
                // Only ret == 0 counts as success. Any other ret leaves the form as it is, and no
                // message is shown here.
                if (it.ret == 0) {
                    val intent = Intent(activity, BusinessOrderSuccessActivity::class.java)
                    intent.putExtra("startDate", startDate?.text?.toString())
                    intent.putExtra("startAddress", startAddress?.text?.toString())
                    intent.putExtra("endAddress", endAddress?.text?.toString())
                    intent.putExtra("passengerNum", passengerNum?.text?.toString())
                    intent.putExtra("phone", phone?.text?.toString())
                    startActivity(intent)
                }
            }, {
                // Request errors go to the shared handler, and the form keeps its contents.
                HandlerHttpError.handlerNetError(it)
            })
    }

    /**
     * Shows datas in a bottom popup. The clicked index picks both the label shown and the value
     * from the matching parallel list, so datas must be carTypes or uses for the indexes to line
     * up.
     */
    private fun showSelectPop(datas: List<DataBeans>, isCarType: Boolean) {
        val popup = LucklyPopopWindow(activity)
        popup.data = datas
        popup.cancelTextSize = 15
        popup.cancelTextColor = resources.getColor(R.color.text_666)
        popup.textSize = 15
        popup.addItemDecoration(1, R.color.line_bg, 1);
        popup.textColor = resources.getColor(R.color.text_666)
        // The popup is anchored to the activity's decor view, so it shows over the whole window.
        popup.showInBottom(activity?.window?.decorView)
        popup.setOnItemClickListener {
            if (isCarType) {
                carTypeValue = carTypeValues[it]
                carType?.text = carTypes[it].data
            } else {
                useValue = useValues[it]
                use?.text = uses[it].data
            }
            popup.dismiss()
        }

    }

    /**
     * Returns true on the first failed check, after showing its toast, and false when every check
     * passes. Checks run in form order, so each tap shows at most one message.
     */
    fun checkInfos(): Boolean {
        if (TextUtils.isEmpty(phone?.text?.toString())) {
            Toast.makeText(requireActivity(), "请输入联系电话", Toast.LENGTH_SHORT).show()
            return true
        }
        if (TextUtils.isEmpty(customerCompany?.text?.toString())) {
            Toast.makeText(requireActivity(), "请输入客户公司", Toast.LENGTH_SHORT).show()
            return true
        }
        if (TextUtils.isEmpty(customerName?.text?.toString())) {
            Toast.makeText(requireActivity(), "请输入客户姓名", Toast.LENGTH_SHORT).show()
            return true
        }
        if (TextUtils.isEmpty(passengerNum?.text?.toString())) {
            Toast.makeText(requireActivity(), "请输入乘车人数", Toast.LENGTH_SHORT).show()
            return true
        }
        if (goBackType == 0) {
            Toast.makeText(requireActivity(), "请选择往返类型", Toast.LENGTH_SHORT).show()
            return true
        }
        if (TextUtils.isEmpty(startAddress?.text?.toString())) {
            Toast.makeText(requireActivity(), "请选择出发地", Toast.LENGTH_SHORT).show()
            return true
        }
        if (TextUtils.isEmpty(endAddress?.text?.toString())) {
            Toast.makeText(requireActivity(), "请选择目的地", Toast.LENGTH_SHORT).show()
            return true
        }
        if (TextUtils.isEmpty(startDate?.text?.toString())) {
            Toast.makeText(requireActivity(), "请选择出发时间", Toast.LENGTH_SHORT).show()
            return true
        }
        if (TextUtils.isEmpty(endDate?.text?.toString())) {
            Toast.makeText(requireActivity(), "请选择返程时间", Toast.LENGTH_SHORT).show()
            return true
        }
        // The comparison uses epoch milliseconds, so equal departure and return times pass and
        // only a strictly later departure is rejected.
        if (startTimeLong > endTimeLong) {
            Toast.makeText(requireActivity(), "出发时间不能大于返程时间哦", Toast.LENGTH_SHORT).show()
            return true
        }
        return false
    }

    /**
     * Guards getEnum so the enum lists load once. Without this flag, every time the fragment
     * became visible it would append duplicates to all four lists.
     */
    var isFirstToUesr: Boolean = true//是否第一次对用户可见

    /**
     * getEnum is called only from here, on the first visible hint. Until it succeeds, the car type
     * and purpose popups have no items.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (isFirstToUesr) {
                getEnum()
                isFirstToUesr = false
            }
        }
    }

    /**
     * Sets click handlers for the places, dates and selection popups. Both date pickers share sf,
     * so both fields use the same minute-precision text.
     */
    override fun initData() {
        val sf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        startAddress?.setOnClickListener {
            val intent = Intent(activity, PoiSearchActivity::class.java)
            startActivityForResult(intent, AppConsts.startAddress_result)
        }
        endAddress?.setOnClickListener {
            val intent = Intent(activity, PoiSearchActivity::class.java)
            startActivityForResult(intent, AppConsts.endAddress_result)
        }
        startDate?.setOnClickListener {
            // A new picker is built on each tap. Its callback stores the epoch milliseconds for
            // checkInfos and the formatted text for display and submission.
            val timePicker = TimePickerBuilder(activity, OnTimeSelectListener { date, v ->
                startTimeLong = date.time
                startDate?.text = sf.format(date)
            })
            setTimePicker(timePicker)
        }
        endDate?.setOnClickListener {
            val timePicker = TimePickerBuilder(activity, OnTimeSelectListener { date, v ->
                endTimeLong = date.time
                endDate?.text = sf.format(date)
            })
            setTimePicker(timePicker)
        }
        // These set the same behaviour as the listeners attached in initView: left gives 2, right
        // gives 1.
        leftRadio?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) goBackType = 2
        }
        rightRadio?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) goBackType = 1
        }
        carType?.setOnClickListener {
            showSelectPop(carTypes, true)
        }
        use?.setOnClickListener {
            showSelectPop(uses, false)
        }
    }

    /**
     * Applies a shared style and date range to the picker and shows it. Both date fields use this
     * method, so they get the same limits.
     */
    fun setTimePicker(timePicker: TimePickerBuilder) {
        val selectedDate = java.util.Calendar.getInstance()//系统当前时间
        // This resets year, month and day to their own current values. The Calendar still holds
        // the current time of day, so the lower bound is the present moment.
        selectedDate.set(selectedDate.get(java.util.Calendar.YEAR), selectedDate.get(java.util.Calendar.MONTH), selectedDate.get(java.util.Calendar.DAY_OF_MONTH))
        val lastDate = java.util.Calendar.getInstance()
        // The upper bound: the same month and day one year ahead. Selection is limited to today
        // through that day.
        lastDate.set(lastDate.get(java.util.Calendar.YEAR) + 1, lastDate.get(java.util.Calendar.MONTH), lastDate.get(java.util.Calendar.DAY_OF_MONTH))
        timePicker.setType(timePickerColumns)
        timePicker.setBgColor(mContext.resources.getColor(R.color.white))
        // The labels follow the same column order as timePickerColumns. The seconds label goes
        // unused because that column is off.
        timePicker.setLabel("年", "月", "日", "时", "分", "秒")
        timePicker.setTextColorCenter(mContext.resources.getColor(R.color.text_333))
        timePicker.setRangDate(selectedDate, lastDate)//起始终止年月日设定
        timePicker.setContentTextSize(15)
        timePicker.setSubCalSize(16)
        timePicker.build().show()
    }

    /**
     * Loads the vehicle-type and purpose enums. Each entry's key becomes a popup label and its
     * value goes to the matching values list, so the pairs stay aligned by index. On an error or
     * ret != 0 the lists are left unchanged.
     */
    private fun getEnum() {
        RetrofitFactory.getRetrofit().create(BusLineApi::class.java).queryEnums(hashMapOf())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({
                if (it.ret == 0) {
                    it.content.vehicleType.forEach {
                        carTypes.add(DataBeans(null, it.key))
                        carTypeValues.add(it.value)
                    }
                    it.content.purpose.forEach {
                        uses.add(DataBeans(null, it.key))
                        useValues.add(it.value)
                    }
                }
            }, {
                HandlerHttpError.handlerNetError(it)
            })
    }

    /**
     * The same three extras are read for every result, then the request code decides whether they
     * fill the start, the end or a new waypoint. Only resultCode 1 changes anything, and a null
     * intent is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            val address = data.getStringExtra(AppConsts.SEARCH_ADDRESS)
            // A missing coordinate extra reads as 0.0.
            val lat = data.getDoubleExtra(AppConsts.SEARCH_LAT, 0.0)
            val lng = data.getDoubleExtra(AppConsts.SEARCH_LNG, 0.0)

            if (requestCode == AppConsts.startAddress_result && resultCode == 1) {
                startAddress?.text = address
                startLat = lat
                startLon = lng
            } else if (requestCode == AppConsts.endAddress_result && resultCode == 1) {
                endAddress?.text = address
                endLat = lat
                endLon = lng
            } else if (requestCode == AppConsts.center_result && resultCode == 1) {
                // The waypoint is built with an empty second field and appended at the end, so the
                // order of picking is the order sent in midwayList.
                val location = Location(address, "", lat, lng)
                centerPoint.add(location)
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Puts centerPoint into a CenterPointAdapter and attaches an ItemTouchHelper driven by the
     * library's drag-and-swipe callback. Swiping is then enabled, and this fragment is registered
     * for swipe events.
     */
    private fun setAdapter() {
        mAdapter = CenterPointAdapter(R.layout.item_center_point, centerPoint)
        recyclerView?.adapter = mAdapter
        val itemDragAndSwipeCallback = ItemDragAndSwipeCallback(mAdapter)
        // The helper must be attached to recyclerView for swipe gestures to reach the callback.
        ItemTouchHelper(itemDragAndSwipeCallback).attachToRecyclerView(recyclerView)
        //开启滑动删除
        mAdapter?.enableSwipeItem()
        mAdapter?.setOnItemSwipeListener(this)
    }

    /**
     * newInstance ignores both parameters and only sets an empty arguments Bundle.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = BusinessBusFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * The swipe callbacks from here down take no action in this fragment.
     */
    override fun onItemSwipeMoving(canvas: Canvas?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, isCurrentlyActive: Boolean) {
    }

    override fun onItemSwipeStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
    }

    override fun clearView(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
    }

    override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
    }
}
