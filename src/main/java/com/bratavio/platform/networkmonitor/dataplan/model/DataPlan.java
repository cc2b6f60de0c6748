/*
 * Mutable holder for one data plan. It keeps the selection state, an alert limit and a start
 * offset with their unit codes, a bill cycle, separate wifi and mobile alert and card settings,
 * and daily usage figures. NetworkSettingsLoader fills most of it through the getters of the
 * nested objects, writing into the instances created here. The setters replace those instances
 * outright.
 */
package com.bratavio.platform.networkmonitor.dataplan.model;

public class DataPlan {
	private boolean dataPlanSet = false;
	/**
	 * -1 marks no selection. The loader sets 0 when its key is absent.
	 */
	private int selectedDataPlan = -1;

	private String planId;
	private String planName;

	//Alert Settings
	private double maxAlertValue = 0.0f;
	/**
	 * The loader only ever stores unit code 2 or 3 here. The value field beside it holds the
	 * amount already passed through ByteSizes.convert to unit code 0.
	 */
	private int maxAlertUnit = 2;
	/**
	 * Float literals such as 0.0f widen to exactly 0.0 in these double fields.
	 */
	private double startOffsetValue = 0.0f;
	private int startOffsetUnit = 2;

	//Billing Time Frame
	private BillCycleInfo billCycle = new BillCycleInfo();

	//Alert notifications
	private NotificationSettings mobileAlerts = new NotificationSettings();
	/**
	 * The loader writes all of its notification flags into wifiAlerts, so mobileAlerts keeps its
	 * NotificationSettings defaults.
	 */
	private NotificationSettings wifiAlerts = new NotificationSettings();
	/**
	 * This is the day of the month from which the loader derives billCycle. Changing it here does
	 * not update billCycle.
	 */
	private int billDate = 1;
	private double dailyLimitUsage = 0.0f;
	/**
	 * The loader takes this from the stored value. When that value is not positive, it uses the
	 * alert value split over the bill cycle's days instead.
	 */
	private double idealDailyUsage = 0.0f;
	private long resetTimestamp = 0;
	/**
	 * The loader copies the start offset here when it is positive, and 0 otherwise.
	 */
	private double dailyRatio = 0.0f;

	/**
	 * Two separate instances keep wifi and mobile card state apart.
	 */
	private CardSettings wifiCardSettings = new CardSettings();
	private CardSettings mobileCardSettings = new CardSettings();

	public boolean isDataPlanSet() {
		return dataPlanSet;
	}
	public void setDataPlanSet(boolean dataPlanSet) {
		this.dataPlanSet = dataPlanSet;
	}
	public int getSelectedDataPlan() {
		return selectedDataPlan;
	}
	public void setSelectedDataPlan(int selectedDataPlan) {
		this.selectedDataPlan = selectedDataPlan;
	}
	public double getMaxAlertValue() {
		return maxAlertValue;
	}
	public void setMaxAlertValue(double maxAlertValue) {
		this.maxAlertValue = maxAlertValue;
	}
	public int getMaxAlertUnit() {
		return maxAlertUnit;
	}
	public void setMaxAlertUnit(int maxAlertUnit) {
		this.maxAlertUnit = maxAlertUnit;
	}
	public double getStartOffsetValue() {
		return startOffsetValue;
	}
	public void setStartOffsetValue(double startOffsetValue) {
		this.startOffsetValue = startOffsetValue;
	}
	public int getStartOffsetUnit() {
		return startOffsetUnit;
	}
	public void setStartOffsetUnit(int startOffsetUnit) {
		this.startOffsetUnit = startOffsetUnit;
	}
	public BillCycleInfo getBillCycle() {
		return billCycle;
	}
	/**
	 * Stores the given reference, so later changes the caller makes to that object show through
	 * getBillCycle.
	 */
	public void setBillCycle(BillCycleInfo billCycle) {
		this.billCycle = billCycle;
	}
	public NotificationSettings getMobileAlerts() {
		return mobileAlerts;
	}
	public void setMobileAlerts(NotificationSettings mobileAlerts) {
		this.mobileAlerts = mobileAlerts;
	}
	public NotificationSettings getWifiAlerts() {
		return wifiAlerts;
	}
	public void setWifiAlerts(NotificationSettings wifiAlerts) {
		this.wifiAlerts = wifiAlerts;
	}
	public int getBillDate() {
		return billDate;
	}
	public void setBillDate(int billDate) {
		this.billDate = billDate;
	}
	public double getDailyLimitUsage() {
		return dailyLimitUsage;
	}
	public void setDailyLimitUsage(double dailyLimitUsage) {
		this.dailyLimitUsage = dailyLimitUsage;
	}
	public double getIdealDailyUsage() {
		return idealDailyUsage;
	}
	public void setIdealDailyUsage(double idealDailyUsage) {
		this.idealDailyUsage = idealDailyUsage;
	}
	public long getResetTimestamp() {
		return resetTimestamp;
	}
	public void setResetTimestamp(long resetTimestamp) {
		this.resetTimestamp = resetTimestamp;
	}
	public double getDailyRatio() {
		return dailyRatio;
	}
	public void setDailyRatio(double dailyRatio) {
		this.dailyRatio = dailyRatio;
	}
	public CardSettings getWifiCardSettings() {
		return wifiCardSettings;
	}
	public void setWifiCardSettings(CardSettings wifiCardSettings) {
		this.wifiCardSettings = wifiCardSettings;
	}
	public CardSettings getMobileCardSettings() {
		return mobileCardSettings;
	}
	public void setMobileCardSettings(CardSettings mobileCardSettings) {
		this.mobileCardSettings = mobileCardSettings;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}
	
	public String getPlanName() {
		return planName;
	}
	
	public void setPlanName(String planName) {
		this.planName = planName;
	}
}
