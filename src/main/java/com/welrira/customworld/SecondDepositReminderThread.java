package com.welrira.customworld;

/**
 * A thread that will display second deposit reminders.
 */
class SecondDepositReminderThread extends Thread {
  
  private boolean keepRunning = true;
  
  SecondDepositReminderThread() {
    
    // If the second deposit reminders object has not yet been created, create it now
    if (Params.secondDepositReminders == null) {
      Params.secondDepositReminders = new SecondDepositReminder();
    }
    
  }
  
  public void cancel() {
    
    // Cancels this thread by setting its keepRunning field to false
    keepRunning = false;
    
  }
  
  public void run() {
    
    // this method gets executed when the thread is started
    while (keepRunning) {
      // Refresh the second deposit reminders list, and show it if there are any jobs to look at, and it has not already been shown.
      Params.secondDepositReminders.refresh(false);
      if ((Params.secondDepositReminders.getNumberOfJobs() > 0) && (!Params.secondDepositReminders.isVisible())) {
        Params.secondDepositReminders.show();
        Params.secondDepositReminders.requestFocus();
      }
      if (keepRunning) {
        try {
          // Sleep for 5 minutes
          sleep(300000);
        } catch (Exception e) {
          break;
        }
      }
    }
    
  }
  
}
