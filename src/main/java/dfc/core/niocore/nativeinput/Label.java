/*
 * A read-only text control whose TextView is created and changed on the UI thread. The constructor
 * and setters post a task and sleep in 5 ms steps until it clears needWait. The label passed to
 * the constructor becomes the displayed text, and setLabel keeps both in step.
 */
package dfc.core.niocore.nativeinput;

import android.os.SystemClock;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import dfc.core.niocore.Natives;

public class Label extends Control {
	volatile TextView textView;

	public Label(int id) {
		this(id, "");
	}

	public Label(int id, String label) {
		this(id, label, true);
	}

	public Label(int id, String label, boolean enabled) {
		this(id, label, enabled, true);
	}

	public Label(int id, String label, boolean enabled, boolean visible) {
		super(id, label, enabled, visible);
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				createLabel();
				needWait = false;
			}
		});

		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}
	}

	final void createLabel() {
		textView = new TextView(context);
		// Reads the label that the superclass constructor has already stored.
		textView.setText(super.getLabel());
	}

	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		needWait = true;

		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				textView.setEnabled(enabled);
				needWait = false;
			}
		});

		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}
	}

	/**
	 * Blocks until the text view has asked for focus in touch mode.
	 */
	public void setFocus() {
		needWait = true;

		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				textView.requestFocusFromTouch();
				needWait = false;
			}
		});

		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}

	}

	public void setLabel(final String label) {
		super.setLabel(label);
		needWait = true;

		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				textView.setText(label);
				needWait = false;
			}
		});

		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}
	}

	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		needWait = true;

		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				// GONE removes the text from the layout instead of leaving a blank gap.
				textView.setVisibility(visible ? View.VISIBLE : View.GONE);
				needWait = false;
			}
		});

		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}
	}

	public TableRow toTableRow() {
		TableRow row = new TableRow(super.getContext());
		row.addView(textView);
		// Read after addView, once the row has given the text view TableRow params; span 2 and
		// weight 1 stretch it across both columns.
		TableRow.LayoutParams layoutParams = (TableRow.LayoutParams)textView.getLayoutParams();
		layoutParams.weight = 1;
		layoutParams.span = 2;
		layoutParams.width = TableRow.LayoutParams.FILL_PARENT;
		layoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;
		
		textView.setLayoutParams(layoutParams);
		return row;
	}

	/**
	 * Unlike toTableRow, this returns the bare text view without a row.
	 */
	@Override
	public View toView() {
		return textView;
	}
}
