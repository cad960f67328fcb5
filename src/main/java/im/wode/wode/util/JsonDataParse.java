/*
 * Converts JSON text to an instance of the given class with one shared Gson; any parse error is
 * printed and yields null rather than an exception.
 */
package im.wode.wode.util;

import com.google.gson.Gson;

public class JsonDataParse {
	private static Gson gson = new Gson();
	/**
	 * 根据服务器返回的Json数据创建对应的对象
	 * 
	 * @param jsonData
	 * @return
	 */
	public static <T> T createEntity(String jsonData, Class<T> clazz)
			throws Exception {
		T t = null;
		try {
			t = gson.fromJson(jsonData, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			t = null;
		}
		return t;
	}

}
