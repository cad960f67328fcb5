/*
 * Extends AjaxParams with a view of its inherited urlParams map as a JSONObject.
 */
package im.wode.wode.util;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyAjaxParams extends AjaxParams{
	public JSONObject getParamsJson(){
		return new JSONObject(urlParams);
	}
}
