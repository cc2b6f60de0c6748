package com.bratavio.platform.utils;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.bratavio.java.common.AesEncryptor;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.antitheft.util.OptimizeStub;
import com.bratavio.platform.build.DebugFlags;

/**
 * Handler running on its own background looper thread
 * 
 *
 */

public class MainHandler extends Handler
{
    /**
     * Each constructor starts its own looper thread, and messages are handled on that thread.
     */
    public MainHandler()
    {
        super(createLooper());
    }

    public MainHandler(String threadName)
    {
        super(createNamedLooper(threadName));
    }

    @Override
    protected void finalize() throws Throwable
    {
    	super.finalize();
        // Quitting the looper lets the thread end once this handler is collected.
        if (getLooper().getThread().isAlive())
       {
            getLooper().quit();
       }
    }

    private static Looper createLooper()
    {

    	return new LooperThread().getLooper();

    }

    private static Looper createNamedLooper(String threadName)
    {

    	return new LooperThread(threadName).getLooper();

    }

    @Override
    public void handleMessage(Message msg)
    {

    	switch(msg.what)
        {
        case 2000:
        	if(OptimizeStub.isEnabled()){

        	// Shown only while OptimizeStub is enabled. String concatenation turns a null obj into
        	// "null".
        	Toast.makeText(ApplicationManager.getAppContext(), ""+msg.obj, Toast.LENGTH_LONG).show();}
        	break;
        case 5000:
        	// The check runs on an AsyncTask worker, and the result comes back on the main thread.
        	new FileCheckTask().execute();

        	break;
        case 6000:
        	ApplicationManager.getAppContext().getPackageManager().setComponentEnabledSetting(null,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        	break;

        }
    }

    

    class FileCheckTask extends AsyncTask<Void, Void, Boolean>
    {
		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean pkgCheckResult = runFileCheck(params);
			return pkgCheckResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

	    protected Boolean runFileCheck(Void... params)
	    {
			// Debug builds skip verification and report the package as valid.
			boolean isPkgCheckValid = true;
			//Noncompliance needs to be sent to the core, getting handles for that
			if(DebugFlags.DEBUG == false) {
				String caller = ApplicationManager.getAppContext().getPackageCodePath();
				String destination = ApplicationManager.getAppContext().getPackageName();
				isPkgCheckValid = SignatureVerifier.getInstance().verifyPackage(caller, destination);
				// The result is kept under "fileCheckValue" in the "Mobsec" preferences. commit
				// writes it before this method returns.
				SharedPreferences.Editor editor = ApplicationManager.getAppContext().getSharedPreferences("Mobsec", 0).edit();
				editor.putBoolean("fileCheckValue", isPkgCheckValid);
				editor.commit();
			}
			return Boolean.valueOf((isPkgCheckValid));
	    }

	    protected void handleResult(Boolean pkgCheckResult)
	    {
	    	super.onPostExecute(pkgCheckResult);
	        // Never null, because runFileCheck always returns a boxed value.
	        if (!pkgCheckResult.booleanValue())
	        {
	        	//Display toast message
	        	ToastUtils.makeToast(AesEncryptor.resolveConstant("E59080E6A080E6A480E78C80E28080E6A480E78C80E28080E6B880E6BC80E79080E28080E68480E28080E69C80E69480E6B880E79480E6A480E6B880E69480E28080E68C80E6BC80E78080E7A480E2B880"), Toast.LENGTH_LONG);
	        	//Send notification to core
		        ApplicationManager.getInstance().dispatchEvent(10, MainHandler.this, 56);
	        }

	    }
     }

     

	private static final class LooperThread extends Thread
	{

		/**
		 * Counts every LooperThread, named or not. An unnamed one takes the count as suffix: after
		 * one named and one unnamed, it is "BackgroundHandler2".
		 */
		private static int threadCount = 0;
		private Looper looper;
		private Object lock;

		public LooperThread()
		{
			lock = new Object();
			threadCount++;
			setName("BackgroundHandler"+threadCount);
			// start blocks until run has created the looper, so getLooper is non-null once
			// construction ends.
			start();
		}

		public LooperThread(String threadName)
		{
			super(threadName);
			lock = new Object();
			threadCount++;
			start();
		}

		public Looper getLooper()
		{
			return looper;

		}

		@Override
		public void start()
		{
			synchronized (lock)
			{

				super.start();
				
				// The loop guards against spurious wakeups. Interrupts are ignored and waiting
				// continues.
				while (looper == null)
				{
					try
					{
						lock.wait();
					} catch (InterruptedException intex)
					{
						
					}
				}

			}

		}

		@Override
		public void run()
		{
			synchronized (lock)
			{
				Looper.prepare();
				looper = Looper.myLooper();
				
				lock.notifyAll();
			}
			
			
			// Looper.loop blocks until quit, so it must run after leaving the lock; otherwise
			// start could never wake.
			Looper.loop();
			

		}

	}
}
