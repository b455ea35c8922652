/*
 * Sends a login check for the "dl" channel to the configured server and keeps what the reply says
 * for later reading. doCheck builds a JSON object from the SdkProperties settings plus the
 * caller's mid and token, passes it through Crypto.encryptURLParam as the form field content, and
 * posts it to serverURL + "login". The reply holds an error key, a content key whose
 * Crypto.decryptURLParam output supplies userid, username, session and result, or neither. The
 * getters return whatever the last doCheck stored, or the initial values before any call.
 */
package com.lanrator.cp.dl;

import com.lanrator.security.Crypto;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.SdkProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDlLogin {
	
	/**
	 * Starts as "not-work" so getResult has a value before any doCheck; every later outcome
	 * overwrites it.
	 */
	private String result = "not-work";	
	private String userid = "";
	private String username = "";
	private String sid = "";
	
	public CheckDlLogin(){
	}
	
	public boolean doCheck(String mid,String token){
		try{
			String serverURL = SdkProperties.serverURL(); 
			String company = SdkProperties.company();
			String game = SdkProperties.game();	
			String gameServer = SdkProperties.gameServer();
		
			JSONObject jsonObj = new JSONObject();			
			jsonObj.put("company", company);
			jsonObj.put("game", game);
			jsonObj.put("server", gameServer);
			jsonObj.put("mid", mid);
			jsonObj.put("token", token);
			
			Map<String,String> params = new HashMap<String,String>();		
			params.put("cp", "dl");
			params.put("company", company);
			params.put("content", Crypto.encryptURLParam(jsonObj.toString()));			
			String jsonString = HttpUtil.postForm(serverURL+"login", params);
			jsonObj = new JSONObject(jsonString);
			// An error key takes precedence over content, and on this path userid, username and
			// sid keep their values from any earlier call.
			if (jsonObj.has("error")){
				result = jsonObj.getString("error");			
			}
			else if (jsonObj.has("content")){
				jsonString = Crypto.decryptURLParam(jsonObj.getString("content"));
				jsonObj = new JSONObject(jsonString);								
				userid = jsonObj.getString("userid");
				username = jsonObj.getString("username");	
				sid=jsonObj.getString("session");
				result = jsonObj.getString("result");				
				// The session stays out of the log below.
				jsonObj.remove("session");
			}
			else{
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
		// Only the exact string "success" gives true; every catch code and any other reply result
		// gives false.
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
