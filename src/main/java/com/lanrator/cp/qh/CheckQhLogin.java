/*
 * Checks a "qh" channel token against the configured login server and remembers what the server
 * returned. doCheck places the token under the key "sid" with company, game and server, encodes
 * that JSON with Crypto.encryptURLParam, and posts it with cp "qh". A reply with content is
 * decoded to fill userid, username, sid and result. An error key copies its text into result, and
 * anything else gives "error-response". Callers must run doCheck before the getters mean anything
 * beyond their initial values.
 */
package com.lanrator.cp.qh;

import com.lanrator.security.Crypto;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.SdkProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckQhLogin {
	
	private String result = "not-work";	
	private String userid = "";
	private String username = "";
	private String sid = "";
	
	public CheckQhLogin(){
	}
	
	public boolean doCheck(String token){
		try{
			String serverURL = SdkProperties.serverURL(); 
			String company = SdkProperties.company();
			String game = SdkProperties.game();	
			String gameServer = SdkProperties.gameServer();
		
			JSONObject jsonObj = new JSONObject();			
			jsonObj.put("company", company);
			jsonObj.put("game", game);
			jsonObj.put("server", gameServer);
			// The request key is "sid" even though the argument is the token; the returned session
			// arrives separately under "session" and is stored in the sid field.
			jsonObj.put("sid", token);
				
			Map<String,String> params = new HashMap<String,String>();		
			params.put("cp", "qh");
			params.put("company", company);
			params.put("content", Crypto.encryptURLParam(jsonObj.toString()));			
			String jsonString = HttpUtil.postForm(serverURL+"login", params);
			jsonObj = new JSONObject(jsonString);
			// When the error key is present, result takes its text, so doCheck is true only if the
			// server literally sent "success" as the error value.
			if (jsonObj.has("error")){
				result = jsonObj.getString("error");			
			}
			else if (jsonObj.has("content")){
				jsonString = Crypto.decryptURLParam(jsonObj.getString("content"));
				jsonObj = new JSONObject(jsonString);								
				userid = jsonObj.getString("userid");
				username = jsonObj.getString("username");	
				sid = jsonObj.getString("session");
				result = jsonObj.getString("result");				
				// The session stays out of the log below.
				jsonObj.remove("session");
			}
			else{
				result = "error-response";
			}
			// Logs whichever object is current, which is the decrypted reply without its session when
			// content was read.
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
		// Every catch path sets a code other than "success", so no exception escapes as true.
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
