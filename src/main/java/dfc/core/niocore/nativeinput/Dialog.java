/*
 * Builds and runs a modal Android dialog for the game: a scrolling table of controls above a row
 * of up to two buttons. Construction, show and close do their view work in tasks posted to the UI
 * thread, and the constructor waits until the views exist. show() pauses the game thread when the
 * first dialog opens. The UI task posted by close() resumes the game when the count of open
 * dialogs drops back to zero. A submit or cancel click queues one callback to the game thread, and
 * further clicks are ignored until responceResived() is called.
 */
package dfc.core.niocore.nativeinput;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import dfc.core.niocore.GameThread;
import dfc.core.niocore.Natives;
import dfc.core.niocore.nativecallback.OnNativeDialogCancelCallback;
import dfc.core.niocore.nativecallback.OnNativeDialogSubmitCallback;

import java.util.Vector;

public class Dialog {
	volatile android.app.Dialog dialog;
	volatile int id;
	private volatile ScrollView mainView;
	private volatile LinearLayout mainLayout;
	private volatile LinearLayout buttonLayout;
	private volatile TableLayout controlsLayout;
	private volatile Button submitButton;
	private volatile Button cancelButton;
	private volatile Vector<Control> controls;
	/**
	 * Set when a submit or cancel callback is queued, and it blocks duplicate callbacks. Only
	 * responceResived() or createDialog clears it.
	 */
	volatile boolean isWaitingForResponse;
	/**
	 * Count of shown dialogs, changed only inside the UI-thread tasks of show() and close().
	 */
	static volatile int showDialogs = 0;
	private View.OnClickListener onSubmitBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isWaitingForResponse) {
				GameThread.getInstance().addNativeCallback(
						new OnNativeDialogSubmitCallback(Dialog.this));
				isWaitingForResponse = true;
			}
		}
	};
	private View.OnClickListener onCancelBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isWaitingForResponse) {
				GameThread.getInstance().addNativeCallback(
						new OnNativeDialogCancelCallback(Dialog.this));
				isWaitingForResponse = true;
			}
		}
	};

	private static int SLEEP_TIME = 5;

	volatile boolean isCreated = false;
	volatile boolean isClosed;

	public Dialog(final int id, final String caption) {
		this(id, caption, null, null);
	}

	public Dialog(final int id, final String caption, final Button submit,
			final Button cancel) {
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				createDialog(id, caption, submit, cancel);
				isCreated = true;
			}
		});

		// Blocks the caller in 5 ms steps until the UI thread has built the views, so the fields
		// are set before any other method uses them.
		while (!isCreated) {
			SystemClock.sleep(SLEEP_TIME);
		}
		// Marks the fresh dialog as closed, so close() does nothing until show() has been called.
		isClosed = true;

	}

	final void createDialog(int id, String caption, Button submit, Button cancel) {

		dialog = new android.app.Dialog(Natives.gameAppCtrl.activity);
		dialog.setTitle(caption);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					// Consumes the first press of the search key and lets repeats and all other
					// keys pass on.
					return (event.getRepeatCount() == 0);
				}
				return false;
			}
		});
		this.id = id;
		controls = new Vector<Control>();
		mainView = new ScrollView(dialog.getContext());
		mainLayout = new LinearLayout(dialog.getContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		controlsLayout = new TableLayout(dialog.getContext());
		controlsLayout.setPadding(10, 10, 10, 10);
		controlsLayout.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		
		buttonLayout = new LinearLayout(dialog.getContext());
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setId(1);
		submitButton = submit;
		cancelButton = cancel;
		if (submit != null)
			submit.setOnClickListener(onSubmitBtnClickListener);
		if (cancel != null)
			cancel.setOnClickListener(onCancelBtnClickListener);
		updateButtons();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mainView.addView(controlsLayout, lp);
		
		// Weight 1 lets the scroll area share the leftover height, while the button row added next
		// keeps its wrapped height below it.
		lp.weight = 1;
		mainLayout.addView(mainView, lp);
		
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);		
		mainLayout.addView(buttonLayout, lp);
		dialog.setContentView(mainLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		 WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		 int width = Integer.parseInt(System.getProperty("hardware.screen_width"));
		 int height = Integer.parseInt(System.getProperty("hardware.screen_height"));
		 // The window width becomes the shorter screen side in either orientation; for example, a
		 // 480 by 800 screen gives 480.
		 params.width = width < height ? width :height;
		 
		dialog.getWindow().setAttributes(params);
		
		isWaitingForResponse = false;
	}

	private int getControlIndex(int id) {
		for (int i = 0; i < controls.size(); i++) {
			Control control = controls.elementAt(i);
			if (control.getId() == id)
				return i;
		}
		return -1;
	}

	private void updateButtons() {
		// With neither button set, the row stays empty.
		if (submitButton != null || cancelButton != null) {
			
			 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			 LinearLayout.LayoutParams.FILL_PARENT,
			 LinearLayout.LayoutParams.FILL_PARENT);
			 params.weight = 1;
			 
			if (submitButton != null && cancelButton != null) {
				buttonLayout.addView(submitButton.toView(), params);
				buttonLayout.addView(cancelButton.toView(), params);
			} else {
				Button button = submitButton != null ? submitButton
						: cancelButton;
				// With a single button, an empty spacer of equal weight goes first, so the button
				// fills the right half of the row.
				LinearLayout emptyLayout = new LinearLayout(dialog.getContext());				
				buttonLayout.addView(emptyLayout, params);
				buttonLayout.addView(button.toView(), params);
			}
		}
	}

	public void addControl(Control control) {
		// Skips a control that is already in this dialog. Each control adds two rows, its own and
		// its hint row, so control i owns rows 2i and 2i+1; removeControlById depends on this.
		if (control.getParent() != this) {
			controls.add(control);			
			controlsLayout.addView(control.toTableRow());
			controlsLayout.addView(control.getHintRow());			
			control.setParent(this);
			
		}
	}

	/**
	 * Runs once per show(), even before show's UI-thread task has run; the UI-thread task removes
	 * the dialog from Natives and resumes the game when the last dialog closes.
	 */
	public void close() {
		if (!isClosed) {
			isClosed = true;
			Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					Natives.removeDialog(id);
					if (--showDialogs == 0)
						GameThread.getInstance().onResume();

				}
			});
		}
	}

	public Control findControlById(int id) {
		int index = getControlIndex(id);
		return index == -1 ? null : controls.elementAt(index);
	}

	public int getId() {
		return id;
	}

	public void removeControlById(int id) {
		int index = getControlIndex(id);
		if (index != -1) {
			Control control = controls.elementAt(index);
			// Its own row and its hint row go, and give back their views for another dialog.
			for (int row = 0; row < 2; row++) {
				// Removing at 2i twice takes both rows, because the hint row shifts down after the
				// first removal; for example, index 1 clears rows 2 and 3.
				detach((ViewGroup) controlsLayout.getChildAt(index * 2));
				controlsLayout.removeViewAt(index * 2);
			}
			controls.removeElementAt(index);
			// Clearing the parent lets addControl accept the control again, here or in another
			// dialog.
			control.parent = null;
		}
	}

	private static void detach(ViewGroup group) {
		// Empties nested groups depth-first before the group itself, so no view keeps a parent.
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof ViewGroup)
				detach((ViewGroup) group.getChildAt(i));
		group.removeAllViews();
	}

	public void responceResived() {
		isWaitingForResponse = false;
	}

	public void setCancelButton(Button button) {
		// The row is rebuilt from both button fields, so passing null drops that button.
		buttonLayout.removeAllViews();
		cancelButton = button;
		if (cancelButton != null)
			cancelButton.setOnClickListener(onCancelBtnClickListener);
		updateButtons();
	}

	public void setSubmitButton(Button button) {
		buttonLayout.removeAllViews();
		submitButton = button;
		if (submitButton != null)
			submitButton.setOnClickListener(onSubmitBtnClickListener);
		updateButtons();
	}

	/**
	 * The counter change, the game pause and the display all run in one UI-thread task, so the
	 * first dialog shown pauses the game before it appears.
	 */
	public void show() {
		isClosed = false;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("show");
				if (showDialogs++ == 0) {
					System.out.println("onPause");
					GameThread.getInstance().onPause();
					
					System.out.println("finish on pause");

				}
				System.out.println("dialog.show");
				dialog.show();
				System.out.println("after dialog.show");
			}
		});
	}
}
