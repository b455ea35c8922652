/*
 * Checks an "sid" login value for the "gl" channel against the configured server and holds the
 * outcome in its fields. doCheck puts company, game, server and the given sid into a JSON object
 * and encodes it with Crypto.encryptURLParam. It posts the encoded object with cp "gl" to
 * serverURL + "login". It then reads the reply's error or content key. The user fields and result
 * are set by doCheck and read afterwards through the getters, so one instance carries the state of
 * its latest check.
 */
package com.lanrator.cp.gl;

import com.lanrator.security.Crypto;
import com.lanrator.util.HttpUtil;
import com.lanrator.util.SdkProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckGlSid {
	
	private String result = "not-work";	
	private String userid = "";
	private String username = "";
	private String sid = "";
	
	public CheckGlSid(){
	}
	
	public boolean doCheck(String sid){
		try{
			String serverURL = SdkProperties.serverURL(); 
			String company = SdkProperties.company();
			String game = SdkProperties.game();	
			String gameServer = SdkProperties.gameServer();
		
			JSONObject jsonObj = new JSONObject();			
			jsonObj.put("company", company);
			jsonObj.put("game", game);
			jsonObj.put("server", gameServer);
			jsonObj.put("sid", sid);
			
			Map<String,String> params = new HashMap<String,String>();		
			params.put("cp", "gl");
			params.put("company", company);
			params.put("content", Crypto.encryptURLParam(jsonObj.toString()));			
			String jsonString = HttpUtil.postForm(serverURL+"login", params);
			jsonObj = new JSONObject(jsonString);
			// Each error text becomes result verbatim. For example, {"error":"bad-sid"} leaves
			// result as "bad-sid" and makes doCheck return false.
			if (jsonObj.has("error")){
				result = jsonObj.getString("error");			
			}
			else if (jsonObj.has("content")){
				jsonString = Crypto.decryptURLParam(jsonObj.getString("content"));
				jsonObj = new JSONObject(jsonString);								
				userid = jsonObj.getString("userid");
				username = jsonObj.getString("username");	
				// The parameter named sid shadows the field, so this.sid is required here; a bare
				// sid would only reassign the local argument and getSessionId would keep returning
				// the old value.
				this.sid=jsonObj.getString("session");
				result = jsonObj.getString("result");				
				// The session stays out of the log below.
				jsonObj.remove("session");
			}
			else{
				result = "error-response";
			}
			// Prints the decrypted reply, without its session, when content was present, otherwise the
			// raw response.
			System.out.println(jsonObj.toString());
		}
		catch(java.net.ConnectException e)
	    {
			result = "network-error";
			// ConnectException is a subclass of IOException and is caught first; both lead to
			// "network-error".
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
