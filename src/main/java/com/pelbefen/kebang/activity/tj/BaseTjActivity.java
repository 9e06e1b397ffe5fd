/*
 * Runs the shared query screen for the device statistics pages. initView reads the device and
 * finds the form views, initData fills in today's date and a whole-day range, and initEvents puts
 * one click listener on the date, both times and submit. Submit builds the range, asks the
 * subclass's request for the packet text and sends it. The reply comes back through
 * iSocketResponse, which either warns that there is no data or hides the form and passes the array
 * to showResult, which subclasses may replace.
 */
package com.pelbefen.kebang.activity.tj;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.util.CheckMethodUtil;
import com.pelbefen.kebang.vo.ConsoleChildVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 统计页面的父类：查询表单（日期、起止时间、提交），收到结果后隐藏表单并显示结果；
 * 默认结果为 {Time, Value} 的柱状图（油量、里程、工作时间）
 */
public abstract class BaseTjActivity extends BaseActivity {

	/** Set from the "gpsvo" extra; its IMEI is sent with every query. */
	public ConsoleChildVO vo;

	/**
	 * Used both as the request name and as the key read from the reply JSON, so the reply must
	 * carry its array under this same key.
	 */
	private String method;
	private int titleResId;
	private int zwResId;
	/**
	 * The three-argument constructor leaves this and unitResId at 0; only the default showResult
	 * reads them, and GjhfActivity and LsjlActivity, which use that constructor, replace
	 * showResult.
	 */
	private int qxResId;
	private int unitResId;

	/** The form's inflated root, hidden once a result is shown. */
	private View formView;
	private TextView dateTV;
	private TextView timeFromTV;
	private TextView timeToTV;
	private Button submitBTN;

	/**
	 * @param method 请求方法名，也是返回数据的键
	 * @param titleResId 标题
	 * @param zwResId 没有数据时的提示
	 */
	public BaseTjActivity(String method, int titleResId, int zwResId) {
		this(method, titleResId, zwResId, 0, 0);
	}

	/**
	 * @param qxResId 柱状图标题
	 * @param unitResId 数值单位
	 */
	public BaseTjActivity(String method, int titleResId, int zwResId, int qxResId, int unitResId) {
		this.method = method;
		this.titleResId = titleResId;
		this.zwResId = zwResId;
		this.qxResId = qxResId;
		this.unitResId = unitResId;
	}

	/**
	 * 生成请求
	 * 
	 * @param from yyyy-MM-dd HH:mm:ss
	 * @param to yyyy-MM-dd HH:mm:ss
	 */
	public abstract String request(String from, String to);

	@Override
	public void initView() {
		// The "gpsvo" extra must be present, because every subclass's request reads vo.getIMEI()
		// on submit.
		vo = (ConsoleChildVO) getIntent().getSerializableExtra("gpsvo");

		setLoadView(R.layout.gps_tj_gjhf_activity, titleResId);
		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);

