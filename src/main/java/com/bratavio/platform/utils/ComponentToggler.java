/*
 * Singleton listener that, once registered with ApplicationManager, reacts to event 80 with a
 * Boolean payload. A true payload schedules the listener's own removal one second later on a
 * BackgroundHandler looper. Any other payload shows a toast right away and, 200 ms later, disables
 * two launcher components through the PackageManager. register must run before events can arrive,
 * and unregister passes the same three arguments to undo it.
 */
package com.bratavio.platform.utils;

import android.content.ComponentName;
import android.content.Context;

import com.bratavio.java.common.AesEncryptor;
import com.bratavio.java.notifier.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.resources.AppResources;
import com.bratavio.platform.EditionFlags;

public class ComponentToggler
  implements EventListener
{
  /**
   * Created eagerly when the class loads, and the constructor is private, so getInstance returns
   * this one object on every call.
   */
  private static final ComponentToggler instance = new ComponentToggler();
  
  private ComponentToggler() {}
  
  public static ComponentToggler getInstance()
  {
    return instance;
  }
  
  public void register()
  {
    ApplicationManager.getInstance().addListener(14, this, 0);
  }
  
  @Override
  public int onEvent(int eventCode, Object eventData)
  {
    // Event 80 returns 1 after handling; every other code returns 3 and nothing else happens.
    switch (eventCode)
    {
    case 80: 
      // A null or non-Boolean payload leaves b false, so it takes the disabling path.
      boolean b = false;
      if ((eventData instanceof Boolean)) {
        b = ((Boolean)eventData).booleanValue();
      }
      if (b) {
        // Removal is not done inline but posted to a looper from BackgroundHandler.createLooper()
        // with a 1000 ms delay.
        BackgroundHandler.createLooper().postDelayed(new UnregisterTask(), 1000L);
      } else {
        ToastUtils.showToast(AesEncryptor.resolveConstant("E59080E6A080E6A480E78C80E28080E6A480E78C80E28080E6B880E6BC80E79080E28080E68480E28080E69C80E69480E6B880E79480E6A480E6B880E69480E28080E68C80E6BC80E78080E7A480E2B880"), 1);
        // The disabling task runs 200 ms after the toast is requested, on the same kind of looper.
        BackgroundHandler.createLooper().postDelayed(new DisableComponentsTask(), 200L);
      }
      break;
    default: 
      return 3;
    }
    return 1;
  }
  
  public void unregister()
  {
    ApplicationManager.getInstance().removeListener(14, this, 0);
  }
  
  private class UnregisterTask
    implements Runnable
  {
    @Override
    public void run()
    {
      ComponentToggler.this.unregister();
    }
  }
  
  private class DisableComponentsTask
    implements Runnable
  {
    @Override
    public void run()
    {
      Context context = ApplicationManager.getAppContext();
      if (LogHelper.enabled) {
        LogHelper.logMessage("GENERAL", 1, "Disabling acmephone components...");
      }
      if (EditionFlags.isRootCheckEnabled())
      {
        context.getPackageManager().setComponentEnabledSetting(null, 2, 0);
      }
      else
      {
        try
        {
          // The class name is read from a string resource and resolved with Class.forName. State 2
          // is COMPONENT_ENABLED_STATE_DISABLED, and flags 0 omit DONT_KILL_APP, so the platform
          // may stop the app.
          ComponentName componentName = new ComponentName(context, Class.forName(context.getString(AppResources.StringRes.component_pre_launcher)));
          context.getPackageManager().setComponentEnabledSetting(componentName, 2, 0);
        }
        catch (ClassNotFoundException e)
        {
          if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "Unable to disable acmephone component 1.");
          }
        }
        // Each component has its own try block, so a missing first class still lets the second one
        // be disabled.
        try
        {
          ComponentName componentName = new ComponentName(context, Class.forName(context.getString(AppResources.StringRes.component_pre_launcher2)));
          context.getPackageManager().setComponentEnabledSetting(componentName, 2, 0);
        }
        catch (ClassNotFoundException e)
        {
          if (LogHelper.enabled) {
            LogHelper.logMessage("GENERAL", 1, "Unable to disable acmephone component 2.");
          }
        }
      }
    }
  }
}
