package com.welrira.customworld;

class MyTaskRemindersThread extends Thread
{
	private boolean keepRunning = true;
	
	MyTaskRemindersThread()
	{
		if (Params.myTaskReminders == null)
		{
			Params.myTaskReminders = new MyTasks((byte) 1);
		}
	}

	public void cancel()
	{
		keepRunning = false;
	}
	
	public void run()
	{
		while (keepRunning)
		{
			Params.myTaskReminders.refresh(false);
			
			// Check for tasks to remind about.  If there are tasks
			// to display bring the tasks window to the front.
			if (Params.myTaskReminders.getNumberOfTasks() > 0)
			{
				if (!Params.myTaskReminders.isVisible())
				{
					Params.myTaskReminders.show();
					Params.myTaskReminders.requestFocus();
				}
			}

			if (!keepRunning)
			{
				break;
			}
			
			// Take a nap...
			
			try
			{
				MyTaskRemindersThread.sleep(100);
			}
			catch (Exception e)
			{
				break;
			}
		}
	}
}