		// setLoadView appends the inflated layout to the content box, so it is the last child.
		ViewGroup contentBoxFL = (ViewGroup) findViewById(R.id.base_activity_contentBoxFL);
		formView = contentBoxFL.getChildAt(contentBoxFL.getChildCount() - 1);
		dateTV = (TextView) findViewById(R.id.gps_tj_gjhf_activity_dateTV);
		timeFromTV = (TextView) findViewById(R.id.gps_tj_gjhf_activity_timeFromTV);
		timeToTV = (TextView) findViewById(R.id.gps_tj_gjhf_activity_timeToTV);
		submitBTN = (Button) findViewById(R.id.gps_tj_gjhf_activity_submitBTN);
	}

	@Override
	public void initData() {
		// Locale.US keeps the digits ASCII, so the date picker can split the text on '-' and parse
		// it back as integers.
		dateTV.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		timeFromTV.setText("00:00");
		timeToTV.setText("23:59");
	}

	@Override
	public void initEvents() {
		dateTV.setOnClickListener(mOnClickListener);
		timeFromTV.setOnClickListener(mOnClickListener);
		timeToTV.setOnClickListener(mOnClickListener);
		submitBTN.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onClickTopLeftBtn() {
		finish();
	}

	@Override
	public void onClickTopRightBtn() {
	}

	@Override
	public void iSocketResponse(String responseStr) {
		try {
			// Only a reply that the check matches to method is handled; any other reply leaves the
			// screen unchanged.
			if (CheckMethodUtil.getResultForMethod(method, responseStr)) {
				JsonElement list = jsonparer.parse(responseStr).getAsJsonObject().get(method);
				// Anything but a non-empty list (an empty list, "Fail") counts as no data; the
				// form stays for another query.
				if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
					mContext.sendBroadcast(mAlertIntentUtils.getIntent(getResources().getString(
							zwResId)));
				} else {
					// The form is hidden because showResult loads its layout into the same content
					// box.
					formView.setVisibility(View.GONE);
					showResult(list.getAsJsonArray());
				}
			}
		} catch (RuntimeException e) {
			// A record with a missing or malformed field is only logged.
			e.printStackTrace();
		}
	}

	/**
	 * 显示结果：默认每条 {Time, Value} 一行，条的长度按数值与最大值的比例
	 */
	public void showResult(JsonArray list) {
		setLoadView(R.layout.chart, titleResId);
		LinearLayout chartLL = (LinearLayout) findViewById(R.id.barchart);
		TextView qxTV = new TextView(mContext);
		qxTV.setText(qxResId);
		chartLL.addView(qxTV);

		// The first pass collects every Value and the maximum, which every bar width needs. max
		// starts at 0, so a negative value never becomes the maximum. A non-numeric Value throws
		// here, and iSocketResponse's catch receives the exception.
		double[] values = new double[list.size()];
		double max = 0;
		for (int i = 0; i < values.length; i++) {
			values[i] = Double.parseDouble(list.get(i).getAsJsonObject().get("Value").getAsString());
			max = Math.max(max, values[i]);
		}
		float density = getResources().getDisplayMetrics().density;
		String unit = getResources().getString(unitResId);
		for (int i = 0; i < values.length; i++) {
			JsonObject item = list.get(i).getAsJsonObject();
			LinearLayout rowLL = new LinearLayout(mContext);
			// For example, with density 2, a maximum of 50 and a value of 25, the width is 200 * 2
			// * 25 / 50 = 200 px, which is half of the 400 px longest bar.
			View barV = new View(mContext);
			barV.setBackgroundColor(0xFF3399FF);
			// The longest bar is 200dp; a zero maximum gives no bars.
			rowLL.addView(barV, new LinearLayout.LayoutParams(
					max > 0 ? (int) (200 * density * values[i] / max) : 0, (int) (16 * density)));
			TextView labelTV = new TextView(mContext);
			// Time is yyyy-MM-dd HH:mm:ss; the label shows HH:mm.
			labelTV.setText(item.get("Time").getAsString().substring(11, 16) + "  "
					+ item.get("Value").getAsString() + " " + unit);
			rowLL.addView(labelTV);
			chartLL.addView(rowLL);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The picked date is joined to each time with seconds appended. With the default
			// times, day D is sent as "D 00:00:00" to "D 23:59:59", the format that request
			// expects.
			if (v.equals(submitBTN)) {
				String date = dateTV.getText().toString();
				mSocketPacket.pack(request(date + " " + timeFromTV.getText() + ":00",
						date + " " + timeToTV.getText() + ":59"));
				sendSocketDataForISocketResponse(mSocketPacket);
			} else if (v.equals(dateTV)) {
				// The dialog opens on the date already shown. The picker counts months from 0, so
				// the month is lowered by one here and raised by one in onDateSet.
				String[] ymd = dateTV.getText().toString().split("-");
				new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						dateTV.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
					}
				}, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
						Integer.parseInt(ymd[2])).show();
			} else {
				// timeFromTV or timeToTV, both "HH:mm".
				final TextView timeTV = (TextView) v;
				// The dialog opens in 24-hour mode on the HH:mm of the view that was tapped, and
				// it writes the choice back to that same view.
				String[] hm = timeTV.getText().toString().split(":");
				new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						timeTV.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
					}
				}, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
			}
		}
	};
}
