/*
 * A labelled text field whose Android views are created and changed on the UI thread. The
 * constructor and most setters post a task, then sleep in 5 ms steps until the task clears
 * needWait, so a caller on another thread sees the change done when the call returns. Length
 * limits are only stored and the view does not enforce them; callers check them through
 * isMaxLengthExeeded and isMinLengthReached. For a dialog, the label is stacked above the field in
 * one row that spans two columns.
 */
package dfc.core.niocore.nativeinput;

import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dfc.core.niocore.Natives;

public class EditText extends Control {
	protected volatile android.widget.EditText editView;
	protected volatile TextView labelView;
	private volatile boolean multiline;

	/**
	 * A value of -1 means no limit, and both limits start that way.
	 */
	private volatile int minLength = -1;
	private volatile int maxLength = -1;

	private static final int NO_LENGTH_LIMIT = -1;

	public EditText(int id) {
		this(id, "");
	}

	public EditText(int id, String label) {
		this(id, label, true);
	}

	public EditText(int id, String label, boolean enabled) {
		this(id, label, enabled, true);
	}

	public EditText(final int id, final String label, final boolean enabled,
			final boolean visible) {
		super(id, label, enabled, visible);
		needWait = true;

		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				createEditText(id, label, enabled, visible);
				needWait = false;
			}
		});

		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}

		// Runs after the wait and makes the field single-line through the same synchronous path.
		setMultiline(false);

	}

	final void createEditText(int id, String label, boolean enabled,
			boolean visible) {
		editView = new android.widget.EditText(context);
		editView.setEnabled(enabled);
		editView.setVisibility(visible ? View.VISIBLE : View.GONE);
		

		editView.setMaxLines(1);
		
		labelView = new TextView(context);
		labelView.setText(label);
		labelView.setEnabled(enabled);
		labelView.setVisibility(visible ? View.VISIBLE : View.GONE);
		
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getMinLength() {
		return minLength;
	}

	public String getText() {
		return editView.getText().toString();
	}

	/**
	 * Never exceeded while no limit (-1) is set.
	 */
	public boolean isMaxLengthExeeded() {
		// For example, with a limit of 5, the text "abcdef" (length 6) gives true and a length of
		// 5 gives false.
		return maxLength != NO_LENGTH_LIMIT && getText().length() > maxLength;
	}

	public boolean isMinLengthReached() {
		return getText().length() > minLength;
	}

	public boolean isMultiline() {
		return multiline;
	}

	/**
	 * Updates the stored state through super first, then the label and the field. A disabled field
	 * also loses focusability, so it cannot take input.
	 */
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				editView.setEnabled(enabled);
				labelView.setEnabled(enabled);
				editView.setFocusable(enabled);
				editView.setFocusableInTouchMode(enabled);
				needWait = false;
			}
		});
		
		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}
	}

	public void setFocus() {
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				editView.requestFocusFromTouch();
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
				labelView.setText(label);
				needWait = false;
			}
		});

		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}
	}

	/**
	 * Only recorded; text that is already longer is left as it is.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;

	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	/**
	 * Stores the flag, then waits while the field switches between single-line and multi-line.
	 */
	public void setMultiline(final boolean multiline) {
		this.multiline = multiline;
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				editView.setSingleLine(!multiline);
				needWait = false;
			}
		});

		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}
	}

	public void setText(final String text) {
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				editView.setText(text);
				needWait = false;
			}
		});

		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}
	}

	/**
	 * Hidden views use GONE, so they take no space in the table.
	 */
	public void setVisible(final boolean visible) {
		super.setVisible(visible);
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			public void run() {
				editView.setVisibility(visible ? View.VISIBLE : View.GONE);
				labelView.setVisibility(visible ? View.VISIBLE : View.GONE);
				needWait = false;
			}
		});

		while (needWait) {
			SystemClock.sleep(SLEEP_TIME);
		}
	}
	
	public TableRow toTableRow() {
		TableRow row = new TableRow(super.getContext());
		
		LinearLayout layout = new LinearLayout(super.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		
		labelView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(labelView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		
		layout.addView(editView, lp);
		row.addView(layout);	
		// The params are read after addView because the row gives the layout TableRow params when
		// adding it. Span 2 with weight 1 lets the stacked label and field fill both of the row's
		// columns.
		TableRow.LayoutParams trLp = (TableRow.LayoutParams)layout.getLayoutParams();
		trLp.weight = 1;
		trLp.span = 2;
		trLp.width = TableRow.LayoutParams.FILL_PARENT;
		trLp.height = TableRow.LayoutParams.WRAP_CONTENT;
		layout.setLayoutParams(trLp);
		return row;
	}

	/**
	 * Returns a new row on each call, reusing the same label and field views.
	 */
	@Override
	public View toView() {
		return toTableRow();
	}
	
	
	
}
