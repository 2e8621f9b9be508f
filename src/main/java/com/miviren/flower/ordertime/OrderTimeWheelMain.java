/*
 * Builds a two-wheel delivery-time picker inside a given View. One wheel lists the next showDays
 * dates, each with its weekday. The other lists time slots supplied by the caller.
 * initDateTimePicker sets up both wheels and their listeners, and after that each change rewrites
 * the target TextView with the date-slot string from getTime. screenWidth must be assigned before
 * initDateTimePicker runs, since that call fixes the text size.
 */
package com.miviren.flower.ordertime;

import android.view.View;
import android.widget.TextView;

import com.miviren.flower.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrderTimeWheelMain {
	private View view;
	private WheelView wv_date;
	private WheelView wv_time;
	/**
	 * Kept so getTime can turn wheel indices back into text; it is filled by initDateTimePicker,
	 * so getTime must not run before that call.
	 */
	private String []timeDates;
	private String []timeHours;
	private boolean hasSelectTime;
	/**
	 * These are static, so changing them through the setters affects every instance.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	DateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Number of dates offered on the date wheel; it sizes the array returned by formartString.
	 */
	private int showDays=5;
	/**
	 * Read once in initDateTimePicker to size the wheel text, so it must be assigned before that
	 * call.
	 */
	public int screenWidth;

	public OrderTimeWheelMain(View view) {
		super();
		this.view = view;
		hasSelectTime = false;
		setView(view);
	}

	public OrderTimeWheelMain(View view, boolean hasSelectTime) {
		super();
		this.view = view;
		this.hasSelectTime = hasSelectTime;
		setView(view);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	/**
	 * Returns showDays entries in the form yyyy-MM-dd(周X) for the days after startDay, which must
	 * itself be in yyyy-MM-dd form.
	 */
	private String[] formartString(String startDay){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");//格式化日期 
		String result[] =new String[showDays];
		try {
			Date sd=sdf.parse(startDay);//转换成Date日期对象 
			Calendar c=Calendar.getInstance();
			c.setTime(sd);
			for (int i = 0; i < result.length; i++) {
				// Adding the day before formatting makes the first entry startDay plus one and the
				// last entry startDay plus showDays, which is plus 5 with the default.
				c.add(Calendar.DATE, 1);// 日期加一天
				// Calendar numbers Sunday as 1 through Saturday as 7, and the chain maps each of
				// these to its Chinese weekday character.
				String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));//判断星期几，并转换
				if ("1".equals(mWay)) {
					mWay = "日";
				} else if ("2".equals(mWay)) {
					mWay = "一";
				} else if ("3".equals(mWay)) {
					mWay = "二";
				} else if ("4".equals(mWay)) {
					mWay = "三";
				} else if ("5".equals(mWay)) {
					mWay = "四";
				} else if ("6".equals(mWay)) {
					mWay = "五";
				} else if ("7".equals(mWay)) {
					mWay = "六";
				}
				result[i]= new StringBuilder()
						.append(sdf.format(c.getTime()))
						.append("(周")
						.append(mWay)
						.append(")").toString();
			}			
			return result;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 // On a ParseException the array is returned with every entry still null.
		 return result;
	}

	/**
	 * currentTime is the day before the first offered date; time goes unchanged onto the slot
	 * wheel and is kept for getTime.
	 */
	public void initDateTimePicker(final TextView v,String currentTime,String[]time) {
		wv_date = (WheelView) view.findViewById(R.id.year);
		timeDates = formartString(currentTime);
		timeHours = time;
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(timeDates);
		wv_date.setAdapter(numericWheelAdapter);// 设置日期的显示数据
		wv_date.setCyclic(false);// 不可循环滚动
		wv_date.setLabel("");// 添加文字
		wv_date.setCurrentItem(0);// 初始化时显示的数据

		wv_time = (WheelView) view.findViewById(R.id.month);
		NumericWheelAdapter hourWheelAdapter = new NumericWheelAdapter(time);
		wv_time.setAdapter(hourWheelAdapter);
		wv_time.setCyclic(false);
		wv_time.setLabel("");
		wv_time.setCurrentItem(0);

		// 添加"日期"监听
		OnWheelChangedListener wheelListener_date = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {			
				// Changing the date moves the slot wheel back to its first entry, so a slot picked
				// under another date is not kept.
				wv_time.setCurrentItem(0);
				v.setText("送货日期\n"+getTime());
			}
		};
		// 添加"时段"监听
		OnWheelChangedListener wheelListener_time = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				v.setText("送货日期\n"+getTime());
			}
		};


		wv_date.addChangingListener(wheelListener_date);
		wv_time.addChangingListener(wheelListener_time);

		
		// 根据屏幕宽度来指定选择器字体的大小
		int textSize;
		if (hasSelectTime) {
			// Integer division truncates first: a screenWidth of 720 gives 720/100 = 7, times 5 =
			// 35, and any width under 100 gives 0.
			textSize = screenWidth / 100 * 5;
		} else
			textSize = screenWidth / 100 * 5;


		wv_time.TEXT_SIZE = textSize;
		wv_date.TEXT_SIZE = textSize;

	}

	public String getTime() {
		StringBuffer sb = new StringBuffer();
		// Joins the selected date entry and the selected slot entry with a hyphen, using the
		// wheels' current indices into the arrays stored by initDateTimePicker.
		sb.append(timeDates[wv_date.getCurrentItem()]).append("-")
				.append(timeHours[wv_time.getCurrentItem()]);
		return sb.toString();
	}

}
