package com.zaltador.square2.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;

public class Util {
	
	/**
	 * Maps an R inner class name such as "string" to its Class; getReflecClass fills it and
	 * nothing here removes entries.
	 */
	public static HashMap<String, Class> classMap = new HashMap<String, Class>();
	
	/**
	 * 通过反射获取资源ID
	 * @param c
	 * @param className
	 * @param fieldName
	 * @return
	 */
	public static int getIdByReflection(Context c, String className,
			String fieldName) {
		int id = 0;
		Class rClass = null;
		try {
			if(classMap.containsKey(className)){
				rClass = classMap.get(className);
			}
			if(rClass == null){
				rClass = getReflecClass(c, className, fieldName);
			}
			Field field = rClass.getField(fieldName);
			// For a static field getInt ignores its object argument, so the string passed here has
			// no effect.
			id = field.getInt(fieldName);
			
		} catch (Exception e) {
			// Any failure returns 0 after logging and a short centered toast offset by 150 pixels;
			// getString(0) then throws in getResourceString, which returns the message text
			// instead.
			e.printStackTrace();
			Log.e("getIdByReflection error", "-->" + e.getMessage());
			Toast toast = Toast
			.makeText(c,
					"resource not found, " + e.getMessage(),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 150);
			toast.show();
		}
		return id;
	}

	private static Class getReflecClass(Context c, String className,
			String fieldName) throws ClassNotFoundException {
		String packageName = c.getPackageName();
		// Nested classes are named with '$', so package com.example and "string" give
		// "com.example.R$string".
		Class rClass = Class.forName(packageName + ".R$" + className);
		classMap.put(className, rClass);
		return rClass;
	}
	
	/** 根据指定id 读取 strings文件的字符串*/
	public static String getResourceString(Context c, String name) {
		String value = "";
		try {
			value = c.getResources().getString(Util.getIdByReflection(c, "string", name));
		} catch (Exception e) {
			e.printStackTrace();
			value = "resource not found, " + e.getMessage();
			
		}
		return value;
	}

	
	public static int countContentLength(String text) {
		String result = filterHtml(text);
		int ret = 0;
		String str = "http://";
		int strLen = str.length();
		int num = result.indexOf(str, ret);
		if(num != -1){
			while(num != -1){
				ret += num;
				if(num + strLen < result.length()){
					int index = num + strLen;
					char ch = result.charAt(index);
					while(ch <= 'Z' && ch >= 'A' || ch <= 'z' && ch >= 'a' || ch <= '9' && ch >= '0' || ch == '_' || ch == '.' || ch == '?' || ch == '/' || ch == '%' || ch == '&' || ch == ':' || ch == '=' || ch == '-'){
						index++;
						if(index >= result.length()){
							index --;
							ret --;
							break;
						}
						ch = result.charAt(index);
					}
					ret += 10;
					result = result.substring(index);
					num = result.indexOf(str, 0);
				} else {
					result = result.substring(num);
					break;
				}
			}
			ret += result.length();
		} else {
			ret = result.length();
		}
		return ret;
	}

	public static String filterHtml(String str) {
		// The lookahead tests only the text right after '<', so closing tags go too:
		// "<p>hi<br/></p>" becomes "hi<br/>".
		String regex = "<(?!br|img)[^>]+>";
		String result = str.replaceAll(regex, "");
		result = result.trim();
		if (result != null && !"".equals(result)) {
			result = UnicodeToGBK(result);
			result = result.trim();
		}
		return result;
	}

	public static String UnicodeToGBK(String s) {
		// Splitting on ';' drops every semicolon. A "&#" piece of decimal digits only, e.g.
		// "&#65;", becomes 'A'; any other "&#" piece stays as it is.
		String[] k = s.split(";");
		String rs = "";
		for (int i = 0; i < k.length; i++) {
			int strIndex = k[i].indexOf("&#");
			String newstr = k[i];
			if (strIndex > -1) {
				if (strIndex > 0) {
					String kstr = newstr.substring(0, strIndex);
					rs += kstr;
					newstr = newstr.substring(strIndex);
				}
				if (!newstr.substring(2).matches("[0-9]+")) {
					rs = rs + newstr;
					continue;
				}
				// The char cast keeps the low 16 bits, and a digit run beyond int range makes
				// parseInt throw NumberFormatException to the caller.
				int m = Integer.parseInt(newstr.replace("&#", ""));
				char c = (char) m;
				rs = rs + c;
			} else {
				rs = rs + k[i];
			}

		}
		return rs;
	}
	
	/** 循环向上转型, 获取对象的DeclaredField
	 * @param object : 子类对象
	 * @param fieldName : 父类中的属性名
	 * @return 父类中的属性对象
	 */
	public static Field getDeclaredField(Object object, String fieldName){
		// Returns the nearest declaration, so a subclass field hides a same-named parent one; the
		// loop stops before Object, so Object itself is never searched.
		Field field = null ;
		Class<?> clazz = object.getClass() ;
		for(; clazz != Object.class ; clazz = clazz.getSuperclass()) {
			try {
				field = clazz.getDeclaredField(fieldName) ;
				return field ;
			} catch (Exception e) {
				e.printStackTrace();
				//这里的异常不能往外抛，否则就不会执行clazz = clazz.getSuperclass(),最后就不会进入到父类中了
			}
		}
		return null ;
	}
}
