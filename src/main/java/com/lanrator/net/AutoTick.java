/*
 * Runs as a background thread that calls Tick.doTick once at start and again after each sleep. The
 * interval in milliseconds comes from the tickInterval property, and an interrupt ends the thread
 * at its next sleep.
 */
package com.lanrator.net;

import com.lanrator.util.SdkProperties;

/**
 * 自动发送协议
 * 
 * 该类每隔定时时间主动触发一个协议向服务器发送定时信息；这个定时信息包含了SDK的保活消息、支付异步通知的地址等
 */
public class AutoTick extends Thread {

	private Tick tick = new Tick();

	/**
	 * 定时触发定时通知；定时间隔读取配置项tickInterval；默认为两分钟
	 */
	public void run() {
		String tickIntervalText = SdkProperties.getProperty("tickInterval");
		int tickInterval = 0;
		try {
			tickInterval = Integer.parseInt(tickIntervalText);
		} catch (Exception e) {
		}
		
		// Missing, unparseable, zero or negative values fall back to 120000 ms, so "30000" gives a
		// 30-second cycle while "abc" or "-5" give two minutes.
		if (tickInterval <= 0) {
			tickInterval = 1000*60*2;
		}
		
		
		while (true) {
			// 定时发送协议
			try {
				
				tick.doTick();
				sleep(tickInterval);
				
			} catch (InterruptedException e) {

				e.printStackTrace();
				return;
			}

		}

	}
}
