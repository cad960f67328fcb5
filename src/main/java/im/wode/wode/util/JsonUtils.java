/*
 * Parses JSON into a bean through JsonDataParse, returning null for the literal text "null"; a
 * null string throws.
 */
package im.wode.wode.util;

public class JsonUtils {
	
    public static <T> T parseJsonBean(String jsonStr,Class<T>clazz) throws Exception{
    	
    	T jsonBean = null;
    	if(!jsonStr.equals("null")){
    		jsonBean = JsonDataParse.createEntity(jsonStr, clazz);
    	}else{
    		return null;
    	}
    	return jsonBean;
    }
    
}
