/*
 * Wraps an Android button as a dialog Control. Every widget change, including creation, is posted
 * to the game activity's UI thread. The calling thread then sleeps in 5 ms steps until the posted
 * runnable clears needWait, so each call returns only after the widget reflects it. The base class
 * keeps the label, enabled and visible values, and this class mirrors them onto the widget.
 */
package dfc.core.niocore.nativeinput;

import android.os.SystemClock;
import android.view.View;
import android.widget.TableRow;

import dfc.core.niocore.Natives;

public class Button extends Control {
	
	volatile android.widget.Button button;
	
	public Button(final int id) {
		this(id, "");
	}

	public Button(final int id, final String label) {
		this(id, label, true);
	}

	public Button(final int id, final String label,
			final boolean enabled) {
		this(id, label, enabled, true);
	}

	public Button(final int id, final String label,
			final boolean enabled, final boolean visible) {
		super(id, label, enabled, visible);
		
		// Set before posting so the wait loop below cannot see a leftover false; the button field
		// is non-null once the loop exits.
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				createButton(label, enabled, visible);
				needWait = false;
			}
			
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}

	final void createButton(String label, boolean enabled, boolean visible){
		button = new android.widget.Button(context);
		button.setText(label);
		button.setEnabled(enabled);
		// Hidden controls use GONE, so they take no layout space rather than just being invisible.
		button.setVisibility((visible ? View.VISIBLE : View.GONE));
	}
	

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				button.setEnabled(enabled);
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
				button.requestFocusFromTouch();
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
				button.setText(label);
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		button.setOnClickListener(listener);
	}

	@Override
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				button.setVisibility((visible ? View.VISIBLE : View.GONE));
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}

	@Override
	public TableRow toTableRow(){
		TableRow tableRow = new TableRow(super.getContext());
		
		tableRow.addView(this.button);
		// The cast works because addView gave the child default TableRow.LayoutParams. Span 2 with
		// weight 1 and FILL_PARENT stretches the button across two columns of the row.
		TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) this.button.getLayoutParams();
		layoutParams.weight = 1.0f;
		layoutParams.span = 2;
		layoutParams.width = TableRow.LayoutParams.FILL_PARENT;
		layoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;
		this.button.setLayoutParams(layoutParams);
		
		return tableRow;
	}

	@Override
	public View toView() {
		return this.button;
	}
}
