/*
 * Picks the user's city on first start by racing a location lookup against a five-second timer.
 * beginFirstInit sets up a LocateResultHandler, broadcasts a locate request and starts InnerTimer,
 * which shows a busy dialog while it sleeps. The handler's background step looks the reported city
 * name up in the area table. If a matching city arrives first, the timer is cancelled and the
 * listener gets its id and name. If the timer runs out instead, the handler is finished and the
 * listener gets INDVATE_ID and null. terminate closes the area table afterwards.
 */
package com.zaltador.square2.activity.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.zaltador.square2.components.CustomProgressDialog;
import com.zaltador.square2.db.dao.AreaDao;
import com.zaltador.square2.service.locate.LocateResultHandler;
import com.zaltador.square2.vo.AreaInfo;

/**
 * 首次初始化时定位城市操作
 */
public class InitByLocateAction
{
	/**
	 * Sent to the listener as the id when no city was found before the timeout.
	 */
	public static final int INDVATE_ID = -1;
	/**
	 * Timeout in milliseconds; the timer sleeps this long before giving up.
	 */
	public static final int MAX_EXEC_TIME = 5 * 1000;
	private final boolean DEBUG = false;
	private final String TAG = "InitByLocateAction";
	
	private Activity activity;
	private OnCompleteListener listener;
	private InnerTimer timer;
	private CustomProgressDialog dialog;
	private LocateResultHandler<AreaInfo> handleResult;
	private AreaDao dao;
	
	public InitByLocateAction(Activity activity)
	{
		this.activity = activity;
		dao = new AreaDao(activity.getApplicationContext());
	}

	public void beginFirstInit(OnCompleteListener listener)
	{
		this.listener = listener;
		startLocate();
		
		timer = new InnerTimer();
		// The pool, not the serial queue: the lookup's own tasks must not wait behind the timer.
		timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Closes the area table that onBackgroundDoing reads, so it belongs after the lookup is over.
	 */
	public void terminate()
	{
		dao.close();
	}

	/**
	 * 发送定位消息
	 */
	private void startLocate()
	{
		handleResult = new LocateResultHandler<AreaInfo>(activity);
		handleResult
				.setListener(new LocateResultHandler.HandleListener<AreaInfo>()
				{
					@Override
					public AreaInfo onBackgroundDoing(String currentCity)
					{
						// Runs off the UI thread; a null city name skips the table lookup and
						// yields no city.
						return (currentCity != null) ? dao.getCityByName(currentCity) : null;
					}
					
					@Override
					public void onReceive(String currentCity)
					{
						
					}

					@Override
					public void onComplete(AreaInfo cityInfo)
					{
						// A city name with no table match is ignored here, leaving the timer to
						// run out and report INDVATE_ID.
						if(cityInfo != null && listener != null)
						{
							// cancel(true) interrupts the sleep, and a cancelled AsyncTask runs
							// onCancelled instead of onPostExecute, so the dialog closes and the
							// fallback call never fires.
							if(timer.getStatus() == AsyncTask.Status.RUNNING)
							{
								timer.cancel(true);
							}
							
							listener.onComplete(cityInfo.getId(), cityInfo.getName());
						}
					}
				});
		handleResult.onStart();
		activity.sendBroadcast(new Intent("square.intent.action.RequestLocate"));
	}
	
	protected void showBusyDialog(String msg)
	{
		dialog = CustomProgressDialog.createCustomDialog(activity);
		// Not cancelable, so the user cannot close it while waiting; only dimissDialog removes it.
		dialog.setCancelable(false);
		dialog.setContentMsg(msg);
		dialog.show();
	}
	
	protected void dimissDialog()
	{
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	private class InnerTimer extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			showBusyDialog("初始化中...");
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Cut short by cancel(true) when a city is found; the interruption is only logged
				// and the task ends.
				Thread.sleep(MAX_EXEC_TIME);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			dimissDialog();
			// Time is up: the result handler is finished and flagged before the listener is told
			// that no city was found.
			handleResult.onFinish();
			handleResult.setFinish(true);
			if(!isCancelled() && listener != null)
				listener.onComplete(INDVATE_ID, null);
		}

		@Override
		protected void onCancelled()
		{
			dimissDialog();
		}
	}
	
	interface OnCompleteListener
	{
		/**
		 * 异步执行后回掉
		 * @param id 选中城市id，取消选择返回-1
		 * @param name 选中城市名称，取消选择返回null
		 */
		void onComplete(int id, String name);
	}
}
