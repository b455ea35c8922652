/*
 * Handles "ffiFeedback" by reading five arguments and sending them through Feedback on a
 * background thread, returning null at once with no result event.
 */
package com.lanrator.androidext.feedback;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lanrator.net.Feedback;

public class AneFeedbackFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		try
		{
			// Expected order is account, player, game, integer server, content; any exception
			// while reading them only prints a trace.
			final String account = args[0].getAsString();
			final String player = args[1].getAsString();
			final String game = args[2].getAsString();
			final int server = args[3].getAsInt();
			final String content = args[4].getAsString();
			
			System.out.println("====================================== AneFeedbackFunction call");
			(new Thread() {
				// Exceptions from the send are printed and otherwise dropped.
				public void run() {
					try {
						System.out.println("====================================== AneFeedbackFunction send: " + content);
						Feedback feedback = new Feedback();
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
