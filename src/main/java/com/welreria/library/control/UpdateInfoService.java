/*
 * Runs a background service that, while a session is signed in, regularly asks the server for
 * fresh user info and stores it. onCreate builds the API client and one Timer, each start command
 * calls schedule to replace any pending task with a new repeating one, and onDestroy cancels both.
 * A successful reply is saved to the shared user model, and its plate numbers are then copied into
 * the plate number manager.
 */
package com.welreria.library.control;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welreria.library.AppConfigurationManager;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.ResultCode;
import com.welreria.library.api.SessionManager;
import com.welreria.library.api.UpdateInfoQueryResponse;
import com.welreria.library.api.util.PlateNumbersManager;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateInfoService extends Service {

	final String TAG = "UpdateInfoService";
	
	private Timer timer;
	private TimerTask timerTask;

	private IntegraApiClient client;	
	/**
	 * Period in milliseconds, read from the configuration when the service object is built; 5
	 * minutes gives 1000 * 60 * 5 = 300000. Zero or less disables scheduling.
	 */
	private long interval = 1000 * 60 * AppConfigurationManager.getInstance().getConfiguration().getMinutesBeforeUpdate();

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		
		client = new IntegraApiClient(getApplicationContext());
		timer = new Timer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		schedule();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		if (timerTask != null)
			timerTask.cancel();
		timer.cancel();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	/**
	 * Cancelling the old task first stops repeated start commands from stacking polling tasks; the
	 * first run comes one full interval after scheduling, not at once.
	 */
	void schedule() {
		Log.d(TAG, "schedule");
		if (timerTask != null)
			timerTask.cancel();
		if (interval > 0) {
			//init
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own background thread, not on the main thread.
					doRequest();
				}
			};
			//start
			timer.schedule(timerTask, interval, interval);
		}
	}
	
	private void doRequest() {
		Log.d(TAG, "doRequest");
		// Does nothing while signed out; failed requests are ignored and the next tick tries
		// again.
		if (SessionManager.isSignedIn())
			client.updateInfoQuery(new IntegraApiClient.ApiCallback<UpdateInfoQueryResponse>() {

				@Override
				public void callback(UpdateInfoQueryResponse response) {
					if (response.result == ResultCode.OK){
						UserModel.single().saveUserInfo(response);
						mergePlateNumbersData();
					}					
				}

				@Override
				public void error() {
					// nothing to do
				}
			});
	}
	
	private void mergePlateNumbersData(){
		PlateNumbersManager manager = PlateNumbersManager.getInstance(getApplicationContext());
		manager.savePlateNumbers(UserModel.single().getUserInfo().getUserPlateNumbers());
	}

}
