/*
 * Wraps an Android check box as a dialog Control, following the same pattern as the other
 * controls. Each widget change is posted to the game activity's UI thread while the caller sleeps
 * in 5 ms steps until the runnable clears needWait. The base class records label, enabled and
 * visible, and this class applies them and the checked state to the widget.
 */
package dfc.core.niocore.nativeinput;

import android.os.SystemClock;
import android.view.View;
import android.widget.TableRow;

import dfc.core.niocore.Natives;

public class CheckBox extends Control {

	protected volatile android.widget.CheckBox checkBox;

	public CheckBox(final int id) {
		this(id, "");
	}

	public CheckBox(final int id, final String label) {
		this(id, label, true);
	}

	public CheckBox(final int id, final String label,
			final boolean enabled) {
		this(id, label, enabled, true);
	}

	public CheckBox(final int id, final String label,
			final boolean enabled, final boolean visible) {
		super(id, label, enabled, visible);
		
		// Blocks until createCheckBox has run on the UI thread, so checkBox is set before the
		// constructor returns.
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				createCheckBox(label, enabled, visible);
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}

	final void createCheckBox(String label, boolean enabled, boolean visible){
		checkBox = new android.widget.CheckBox(context);
		checkBox.setText(label);
		checkBox.setEnabled(enabled);
		checkBox.setVisibility((visible ? View.VISIBLE : View.GONE));
	}
	
	/**
	 * Reads the widget directly on the calling thread without posting to the UI thread.
	 */
	public boolean isChecked(){
		return checkBox.isChecked();
	}

	/**
	 * Returns only after the UI thread has applied the new state, so a following isChecked sees
	 * it.
	 */
	public void setChecked(final boolean checked) {
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				checkBox.setChecked(checked);
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				checkBox.setEnabled(enabled);
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}

	@Override
	public void setFocus() {
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				checkBox.requestFocusFromTouch();
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}

	@Override
	public void setLabel(final String label) {
		super.setLabel(label);
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				checkBox.setText(label);
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}

	@Override
	public void setVisible(final boolean visible) {
		// The base setter first stores the flag and, if the hint is shown, updates the hint's
		// visibility before the check box itself changes.
		super.setVisible(visible);
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				checkBox.setVisibility((visible ? View.VISIBLE : View.GONE));
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}

	@Override
	public TableRow toTableRow(){
		TableRow tableRow = new TableRow(super.getContext());
		
		tableRow.addView(this.checkBox);
		// addView supplied default TableRow.LayoutParams, which are adjusted in place so the check
		// box fills a two-column span with weight 1.
		TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) this.checkBox.getLayoutParams();
		layoutParams.weight = 1.0f;
		layoutParams.span = 2;
		layoutParams.width = TableRow.LayoutParams.FILL_PARENT;
		layoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;
		this.checkBox.setLayoutParams(layoutParams);
		
		return tableRow;
	}

	@Override
	public View toView() {
		return this.checkBox;
	}

}
