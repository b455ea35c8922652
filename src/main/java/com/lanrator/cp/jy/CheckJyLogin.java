/*
 * Validates a "jy" channel login made of a uid and a session id by posting them, encoded, to the
 * configured server's login endpoint. doCheck sends cp "jy", company and the encoded JSON as form
 * fields. It parses the reply and, when a content key is present, decodes it to fill userid,
 * username, sid and result. Failures map to fixed result codes rather than exceptions. Callers
 * read the getters after doCheck, because the fields change only inside that call.
 */
package com.lanrator.cp.jy;

import com.lanrator.security.Crypto;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.SdkProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckJyLogin {	
	
	private String result = "not-work";	
	private String userid = "";
	private String username = "";
	private String sid = "";
	
	public CheckJyLogin(){
	}
	
	public boolean doCheck(String uid,String sessionid){
		try{
			String serverURL = SdkProperties.serverURL(); 
			String company = SdkProperties.company();
			String game = SdkProperties.game();	
			String gameServer = SdkProperties.gameServer();
		
			JSONObject jsonObj = new JSONObject();			
			jsonObj.put("company", company);
			jsonObj.put("game", game);
			jsonObj.put("server", gameServer);
			jsonObj.put("uid", uid);
			jsonObj.put("sessionid", sessionid);
				
			Map<String,String> params = new HashMap<String,String>();		
			params.put("cp", "jy");
			params.put("company", company);
			params.put("content", Crypto.encryptURLParam(jsonObj.toString()));			
			String jsonString = HttpUtil.postForm(serverURL+"login", params);
			jsonObj = new JSONObject(jsonString);
			if (jsonObj.has("error")){
				result = jsonObj.getString("error");			
			}
			else if (jsonObj.has("content")){
				jsonString = Crypto.decryptURLParam(jsonObj.getString("content"));
				jsonObj = new JSONObject(jsonString);								
				// getString throws JSONException when a key is missing. For example, if userid is
				// present but username is absent, userid is already updated, username and sid keep
				// older values, and result ends as "json-parse".
				userid = jsonObj.getString("userid");
				username = jsonObj.getString("username");	
				sid = jsonObj.getString("session");
				result = jsonObj.getString("result");				
				// The session stays out of the log below.
				jsonObj.remove("session");
			}
			else{
				// The reply parsed as JSON but had neither error nor content, so a fixed code
				// replaces whatever result held.
				result = "error-response";
			}
			System.out.println(jsonObj.toString());
		}
		catch(java.net.ConnectException e)
	    {
			result = "network-error";
			e.printStackTrace();
	    }
	    catch(IOException e)
	    {
			result = "network-error";
			e.printStackTrace();
	    }
		catch(JSONException e)
		{
			result = "json-parse";
			e.printStackTrace();			
		}
		// Returns false for every failure code, so getResult is the way to tell the cases apart.
		return result.equals("success");
	}
	
	public String getUserId(){
		return userid;
	}
	
	public String getUserName(){
		return username;
	}
	
	public String getSessionId(){
		return sid;
	}
	
	public String getResult(){
		return result;
	}
}
