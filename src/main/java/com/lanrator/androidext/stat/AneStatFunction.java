/*
 * Handles "ffiStat" by reading user and game details and reporting them through Stat on a
 * background thread, with no result passed back to ActionScript.
 */
package com.lanrator.androidext.stat;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lanrator.net.Stat;

public class AneStatFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try
		{
			// Expected order is userid, username, mac, then game and server as integers.
			final String userid = args[0].getAsString();
			final String username = args[1].getAsString();
			final String mac = args[2].getAsString();
			final int game = args[3].getAsInt();
			final int server = args[4].getAsInt();
			
			System.out.println("====================================== AneStatFunction call");
			(new Thread() {
				public void run() {
					try {
						Stat stat = new Stat();
						stat.doStat(userid, username, mac, game, server);
					}catch(Exception e){
						System.out.println("====================================== AneStatFunction exption");
						e.printStackTrace();
					}
				}
			}).start();
		}catch(Exception exp)
		{
			exp.printStackTrace();
		}
		return null;
	}

}
