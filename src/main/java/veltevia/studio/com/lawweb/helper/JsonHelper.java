package veltevia.studio.com.lawweb.helper;

import com.alibaba.fastjson.JSONObject;

/**
 * 
 * @ClassName: JsonHelper
 * @Description: Json序列化和反序列化
 */
public class JsonHelper {

	/**
	 * 
	 * @Title: Serialze
	 * @Description:序列化为json字符串
	 * @param object
	 * @return String    返回类型
	 */
	public static String Serialze(Object object)
	{
		// Uses fastjson's default settings, so fields whose value is null are left out of the
		// string.
		return JSONObject.toJSONString(object);
	}
	
	/**
	 * 
	 * @Title: DeSerialze
	 * @Description:将json字符串反序列化为JsonObject对象
	 * @param jsonStr
	 * @return JSONObject    返回类型
	 */
	public static JSONObject DeSerialze(String jsonStr)
	{
		return JSONObject.parseObject(jsonStr);
	}
	
}
