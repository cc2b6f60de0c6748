/*
 * Reads per-slot telephony values for up to two SIM slots (IMEI, IMSI, SIM state, phone type,
 * network type, operator, network and SIM country ISO codes, subscription ids) and caches them in
 * static fields that the instance getters read. getInstance resolves the TelephonyManager and its
 * runtime class, then loadVitalInfo runs the load methods in a fixed order. Each load tries a list
 * of method names by reflection for slotZero and slotOne, then per-slot managers from
 * getDefaultManagerBySlot, then the single manager. The method name that worked is stored in the
 * "Mobsec_Telephony" preferences under a key per value, so later runs try only that name. The
 * dual-SIM flag and the chosen service name are stored there too.
 */
package com.bratavio.lib.system.telephony;

import com.bratavio.lib.logging.LogHelper;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;


import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * All data lives in static fields, so the object returned by getInstance is only a handle for the
 * getters; every instance method reads the same shared state.
 */
public final class TelephonyInfo
{
	/**
	 * Checked failure raised by the slot lookups when a candidate method cannot be resolved or
	 * invoked; the message is the method name, and each load loop catches it and moves to the next
	 * candidate.
	 */
	private static class TelephonyLookupException extends Exception
	{
		public TelephonyLookupException(String str)
		{
			super(str);
		}
	}

	/** SIM id of the second slot, for sending through the other SIM. */
	public static final int ALTERNATE_SIM = 1;

	/**
	 * Private so that the only instance is the one getInstance creates.
	 */
	private TelephonyInfo()
	{
	}

