/*
 * Draws a two-week ticket calendar, seven columns from Sunday to Saturday by two rows, beginning
 * with the week that holds curDate, and lets the user pick bookable days. Each draw fills the
 * fourteen day cells from curDate, flags the selected ones, then labels every cell from the ticket
 * list in HydrogenBus by matching its yyyy-MM-dd date. A tap records the cell on down and, on up,
 * toggles that day and its ticket in the parallel selection lists, sums the price and notifies
 * both listeners. Cells are filled only inside onDraw, so touches and selectedAllTickets act on
 * the grid as last drawn.
 */
package com.prireria.hydrogenbus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.prireria.hydrogenbus.HydrogenBus;
import com.prireria.hydrogenbus.bean.TicketInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CalendarView extends View implements View.OnTouchListener {

    /**
     * Kept in step with selectedTickets: each toggle in onTouch adds or removes one entry in both
     * lists, and isContainInSelect consults only this one.
     */
    public List<Date> selectedDate;
    List<TicketInfo.ContentBean> selectedTickets;



    public List<TicketInfo.ContentBean> getSelectedTickets() {
        return selectedTickets;
    }

    private Date today;//今天
    /**
     * Anchor of the grid: its week fills the first row, or the second row when it falls on a
     * Sunday, and month navigation shifts it.
     */
    private Date curDate;

    private Surface surface;
    /**
     * Fourteen cells in row-major order; indexes 0 to 6 are the first row, Sunday to Saturday, and
     * getXByIndex and getYByIndex turn an index back into a 1-based column and row.
     */
    private DayItem date[] = new DayItem[14];
    private Date showLastDate;
    private int curStartIndex;
    private int curEndIndex;
    /**
     * Sum of getRealPrice over selectedTickets, rebuilt from zero after every change instead of
     * adjusted by one price.
     */
    private long money=0;

    /**
     * 1 marks a cell whose date is in selectedDate; replaced with a fresh array on every draw
     * before the cells are painted.
     */
    @SuppressLint("NewApi")
    private int section[]=new int[14];
    /**
     * Grid index and date of the last pressed cell; downDate stays null when the press landed on
     * the weekday band, and ACTION_UP then does nothing.
     */
    private int downIndex;
    private Date downDate;


    /**
     * One grid cell: the day-of-month number shown and the full Date used for ticket and selection
     * matching.
     */
    private class DayItem {
        public int day;
        public Date date;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void OnItemClick(Date curDate, Date today, Date downDate);
    }

    /**
     * Receives the new total and the live selection list after every toggle, select-all and
     * cancel.
     */
    public interface OnselectedTicketsChangeListener{
        void OnselectedTicketsChange(long money, List<TicketInfo.ContentBean> selectedTickets);
    }


    private static final String TAG = "anCalendar";

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        for (int i = 0; i < date.length; i++) {
            date[i] = new DayItem();
        }
        // today and curDate start as the same instant, so every grid date carries the current time
        // of day, which the exact compareTo matching in isContainInSelect relies on.
        this.curDate = this.today = new Date();
        this.selectedDate = new ArrayList<>();
        this.selectedTickets=new ArrayList<>();
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(curDate);
        this.surface = new Surface();
        // Density is read here, before Surface.init builds the paints on layout, because init
        // derives the border width from it.
        surface.density = getResources().getDisplayMetrics().density;
        setBackgroundColor(surface.bgColor);

        setOnTouchListener(this);

    }


    /**
     * One Calendar is shared by drawing, navigation and touch code; each user calls setTime first,
     * since the previous caller leaves it moved.
     */
    private Calendar calendar;

    /**
     * Formats d as yyyy-MM-dd in the default time zone and compares the text, so a ticket date
     * only matches when written in exactly that zero-padded form; a new formatter is built per
     * call.
     */
    protected boolean isDateEq(Date d,String s){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String data = sdf.format(d);

        return data.equals(s);

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored: the view is the screen width less 100 pixels by two
        // ninths of the screen height, so 1080 by 1920 gives 980 by 426.
        surface.width = getResources().getDisplayMetrics().widthPixels-100;
        surface.height = getResources().getDisplayMetrics().heightPixels * 2 / 9;

        int width=android.view.View.MeasureSpec.makeMeasureSpec(surface.width,
                android.view.View.MeasureSpec.EXACTLY);
        int height = android.view.View.MeasureSpec.makeMeasureSpec(surface.height,
                android.view.View.MeasureSpec.EXACTLY);

        setMeasuredDimension(width, height);
        // super.onMeasure with these EXACTLY specs settles the measured size on the same numbers.
        super.onMeasure(width, height);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "[onLayout]" + " changed:"
                + (changed ? "new size" : "not change") + " left:" + left
                + " top:" + top + " right:" + right + " bottom:" + bottom);
        // Geometry and paints depend on surface.width and height from onMeasure, so they are
        // rebuilt only when the laid-out size changes; onDraw needs the paints built here.
        if (changed) {
            surface.init();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "onDraw");

        //绘制边框
        canvas.drawPath(surface.boxPath, surface.borderPaint);

        //绘制星期区域字符
        float week_height = surface.monthHeight + surface.weekHeight * 3 / 4;
        // Each weekday label is centred in its column by offsetting half the unused width; the
        // baseline sits three quarters of the way down the weekday band.
        for (int i = 0; i < surface.weekText.length; i++) {
            float week_left = i
                    * surface.cellWidth
                    + (surface.cellWidth - surface.weekPaint
                    .measureText(surface.weekText[i])) / 2;
            canvas.drawText(surface.weekText[i], week_left, week_height,
                    surface.weekPaint);
        }

        //计算显示的日期
        calculateDate();

        //绘制手指按下或者选中时的背景
        drawDownOrSelectedBg(canvas);

        //绘制当前显示月份的每天字符
        calendar.setTime(curDate);
        // Year and zero-based month are concatenated into strings so curDate's month can be
        // compared with today's.
        String curDateStr = "" + calendar.get(Calendar.YEAR)
                + calendar.get(Calendar.MONTH);
        int todayIndex = -1;
        calendar.setTime(this.today);
        String todayStr = "" + calendar.get(Calendar.YEAR)
                + calendar.get(Calendar.MONTH);

        if (curDateStr.equals(todayStr)) {
            // When they match, todayIndex becomes today's day of month minus one, since
            // curStartIndex is 0; the 5th gives index 4.
            todayIndex = curStartIndex + calendar.get(Calendar.DAY_OF_MONTH) - 1;
        }

        for (int i = 0; i < 14; i++) {
            int textColor = surface.textColor;
            if (isLastMonth(i)) { //非本月颜色
                textColor = surface.borderColor;
            } else if (isNextMonth(i)) {
                textColor = surface.borderColor;
            }

            if (todayIndex != -1 && i == todayIndex) { //当天颜色
                textColor = surface.todayNumberColor;
            }
            // Selected cells get white day text first; the ticket pass below may paint over it.
            if(section[i]==1){
                drawDateCellText(canvas, i, "" + date[i].day, Color.parseColor("#fefefe"));
            }else{
                drawDateCellText(canvas, i, "" + date[i].day, textColor);
            }


            // Every ticket is compared with every cell; a matching ticket redraws the day number
            // in its status colour and adds a label under it, and without operateFlag "1" the cell
            // only gets "--".
            for(TicketInfo.ContentBean b:HydrogenBus.getTickets()) {
                if (isDateEq(date[i].date, b.getDate())) {


                    if ("1".equals(b.getOperateFlag())) {

                        // Full takes priority over bought, and bought over selected, so a full day
                        // shows grey even if it is in the selection.
                        if ("1".equals(b.getIsFull())) {
                            drawTicketCellText(canvas, i, "满员", Color.GRAY);
                            drawDateCellText(canvas, i, "" + date[i].day, Color.parseColor("#999999"));
                        } else if ("1".equals(b.getBought())) {
                            drawTicketCellText(canvas, i, "已买 ", surface.cellSelectedColor);
                            drawDateCellText(canvas, i, "" + date[i].day, Color.parseColor("#555555"));
                        } else {
                            if (section[i] == 1) {
                                // The background covers the text drawn earlier for this cell,
                                // hence the label and day number are drawn again on top.
                                drawCellBg(canvas, i, surface.cellSelectedColor);
                                drawTicketCellText(canvas, i, "已选", Color.parseColor("#fefefe"));
                                drawDateCellText(canvas, i, "" + date[i].day, Color.parseColor("#fefefe"));
                            } else {
                                drawTicketCellText(canvas, i, "有票", surface.cellSelectedColor);
                                drawDateCellText(canvas, i, "" + date[i].day, Color.parseColor("#555555"));
                            }
                        }
                    } else {
                        drawTicketCellText(canvas, i, "--", textColor);
                    }
                }

            }

        }
        super.onDraw(canvas);
    }

    private void calculateDate() {
        calendar.setTime(curDate);
        int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
        Log.d(TAG, "day in week:" + dayInWeek);
        // DAY_OF_WEEK runs from 1 for Sunday to 7; Sunday is remapped to 8 and one is subtracted,
        // giving Monday 1 through Saturday 6 and Sunday 7. So a Wednesday lands at index 3 in the
        // first row, while a Sunday lands at index 7, the first cell of the second row.
        dayInWeek = (dayInWeek == 1 ? 8 : dayInWeek) - 1;
        // The start and end indexes are fixed at 0 and 14 here, so the whole grid counts as the
        // current range for isLastMonth, isNextMonth and drawDownOrSelectedBg.
        curStartIndex = 0;
        date[dayInWeek].day = calendar.get(Calendar.DAY_OF_MONTH);
        date[dayInWeek].date = curDate;
        Calendar c=Calendar.getInstance();
        c.setTime(date[dayInWeek].date);
        if (dayInWeek > 0) {
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int year = calendar.getTime().getYear();
            int month = calendar.getTime().getMonth();

            // Walks backwards from curDate one day per cell to fill the cells before it, letting
            // Calendar cross month and year boundaries.
            for (int i = dayInWeek - 1; i >= 0; i--) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                date[i].day = calendar.get(Calendar.DAY_OF_MONTH);
                date[i].date = calendar.getTime();
            }

        }

        calendar.setTime(curDate);
        showFirstDate = calendar.getTime();
        // Then forwards from curDate to cell 13; a Wednesday at index 3 fills indexes 4 to 13 with
        // the next ten days.
        for (int i = dayInWeek + 1; i < 14; i++) {
            calendar.add(Calendar.DATE, 1);
            date[i].day = calendar.get(Calendar.DAY_OF_MONTH);
            date[i].date = calendar.getTime();

        }
        // The loop already leaves calendar on cell 13's day, so showLastDate is that cell's date.
        calendar.set(Calendar.DAY_OF_MONTH, date[13].day);
        showLastDate = calendar.getTime();
        curEndIndex = 14;

    }

    private void drawDateCellText(Canvas canvas, int i, String str, int color) {
        int countX = getXByIndex(i);
        int countY = getYByIndex(i);
        surface.datePaint.setColor(color);
        // The baseline is 3/7.5, that is 0.4, of the way down the cell and the text is centred
        // horizontally; with cellHeight 160 the day number sits 64 pixels below the cell top.
        float pading_top = surface.monthHeight + surface.weekHeight + (countY - 1) * surface.cellHeight + surface.cellHeight * 3/7.5f;
        float pading_left = (surface.cellWidth - surface.datePaint.measureText(str)) / 2;
        float left = (countX - 1) * surface.cellWidth + pading_left;
        canvas.drawText(str, left, pading_top, surface.datePaint);
    }

    private void drawTicketCellText(Canvas canvas, int i, String str, int color) {
        int countX = getXByIndex(i);
        int countY = getYByIndex(i);
        surface.datePaint.setColor(color);
        // Same layout as drawDateCellText but with the baseline at 3/3.5, about 0.86, of the cell,
        // placing the status label beneath the day number; with cellHeight 160 it sits about 137
        // pixels down.
        float pading_top = surface.monthHeight + surface.weekHeight + (countY - 1) * surface.cellHeight + surface.cellHeight * 3/3.5f;
        float pading_left = (surface.cellWidth - surface.datePaint.measureText(str)) / 2;
        float left = (countX - 1) * surface.cellWidth + pading_left;
        canvas.drawText(str, left, pading_top, surface.datePaint);
    }



    private void drawCellBg(Canvas canvas, int i, @ColorInt int color) {
        int countX = getXByIndex(i);
        int countY = getYByIndex(i);
        surface.cellBgPaint.setColor(color);
        // Inset by borderWidth on every side so the grid lines from boxPath stay visible around
        // the fill.
        float left = (countX - 1) * surface.cellWidth + surface.borderWidth;
        float top = surface.monthHeight + surface.weekHeight + (countY - 1)
                * surface.cellHeight + surface.borderWidth;
        float right = countX * surface.cellWidth - surface.borderWidth;
        float bottom = surface.monthHeight + surface.weekHeight + countY
                * surface.cellHeight - surface.borderWidth;
        canvas.drawRect(left, top, right, bottom, surface.cellBgPaint);
    }

    private void drawDownOrSelectedBg(Canvas canvas) {
        // The pressed cell is filled with cellDownColor before the selection flags are rebuilt.
        if (downDate != null) {
            drawCellBg(canvas, downIndex, surface.cellDownColor);
        }

        // section is rebuilt here from selectedDate, which is why this must run after
        // calculateDate and before the cell loop in onDraw.
        section = new int[14];

        for(int i=0;i<14;i++){
            section[i]=0;
        }

        calendar.setTime(curDate);
        calendar.add(Calendar.MONTH, -1);

        // Three ranges split at curStartIndex and curEndIndex; with those at 0 and 14 only the
        // middle call covers any cells.
        findSelectedIndex(0, curStartIndex, calendar, section);

        calendar.setTime(curDate);
        findSelectedIndex(curStartIndex, curEndIndex, calendar, section);

        calendar.setTime(curDate);
        calendar.add(Calendar.MONTH, 1);

        findSelectedIndex(curEndIndex, 14, calendar, section);

    }

    /**
     * Sets result[i] to 1 for each index in [start, end) whose cell date is in selectedDate; other
     * entries are left as they are.
     */
    private void findSelectedIndex(int start, int end, Calendar calendar,
                                   int[] result) {

        for (int i = start; i < end; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, date[i].day);
            if (isContainInSelect(date[i].date)) {

                result[i] = 1;
            }
        }

    }

    private boolean isLastMonth(int index) {
        if (index < curStartIndex) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNextMonth(int index) {
        if (index >= curEndIndex) {
            return true;
        } else {
            return false;
        }
    }

    // 根据日期的index获得日期的x坐标

    private int getXByIndex(int index) {
        // Index 9 gives column 3, from 9 % 7 + 1.
        int i = index % 7 + 1;
        return i;
    }

    // 根据日期的index获得日期y坐标

    private int getYByIndex(int index) {
        // Index 9 gives row 2, from 9 / 7 + 1.
        int i = index / 7 + 1;
        return i;
    }

    // 根据当前日期获得年月字符串

    public String getYearAndmonth() {
        int year;
        int month;
        calendar.setTime(curDate);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        // Calendar months are zero-based, hence the +1; the month is not zero-padded, so March
        // gives the year followed by -3.
        return year + "-" + (month + 1);
    }

    // 点击左边按钮

    public String clickLeftMonth() {
        calendar.setTime(curDate);
        // Calendar.add keeps the day of month where it exists and clamps it otherwise, so the 31st
        // moves to the last day of a shorter month; the selection lists are left untouched.
        calendar.add(Calendar.MONTH, -1); // 月份减1
        curDate = calendar.getTime();
        invalidate();
        return getYearAndmonth();
    }

    // 点击右边按钮

    public String clickRightMonth() {
        calendar.setTime(curDate);
        // Mirror of clickLeftMonth; the returned string is built after curDate changes, so it
        // names the new month.
        calendar.add(Calendar.MONTH, 1); // 月份加1
        curDate = calendar.getTime();
        invalidate();
        return getYearAndmonth();
    }


    // 设置calendarView的日期

    public void setCalendarData(Date date) {
        // The new date's time of day becomes the time of every grid cell, so dates selected under
        // a different time no longer compare equal in isContainInSelect.
        curDate = date;
        calendar.setTime(date);
        invalidate();
    }

    public void getCalendatData() {
        calendar.getTime();
    }

    /**
     * Shared drawing state: colours, the fixed weekday labels, and the sizes and paints that init
     * derives from width and height.
     */
    private class Surface {
        public float density; // 密度
        public int bgColor = Color.parseColor("#FFFFFF"); // 背景颜色
        private int textColor = Color.parseColor("#999999"); // 文字颜色
        private int weekTextColor = Color.parseColor("#999999"); // 顶部星期文字颜色
        private int dateTextColor = Color.parseColor("#d1cfcf"); // 日期文字颜色
        private int btnColor = Color.parseColor("#666666"); // 改变月份按钮颜色
        private int borderColor = Color.parseColor("#bfcbd9"); // 表格边框颜色
        public int todayNumberColor = Color.parseColor("#999999"); // 今天数字颜色
        public int cellDownColor = 0XFFFFFFFF; // 按下背景颜色
        public int cellSelectedColor = Color.parseColor("#65C0EA"); // 选中背景颜色

        public String[] weekText = { "日", "一", "二", "三", "四","五", "六" }; // 顶部星期排列文字

        public int width; // 控件宽度

        public int height; // 控件高度

        public float monthHeight; // 月份区域高度
        public float weekHeight; // 星期区域高度
        public float cellHeight; // 每一日期区域高度
        public float cellWidth; // 每一日期区域宽度

        public Paint borderPaint; // 边框画笔
        public Paint monthPaint; // 月份画笔
        public Paint weekPaint; // 星期画笔
        public Paint datePaint; // 日期画笔
        public Paint monthChangeBtnPaint; // 改变月份按钮画笔
        public Paint cellBgPaint; // 每个日期单元格背景画笔

        public Path boxPath; // 表格框路径
        private float borderWidth; // 边框宽度

        public void init() {
            monthHeight = 0;
            // The weekday band is 0.26 times 0.7, about 0.18, of the height and the two rows split
            // the rest; height 400 gives weekHeight 72.8 and cellHeight 163.6, with cellWidth one
            // seventh of the width.
            weekHeight = (height / 5f) + (height / 5f) * 0.3f;
            weekHeight *= 0.7;
            cellHeight = (height - monthHeight - weekHeight) / 2;
            cellWidth = width / 7f;

            borderPaint = new Paint();
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            // Half a pixel per unit of density, raised to at least 1 pixel: density 3 gives 1.5,
            // density 1 gives 0.5 and so 1.
            borderWidth = (float) (0.5 * density);
            borderWidth = borderWidth < 1 ? 1 : borderWidth;
            borderPaint.setStrokeWidth(borderWidth);

            monthPaint = new Paint();
            monthPaint.setColor(textColor);
            monthPaint.setAntiAlias(true);
            monthPaint.setTextSize(cellHeight * 0.1f);
            monthPaint.setTypeface(Typeface.DEFAULT);

            weekPaint = new Paint();
            weekPaint.setColor(weekTextColor);
            weekPaint.setAntiAlias(true);
            weekPaint.setTextSize(weekHeight * 0.6f);
            weekPaint.setTypeface(Typeface.DEFAULT);

            datePaint = new Paint();
            datePaint.setColor(dateTextColor);
            datePaint.setAntiAlias(true);
            // Date text is a fifth of the cell height; drawTicketCellText reuses this paint, so
            // labels share that size and each draw call resets its colour.
            datePaint.setTextSize(cellHeight * 0.2f);
            datePaint.setTypeface(Typeface.DEFAULT);

            boxPath = new Path();
            boxPath.rLineTo(width, 0);
            boxPath.rLineTo(width, height);
            boxPath.moveTo(0, height);
            boxPath.rLineTo(0, 0);
            boxPath.moveTo(0, monthHeight + weekHeight);
            boxPath.rLineTo(width, 0);
            // Each pass draws one horizontal line at a row boundary and one vertical line at a
            // column boundary; the move after the loop adds the right edge at 7 times cellWidth.
            for (int i = 0; i <= 6; i++) {
                boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
                boxPath.rLineTo(width, 0);
                boxPath.moveTo(i * cellWidth, monthHeight);
                boxPath.rLineTo(0, height - monthHeight);
            }
            boxPath.moveTo(7 * cellWidth, monthHeight);
            boxPath.rLineTo(0, height - monthHeight);

            monthChangeBtnPaint = new Paint();
            monthChangeBtnPaint.setAntiAlias(true);
            monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            monthChangeBtnPaint.setColor(btnColor);

            cellBgPaint = new Paint();
            cellBgPaint.setAntiAlias(true);
            cellBgPaint.setStyle(Paint.Style.FILL);
            cellBgPaint.setColor(cellSelectedColor);

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // The down event only records the cell, or none on the header band; the toggle
                // happens on up.
                downDate = null;
                setSelectedDateByCoor(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (downDate != null) {

                    // For each ticket on the pressed day that is operating, not full and not
                    // bought, the day and ticket are added to or removed from both lists; a day
                    // that fails any check leaves the selection unchanged.
                    for(TicketInfo.ContentBean b:HydrogenBus.getTickets()){

                        if(isDateEq(downDate,b.getDate())) {

                            if ("1".equals(b.getOperateFlag())) {

                                if ("0".equals(b.getIsFull()) ) {

                                    if("0".equals(b.getBought())) {
                                        if (isContainInSelect(downDate)) {
                                            removeFromSelect(downDate);
                                            removeTicket(b);
                                        } else {

                                            selectedDate.add(downDate);
                                            selectedTickets.add(b);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The total is rebuilt over all selected tickets; getRealPrice must hold an
                    // integer string, or parseInt throws NumberFormatException.
                    money=0;
                    for(int i=0;i<selectedTickets.size();i++){
                        money+=Integer.parseInt(selectedTickets.get(i).getRealPrice());
                    }
                    // The listener gets the view's own selectedTickets list, not a copy.
                    if(onselectedTicketsChangeListener!=null) {
                        onselectedTicketsChangeListener.OnselectedTicketsChange(money, selectedTickets);
                    }
                    if (onItemClickListener != null) {
                        // Fires after the selection update, with the pressed date even when
                        // nothing was toggled.
                        onItemClickListener.OnItemClick(curDate, today, downDate);
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }

        // Returning true consumes every event, which keeps the ACTION_UP after a down arriving
        // here.
        return true;
    }

    /**
     * Replaces the selection with every operating, not-full ticket whose date appears in the
     * fourteen cells as last drawn; unlike the touch path, bought is not checked here. The total
     * and listener follow the same steps as in onTouch.
     */
    public void selectedAllTickets(){
        selectedDate.clear();
        selectedTickets.clear();
        for(int i=0;i<14;i++) {

            for(TicketInfo.ContentBean b:HydrogenBus.getTickets()){

                if(isDateEq(date[i].date,b.getDate())){

                    if ("1".equals(b.getOperateFlag())) {

                        if ("0".equals(b.getIsFull()) ) {

                            selectedDate.add(date[i].date);
                            selectedTickets.add(b);
                        }
                    }
                }
            }

        }

        money=0;
        for(int i=0;i<selectedTickets.size();i++){
            money+=Integer.parseInt(selectedTickets.get(i).getRealPrice());
        }
        if(onselectedTicketsChangeListener!=null) {
            onselectedTicketsChangeListener.OnselectedTicketsChange(money, selectedTickets);
        }
        invalidate();
    }

    /**
     * Empties both lists and reports a zero total with the now-empty list.
     */
    public void cancelAllTickets(){
        selectedDate.clear();
        selectedTickets.clear();
        money=0;

        if(onselectedTicketsChangeListener!=null) {
            onselectedTicketsChangeListener.OnselectedTicketsChange(money, selectedTickets);
        }
        invalidate();
    }

    public void setOnselectedTicketsChangeListener(OnselectedTicketsChangeListener onselectedTicketsChangeListener){
        this.onselectedTicketsChangeListener=onselectedTicketsChangeListener;
    }


    private OnselectedTicketsChangeListener onselectedTicketsChangeListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private Date showFirstDate;

    /**
     * Exact millisecond match through compareTo, not a calendar-day match.
     */
    private boolean isContainInSelect(Date date) {
        for (Date d : selectedDate) {
            if (d.compareTo(date) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes just the first entry with the same millisecond value.
     */
    private void removeFromSelect(Date date) {
        for (Iterator<Date> it = selectedDate.iterator(); it.hasNext(); ) {
            Date d = it.next();
            if (d.compareTo(date) == 0) {
                it.remove();
                return;
            }
        }
    }

    /**
     * Removes the first selected ticket equal to target under its equals method, keeping
     * selectedTickets in step with removeFromSelect.
     */
    private void removeTicket(TicketInfo.ContentBean target){
        for(Iterator<TicketInfo.ContentBean> it = selectedTickets.iterator(); it.hasNext(); ) {
            TicketInfo.ContentBean ticket = it.next();
            if (ticket.equals(target)) {
                it.remove();
                return;
            }
        }
    }



    /**
     * Below the weekday band, the touch point maps to a 1-based column and row and then to a grid
     * index: with cellWidth 100, cellHeight 80 and a 50-pixel band, x 250 and y 170 give column 3,
     * row 2 and index 9. Touches on the band leave downDate null.
     */
    private void setSelectedDateByCoor(float x, float y) {
        if (y > surface.monthHeight + surface.weekHeight) {
            int countX = (int) Math.floor(x/surface.cellWidth);
           countX++;
            int countY = (int) Math.floor((y- (surface.monthHeight + surface.weekHeight))/ surface.cellHeight);
            countY++;
            downIndex = (countY - 1) * 7 + countX -1;
            Log.d(TAG, "downIndex:" + downIndex);

            calendar.setTime(curDate);
            if (isLastMonth(downIndex)) {
                calendar.add(Calendar.MONTH, -1);
            } else if (isNextMonth(downIndex)) {
                calendar.add(Calendar.MONTH, 1);
            }



            // The cell's own date overrides the month shift above, so downDate is exactly
            // date[downIndex].date.
            calendar.setTime(date[downIndex].date);
            downDate = calendar.getTime();
        }
        invalidate();
    }

}
