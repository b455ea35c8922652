/*
 * Verifies a "91" channel login, given a user id and a session id, through the configured login
 * server. doCheck wraps company, game, server, userid and sessionid in JSON and encodes it with
 * Crypto.encryptURLParam. It posts the result under cp "91" to serverURL + "login". It then stores
 * the decoded reply's userid, username, session and result in fields. The getters expose those
 * fields, and the fields stay unchanged after a call that takes the error or fallback path.
 */
package com.lanrator.cp.nd;

import com.lanrator.security.Crypto;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.SdkProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Check91Login {
	
	private String result = "not-work";	
	private String userid = "";
	private String username = "";
	private String sid = "";
	
	public Check91Login(){
	}
	
	/**
	 * The parameter userid shadows the field of the same name, so the request uses the caller's
	 * value and the reply's value is stored through this.userid.
	 */
	public boolean doCheck(String userid,String sessionid){
		try{
			String serverURL = SdkProperties.serverURL(); 
			String company = SdkProperties.company();
			String game = SdkProperties.game();	
			String gameServer = SdkProperties.gameServer();
		
			JSONObject jsonObj = new JSONObject();			
			jsonObj.put("company", company);
			jsonObj.put("game", game);
			jsonObj.put("server", gameServer);
			jsonObj.put("userid", userid);
			jsonObj.put("sessionid", sessionid);
				
			Map<String,String> params = new HashMap<String,String>();		
			params.put("cp", "91");
			params.put("company", company);
			params.put("content", Crypto.encryptURLParam(jsonObj.toString()));			
			String jsonString = HttpUtil.postForm(serverURL+"login", params);
			jsonObj = new JSONObject(jsonString);
			if (jsonObj.has("error")){
				result = jsonObj.getString("error");			
			}else if (jsonObj.has("content")){
				jsonString = Crypto.decryptURLParam(jsonObj.getString("content"));
				jsonObj = new JSONObject(jsonString);								
				// Without this., the reply's userid would overwrite only the local argument and
				// getUserId would never reflect the server's answer.
				this.userid = jsonObj.getString("userid");
				username = jsonObj.getString("username");	
				sid = jsonObj.getString("session");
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
		// A JSONException from parsing the reply or reading a missing key lands here as
		// "json-parse", and doCheck returns false.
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