	/**
	 * Stores the application context and may change the slot numbers on every call, but builds the
	 * instance and loads data only while instance is null. After resetTelephony, or after a
	 * SecurityException in loadVitalInfo, the next call loads everything again.
	 */
	public static TelephonyInfo getInstance(Context ctx)
	{
		// The application context is kept instead of the caller's context so that the static field
		// is not tied to one component.
		context = ctx.getApplicationContext();

		// get Slot Values
		if (Build.MANUFACTURER.equals("HTC") && !Build.MODEL.equals("HTC Desire 516 dual sim")
				&& !Build.MODEL.equals("HTC Desire 326G dual sim"))
		{
			// Inside this manufacturer check, with the two listed models excluded, the slot
			// arguments passed to the per-slot methods become 1 and 5 instead of 0 and 1. The
			// check runs before the null test, so it also applies when the instance already
			// exists.
			slotZero = 1;
			slotOne = 5;
		}

		if (instance == null)
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 3,
						"TelephonyInfo: getInstance() is null so fetching details again");
			}

			// The instance is assigned before loading so that loadVitalInfo, called below, sees a
			// non-null instance and runs the loads instead of calling back into getInstance.
			instance = new TelephonyInfo();
			// The "phone" key holds the system service name to use; it stays empty until a
			// dual-SIM probe below stores "phone_msim", so the first run falls back to "phone".
			String telephonyServiceConst = getStoredValue("phone");

			if (telephonyServiceConst.equals(""))
			{
				telephonyServiceConst = "phone";
			}

			telephonyManager = (TelephonyManager) context.getSystemService(telephonyServiceConst);

			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: getInstance() got TelephonyManager = " + telephonyManager);
			}

			// Without a manager the bare instance is returned with every value still empty, and no
			// load runs.
			if (telephonyManager == null)
				return instance;

			try
			{
				// Uses the class of the runtime manager object, which may be a subclass, so
				// reflective lookups also see methods that only that class declares.
				telephonyClass = Class.forName(telephonyManager.getClass().getName());
				// Cached for loadSubscriptionIds and getDefaultDataSubscriberId; if the class is
				// not found it stays null and both methods try to load it again.
				subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");

				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 1,
									"TelephonyInfo: getInstance()  got SubscriptionManager = "
									+ subscriptionManagerClass);
				}
			}
			catch (ClassNotFoundException ignore)
			{
			}

			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: getInstance() telephonyServiceConst = "
								+ telephonyServiceConst + " : class = " + telephonyClass.getName());
			}

			// First full load against the standard manager; isDualSimSupported inside it may set
			// the stored is_dual_sim flag to true.
			loadVitalInfo(context);

			/*
			 * if dualsim is not set,check if msim tm
			 * exists and override
			 */
			if (!NumberChecks.readBoolean(context, "Mobsec_Telephony", "is_dual_sim", false))
			{
				// Runs only when the first load did not flag dual SIM, and probes the "phone_msim"
				// service as a second source. Any exception from getSystemService is logged and
				// treated like a null result.
				Object mSimTel = null;

				try
				{
					mSimTel = context.getSystemService("phone_msim");
				}
				catch (Exception ex)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
								"TelephonyInfo: getInstance() Exception:" + ex);
					}
				}

				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 1,
							"TelephonyInfo: getInstance() mSimTel = " + mSimTel);
				}

				if (mSimTel != null)
				{
					// If the service is itself a TelephonyManager it replaces the default manager.
					// Otherwise usesMsimService sends every later reflective invoke to that
					// service object instead of telephonyManager.
					if (mSimTel instanceof TelephonyManager)
					{
						telephonyManager = (TelephonyManager) mSimTel;
					}
					else
					{
						usesMsimService = true;
					}

					// Clearing the stored IMSI method name lets the second load try IMSI
					// candidates again instead of only the name found with the first manager.
					setStoredValue("IMSI", "");

					try
					{
						// Switches the reflective search to MSimTelephonyManager when that class
						// exists; if it is missing, the class resolved above is kept.
						telephonyClass = Class
								.forName("android.telephony.MSimTelephonyManager");
					}
					catch (ClassNotFoundException ignore)
					{
					}

					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
								"TelephonyInfo: telephonyClass = " + telephonyClass.getName());
					}

					// Second full load against the new manager or class. loadVitalInfo clears all
					// cached values first, so nothing from the first load survives.
					loadVitalInfo(context);

					// The service name is saved for later getInstance calls only when this load
					// flags dual SIM and the service was a TelephonyManager. In the other case the
					// service object is reached again through getSystemService on each call.
					if (NumberChecks.readBoolean(context, "Mobsec_Telephony", "is_dual_sim", false)
							&& !usesMsimService)
					{
						setStoredValue("phone", "phone_msim");
					}
				}
			}
		}

		return instance;
	}

	/**
	 * Returns false only when a load is already running, which also stops re-entry. With no
	 * instance it delegates to getInstance, which creates the instance and then calls back here to
	 * do the actual loading.
	 */
	public static boolean loadVitalInfo(Context ctx)
	{
		boolean ret = false;
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 3,
					"TelephonyInfo: getVitalInfo()");
		}

		if (!vitalInfoInProgress)
		{
			if (instance == null)
			{
				getInstance(ctx);
				ret = true;
			}
			else
			{
				context = ctx.getApplicationContext();
				// A plain static flag, set for the whole sequence and cleared on both the normal
				// and the SecurityException path.
				vitalInfoInProgress = true;

				// Empties every cached value first, so a value that a lookup no longer finds does
				// not carry over from an earlier load.
				clearCachedInfo();
				try
				{
					// The order matters. Subscription ids come first because getSimInfoBySlot
					// passes subId1 and subId2 instead of the slot number for non-state lookups.
					// IMEIs and IMSIs must exist before isDualSimSupported reads them. Phone types
					// load before operators because setDefaultNetworkOperatorNames reads
					// phoneType1 and phoneType2.
					loadSubscriptionIds();
					loadImeis();
					loadImsis();
					loadSimStates();
					loadPhoneTypes();
					loadNetworkTypes();
					loadOperatorNames();
					loadNetworkCountryIsos();
					loadSimCountryIsos();
					loadMobileNumbers();

					// Only a true result is written. Nothing in this class writes false, so once
					// set the flag stays set until resetTelephonyData clears the preferences.
					boolean temp = isDualSimSupported();
					if (temp)
						NumberChecks.writeBoolean(context, "Mobsec_Telephony", "is_dual_sim", true);
				}
				catch (SecurityException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
								"TelephonyInfo: getVitalInfo() SecurityException:" + e);
					}

					// On a permission failure the instance is dropped and the flag cleared before
					// rethrowing, so the next getInstance call starts a full load instead of
					// keeping half-filled values.
					instance = null; // reset instance
					vitalInfoInProgress = false;
					throw e;
				}

				vitalInfoInProgress = false;

				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Resets every per-slot value to an empty string. The manager, the reflected classes,
	 * usesMsimService and the slot numbers are kept.
	 */
	private static void clearCachedInfo()
	{
		imei1 = "";
		imei2 = "";
		imsi1 = "";
		imsi2 = "";
		operator1 = "";
		operator2 = "";
		mobileNumber1 = "";
		mobileNumber2 = "";
		simState1 = "";
		simState2 = "";
		subId1 = "";
		subId2 = "";
		networkIso1 = "";
		networkIso2 = "";
		simIso1 = "";
		simIso2 = "";
		phoneType1 = "";
		phoneType2 = "";
		networkType1 = "";
		networkType2 = "";
	}

	/**
	 * Calls a one-argument static method on SubscriptionManager with slotZero and then slotOne,
	 * and keeps the first element of each returned array. Both long[] and int[] return types are
	 * handled.
	 */
	@SuppressWarnings("deprecation")
	private static void loadSubscriptionIds()
	{
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 3,
					"TelephonyInfo: getSubscriberIds()");
		}

		if (subscriptionManagerClass == null)
		{
			try
			{
				subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
			}
			catch (ClassNotFoundException ignore)
			{
			}
		}

		if (subscriptionManagerClass != null)
		{
			Method method = null;

			// A name saved by an earlier successful run replaces the static candidate array, so
			// for the rest of the process only that name is tried.
			String subIdMethodName = getStoredValue("SUBSCRIBER_ID");
			if (!NumberChecks.isEmpty(subIdMethodName))
			{
				subIdMethodNames = new String[] { subIdMethodName };
			}
			for (String subIdMethod : subIdMethodNames)
			{
				try
				{
					// Matching is by substring of Method.toString() with exactly one parameter. A
					// longer name that contains the candidate can therefore match, and the first
					// hit in getMethods order wins.
					method = findOneArgMethod(subIdMethod, subscriptionManagerClass);

					if (method != null)
					{
						if (LogHelper.enabled)
						{
							LogHelper.logMessage("TELEPHONY", 1,
									"TelephonyInfo: got subId Method = " + method.toGenericString());
						}

						long[] longSubIds1 = null;
						long[] longSubIds2 = null;
						int[] intSubIds1 = null;
						int[] intSubIds2 = null;

						Class<?> returnType = method.getReturnType();

						// For an array return type the component type decides the cast; for
						// example, long[] takes the Long.TYPE branch.
						if (returnType != null && returnType.isArray())
						{
							returnType = returnType.getComponentType();
						}

						if (returnType != null && returnType.equals(Long.TYPE))
						{
							// The Class object is passed as the receiver, which Method.invoke
							// ignores for static methods; a non-static match would fail and be
							// logged by the generic catch.
							longSubIds1 = (long[]) method
									.invoke(subscriptionManagerClass, slotZero);
							longSubIds2 = (long[]) method.invoke(subscriptionManagerClass, slotOne);
							if (longSubIds1 != null && longSubIds1.length != 0)
							{
								// Only element 0 is used; for example, long[]{3} gives subId1 "3",
								// and a null or empty array leaves subId1 empty.
								subId1 = "" + longSubIds1[0];
							}
							else
							{
								if (LogHelper.enabled)
								{
									LogHelper.logMessage("TELEPHONY", 1,
											"TelephonyInfo: Sub ids 1 are null or empty");
								}
							}

							if (longSubIds2 != null && longSubIds2.length != 0)
							{
								subId2 = "" + longSubIds2[0];
							}
							else
							{
								if (LogHelper.enabled)
								{
									LogHelper.logMessage("TELEPHONY", 1,
											"TelephonyInfo: Sub ids 2 are null or empty");
								}
							}
						}
						else if (returnType != null && returnType.equals(Integer.TYPE))
						{
							intSubIds1 = (int[]) method.invoke(subscriptionManagerClass, slotZero);
							intSubIds2 = (int[]) method.invoke(subscriptionManagerClass, slotOne);
							if (intSubIds1 != null && intSubIds1.length != 0)
							{
								subId1 = "" + intSubIds1[0];
							}
							else
							{
								if (LogHelper.enabled)
								{
									LogHelper.logMessage("TELEPHONY", 1,
											"TelephonyInfo: Sub ids 1 are null or empty");
								}
							}

							if (intSubIds2 != null && intSubIds2.length != 0)
							{
								subId2 = "" + intSubIds2[0];
							}
							else
							{
								if (LogHelper.enabled)
								{
									LogHelper.logMessage("TELEPHONY", 1,
											"TelephonyInfo: Sub ids 2 are null or empty");
								}
							}
						}

						// Saves the name and stops at the first candidate that yields either
						// slot's id; if both stay empty, the next name is tried.
						if (!NumberChecks.isEmpty(subId1) || !NumberChecks.isEmpty(subId2))
						{
							setStoredValue("SUBSCRIBER_ID", subIdMethod);
							break;
						}
					}
				}
				catch (InvocationTargetException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
										"TelephonyInfo: getSubscriberIds(): InvocationTargetException: "
												+ e);
					}
				}
				catch (SecurityException e)
				{
					// Rethrown so that loadVitalInfo can reset the instance; every other failure
					// only logs and moves to the next candidate.
					throw e;
				}
				catch (Exception e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
								"TelephonyInfo: getSubscriberIds(): Exception: " + e);
					}
				}
			}
		}

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1, "TelephonyInfo: Got subIds : "
					+ subId1 + "," + subId2);
		}
	}

	/**
	 * Three tiers: candidate names by reflection, then per-slot managers, then the single manager.
	 * A stored "getDefaultManager" skips the first tier entirely.
	 */
	private static void loadImeis()
	{
		// check from shared preference first
		String imeisFromPrefs = getStoredValue("IMEI");

		if (!imeisFromPrefs.equalsIgnoreCase("getDefaultManager"))
		{
			if (!NumberChecks.isEmpty(imeisFromPrefs))
			{
				imeiMethodNames = new String[] { imeisFromPrefs };
			}

			for (String imeiMethod : imeiMethodNames)
			{
				try
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
										"TelephonyInfo: Trying to get IMEI with method : "
												+ imeiMethod);
					}

					// Passes the raw slot number, not a subscription id. A result only overwrites
					// imei1 or imei2 when it is non-empty, so a failed slot keeps what an earlier
					// candidate found.
					String firstIMEInew = getDeviceIdBySlot(context, imeiMethod, slotZero);
					if (!NumberChecks.isEmpty(firstIMEInew))
						imei1 = firstIMEInew;

					String secondIMEInew = getDeviceIdBySlot(context, imeiMethod, slotOne);
					if (!NumberChecks.isEmpty(secondIMEInew))
						imei2 = secondIMEInew;

					// One non-empty slot is enough to count the candidate as successful and save
					// its name.
					if (!NumberChecks.isEmpty(imei1) || !NumberChecks.isEmpty(imei2))
					{
						// Save successful method name to
						// preferences for future use
						setStoredValue("IMEI", imeiMethod);
						break;
					}
				}
				catch (TelephonyLookupException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
								"TelephonyInfo: getDeviceIdentifiers() Exception:" + e);
					}
				}
			}
		}

		// Second tier; it asks getDefaultManagerBySlot for the literal slots 0 and 1, not slotZero
		// and slotOne.
		if (NumberChecks.isEmpty(imei1) && NumberChecks.isEmpty(imei2))
		{
			// try loading the imeis from default telephonyManager object
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: Trying to get IMEI with default manager");
			}

			try
			{
				TelephonyManager tm1 = getDefaultManagerBySlot(0);
				if (tm1 != null)
				{
					// A null tm1 leaves imei1 unchanged; getDeviceId itself may return null.
					imei1 = tm1.getDeviceId();
				}

				TelephonyManager tm2 = getDefaultManagerBySlot(1);
				if (tm2 != null)
				{
					imei2 = tm2.getDeviceId();
				}

				if (!NumberChecks.isEmpty(imei1) || !NumberChecks.isEmpty(imei2))
				{
					setStoredValue("IMEI", "getDefaultManager");
				}
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 5,
							"TelephonyInfo: getDeviceIdentifiers() using default exception: " + e);
				}
			}
		}

		// Last tier: fills only imei1 from the single manager, so imei2 stays empty. A
		// SecurityException from this call is not caught and propagates to loadVitalInfo.
		if (NumberChecks.isEmpty(imei1) && NumberChecks.isEmpty(imei2) && telephonyManager != null)
		{
			// if still not set
			imei1 = telephonyManager.getDeviceId();
		}

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1,
					"TelephonyInfo: Got Imei : " + imei1 + "," + imei2);
		}
	}

	/**
	 * Same three tiers as loadImeis, but isStateInfo is true, so the raw slot number is passed
	 * even when a subscription id is known. Values are SIM_STATE_* ints as text.
	 */
	private static void loadSimStates()
	{
		String simStateMethod = getStoredValue("SIM_STATE");

		if (!simStateMethod.equalsIgnoreCase("getDefaultManager"))
		{
			if (!NumberChecks.isEmpty(simStateMethod))
				simStateMethodNames = new String[] { simStateMethod };
			for (String method : simStateMethodNames)
			{
				try
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
								"TelephonyInfo: Trying to get SIM state with method : " + method);
					}

					String firstSimStatenew = getSimInfoBySlot(context, method, slotZero, true);
					if (!NumberChecks.isEmpty(firstSimStatenew))
						simState1 = firstSimStatenew;

					String secondSimStatenew = getSimInfoBySlot(context, method, slotOne, true);
					if (!NumberChecks.isEmpty(secondSimStatenew))
						simState2 = secondSimStatenew;

					if (!NumberChecks.isEmpty(simState1) || !NumberChecks.isEmpty(simState2))
					{
						setStoredValue("SIM_STATE", method);
						break;
					}
				}
				catch (TelephonyLookupException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
								"TelephonyInfo: getSimStates() exception: " + e);
					}
				}
			}
		}

		if (NumberChecks.isEmpty(simState1) && NumberChecks.isEmpty(simState2))
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: Trying to get state with default manager");
			}

			// The methods failed so try to get the info from
			// the
			// default TelephonyManager
			try
			{
				TelephonyManager tm1 = getDefaultManagerBySlot(0);
				if (tm1 != null)
					simState1 = "" + tm1.getSimState();

				TelephonyManager tm2 = getDefaultManagerBySlot(1);
				if (tm2 != null)
					simState2 = "" + tm2.getSimState();

				if (!NumberChecks.isEmpty(simState1) || !NumberChecks.isEmpty(simState2))
				{
					setStoredValue("SIM_STATE", "getDefaultManager");
				}
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 5,
							"TelephonyInfo: getSimStates() using default exception: " + e);
				}
			}
		}

		if (NumberChecks.isEmpty(simState1) && NumberChecks.isEmpty(simState2)
				&& telephonyManager != null)
		{
			// Last resort, which fills only slot 1 from the single manager.
			simState1 = "" + telephonyManager.getSimState();
		}

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1,
					"TelephonyInfo: Got SimStates : " + simState1 + "," + simState2);
		}
	}

	/**
	 * Same three tiers as loadImeis, but the reflective tier is skipped when the stored name
	 * merely contains "getDefault". retryImsiLookup and forceImsiCalculation also call this method
	 * on its own.
	 */
	private static void loadImsis()
	{
		String imsiMethod = getStoredValue("IMSI");

		if (!imsiMethod.contains("getDefault"))
		{
			if (!NumberChecks.isEmpty(imsiMethod))
			{
				imsiMethodNames = new String[] { imsiMethod };
			}
			for (String method : imsiMethodNames)
			{
				try
				{
					String methodName = "getSubscriberId";
					// Falls back to "getSubscriberId" when the candidate entry is null.
					if (method != null)
					{
						methodName = method;
					}
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
								"TelephonyInfo: Trying to get IMSI with method : " + method);
					}

					// isStateInfo is false, so a known subId1 or subId2 replaces the slot number
					// as the argument.
					String firstIMSInew = getSimInfoBySlot(context, methodName, slotZero, false);
					if (!NumberChecks.isEmpty(firstIMSInew))
						imsi1 = firstIMSInew;

					String secondIMSInew = getSimInfoBySlot(context, methodName, slotOne, false);
					if (!NumberChecks.isEmpty(secondIMSInew))
						imsi2 = secondIMSInew;

					if (!NumberChecks.isEmpty(imsi1) || !NumberChecks.isEmpty(imsi2))
					{
						// Saves the name that produced either IMSI; getInstance clears this key
						// before its second load.
						setStoredValue("IMSI", methodName);
						break;
					}
				}
				catch (TelephonyLookupException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
								"TelephonyInfo:  getSimIdentifiers exception:" + e);
					}
				}
			}
		}

		if (NumberChecks.isEmpty(imsi1) && NumberChecks.isEmpty(imsi2))
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: Trying to get IMSI with default manager");
			}

			// The methods failed so try to get the info from
			// the
			// default TelephonyManager
			try
			{
				// Per-slot managers for the literal slots 0 and 1; a null manager leaves that
				// slot's IMSI unchanged.
				TelephonyManager tm1 = getDefaultManagerBySlot(0);
				if (tm1 != null)
					imsi1 = tm1.getSubscriberId();
				TelephonyManager tm2 = getDefaultManagerBySlot(1);
				if (tm2 != null)
					imsi2 = tm2.getSubscriberId();

				if (!NumberChecks.isEmpty(imsi1) || !NumberChecks.isEmpty(imsi2))
				{
					setStoredValue("IMSI", "getDefaultManager");
				}
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 5,
							"TelephonyInfo: getSimIdentifiers() using default exception: " + e);
				}
			}
		}

		if (NumberChecks.isEmpty(imsi1) && NumberChecks.isEmpty(imsi2)
				&& telephonyManager != null)
		{
			// Last resort, which fills only imsi1.
			imsi1 = telephonyManager.getSubscriberId();
		}

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1, "TelephonyInfo: Got IMSI : " + imsi1
					+ " ," + imsi2);
		}
	}

	/**
	 * Candidates mix display names and numeric operator codes, so operator1 and operator2 may hold
	 * either. There is no single-manager tier here; recheckNetworkOperators handles that case.
	 */
	private static void loadOperatorNames()
	{
		String operatorMethodName = getStoredValue("OPERATOR");
		if (!operatorMethodName.equalsIgnoreCase("getDefaultManager"))
		{
			if (!NumberChecks.isEmpty(operatorMethodName))
			{
				operatorMethodNames = new String[] { operatorMethodName };
			}
			for (String method : operatorMethodNames)
			{
				try
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
										"TelephonyInfo: Trying to get network operator with method : "
												+ method);
					}

					String first = getSimInfoBySlot(context, method, slotZero, false);
					if (!NumberChecks.isEmpty(first))
						operator1 = first;

					String second = getSimInfoBySlot(context, method, slotOne, false);
					if (!NumberChecks.isEmpty(second))
						operator2 = second;

					if (!NumberChecks.isEmpty(operator1) || !NumberChecks.isEmpty(operator2))
					{
						setStoredValue("OPERATOR", method);
						break;
					}
				}
				catch (TelephonyLookupException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
								"TelephonyInfo: getNetworkOperatorNames() exception: " + e);
					}
				}
			}
		}

		if (NumberChecks.isEmpty(operator1) && NumberChecks.isEmpty(operator2))
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: Trying to get NetworkOperator with default manager");
			}

			// The methods failed so try to get the info from
			// the
			// default TelephonyManager
			try
			{
				TelephonyManager tm1 = getDefaultManagerBySlot(0);
				if (tm1 != null)
				{
					operator1 = tm1.getNetworkOperator();
				}

				TelephonyManager tm2 = getDefaultManagerBySlot(1);
				if (tm2 != null)
				{
					operator2 = tm2.getNetworkOperator();
				}

				if (!NumberChecks.isEmpty(operator1) || !NumberChecks.isEmpty(operator2))
				{
					setStoredValue("OPERATOR", "getDefaultManager");
				}
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 5,
							"TelephonyInfo: getNetworkOperatorNames() using default exception: "
									+ e);
				}
			}
		}

		// Runs even after a value is found, because isOperatorUnknown can still report unknown
		// when dual SIM applies and slot 2 is empty.
		recheckNetworkOperators();

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1, "TelephonyInfo: Got Operators : "
					+ operator1 + "," + operator2);
		}
	}

	/**
	 * Both numbers are always reset to empty, so getMobileNumber1 and getMobileNumber2 return ""
	 * after any load.
	 */
	private static void loadMobileNumbers()
	{
		mobileNumber1 = "";

		mobileNumber2 = "";
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1,
					"TelephonyInfo: gotMobileNumbers : " + mobileNumber1 + "," + mobileNumber2);
		}

	}

	/**
	 * Same three tiers, with results stored in networkIso1 and networkIso2 under the
	 * NETWORK_COUNTRY_ISO_CODE key.
	 */
	private static void loadNetworkCountryIsos()
	{
		String networkCountryIsoMethodName = getStoredValue("NETWORK_COUNTRY_ISO_CODE");
		if (!networkCountryIsoMethodName.equalsIgnoreCase("getDefaultManager"))
		{
			if (!NumberChecks.isEmpty(networkCountryIsoMethodName))
			{
				networkCountryIsoMethodNames = new String[] { networkCountryIsoMethodName };
			}
			for (String method : networkCountryIsoMethodNames)
			{
				try
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
										"TelephonyInfo: Trying to get NETWORK COUNTRY iso CODE with method : "
												+ method);
					}

					String first = getSimInfoBySlot(context, method, slotZero, false);
					if (!NumberChecks.isEmpty(first))
						networkIso1 = first;
					String second = getSimInfoBySlot(context, method, slotOne, false);
					if (!NumberChecks.isEmpty(second))
						networkIso2 = second;

					if (!NumberChecks.isEmpty(networkIso1) || !NumberChecks.isEmpty(networkIso2))
					{
						setStoredValue("NETWORK_COUNTRY_ISO_CODE", method);
						break;
					}
				}
				catch (TelephonyLookupException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
								"TelephonyInfo: getNetworkCountryIsoCodes() exception:  " + e);
					}
				}
			}
		}

		if (NumberChecks.isEmpty(networkIso1) && NumberChecks.isEmpty(networkIso2))
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
								"TelephonyInfo: Trying to get SIM NETWORK COUNTRY iso CODE with default manager");
			}

			// The methods failed so try to get the info from
			// the
			// default TelephonyManager
			try
			{
				TelephonyManager tm1 = getDefaultManagerBySlot(0);
				if (tm1 != null)
					networkIso1 = "" + tm1.getNetworkCountryIso();

				TelephonyManager tm2 = getDefaultManagerBySlot(1);
				if (tm2 != null)
					networkIso2 = "" + tm2.getNetworkCountryIso();

				if (!NumberChecks.isEmpty(networkIso1) || !NumberChecks.isEmpty(networkIso2))
				{
					setStoredValue("NETWORK_COUNTRY_ISO_CODE", "getDefaultManager");
				}
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 5,
									"TelephonyInfo: getNetworkCountryIsoCodes() using default exception: "
											+ e);
				}
			}
		}

		if (NumberChecks.isEmpty(networkIso1) && NumberChecks.isEmpty(networkIso2)
				&& telephonyManager != null)
			networkIso1 = "" + telephonyManager.getNetworkCountryIso();

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1,
					"TelephonyInfo: Got NetworkIsoCodes : " + networkIso1 + "," + networkIso2);
		}
	}

	/**
	 * Same three tiers, with results in simIso1 and simIso2 under the SIM_COUNTRY_ISO_CODE key;
	 * getCountryIso reads these only after both network codes.
	 */
	private static void loadSimCountryIsos()
	{
		String simCountryIsoMethodName = getStoredValue("SIM_COUNTRY_ISO_CODE");
		if (!simCountryIsoMethodName.equalsIgnoreCase("getDefaultManager"))
		{
			if (!NumberChecks.isEmpty(simCountryIsoMethodName))
			{
				simCountryIsoMethodNames = new String[] { simCountryIsoMethodName };
			}
			for (String method : simCountryIsoMethodNames)
			{
				try
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
										"TelephonyInfo: Trying to get SIM COUNTRY iso CODE with method : "
												+ method);
					}

					String first = getSimInfoBySlot(context, method, slotZero, false);
					if (!NumberChecks.isEmpty(first))
						simIso1 = first;

					String second = getSimInfoBySlot(context, method, slotOne, false);
					if (!NumberChecks.isEmpty(second))
						simIso2 = second;

					if (!NumberChecks.isEmpty(simIso1) || !NumberChecks.isEmpty(simIso2))
					{
						setStoredValue("SIM_COUNTRY_ISO_CODE", method);
						break;
					}
				}
				catch (TelephonyLookupException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
								"TelephonyInfo: getSimCountryIsoCodes()  exception: " + e);
					}
				}
			}
		}

		if (NumberChecks.isEmpty(simIso1) && NumberChecks.isEmpty(simIso2))
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
								"TelephonyInfo: Trying to get SIM COUNTRY iso CODE with default manager");
			}

			// The methods failed so try to get the info from
			// the
			// default TelephonyManager
			try
			{
				TelephonyManager tm1 = getDefaultManagerBySlot(0);
				if (tm1 != null)
					simIso1 = "" + tm1.getSimCountryIso();

				TelephonyManager tm2 = getDefaultManagerBySlot(1);
				if (tm2 != null)
					simIso2 = "" + tm2.getSimCountryIso();

				if (!NumberChecks.isEmpty(simIso1) || !NumberChecks.isEmpty(simIso2))
				{
					setStoredValue("SIM_COUNTRY_ISO_CODE", "getDefaultManager");
				}
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 5,
									"TelephonyInfo: getSimCountryIsoCodes() using default exception: "
											+ e);
				}
			}
		}

		if (NumberChecks.isEmpty(simIso1) && NumberChecks.isEmpty(simIso2)
				&& telephonyManager != null)
			simIso1 = "" + telephonyManager.getSimCountryIso();

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1,
					"TelephonyInfo: Got SimIsoCodes : " + simIso1 + "," + simIso2);
		}
	}

	/**
	 * Same three tiers, with results as NETWORK_TYPE_* ints in text form; only the reflective tier
	 * uses subscription ids.
	 */
	private static void loadNetworkTypes()
	{
		String networkTypeMethodName = getStoredValue("NETWORK_TYPE");
		if (!networkTypeMethodName.equalsIgnoreCase("getDefaultManager"))
		{
			if (!NumberChecks.isEmpty(networkTypeMethodName))
			{
				networkTypeMethodNames = new String[] { networkTypeMethodName };
			}
			for (String method : networkTypeMethodNames)
			{
				try
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
								"TelephonyInfo: Trying to get network type with method : " + method);
					}

					String first = getSimInfoBySlot(context, method, slotZero, false);
					if (!NumberChecks.isEmpty(first))
						networkType1 = first;
					String second = getSimInfoBySlot(context, method, slotOne, false);
					if (!NumberChecks.isEmpty(second))
						networkType2 = second;

					if (!NumberChecks.isEmpty(networkType1) || !NumberChecks.isEmpty(networkType2))
					{
						setStoredValue("NETWORK_TYPE", method);
						break;
					}
				}
				catch (TelephonyLookupException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
								"TelephonyInfo: getNetworkTypes() exception " + e);
					}
				}
			}
		}

		if (NumberChecks.isEmpty(networkType1) && NumberChecks.isEmpty(networkType2))
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: Trying to get network type with default manager");
			}

			// The methods failed so try to get the info from
			// the
			// default TelephonyManager
			try
			{
				TelephonyManager tm1 = getDefaultManagerBySlot(0);
				if (tm1 != null)
					networkType1 = "" + tm1.getNetworkType();

				TelephonyManager tm2 = getDefaultManagerBySlot(1);
				if (tm2 != null)
					networkType2 = "" + tm2.getNetworkType();

				if (!NumberChecks.isEmpty(networkType1) || !NumberChecks.isEmpty(networkType2))
				{
					setStoredValue("NETWORK_TYPE", "getDefaultManager");
				}
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 5,
							"TelephonyInfo: getNetworkTypes() using default exception: " + e);
				}
			}
		}

		if (NumberChecks.isEmpty(networkType1) && NumberChecks.isEmpty(networkType2)
				&& telephonyManager != null)
			networkType1 = "" + telephonyManager.getNetworkType();

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1, "TelephonyInfo: Got NetworkTypes : "
					+ networkType1 + "," + networkType2);
		}
	}

	/**
	 * Same three tiers. phoneType1 and phoneType2 feed hasGsmSim, hasNonCdmaSim and the operator
	 * placeholders, so this must run before loadOperatorNames.
	 */
	private static void loadPhoneTypes()
	{
		String phoneTypeMethodName = getStoredValue("PHONE_TYPE");
		if (!phoneTypeMethodName.equalsIgnoreCase("getDefaultManager"))
		{
			if (!NumberChecks.isEmpty(phoneTypeMethodName))
			{
				phoneTypeMethodNames = new String[] { phoneTypeMethodName };
			}
			for (String method : phoneTypeMethodNames)
			{
				try
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
								"TelephonyInfo: Trying to get SIM Phone Type with method : "
										+ method);
					}

					String first = getSimInfoBySlot(context, method, slotZero, false);
					if (!NumberChecks.isEmpty(first))
						phoneType1 = first;
					String second = getSimInfoBySlot(context, method, slotOne, false);
					if (!NumberChecks.isEmpty(second))
						phoneType2 = second;

					if (!NumberChecks.isEmpty(phoneType1) || !NumberChecks.isEmpty(phoneType2))
					{
						setStoredValue("PHONE_TYPE", method);
						break;
					}
				}
				catch (TelephonyLookupException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5, "TelephonyInfo: getPhoneTypes() exception: " + e);
					}
				}
			}
		}

		if (NumberChecks.isEmpty(phoneType1) && NumberChecks.isEmpty(phoneType2))
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: Trying to get SIM Phone Type with default manager");
			}

			// The methods failed so try to get the info from
			// the
			// default TelephonyManager
			try
			{
				TelephonyManager tm1 = getDefaultManagerBySlot(0);
				if (tm1 != null)
					phoneType1 = "" + tm1.getPhoneType();
				TelephonyManager tm2 = getDefaultManagerBySlot(1);
				if (tm2 != null)
					phoneType2 = "" + tm2.getPhoneType();

				if (!NumberChecks.isEmpty(phoneType1) || !NumberChecks.isEmpty(phoneType2))
				{
					setStoredValue("PHONE_TYPE", "getDefaultManager");
				}
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 5, "TelephonyInfo: getPhoneTypes() using default exception: " + e);
				}
			}
		}

		if (NumberChecks.isEmpty(phoneType1) && NumberChecks.isEmpty(phoneType2)
				&& telephonyManager != null)
			phoneType1 = "" + telephonyManager.getPhoneType();

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1,
					"TelephonyInfo: Got PhoneTypes : " + phoneType1 + "," + phoneType2);
		}
	}

	/**
	 * Resolves a one-parameter method on telephonyClass and invokes it with the raw slot number on
	 * telephonyManager, or on the "phone_msim" service when usesMsimService is set. Returns ""
	 * when no method matches or the result is null; any other failure except SecurityException
	 * becomes TelephonyLookupException.
	 */
	private static String getDeviceIdBySlot(Context context, String id, int slotID)
			throws TelephonyLookupException
	{
		String IMEI = "";
		try
		{
			Method m = findTelephonyMethod(id);
			if (m != null)
			{
				Object objParam[] = new Object[1];
				objParam[0] = slotID;

				Object ob_phone = null;

				if (!usesMsimService)
				{
					ob_phone = m.invoke(telephonyManager, objParam);
				}
				else
				{
					// The service object is fetched again for every call rather than cached.
					Object mSimTelService = context.getSystemService("phone_msim");
					ob_phone = m.invoke(mSimTelService, objParam);
				}

				if (ob_phone != null)
				{
					IMEI = ob_phone.toString();
				}
			}
			return IMEI;
		}
		catch (SecurityException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 5,
						"TelephonyInfo: getDeviceIdBySlot() exception: " + e);
			}

			throw new TelephonyLookupException(id);
		}
	}

	/**
	 * Resolves the method in up to three ways: substring match, exact name with an int parameter,
	 * then exact name with a RILConstants$SimCardID parameter. Non-state lookups pass the
	 * subscription id when one is known. Only String and Integer results are returned as text;
	 * anything else gives "".
	 */
	private static String getSimInfoBySlot(Context context, String id, int slotID, boolean isStateInfo)
			throws TelephonyLookupException
	{
		try
		{
			Method m = null;

			Object objParam[] = new Object[1];

			Class<?> clsSimIdClass[] = new Class<?>[1];
			Class<?> clsSimID = null;
			clsSimIdClass[0] = int.class;
			try
			{
				// When the substring search finds nothing, getMethod with an int parameter either
				// succeeds or throws NoSuchMethodException into the catch below.
				m = findTelephonyMethod(id);
				if (m == null)
					m = telephonyClass.getMethod(id, clsSimIdClass);
			}
			catch (Exception e2)
			{
				// Loaded only after the int lookups fail; if this class or the method is missing,
				// the exception reaches the outer catch and becomes TelephonyLookupException.
				clsSimID = Class.forName("com.android.internal.telephony.RILConstants$SimCardID");
				clsSimIdClass[0] = clsSimID;
				m = telephonyClass.getMethod(id, clsSimIdClass);
			}

			// The slot number is the default argument; the block below may replace it.
			objParam[0] = slotID;

			if (!isStateInfo)
			{
				// For example, slotID equal to slotZero with subId1 "3" invokes the method with 3.
				// A subscription id beyond int range makes parseInt throw, which ends as
				// TelephonyLookupException.
				if ((slotZero == slotID) && (!NumberChecks.isEmpty(subId1)))
				{
					objParam[0] = Integer.parseInt(subId1);
				}
				else if ((slotOne == slotID) && (!NumberChecks.isEmpty(subId2)))
				{
					objParam[0] = Integer.parseInt(subId2);
				}
			}

			Object ob_phone = null;

			try
			{
				if (!usesMsimService)
				{
					ob_phone = m.invoke(telephonyManager, objParam);
				}
				else
				{
					Object mSimTelService = context.getSystemService("phone_msim");
					ob_phone = m.invoke(mSimTelService, objParam);
				}
			}
			catch (Exception ex1)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY",
							1,
							"TelephonyInfo: getSimInfoBySlot(): invoking Exception:" + ex1);
				}
				// Retries only when the SimCardID parameter type was chosen, since an Integer
				// argument cannot fit it. The argument becomes the static ID_ONE for slotOne,
				// otherwise ID_ZERO. Without that type the failure is swallowed and the result
				// stays null, so "" is returned.
				if (clsSimID != null)
				{
					Field fieldSimType = null;
					if (slotID == slotOne)
						fieldSimType = clsSimID.getDeclaredField("ID_ONE");
					else
						fieldSimType = clsSimID.getDeclaredField("ID_ZERO");

					fieldSimType.setAccessible(true);
					objParam[0] = fieldSimType.get(clsSimID);
					if (!usesMsimService)
					{
						ob_phone = m.invoke(telephonyManager, objParam);
					}
					else
					{
						Object mSimTelService = context.getSystemService("phone_msim");
						ob_phone = m.invoke(mSimTelService, objParam);
					}
				}
			}

			// A Long or any other result type gives "", the same as a null result.
			if ((ob_phone != null) && ob_phone instanceof java.lang.String)
			{
				return ob_phone.toString();
			}
			else if ((ob_phone != null)
					&& ((ob_phone.getClass() == int.class) || (ob_phone.getClass() == Integer.class)))
			{
				return "" + ob_phone;
			}
			else
			{
				return "";
			}
		}
		catch (SecurityException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 5,
						"TelephonyInfo: SiminfoBySlot Exception:" + e);
			}

			throw new TelephonyLookupException(id);
		}
	}

	/*
	 * check if dual sim phone
	 */
	private static boolean isDualSimSupported()
	{
		boolean ret = true;

		// True when getSimCount reports 2, or both IMEIs are non-empty and differ, or the IMSIs
		// differ with a non-empty imsi2. For example, imsi1 "" and a non-empty imsi2 count as dual
		// SIM.
		if (getSimCount() == 2)
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: isDualSimSupported Returning true : simCount =2");
			}
			ret = true;
		}
		else if (imei1 != null && imei2 != null && !imei1.equals(imei2) && imei1.length() > 0
				&& imei2.length() > 0)
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: isDualSimSupported Returning true : imei :" + imei1 + " : "
								+ imei2);
			}
			ret = true;
		}
		else if (imsi1 != null && imsi2 != null && !imsi1.equals(imsi2) && imsi2.length() > 0)
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: isDualSimSupported Returning true : imsi :" + imsi1 + " : "
								+ imsi2);
			}
			ret = true;
		}
		else
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: isDualSimSupported Returning false : imei :" + imei1 + " : "
								+ imei2 + " :: imsi : " + imsi1 + " : " + imsi2);
			}
			ret = false;
		}
		return ret;
	}

	/**
	 * Searches public methods of telephonyClass, including inherited ones, for a single-parameter
	 * method whose full signature text contains the name. For example, "getSimState" also matches
	 * a longer name containing it; getMethods order decides which match comes first.
	 */
	private static Method findTelephonyMethod(String methodName)
	{
		for (Method m : telephonyClass.getMethods())
		{
			if ((m.toString().contains(methodName)) && (m.getParameterTypes().length == 1))
				return m;
		}
		return null;
	}

	/**
	 * Same substring rule as findTelephonyMethod, but over any given class.
	 */
	private static Method findOneArgMethod(String methodName, Class<?> objClass)
	{
		for (Method m : objClass.getMethods())
		{
			if ((m.toString().contains(methodName)) && (m.getParameterTypes().length == 1))
				return m;
		}
		return null;
	}

	/**
	 * Same substring rule, restricted to methods with no parameters.
	 */
	private static Method findNoArgMethod(String methodName, Class<?> objClass)
	{
		for (Method m : objClass.getMethods())
		{
			if ((m.toString().contains(methodName)) && (m.getParameterTypes().length == 0))
				return m;
		}
		return null;
	}

	/*
	 * returns 0 if getSimCount isn't available or fails
	 */
	private static int getSimCount()
	{
		try
		{
			try
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 3,
									"TelephonyInfo: Trying to get sim count using method getSimCount()");
				}
				// Passing null parameter types asks for the no-argument method.
				// NoSuchMethodException and invoke failures are logged and give 0, while
				// SecurityException is rethrown.
				Method method = telephonyClass.getMethod("getSimCount", (Class<?>[]) null);
				if (method != null)
				{
					Object simCountStr = null;

					if (!usesMsimService)
					{
						simCountStr = method.invoke(telephonyManager, (Object[]) null);
					}
					else
					{
						Object mSimTelService = context.getSystemService("phone_msim");
						simCountStr = method.invoke(mSimTelService, (Object[]) null);
					}
					if (simCountStr != null)
					{
						String simCount = simCountStr.toString();

						if (!NumberChecks.isEmpty(simCount))
						{
							// The result is parsed from its text, so an Integer 2 becomes "2" and
							// then 2.
							return Integer.parseInt(simCount);
						}
					}
				}
				return 0;
			}
			catch (SecurityException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 5,
							"TelephonyInfo: getSimCount() exception: " + e);
				}
			}
		}
		catch (SecurityException e)
		{
			throw e;
		}

		return 0;
	}

	/**
	 * Looks up getDefault(int), then getTmBySlot(int), on telephonyClass and invokes the first one
	 * found on the manager or the service. Returns the result only when it is a TelephonyManager,
	 * otherwise null. SecurityException is rethrown and every other failure gives null.
	 */
	private static TelephonyManager getDefaultManagerBySlot(int slot)
	{
		try
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 3,
						"TelephonyInfo : getDefaultManagerBySlot():" + slot);
			}

			Method m = null;

			Class<?> clsSimIdClass[] = new Class<?>[1];
			clsSimIdClass[0] = int.class;

			try
			{
				m = telephonyClass.getMethod("getDefault", clsSimIdClass);
			}
			catch (Exception ex)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 1,
							"TelephonyInfo: getDefaultManagerBySlot(): getDefault Exception:" + ex);
				}
				m = null;
			}

			if (m == null)
			{
				try
				{
					m = telephonyClass.getMethod("getTmBySlot", clsSimIdClass);
				}
				catch (Exception e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
								"TelephonyInfo: getDefaultManagerBySlot(): getTmBySlot Exception:"
										+ e);
					}
				}
			}

			if (m == null)
				return null;

			Object objParam[] = new Object[1];
			objParam[0] = slot;

			Object ob_phone = null;

			if (!usesMsimService)
			{
				ob_phone = m.invoke(telephonyManager, objParam);
			}
			else
			{
				Object mSimTelService = context.getSystemService("phone_msim");
				ob_phone = m.invoke(mSimTelService, objParam);
			}

			if ((ob_phone != null) && ob_phone instanceof TelephonyManager)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 1,
							"TelephonyInfo: found default manager");
				}
				return (TelephonyManager) ob_phone;
			}
		}
		catch (SecurityException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
						"TelephonyInfo: getDefaultManagerBySlot(): Exception:" + e);
			}
		}

		return null;
	}

	/**
	 * Blocks the calling thread. It loops up to retryCnt times while a slot that is not
	 * SIM_STATE_ABSENT ("1") still lacks an IMSI, sleeping 2000 ms before each loadImsis. For
	 * example, retryCnt 3 can take about 6 s plus lookup time. The absence flags are read once
	 * before the loop, and an unknown state "0" counts as present.
	 */
	public void retryImsiLookup(int retryCnt)
	{
		boolean isSim1Absent = getSimState1().equals("1");
		boolean isSim2Absent = getSimState2().equals("1");
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1,
					"TelephonyInfo : retryIMSI(): states absent:" + isSim1Absent + ","
							+ isSim2Absent + " ,IMSIs:" + imsi1 + "," + imsi2);
		}
		int count = 0;
		while ((count < retryCnt)
				&& ((!isSim1Absent && NumberChecks.isEmpty(imsi1)) || (!isSim2Absent && NumberChecks
						.isEmpty(imsi2))))
		{
			try
			{
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag and stops retrying, so the caller can still see the
				// interruption.
				Thread.currentThread().interrupt();
				return;
			}

			loadImsis();
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1, "TelephonyInfo : retryIMSI(): count:"
						+ count);
			}
			count++;
		}
	}

	/*
	 * Forces the IMSIs to be looked up again
	 */
	public static void forceImsiCalculation(Context ctx)
	{
		// Clears both IMSIs before loading. Because loadImsis only overwrites with non-empty
		// values, old IMSIs could otherwise survive a failed lookup. The stored method name is
		// kept, so only that name is tried.
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1,
					"TelephonyInfo : forceIMSICalculation()");
		}

		context = ctx.getApplicationContext();

		imsi1 = "";
		imsi2 = "";
		loadImsis();
	}

	/**
	 * Keeps the stored preferences, so the next getInstance rebuilds the values using the saved
	 * method names and dual-SIM flag.
	 */
	public static void resetTelephony()
	{
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 3, "TelephonyInfo : resetTelephony()");
		}
		clearCachedInfo();
		instance = null;
	}

	/**
	 * Also clears the "Mobsec_Telephony" preferences, which drops the saved method names, the
	 * service name and the dual-SIM flag. Candidate arrays already narrowed in memory to one saved
	 * name stay narrowed.
	 */
	public static void resetTelephonyData(Context ctx)
	{
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 3,
					"TelephonyInfo : resetTelephonyData() from shared pref");
		}

		resetTelephony();
		context = ctx.getApplicationContext();
		NumberChecks.clearPreferences(ctx, "Mobsec_Telephony");
	}

	public String getImei1()
	{
		return imei1;
	}

	public String getImei2()
	{
		return imei2;
	}

	public String getImsi1()
	{
		return imsi1;
	}

	public String getImsi2()
	{
		return imsi2;
	}

	/**
	 * Normalises whatever NumberChecks.isEmpty treats as empty to "", so callers get a non-null
	 * string.
	 */
	public String getOperator1()
	{
		if (NumberChecks.isEmpty(operator1))
			operator1 = "";
		return operator1;
	}

	public String getOperator2()
	{
		if (NumberChecks.isEmpty(operator2))
			operator2 = "";
		return operator2;
	}

	public String getMobileNumber1()
	{
		return mobileNumber1;
	}

	public String getMobileNumber2()
	{
		return mobileNumber2;
	}

	/**
	 * An empty value is reported as "0" instead of "", so callers can compare against SIM_STATE_*
	 * numbers.
	 */
	public String getSimState1()
	{
		String ret;

		if (NumberChecks.isEmpty(simState1))
		{
			ret = "0"; // SIM_STATE_UNKNOWN
		}
		else
		{
			ret = simState1;
		}

		return ret;
	}

	public String getSimState2()
	{
		String ret;

		if (NumberChecks.isEmpty(simState2))
		{
			ret = "0"; // SIM_STATE_UNKNOWN
		}
		else
		{
			ret = simState2;
		}

		return ret;
	}

	/**
	 * Empty gives "0". For the checked manufacturer the stored value is parsed, and a non-numeric
	 * value throws NumberFormatException from Integer.valueOf.
	 */
	public String getPhoneType1()
	{
		String ret;

		if (NumberChecks.isEmpty(phoneType1))
		{
			ret = "0"; // PHONE_TYPE_NONE
		}
		else if (Build.MANUFACTURER.equals("HTC"))
		{
			// HTC reports phone type 5, mapped to 1
			if (Integer.valueOf(phoneType1) == 5)
			{
				ret = "1";
			}
			else
			{
				ret = phoneType1;
			}
		}
		else
		{
			ret = phoneType1;
		}

		return ret;
	}

	/**
	 * Same mapping as getPhoneType1, applied to slot 2.
	 */
	public String getPhoneType2()
	{
		String ret;

		if (NumberChecks.isEmpty(phoneType2))
		{
			ret = "0"; // PHONE_TYPE_NONE
		}
		else if (Build.MANUFACTURER.equals("HTC"))
		{
			if (Integer.valueOf(phoneType2) == 5)
			{
				ret = "1";
			}
			else
			{
				ret = phoneType2;
			}
		}
		else
		{
			ret = phoneType2;
		}

		return ret;
	}

	public String getSubId1()
	{
		return subId1;
	}

	public String getSubId2()
	{
		return subId2;
	}

	/*
	 * returns country ISO code of sim or network
	 */
	public String getCountryIso()
	{
		try
		{
			// Priority order is slot 1 network, slot 2 network, slot 1 SIM, then slot 2 SIM. For
			// example, an empty netIso1 and netIso2 "us" returns "us". When all four are empty, or
			// an exception occurs, the result is null.
			String netIso1 = networkIso1;
			String netIso2 = networkIso2;
			String simIso1 = this.simIso1;
			String simIso2 = this.simIso2;

			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 1,
								"TelephonyInfo: getIso(): slot1Network:" + netIso1 + " ,slot1Sim:"
										+ simIso1 + " ,slot2Network:" + netIso2 + " ,slot2Sim:"
										+ simIso2);
			}

			// check network for slot1
			if (!NumberChecks.isEmpty(netIso1))
			{
				return netIso1;
			}
			// or slot2 network
			else if (!NumberChecks.isEmpty(netIso2))
			{
				return netIso2;
			}
			else if (!NumberChecks.isEmpty(simIso1))
			{
				return simIso1;
			}
			// or slot2 sim
			else if (!NumberChecks.isEmpty(simIso2))
			{
				return simIso2;
			}
		}
		catch (Exception e)
		{
			if (LogHelper.enabled)
			{
				LogHelper.logMessage("TELEPHONY", 5,
						"TelephonyInfo: getIso() Exception: " + e);
			}
		}

		return null;
	}

	public String getImsi()
	{
		// Prefers slot 1; returns "" when neither slot has an IMSI.
		String ret = "";
		if (!NumberChecks.isEmpty(imsi1))
			ret = imsi1;
		else if (!NumberChecks.isEmpty(imsi2))
			ret = imsi2;

		return ret;
	}

	public boolean isSim1Present()
	{
		// Requires an IMSI and a state other than SIM_STATE_ABSENT ("1"); an unknown state "0"
		// with an IMSI counts as present.
		String sim1State = getSimState1();
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1, "TelephonyInfo : isSim1Present(): SimId "
							+ imsi1 + ", SimState" + sim1State);
		}
		return !NumberChecks.isEmpty(imsi1) && !sim1State.equals("1");
	}

	public boolean isSim2Present()
	{
		// Same rule as isSim1Present, applied to imsi2 and slot 2's state.
		String sim2State = getSimState2();
		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1, "TelephonyInfo : isSim2Present(): SimId "
							+ imsi2 + ", SimState" + sim2State);
		}
		return !NumberChecks.isEmpty(imsi2) && !sim2State.equals("1");
	}

	public boolean hasImsi()
	{
		return !NumberChecks.isEmpty(imsi1) || !NumberChecks.isEmpty(imsi2);
	}

	public boolean hasGsmSim()
	{
		// "1" is PHONE_TYPE_GSM, compared after getPhoneType1 and getPhoneType2 apply their
		// remapping.
		return (getPhoneType1().equals("1") || getPhoneType2().equals("1"));
	}

	public boolean isDualSimConfigured()
	{
		// Needs the stored dual-SIM flag plus two non-empty IMSIs that differ; the flag alone is
		// not enough.
		boolean ret = NumberChecks.readBoolean(context, "Mobsec_Telephony", "is_dual_sim", false)
				&& !NumberChecks.isEmpty(imsi1) && !NumberChecks.isEmpty(imsi2)
				&& !imsi1.equals(imsi2);
		return ret;
	}

	/*
	 * Returns true if a slot has an IMSI and a phone type other than CDMA.
	 */
	public boolean hasNonCdmaSim()
	{
		int pType1 = -1;
		int pType2 = -1;

		try
		{
			// getPhoneType1 already maps empty to "0", so -1 remains only for a non-numeric stored
			// type. For example, slot 1 of type CDMA and slot 2 of type 1 with an IMSI returns
			// true.
			pType1 = Integer.parseInt(getPhoneType1());
		}
		catch (NumberFormatException e)
		{
		}

		try
		{
			pType2 = Integer.parseInt(getPhoneType2());
		}
		catch (NumberFormatException e)
		{
		}

		// A slot counts only if it has an IMSI and its type is not CDMA. An
		// unparseable type stays -1 and so counts as non-CDMA.
		boolean noSim = ((TelephonyManager.PHONE_TYPE_CDMA == pType1 || NumberChecks.isEmpty(imsi1)) && (TelephonyManager.PHONE_TYPE_CDMA == pType2 || NumberChecks
				.isEmpty(imsi2)));

		return !noSim;
	}

	public boolean isDualSimPref()
	{
		// Reads only the stored flag, with no check of the IMSIs.
		return NumberChecks.readBoolean(context, "Mobsec_Telephony", "is_dual_sim", false);
	}

	public boolean isSim1Locked()
	{
		// True only for PIN or PUK required. Every other state, including those not listed in the
		// switch, stays false. A non-numeric stored state makes parseInt throw.
		boolean ret = false;
		String sim1State = getSimState1();
		if (!NumberChecks.isEmpty(sim1State))
		{
			switch (Integer.parseInt(sim1State))
			{
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					ret = true;
					break;

				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					ret = true;
					break;

				case TelephonyManager.SIM_STATE_READY:
					ret = false;
					break;

				case TelephonyManager.SIM_STATE_UNKNOWN:
					ret = false;
					break;
			}
		}
		return ret;
	}

	public boolean isSim2Locked()
	{
		// Same rule as isSim1Locked, applied to slot 2.
		boolean ret = false;
		String sim2State = getSimState2();
		if (!NumberChecks.isEmpty(sim2State))
		{
			switch (Integer.parseInt(sim2State))
			{
				case TelephonyManager.SIM_STATE_PIN_REQUIRED:
					ret = true;
					break;

				case TelephonyManager.SIM_STATE_PUK_REQUIRED:
					ret = true;
					break;

				case TelephonyManager.SIM_STATE_READY:
					ret = false;
					break;

				case TelephonyManager.SIM_STATE_UNKNOWN:
					ret = false;
					break;
			}
		}
		return ret;
	}

	/**
	 * Tries sources in order: getSimOperatorName, then getNetworkOperatorName, then placeholders.
	 * Each manager step runs only while both operators are empty, and placeholders are set only
	 * while operator1 is still empty. A dual-SIM case with only operator1 known therefore stays as
	 * it is.
	 */
	private static void recheckNetworkOperators()
	{
		// fall back to other sources while the operator names are unknown
		if (isOperatorUnknown())
		{

			if (NumberChecks.isEmpty(operator1) && NumberChecks.isEmpty(operator2)
					&& telephonyManager != null)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 1,
							"TelephonyInfo:  recheckForNetworkOperators(): setting getSimOperatorName");
				}
				operator1 = telephonyManager.getSimOperatorName();
			}

			if (isOperatorUnknown())
			{
				if (NumberChecks.isEmpty(operator1) && NumberChecks.isEmpty(operator2)
						&& telephonyManager != null)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 1,
										"TelephonyInfo: recheckForNetworkOperators(): setting getNetworkOperatorName");
					}
					operator1 = telephonyManager.getNetworkOperatorName();
				}

				if (isOperatorUnknown() && NumberChecks.isEmpty(operator1))
				{
					setDefaultNetworkOperatorNames();
				}
			}
		}
	}

	/*
	 * Sets the default network operators as "SIM" - in case all network operator retrievals are
	 * unavailable
	 */
	private static void setDefaultNetworkOperatorNames()
	{
		// A slot whose phone type cannot be parsed stays -1, so it gets "SIM" rather than the CDMA
		// label.
		int pType1 = -1;
		int pType2 = -1;

		try
		{
			pType1 = Integer.parseInt(phoneType1);
		}
		catch (NumberFormatException e)
		{
		}

		try
		{
			pType2 = Integer.parseInt(phoneType2);
		}
		catch (NumberFormatException e)
		{
		}

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1,
					"TelephonyInfo: setDefaultNetworkOperatorNames :phone types are:" + pType1
							+ "," + pType2);
		}

		// Both slots always receive a placeholder, even on a single-SIM device; isOperatorUnknown
		// treats these placeholders as unknown.
		if (TelephonyManager.PHONE_TYPE_CDMA == pType1)
		{
			operator1 = "SIM - CDMA";
		}
		else
		{
			operator1 = "SIM";
		}

		if (TelephonyManager.PHONE_TYPE_CDMA == pType2)
		{
			operator2 = "SIM - CDMA";
		}
		else
		{
			operator2 = "SIM";
		}

		if (LogHelper.enabled)
		{
			LogHelper.logMessage("TELEPHONY", 1,
					"TelephonyInfo: setDefaultNetworkOperatorNames : " + operator1 + ","
							+ operator2);
		}
	}

	/*
	 * true while the operator names are missing or only defaults
	 */
	private static boolean isOperatorUnknown()
	{
		// Slot 1 decides first: an empty value or a placeholder means unknown. Slot 2 matters only
		// when dual SIM applies through the stored flag or isDualSimSupported, which may call
		// getSimCount by reflection. For example, operator1 "X" with an empty operator2 and the
		// flag set is unknown.
		boolean isUnknown = true;
		String oper1 = operator1;
		String oper2 = operator2;

		if (NumberChecks.isEmpty(oper1) || oper1.equals("SIM") || oper1.equals("SIM - CDMA"))
		{
			isUnknown = true;
		}
		else
		{
			isUnknown = false;

			if ((NumberChecks.readBoolean(context, "Mobsec_Telephony", "is_dual_sim", false)
					|| isDualSimSupported())
					&& (NumberChecks.isEmpty(oper2) || oper2.equals("SIM") || oper2.equals("SIM - CDMA")))
			{
				isUnknown = true;
			}
		}

		return isUnknown;
	}

	/**
	 * Returns "" for an empty key or a missing value, so callers can use equals and contains
	 * without null checks.
	 */
	private static String getStoredValue(String key)
	{
		if (NumberChecks.isEmpty(key))
		{
			return "";
		}

		String value = readPreference(key);
		if (NumberChecks.isEmpty(value))
			value = "";
		return value;
	}

	private static String readPreference(String key)
	{
		String preferencesFileName = "Mobsec_Telephony";

		// "" is the default for a missing key; getStoredValue normalises whatever comes back.
		return NumberChecks.readString(context, preferencesFileName, key, "");
	}

	private static void setStoredValue(String key, String value)
	{
		// Uses the same preference file as readPreference and the dual-SIM flag reads.
		NumberChecks.writeString(context, "Mobsec_Telephony", key, value);
	}

	/**
	 * Receiver for every reflective call unless usesMsimService is set; getInstance may replace it
	 * with the "phone_msim" service.
	 */
	private static TelephonyManager telephonyManager;

	/**
	 * Each value is a pair: suffix 1 is the slot passed as slotZero and suffix 2 the slot passed
	 * as slotOne; an empty string means not found.
	 */
	private static String imei1 = "";
	private static String imei2 = "";

	private static String imsi1 = "";
	private static String imsi2 = "";

	private static String operator1 = "";
	private static String operator2 = "";

	private static String mobileNumber1 = "";
	private static String mobileNumber2 = "";

	private static String simState1 = "";
	private static String simState2 = "";

	private static String networkIso1 = "";
	private static String networkIso2 = "";

	private static String simIso1 = "";
	private static String simIso2 = "";

	private static String phoneType1 = "";
	private static String phoneType2 = "";

	private static String networkType1 = "";
	private static String networkType2 = "";

	private static String subId1 = "";
	private static String subId2 = "";

	/**
	 * Public slot arguments for the per-slot methods; getInstance may change them to 1 and 5,
	 * while getDefaultManagerBySlot callers still pass 0 and 1.
	 */
	public static int slotZero = 0;
	public static int slotOne = 1;

	/**
	 * The class searched by findTelephonyMethod, getSimCount and getDefaultManagerBySlot; it is
	 * null until getInstance resolves it.
	 */
	private static Class<?> telephonyClass;
	private static Class<?> subscriptionManagerClass;
	/**
	 * Nothing in this class sets it back to false, so once set, reflective calls go to the
	 * "phone_msim" service for the rest of the process.
	 */
	private static boolean usesMsimService = false;
	/**
	 * Application context for preferences and service lookups; set by getInstance, loadVitalInfo,
	 * forceImsiCalculation and resetTelephonyData.
	 */
	private static Context context;

	/**
	 * Cleared by resetTelephony and by a SecurityException in loadVitalInfo, which makes the next
	 * getInstance load again.
	 */
	private static TelephonyInfo instance = null;

	/**
	 * Public and unsynchronised; while true, loadVitalInfo returns false without loading.
	 */
	public static boolean vitalInfoInProgress = false;

	// Fields to store all known method names for fetching IMEIs
	private static String[] imeiMethodNames =
	{ "getDeviceId", "getDeviceIdGemini",
			"getDeviceIdExt", "getImei", };

	// Fields to store all known method names for fetching IMSIs
	private static String[] imsiMethodNames =
	{ "getSubscriberId", "getSubscriberIdExt",
			"getSubscriberIdGemini", "getSimCardId", "getSimSerialNumber" };

	// Fields to store all known method names for fetching operator names
	private static String[] operatorMethodNames =
	{ "getNetworkOperatorName", "getSimOperatorName",
			"getNetworkOperator",
			"getSimOperator", "getSimOperatorNameGemini", "getNetworkOperatorNameExt",
			"getNetworkOperatorNameGemini", "getSimOperatorGemini",
			"getNetworkOperatorForSubscription",
			"getSimOperatorNameForSubscription",
			"getSimOperatorNumericForSubscription"
	};

	// Fields to store all known method names for fetching SIM states
	private static String[] simStateMethodNames =
	{ "getSimStateGemini", "getIccState", "getSimState" };

	// Fields to store all known method names for fetching Phone types
	private static String[] phoneTypeMethodNames =
	{ "getPhoneType", "getCurrentPhoneType", "getPhoneTypeGemini", "getPhoneTypeExt" };

	// Fields to store all known method names for fetching network country ISO codes
	private static String[] networkCountryIsoMethodNames =
	{ "getNetworkCountryIsoGemini".equals("") ? "" : "getNetworkCountryIso", "getNetworkCountryIsoGemini", "getNetworkCountryIsoExt",
			"getNetworkCountryIsoForSubscription" };

	// Fields to store all known method names for fetching SIM country ISO codes
	private static String[] simCountryIsoMethodNames =
	{ "getSimCountryIso", "getSimCountryIsoGemini", "getSimCountryIsoExt",
			"getSimCountryIsoForSubscription" };

	// Fields to store all known method names for fetching network types
	private static String[] networkTypeMethodNames =
	{ "getNetworkType", "getNetworkTypeGemini", "getNetworkTypeExt" };

	// Fields to store all known method names for fetching subscription ids
	private static String[] subIdMethodNames = { "getSubId", };

	// Fields to store all known method names for fetching default data SUBSCRIBER ID
	private static String[] defaultDataSubIdMethodNames =
	{ "getDefaultDataSubId", "getDefaultDataSubscriptionId" };

	/*
	 * Returns the default data subscriber id or null if there's an error
	 */
	public static final String getDefaultDataSubscriberId()
	{
		// Tries no-argument static methods on SubscriptionManager and accepts only an int return
		// type. The first name that succeeds is saved and then becomes the only one tried.
		String defaultDataSubId = null;

		if (subscriptionManagerClass == null)
		{
			try
			{
				subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
			}
			catch (ClassNotFoundException ignore)
			{
			}
		}

		if (subscriptionManagerClass != null)
		{
			Method method = null;

			String defaultDataSubIdMethodName = getStoredValue("DEFAULT_DATA_SUBSCRIBER_ID");
			if (!NumberChecks.isEmpty(defaultDataSubIdMethodName))
			{
				defaultDataSubIdMethodNames = new String[] { defaultDataSubIdMethodName };
			}
			for (String methodName : defaultDataSubIdMethodNames)
			{
				if (LogHelper.enabled)
				{
					LogHelper.logMessage("TELEPHONY", 1,
							"TelephonyInfo: Trying to get default data SUBSCRIBER ID with method : " + methodName);
				}

				try
				{
					// Matching is by substring of the method signature, as in findOneArgMethod,
					// but with no parameters.
					method = findNoArgMethod(methodName, subscriptionManagerClass);
					if (method != null)
					{
						if (LogHelper.enabled)
						{
							LogHelper.logMessage("TELEPHONY", 1,
									"TelephonyInfo: got default data subId Method = " + method.toGenericString());
						}

						Class<?> returnType = method.getReturnType();

						if (returnType != null && returnType.isArray())
						{
							returnType = returnType.getComponentType();
						}

						if (returnType != null && returnType.equals(Integer.TYPE))
						{
							// The Class object is passed as the receiver, which is ignored for a
							// static method; the boxed Integer result is unboxed by the cast.
							int defSubId = (int) method.invoke(subscriptionManagerClass);
							// String.valueOf turns the int into text, for example -1 becomes "-1",
							// so a negative id is saved and returned like any other.
							defaultDataSubId = String.valueOf(defSubId);

							if (LogHelper.enabled)
							{
								LogHelper.logMessage("TELEPHONY", 1,
										"TelephonyInfo: getDefaultDataSubscriberId : " + defaultDataSubId);
							}
						}

						if (!NumberChecks.isEmpty(defaultDataSubId))
						{
							setStoredValue("DEFAULT_DATA_SUBSCRIBER_ID", methodName);
							return defaultDataSubId;
						}
					}
				}
				catch (InvocationTargetException e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage("TELEPHONY", 5,
										"TelephonyInfo: getDefaultDataSubscriberId(): InvocationTargetException: "
												+ e);
					}
				}
				catch (SecurityException e)
				{
					throw e;
				}
				catch (Exception e)
				{
					if (LogHelper.enabled)
					{
						LogHelper.logMessage(
								"TELEPHONY",
								5,
								"TelephonyInfo: getDefaultDataSubscriberId(): Exception: "
										+ e);
					}
				}
			}
		}

		// Stays null when the class is missing or no candidate returns an int.
		return defaultDataSubId;
	}
}
