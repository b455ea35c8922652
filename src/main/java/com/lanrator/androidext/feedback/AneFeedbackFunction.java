package com.lanrator.androidext.feedback;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lanrator.net.Feedback;

public class AneFeedbackFunction implements FREFunction {
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {

		try
		{
			final String account = arg1[0].getAsString();
			final String player = arg1[1].getAsString();
			final String game = arg1[2].getAsString();
			final int server = arg1[3].getAsInt();
			final String content = arg1[4].getAsString();
			
			System.out.println("====================================== AneFeedbackFunction call");
			(new Thread() {
				public void run() {
					try {
						System.out.println("====================================== AneFeedbackFunction send: " + content);
						Feedback feedback = new Feedback();
						// No result is reported back; failures are only printed.
						feedback.doFeedback(account, player, game, server, content);
					}catch(Exception e){
						System.out.println("====================================== AneFeedbackFunction exption");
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
