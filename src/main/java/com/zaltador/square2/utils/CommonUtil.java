/*
 * Static helpers used across the UI. They cover string checks and cleanup, toasts, soft-keyboard
 * control, colored spans, device and app info, date strings, and relative-time labels for
 * millisecond timestamps. Each method stands alone, with no shared state beyond the two time
 * constants.
 */
package com.zaltador.square2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltador.square2.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	public static boolean isEmailAddress(String strEmail){
		// matches() requires the whole string to fit the pattern, and a null argument throws.
		String pattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(strEmail);

		return m.matches();    		
	}
	
    public static String replaceBlank(String src) {
        // The \s* branch also matches empty runs, and replaceAll drops every whitespace run. For
        // example, "a b\tc" becomes "abc".
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(src);
        return m.replaceAll("");
    }
	
	public static void showIntegral(Context ctx,String str){
        TextView text = new TextView(ctx);
    	text.setText(str);

        // The text is wrapped in a vertical LinearLayout that becomes the custom view of the
        // toast.
        LinearLayout loly = new LinearLayout(ctx);
        loly.setOrientation(LinearLayout.VERTICAL);
        loly.addView(text);

        Toast toast = new Toast(ctx);
        toast.setView(loly);
        toast.setDuration(1500);
        toast.show();    		        		
    }
    
    public static void showToast(Context ctx,String mag){
        Toast.makeText(ctx, mag, Toast.LENGTH_SHORT).show();
    }

    public static final long hourTimeSeconds = 3600;
    public static final long dayTimeSeconds = 24*60*60;

    /**
     * handleAddTime writes the label first, and its return value then chooses the highlight or
     * tips color.
     */
    public static void setAddTimeView(TextView textView, String addtime){
        Context ctx = textView.getContext();
        Resources resource = ctx.getResources();
        if (handleAddTime(textView, addtime)) {
            int hightLightColor = resource.getColor(R.color.square_hight_light_text);
            textView.setTextColor(hightLightColor);
        } else {
            int defaultColor = resource.getColor(R.color.square_tips_text);
            textView.setTextColor(defaultColor);
        }
    }

    private static boolean handleAddTime(TextView textView, String addtime) {
        boolean isHighlight = false;
        // addtime must be epoch milliseconds as decimal text; otherwise parseLong throws
        // NumberFormatException to the caller.
        long time = Long.parseLong(addtime);

        Date date = new Date();
        long currentTime = date.getTime();

        //字符的时间距离现在的时间
        time = (currentTime - time) / 1000;

        // Anything older than four days shows an absolute time. "hh" is the 12-hour field, with no
        // AM/PM marker.
        if (time > 4 * dayTimeSeconds) {
            Date addDay = new Date(Long.parseLong(addtime));
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm");
            textView.setText(sdf.format(addDay));
        } else {
            int minute = (int) (time / 60);
            // Only labels under an hour are highlighted. For example, 100 s elapsed gives minute 1
            // and "刚刚", and 7500 s gives minute 125, then hour 2 and "2小时前", not highlighted. A
            // future timestamp gives negative minutes and also shows "刚刚".
            if (minute < 3) {
                textView.setText("刚刚");
                isHighlight = true;
            } else if (minute < 60) {
                textView.setText(minute + "分钟前");
                isHighlight = true;
            } else {
                int hour = (int) (time / hourTimeSeconds);
                if (hour < 24) {
                    textView.setText(hour + "小时前");
                } else {
                    // This branch is only reached between 24 hours and four days, so day is 1 to
                    // 4.
                    int day = (int) (time / dayTimeSeconds);
                    textView.setText(day + "天前");
                }
            }
        }
        return  isHighlight;
    }

    /**
     * 弹出键盘
     * @param ctx
     */
    public static void popupInputWindow(Context ctx){
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏键盘
     * @param window
     */
    public static void hideInputWindow(Window window){
        // This only sets the window's soft-input mode; it does not dismiss a keyboard that is
        // already showing.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 隐藏键盘
     * @param ctx
     */
    public static void hideInputWindow(Activity ctx){
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        View vieww = ctx.getCurrentFocus();
        IBinder ib;
        // When no view has focus, there is no window token, and nothing happens.
        if (vieww!=null){
            ib = vieww.getWindowToken();
            imm.hideSoftInputFromWindow(ib, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 清除所有的标点符号和空格
     * @param text
     * @return
     */
    public static String clearAnySymbol(String text){
        // \p{Punct} covers ASCII punctuation only. Collapsing runs of spaces and then removing
        // every space leaves no spaces at all, so "a, b!" becomes "ab". Tabs stay.
        String tempStr = text.replaceAll("\\p{Punct}","");
        Pattern p = Pattern.compile(" {2,}");
        Matcher m = p.matcher(tempStr);
        tempStr = m.replaceAll(" ");
        return tempStr.replace(" ", "");
    }

    /**
     * 获取蓝色的字符
     * @param ctx
     * @param str
     * @return
     */
    public static SpannableString getBlueString(Context ctx, String str){
        ColorStateList colorlist = ColorStateList.valueOf(ctx.getResources().getColor(R.color.square_blue));
        TextAppearanceSpan textSpan = new TextAppearanceSpan(null, 0, 0, colorlist, null);
        SpannableString span = new SpannableString(str);
        // The color span covers the whole string, from 0 to its length.
        span.setSpan(textSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static SpannableStringBuilder getTextBgColor(String src,int colorCode,int start,int end){
        SpannableStringBuilder style = new SpannableStringBuilder(src);
        style.setSpan(new BackgroundColorSpan(colorCode), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    public static SpannableStringBuilder getTextFgColor(String src,int colorCode,int start,int end){
        SpannableStringBuilder style = new SpannableStringBuilder(src);
        style.setSpan(new ForegroundColorSpan(colorCode), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * 设置字符串中的文字颜色
     * @param src
     * @param txt
     * @param color
     * @return
     */
    public static SpannableStringBuilder setTextColor(String src,String txt,int color){
        // Only the first occurrence is colored. If txt is absent, nPos is -1 and setSpan throws.
        int nPos = src.indexOf(txt);
        return getTextFgColor(src,color,nPos,nPos+txt.length());
    }

    /**
     * 获取IMEI
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonemanage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String s = "";
        // An exception such as a missing permission yields "". A null from getDeviceId is returned
        // unchanged.
        try {
            s = telephonemanage.getDeviceId();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获取APP版本
     * @param context
     * @return
     */
    public static String getAppVer(Context context){
        // "0" is returned when the package lookup fails.
        String s="0";
        try{
        	PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        	s=pi.versionName;
        }catch (Exception e){}
        return s;
    }

    /**
     * 获取当前系统时间
     * @param str : yyyyMMddHHmmss
     * @return
     */
    public static String getCurrentTime(String str){
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(str);
        String time_str = formatter.format(new java.util.Date());
        if (time_str==null){
        	time_str = "无法获取系统时间";
        }
        return time_str;
    }

    public static boolean isToday(long lastTime) {
        Date date = new Date(lastTime);
        Date nowTime = new Date();
        // Year, month and day of month are compared in the default time zone, so any time on the
        // same calendar day counts.
        return (nowTime.getYear() == date.getYear() &&
                nowTime.getMonth() == date.getMonth() &&
                nowTime.getDate() == date.getDate()
        );
    }


    public static String formatDateString(Long addtime,String format){
        Date addDay = new Date(addtime);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(addDay);
    }

    public static int formatIntString(String value){
        int retValue = 0;
        // null and "" give 0. Other non-numeric text throws NumberFormatException.
        if (value != null && !value.equals("")) {
            retValue = Integer.parseInt(value);
        }
        return retValue;
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    public static String CalendarDate() {
        Calendar c = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(c.get(Calendar.YEAR));
        // Calendar.MONTH starts at 0, hence the +1; index 2 is written as "03". The result has the
        // form yyyyMMdd.
        sb.append(String.format("%02d", c.get(Calendar.MONTH) + 1));
        sb.append(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)));
        return sb.toString();
    }


    public static String formatNumberString(String value){
        try{
        	 NumberFormat nf = NumberFormat.getInstance();
             // Digits are grouped by the default locale, so "1234567" becomes "1,234,567" in
             // English. Unparsable input is returned unchanged.
             value = nf.format(Long.parseLong(value));
        }catch (Exception e) {
			e.printStackTrace();
		}
        return value;
    }

    /**
     * 设置Count Visible
     * @param textView
     * @param count
     */
    public static void setCountTextView(TextView textView,String count){
        // null, zero, negative and non-numeric counts all hide the view; only a positive integer
        // is shown.
        if (count == null){
            textView.setVisibility(View.GONE);
        }else{
            try {
                if (Integer.parseInt(count)>0){
                    textView.setText(count);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                textView.setVisibility(View.GONE);
            }
        }
    }

}
