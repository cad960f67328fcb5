/*
 * Draws a Monday-first month grid of 42 cells and lets the user pick a day by touch. init must run
 * first, because it creates the Calendar and the Surface that onMeasure, onLayout and onDraw read.
 * setYearAndType must also run before drawing, because onDraw reads type and YMStr. Each draw
 * refills date[] in calculateDate, then colours each day of the shown month from the year's
 * content millis in the static maps, from today's index and from the static selected millis.
 * ACTION_DOWN maps the touched cell to downDate, and ACTION_UP turns it into the selection and
 * notifies the listener.
 */
package im.wode.wode.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import im.wode.wode.R;
import im.wode.wode.WodeApp;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.WodeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarViewNew extends View implements View.OnTouchListener {
	private static final String TAG = "anCalendar";

	private Surface surface;

	private Context mContext;
	private Date curDate; // 当前日历显示的月
	private Date today; // 今天
	private Date selectedStartDate; // 选中的开始日期
	private Date selectedEndDate;
	private Date downDate; // 手指按下的日期
	private Calendar calendar; // 日期计算器

	// 整个显示日历的数值数组
	private int[] date = new int[42];
	private List<Long> contentList;

	private boolean[] flag = new boolean[42];

	private Date showFirstDate; // 当前显示日历的第一天（以可能为上个月）
	private Date showLastDate; // 当前显示日历的最后一天（以可能为下个月）

	private int curStartIndex; // 本月第一天index
	/**
	 * This is an exclusive end: cells from here on hold next-month days, e.g. a 30-day month
	 * starting at index 2 gives 32.
	 */
	private int curEndIndex; // 本月最后一天index
	private int downIndex; // 按下的日期index
	String YMStr = null;
	/**
	 * Per year, a list of day millis that have content, compared in onDraw against each day's
	 * 00:00:00 millis; being static, the maps are shared by all instances.
	 */
	public static HashMap<Integer, List<Long>> userlineCalendarMap = new HashMap<Integer, List<Long>>();
	public static HashMap<Integer, List<Long>> timelineCalendarMap = new HashMap<Integer, List<Long>>();

	private int mYear = -1;
	private int mMonth = -1;
	public String type;

	private boolean isNeedRefresh = false;

	/**
	 * Static, so the selected day is shared by every instance; it stays -1 until
	 * setCurrSelectedMills is called.
	 */
	private static long currentSelectedMills = -1;

	public CalendarViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setWillNotDraw(false);
	}

	public CalendarViewNew(Context context) {
		super(context);
		mContext = context;
		setWillNotDraw(false);
	}

	/**
	 * Takes the year from the first four chars and the month from index 5 on, skipping the
	 * separator at index 4, so "04" parses as 4. A data request is sent on every call while that
	 * year has no list, and any other type requests nothing.
	 */
	public void setYearAndType(String yearAndMonth, String type) {
		YMStr = yearAndMonth;
		this.type = type;
		mYear = Integer.valueOf(yearAndMonth.substring(0, 4));
		mMonth = Integer.valueOf(yearAndMonth.substring(5,
				yearAndMonth.length()));
		switch (type) {
		case "timeline":
			if (timelineCalendarMap.get(mYear) == null) {
				WodeUtil.requestCalendarListNew(mContext, "" + mYear, type,
						this);
			}
			break;
		case "userline":
			if (userlineCalendarMap.get(mYear) == null) {
				WodeUtil.requestCalendarListNew(mContext, "" + mYear, type,
						this);
			}
			break;
		}

	}

	public void notifyDataChanged() {
		invalidate();
	}

	/**
	 * Only stores the value; the new selection appears after the next redraw, such as one from
	 * notifyDataChanged.
	 */
	public void setCurrSelectedMills(long mills) {
		LogWrapper.e("CalendarView", "setCurrSelectedMills");
		currentSelectedMills = mills;
	}

	/*
	 * Initialize the calendar. @param curTime Time used to calculate current
	 * date;
	 */
	public void init(Date curTime) {

		today = curTime;
		// Today, the shown month and both ends of the selection all start as curTime.
		selectedEndDate = selectedStartDate = curDate = curTime;

		// Calendar and Surface are created only here and are used by onMeasure, onLayout and
		// onDraw, so init has to run before the view is first measured.
		calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		surface = new Surface();

		// density must be set before onLayout runs surface.init, which scales the border width by
		// it.
		surface.density = getResources().getDisplayMetrics().density;
		setBackgroundColor(surface.bgColor);

		setOnTouchListener(this);
	}

	/*
	 * Uses the screen width and a fixed height of 210dp.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sides are forced EXACTLY to the screen width and 210 dp, whatever the parent's
		// specs say.
		surface.width = getResources().getDisplayMetrics().widthPixels;
		int count = 0;
		for (int i = date[date.length - 1]; i >= 0; i--)
			if (Integer.valueOf(date[i]) == 31 || Integer.valueOf(date[i]) == 30
					|| Integer.valueOf(date[i]) == 29 || Integer.valueOf(date[i]) == 28) {
				count = (int) Math.ceil((date.length - i) / 7.0);
				break;
			}
		surface.height = CommTool.dpToPx(mContext, 210);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(surface.width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(surface.height,
				MeasureSpec.EXACTLY);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Cell geometry and paint sizes are rebuilt from the width and height that onMeasure
		// stored.
		surface.init();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		LogWrapper.e("CalendarView", "onDraw|currSelectedMills:" + CommTool.date2CNStr(currentSelectedMills));

		canvas.drawPath(surface.boxPath, surface.borderPaint);

		// WEEK TEXT
		float baseLine = surface.monthHeight + surface.weekHeight * 4
				/ (float) 4;
		// With monthHeight 0 the baseline equals weekHeight, so labels sit on the bottom of the
		// week row; each label is centred by half its leftover cell width.
		for (int i = 0; i < surface.weekText.length; i++) {
			float left = (i * surface.cellWidth)
					+ (surface.cellWidth - surface.weekPaint
							.measureText(surface.weekText[i])) / 2;
			canvas.drawText(surface.weekText[i], left, baseLine,
					surface.weekPaint);
		}

		// DATE TEXT
		calculateDate();
		drawDownOrSelectedBg(canvas);
		int todayIndex = -1;
		calendar.setTime(curDate);
		String monthCurr = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
		calendar.setTime(today);
		String monthToday = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
		// Year and 0-based month are joined as text; because the year always has four digits,
		// month 1 and month 11 never produce the same string.
		if (monthCurr.equals(monthToday)) {
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// If day 1 sits at index 2, then the 15th lands at index 16, which is row 3, column 3.
			todayIndex = curStartIndex + day - 1;
		}
		for (int i = 0; i < date.length; i++) {
			int color = surface.textColor;
			// The day is dated from YMStr, not curDate, so content marks and the selection follow
			// the month given to setYearAndType.
			long millis = CommTool.convertStrToDate(YMStr + "/" + date[i] + " 00:00:00");
			switch (type) {
			case "timeline":
				contentList = timelineCalendarMap.get(mYear);
				break;
			case "userline":
				contentList = userlineCalendarMap.get(mYear);
				break;
			}

			// The stored Long unboxes against the primitive, so this compares values.
			for (int j = 0; contentList != null && j < contentList.size(); j++) {
				if (contentList.get(j) == millis) {
					color = Color.BLACK;
					break;
				}
			}
			// Later rules win: content makes a day black, today turns it red, and the selected day
			// is drawn with R.color.orange_text.
			if (todayIndex != -1) { // 标示今天
				if (i == todayIndex) {
					color = surface.todayNumberColor;
				}
			}
			// Neighbouring-month days only get a colour and are never drawn, so those cells stay
			// blank.
			if (isLastMonth(i))
				color = surface.borderColor;
			else if (isNextMonth(i))
				color = surface.borderColor;
			else if (currentSelectedMills == millis) {
				drawCellText(canvas, i, "" + date[i], color, true);
				continue;
			} else {
				drawCellText(canvas, i, "" + date[i], color, false);
			}
		}
		super.onDraw(canvas);
	}

	// 计算日历中显示的日期
	private void calculateDate() {
		calendar.setTime(curDate);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		Log.d(TAG, "day in week:" + day_of_week);
		// 第一行显示的才是上个月的日期
		int index = day_of_week == 1 ? 8 : day_of_week;
		// Sunday (1) becomes 8 so that subtracting 2 maps Monday..Sunday to 0..6; a month starting
		// on a Wednesday (4) puts day 1 at index 2.
		index -= 2;
		curStartIndex = index;
		date[index] = 1;
		if (index > 0) {
			// Day 0 rolls back to the previous month's last day, e.g. 31, and the earlier cells
			// count down from it: 31, 30.
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			int pre_num = calendar.get(Calendar.DAY_OF_MONTH);
			for (int i = index - 1; i >= 0; i--) {
				date[i] = pre_num;
				pre_num--;
			}
			calendar.set(Calendar.DAY_OF_MONTH, date[0]);
		}

		// The calendar is now on date[0] of the previous month, or still on the 1st when index is
		// 0.
		showFirstDate = calendar.getTime();

		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		// Adding a month and then setting day 0 gives this month's last day, which is its length.
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		int monthDays = calendar.get(Calendar.DAY_OF_MONTH);
		for (int i = 1; i < monthDays; i++) {
			date[index + i] = i + 1;
		}
		curEndIndex = index + monthDays;
		for (int i = index + monthDays; i < 42; i++) {
			date[i] = i - (index + monthDays) + 1;
		}

		// index is at most 6 and a month has at most 31 days, so curEndIndex is at most 37; the
		// calendar moves to the 1st of next month before it is set to day date[41].
		if (curEndIndex < 42) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.DAY_OF_MONTH, date[41]);
		showLastDate = calendar.getTime();
	}

	// 画每一个日期文字
	private void drawCellText(Canvas canvas, int index, String dateText,
							  int color, boolean iscurrSelected) {
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		if (iscurrSelected) {
			surface.datePaint.setColor(getResources().getColor(
					R.color.orange_text));
		} else {
			surface.datePaint.setColor(color);
		}

		// x and y are a 1-based column and row; the baseline is the cell's bottom edge, and the
		// text is centred across the cell.
		float baseY = surface.monthHeight + surface.weekHeight + (y - 1)
				* surface.cellHeight + surface.cellHeight;
		float left = (x - 1) * surface.cellWidth
				+ (surface.cellWidth - surface.datePaint.measureText(dateText))
				/ 2;
		canvas.drawText(dateText, left, baseY, surface.datePaint);
	}

	private void drawCellBg(Canvas canvas, int index, int color) {
	}

	private void drawDownOrSelectedBg(Canvas canvas) {
		// 画按下背景
		if (downDate != null)
			drawCellBg(canvas, downIndex, surface.cellDownColor);
		// 画被选择的日期背景
		if (selectedEndDate.before(showFirstDate)
				|| selectedStartDate.after(showLastDate)) {
			return;
		}
		// Looks for the selection first among previous-month cells, then in this month, then in
		// next month, with the calendar set to each month; an end that is not found falls back to
		// cell 0 or 41.
		int[] selectedIndex = new int[] { -1, -1 };
		// 先找前一个月
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, -1);
		findSelectedIndex(0, curStartIndex, calendar, selectedIndex);
		// 再找这个月
		if (selectedIndex[1] == -1) {
			calendar.setTime(curDate);
			findSelectedIndex(curStartIndex, curEndIndex, calendar,
					selectedIndex);
		}
		// 再找下一个月
		if (selectedIndex[1] == -1) {
			calendar.setTime(curDate);
			calendar.add(Calendar.MONTH, 1);
			findSelectedIndex(curEndIndex, 42, calendar, selectedIndex);
		}
		if (selectedIndex[0] == -1) {
			selectedIndex[0] = 0;
		}
		if (selectedIndex[1] == -1) {
			selectedIndex[1] = 41;
		}
		for (int i = selectedIndex[0]; i <= selectedIndex[1]; i++) {
			drawCellBg(canvas, i, surface.cellSelectedColor);
		}
	}

	// 查找被选中日期的index，方法是用Calendar的函数创建当前页面每个日期对应的Date对象，判断是否和选中日期相等
	private void findSelectedIndex(int start, int end, Calendar calendar,
								   int[] result) {
		// Built dates keep the calendar's time of day, so compareTo matches only when the selected
		// date carries the same time.
		for (int i = start; i < end; i++) {
			calendar.set(Calendar.DAY_OF_MONTH, date[i]);
			Date tempDate = calendar.getTime();
			if (tempDate.compareTo(selectedStartDate) == 0) {
				result[0] = i;
			}
			if (tempDate.compareTo(selectedEndDate) == 0) {
				result[1] = i;
				break;
			}
		}
	}

	public Date getSelectedStartDate() {
		return selectedStartDate;
	}

	public Date getSelectedEndDate() {
		return selectedEndDate;
	}

	private boolean isLastMonth(int index) {
		return index < curStartIndex;
	}

	private boolean isNextMonth(int index) {
		return index >= curEndIndex;
	}

	/**
	 * Index 9 gives column 3 here and row 2 in getYByIndex.
	 */
	private int getXByIndex(int index) {
		return (index % 7) + 1;
	}

	private int getYByIndex(int index) {
		return (index / 7) + 1;
	}

	public String getYearAndmonth() {
		calendar.setTime(curDate);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		// Calendar.MONTH is 0-based and indexes monthText directly, so March gives the year
		// followed by "-Mar".
		return y + "-" + surface.monthText[m];
	}

	/*
	 * Click the left change month button.
	 * @return The formatted year and month of clicked date.
	 */
	public String clickLeftMonth() {
		calendar.setTime(curDate);
		// add rolls the year, so January steps back to December of the previous year; YMStr and
		// mYear stay unchanged.
		calendar.add(Calendar.MONTH, -1);
		curDate = calendar.getTime();
		invalidate();
		return getYearAndmonth();
	}

	/*
	 * Click the right change month button.
	 * @return The formatted year and month of clicked date.
	 */
	public String clickRightMonth() {
		calendar.setTime(curDate);
		calendar.add(Calendar.MONTH, 1);
		curDate = calendar.getTime();
		invalidate();
		return getYearAndmonth();
	}

	private boolean setSelectedDateByCoor(float tx, float ty) {
		boolean isTouchValid = true;
		// 细分到可点击日期的范围
		if (ty > surface.monthHeight + surface.weekHeight) {
			// Columns and rows are 1-based. With cellWidth 154, cellHeight 82 and a 58 px week
			// row, a touch at (400, 200) gives column 3, row 2 and index 9.
			int x = (int) (Math.floor((double) tx / surface.cellWidth) + 1);
			int y = (int)  (Math.floor((double)(ty-(surface.monthHeight + surface.weekHeight))/ Float.valueOf(surface.cellHeight)) + 1);
			downIndex = (y - 1) * 7 + (x - 1);
			// Touches in the strip under the sixth row give an index of 42 or more and leave
			// downDate as it was; touches on the week row never reach this point and still count
			// as valid.
			if(downIndex<=41){
				// disable clicking days in adjacent months
				calendar.setTime(curDate);
				// Neighbouring-month cells still set downDate in their own month but mark the
				// touch invalid, so ACTION_UP selects nothing.
				if(isLastMonth(downIndex)){
					calendar.add(Calendar.MONTH, -1);
					LogWrapper.e("--CalendarView--","Pre Month");
					isTouchValid = false;
				}else if(isNextMonth(downIndex)){
					LogWrapper.e("--CalendarView--","Next Month");
					calendar.add(Calendar.MONTH, 1);
					isTouchValid = false;
				}
				calendar.set(Calendar.DAY_OF_MONTH, date[downIndex]);
				downDate = calendar.getTime();
			}
		}
		return isTouchValid;
	}

	boolean isTouchValid = true;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouchValid = setSelectedDateByCoor(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (downDate != null) {
				// The selection, the listener call and the redraw depend on isTouchValid.
				if (isTouchValid)
					selectedEndDate = selectedStartDate = downDate;
				// 触发选择监听事件
				if (onItemClickListener != null && isTouchValid) {
					onItemClickListener.OnItemClick(selectedStartDate);
					Log.d(TAG, "downdate:" + downDate.toLocaleString());
					 downDate = null;
					 invalidate();
				}
				downDate = null;
				// downDate and the flag are reset after each release, so the next ACTION_DOWN
				// starts from null and valid.
				isTouchValid = true;
			}

		default:
			break;
		}
		return true;
	}

	public interface OnItemClickListener {
		public void OnItemClick(Date date);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(
			OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private class Surface {
		public int width, height;
		public float density;
		// 星期文字行高，日期格子高度，日期格子宽度，顶部高度
		public float weekHeight, cellHeight, cellWidth, monthHeight;

		public int bgColor = Color.parseColor("#FFFFFF");
		private int textColor = Color.parseColor("#CCCCCC");
		private int btnColor = Color.parseColor("#666666");
		private int borderColor = Color.parseColor("#FFFFFF");

		public int todayNumberColor = Color.RED;
		public int cellDownColor = Color.parseColor("#CCffff");
		public int cellSelectedColor = Color.parseColor("#99ccff");

		public float borderWidth;
		public Paint borderPaint, monthPaint, weekPaint, datePaint, cellBgPaint,
				monthChangeBtnPaint;
		public Path boxPath;

		public String[] weekText =  { "一",
				"二", "三", "四", "五", "六", "日" };

		public String[] monthText = { "Jan",
				"Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
				"Nov", "Dec" };

		public void init() {
			// For a 630 px height: rate is 90, weekHeight is 0.65 × 90 = 58.5 and cellHeight is
			// (630 − 58.5) / 7 ≈ 81.6, so six rows leave about one cell height empty below the
			// grid.
			float rate = height / 7f;
			monthHeight = 0;
			weekHeight = (float) ((rate + rate * 0.3f) * 0.5);
			cellHeight = (height - monthHeight - weekHeight) / 7f;
			cellWidth = width / 7f;

			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderWidth = 0.5f * density;
			// The border is half a dp, but never thinner than 1 px.
			borderWidth = borderWidth < 1 ? 1 : borderWidth;
			borderPaint.setStrokeWidth(borderWidth);

			monthPaint = new Paint();
			monthPaint.setColor(textColor);
			monthPaint.setAntiAlias(true);
			float factor = 0.4f;
			float s = cellHeight * factor;
			Log.d(TAG, "text size:" + s);
			monthPaint.setTextSize(s);

			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setTypeface(WodeApp.type_helvetica);
			weekPaint.setAntiAlias(true);
			factor = 0.6f;
			weekPaint.setTextSize(weekHeight * factor);

			datePaint = new Paint();
			datePaint.setFakeBoldText(false);
			datePaint.setTypeface(WodeApp.type_helvetica);
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);
			datePaint.setTextSize(cellHeight * 0.8f);

			boxPath = new Path();
			// The outer borders
			boxPath.rLineTo(width, 0);
			boxPath.moveTo(0, monthHeight + weekHeight);
			boxPath.rLineTo(width, 0);
			for (int i = 1; i < 6; i++) {
				boxPath.moveTo(0, (monthHeight + weekHeight) + i * cellHeight);
				boxPath.rLineTo(width, 0);
				boxPath.moveTo(i * cellWidth, monthHeight);
				boxPath.rLineTo(0, height - monthHeight);
			}
			boxPath.moveTo(6 * cellWidth, monthHeight);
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

}
