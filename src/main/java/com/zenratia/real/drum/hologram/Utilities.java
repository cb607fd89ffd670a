package com.zenratia.real.drum.hologram;

public class Utilities {
	/**
	 * Function to convert milliseconds time to Timer Format Hours:Minutes:Seconds
	 * */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		   int hours = (int)( milliseconds / (1000*60*60));
		   // Minutes are zero-padded only after hours: 3,725,000 ms gives "1:02:05" and 65,000 ms
		   // gives "1:05".
		   int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		   int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":" + (minutes < 10 ? "0" : "");
		}

		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}
	
	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;

		 // Both values are cut to whole seconds first: 45,500 of 180,000 ms becomes 45/180, giving
		 // 25. A total under one second gives 0.
		 currentDuration = (int) (currentDuration / 1000);
		 totalDuration = (int) (totalDuration / 1000);
		 if (totalDuration == 0) {
			 return 0;
		 }

		// calculating percentage
		percentage =(((double)currentDuration)/totalDuration)*100;

		// return percentage
		return percentage.intValue();
	}

	/**
	 * Function to change progress to timer
	 * @param progress -
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {
		// Only whole seconds count: progress 25 of 180,500 ms gives 45,000 ms.
		totalDuration = totalDuration / 1000;
		int currentDuration = 0;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);
		// return current duration in milliseconds
		return currentDuration * 1000;
	}
}
