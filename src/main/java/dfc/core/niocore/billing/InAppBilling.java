/*
 * Abstract base for purchase backends, plus a factory that picks one. If the caller holds the
 * billing permission, it loads a class named after the app package by reflection; otherwise it
 * builds the fallback backend. Subclasses report outcomes through the optional finish-transaction
 * listener.
 */
package dfc.core.niocore.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

import dfc.core.niocore.AppCtrl;
import dfc.core.niocore.billing.fallback.FallbackBilling;

import java.util.Hashtable;

public abstract class InAppBilling{
	/**
	 * Values returned by getType to tell a store purchase from an SMS purchase.
	 */
	public static final int TYPE_IN_APP_PURCHASE = 0;
	public static final int TYPE_SMS_PURCHASE = 1;
	public static final int TRANSACTION_STATE_PURCHASED = 1;
	public static final int TRANSACTION_STATE_FAILED = 2;
	public volatile Context context;
	protected OnFinishTransactionListener finishTransactionListener;
	
	public InAppBilling(){
		finishTransactionListener = null;
	}
		
	public InAppBilling(Context context) {
		this.context = context;
	}
	
	@SuppressWarnings("unchecked")
	public static InAppBilling createBillingService(){
		InAppBilling buildService = null;
		Context context = AppCtrl.getLaunchActivity();
		// The permission is checked against the pid and uid that Binder reports for the current
		// call; outside a Binder call these are this process's own.
		int pid = Binder.getCallingPid();
		int uid = Binder.getCallingUid();
		int hasPerm = context.checkPermission("com.android.vending.BILLING", pid, uid);
		if(hasPerm == PackageManager.PERMISSION_GRANTED){
			try {
				String packageName = AppCtrl.getPackageName();
				Class billingClass = Class.forName(packageName+".AndroidMarketBilling");
				// The class must have a public constructor taking a Context; any reflection
				// failure is printed and the method returns null instead of falling back.
				buildService = (InAppBilling)billingClass.getConstructor(new Class[] { Context.class }).newInstance(new Object[]{context});
		        
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			buildService = new FallbackBilling(context);
		}

		return buildService;
	}
	
	public abstract boolean checkBillingSupported();
	public abstract int getType();
	public abstract String getTypeAsString();
	public abstract void addPurchase(String prodId, int quantity);
	public abstract void finishTransaction(String notificationId);
	public abstract void setParams(Hashtable data);
	public void setOnFinishTransactionListener(OnFinishTransactionListener buyObserver){
		finishTransactionListener = buyObserver;
	}

	public interface OnFinishTransactionListener{
		public void onFinishTransaction(String prodId, String notificationId, int quantity, int state);
	}
}
