/*
 * Finds and removes spam among the SMS messages that SmsProvider returns. isSpam judges one
 * message by splitting its body into words and checking them against keyword groups and an e-mail
 * pattern. getSpamList runs isSpam over the whole SMS list, and deleteSpam does the same on a
 * background thread, deleting each hit and reporting the outcome to a listener. A class-wide flag
 * stops a second deletion run from starting while one is active.
 */
package com.bratavio.sdk.spam;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.sms.SmsProvider;
import com.bratavio.lib.system.telephony.sms.SmsProvider.SmsContent;
import com.bratavio.sdk.blocker.CallBlockerSdk;
import com.bratavio.sdk.blocker.SmsBatchListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpamManager {
 /**
  * Set to 1 while a deleteSpam thread is working and back to 0 when it ends; it is read and
  * written only inside synchronized (SpamManager.class).
  */
 private static int deleteInProgress=0;
 public static boolean isSpam(SmsContent sms){
     // not a valid spam message if size exceeds 160
	 if(sms.getBody().length()>160)
		 return false;
     boolean spam=false;
     // Commas are dropped and the text is upper-cased, so "Won, 1000" splits into WON and 1000;
     // runs of spaces give empty words, which match nothing.
     String[] qws=sms.getBody().toUpperCase().replace(",", "").split(" ");
     
     int stage=1;
     for(String qw:qws)
     {
       // an exact keyword match advances the stage and skips the e-mail check for this word
       switch(stage){
         // The cases have no break, so a word is tested against its stage's group and then each
         // later group in turn. A word that is not an exact keyword falls through to case 4 and
         // reaches the e-mail check below, whatever the stage. A partial match such as WON1 raises
         // the stage and keeps testing the same word.
         case 1:
        	 //got
        	 if(qw.equals("GOT")||qw.equals("WON")||qw.equals("AWARDED")||qw.equals("CLAIM")||qw.equals("SELECTED")||qw.equals("PAYMENT"))
        	 {
               stage=2;
               continue;
        	 }
        	 else if(qw.contains("GOT")||qw.contains("WON")||qw.contains("AWARDED")||qw.contains("CLAIM")||qw.contains("SELECTED")||qw.contains("PAYMENT"))
        		 stage=2;
         case 2:
          //	 money
        	 if(qw.equals("000")||qw.equals("MILLION")||qw.equals("CRORE")||qw.equals("POUND")||qw.equals("LAKH"))
        	 {
        		 stage=3;
        		 continue;
        	 }
        	 else if(qw.contains("000")||qw.contains("MILLION")||qw.contains("CRORE")||qw.contains("POUND")||qw.contains("LAKH"))
        		 stage=3;
        	 
        	 
         case 3:
        	 // email or call..
        	 if(qw.equals("CLAIM")||qw.equals("GET")||qw.equals("PROMO")||qw.equals("DRAW")||qw.equals("RECEIVE")||qw.equals("SEND")||qw.equals("CONTACT")||qw.equals("EMAIL"))       		 
        	 {
        		 stage=4;
        		 continue;
        	 }
        	 else if(qw.contains("CLAIM")||qw.contains("GET")||qw.contains("PROMO")||qw.contains("DRAW")||qw.contains("RECEIVE")||qw.contains("SEND")||qw.contains("CONTACT")||qw.contains("EMAIL"))       		 
        		 stage=4;
         case 4:
        	 break;
         default:
        	 continue;
       }
       Pattern p = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
       Matcher m = p.matcher(qw);
       if (m.matches()) {
         spam=true;
         if (LogHelper.enabled) {
     		LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "spam message:"+sms.getDate()+":"+sms.getAddress()+":"+sms.getBody());				
     	}
 
       }
     }
     
     
     return spam;

 }
 public static void deleteSpam(SmsBatchListener listener){
	 new Thread(new Runnable() {
	    // Holds the spam messages whose delete returned zero or less, and goes to the listener in
	    // all three outcomes.
	    ArrayList<SmsContent> failedList=new ArrayList<SmsProvider.SmsContent>();
		@Override
		public void run() {
			synchronized (SpamManager.class) {
			// A call made while another run is active logs and returns without calling the
			// listener.
			if(deleteInProgress==1)
			{
				if (LogHelper.enabled) {
		     		LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Spam sms deletion is already in progress");				
		     	}
				return;
			}
			deleteInProgress=1;
			}
			ArrayList<SmsContent> list=SmsProvider.getSmsList(CallBlockerSdk.getContext(), null, null);
			int deleteCount=0;
			int totalspam=0;
			int rst=0;
			int size=list!=null?list.size():0;
			if(size>0)
			{
				for(SmsContent sms:list)
				{
					if(isSpam(sms))
					{
					    totalspam++;
						rst=SmsProvider.deleteSmsById(CallBlockerSdk.getContext(), sms.getId());
						if (LogHelper.enabled) {
				     		LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Spam message deleted:"+rst+":"+sms.getId());				
				     	}						
						if(rst>0){
							deleteCount++;	
						}
						else
						{
							failedList.add(sms);							
						}
							
					}
				}				
		    }
			// This is checked first, so a run that found no spam (0 of 0) reports 1 with an empty
			// list; otherwise 3 of 3 deleted gives 1, 0 of 3 gives 0, and 1 of 3 gives 2.
			if(totalspam==deleteCount)
			{
				if(listener!=null)
					listener.onBatch(1, failedList);
				if (LogHelper.enabled) {
		     		LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "All spam messages deleted.");				
		     	}					
			}
			else if(deleteCount==0)
			{
				if(listener!=null)
					listener.onBatch(0, failedList);
				if (LogHelper.enabled) {
		     		LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Failed to delete spam messages: "+deleteCount);				
		     	}					
			}
			else
			{
				if(listener!=null)
					listener.onBatch(2, failedList);
				if (LogHelper.enabled) {
		     		LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Partially deleted spam messages");				
		     	}					
			}
			synchronized (SpamManager.class) {
				deleteInProgress=0;
			}
			
			
		}
	}).start();

 }
 public static int deleteMessage(int id)
 {
	 if (LogHelper.enabled) {
    		LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Deleting message :"+id);				
    	}	
	 // deleteSpam counts a result above 0 from this provider call as a successful delete.
	 return SmsProvider.deleteSmsById(CallBlockerSdk.getContext(), id);
 }
 public static ArrayList<SmsContent> getSpamList()
 {
	ArrayList<SmsContent> list=new ArrayList<SmsProvider.SmsContent>();
	ArrayList<SmsContent> smsList=SmsProvider.getSmsList(CallBlockerSdk.getContext(), null, null);
	if(smsList!=null&&smsList.size()>0)
	{
		for(SmsContent sms:smsList)
		{
			if(isSpam(sms))
			{				
				list.add(sms);					
			}
		}
	}	
	if (LogHelper.enabled) {
		LogHelper.logMessage("CALL_BLOCKER_ANTI_SPAM", 1, "Getting Spam List:"+list.size());				
	}  
	return list;
 }
}
