/*
 * Base for native dialog controls: stores id, label, enabled and visible flags, a parent Dialog,
 * and a small hint TextView shown under the control. Widget work runs on the game activity's UI
 * thread while the calling thread polls needWait every SLEEP_TIME ms, so each public setter is
 * synchronous for its caller. Subclasses build their own widget after this constructor has created
 * the hint, and supply toTableRow and toView for layout.
 */
package dfc.core.niocore.nativeinput;

import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import dfc.core.niocore.Natives;

public abstract class Control {

	protected volatile Context context;
	protected volatile TextView hint;
	private volatile int id;
	private volatile boolean enabled;
	private volatile String label;
	private volatile boolean visible;
	volatile boolean showHint;
	protected volatile Dialog parent;
	/**
	 * Poll interval in milliseconds for the wait loops that follow each runOnUiThread post.
	 */
	protected static final int SLEEP_TIME = 5;
	
	/**
	 * Shared by every wait loop on this object; true while a posted runnable is pending.
	 */
	protected volatile boolean needWait;

	public Control(final int id) {
		this(id, "");
	}

	public Control(final int id, final String label) {
		this(id, label, true);
	}

	public Control(final int id, final String label, final boolean enabled) {
		this(id, label, enabled, true);
	}

	public Control(final int id, final String label, final boolean enabled,
			final boolean visible) {
		this.context = Natives.gameAppCtrl.activity;
		this.id = id;
		this.label = label;
		this.enabled = enabled;
		this.visible = visible;
		this.parent = null;
		
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				createHint();
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}
	
	final void createHint(){
		this.hint = new TextView(context);
		// Scales the default text size to 60%, so a 20 px default gives a 12 px hint; the hint
		// starts hidden until showHint(true).
		this.hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, hint.getTextSize() * 0.6f);
		this.hint.setVisibility(View.GONE);
	}

	public Context getContext() {
		return context;
	}
	
	public String getHint(){
		return this.hint.getText().toString();
	}
	
	public TableRow getHintRow(){
		TableRow tableRow = new TableRow(context);
		
		// The 15 px bottom padding separates the hint from the next row.
		this.hint.setPadding(0, 0, 0, 15);
		tableRow.addView(this.hint);
		TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) this.hint.getLayoutParams();
		layoutParams.weight = 1.0f;
		layoutParams.span = 2;
		layoutParams.width = TableRow.LayoutParams.FILL_PARENT;
		layoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;
		this.hint.setLayoutParams(layoutParams);
		
		return tableRow;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
	
	public Dialog getParent(){
		return this.parent;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isHintVisible(){
		return this.showHint;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public abstract void setFocus();
	
	public void setHint(final String hintText){
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				hint.setText(hintText);
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Removes the control from its old parent before adding it to the new one. The parent field is
	 * cleared during the move and set only after the new dialog holds the control. The
	 * findControlById check avoids adding the same id twice.
	 */
	public void setParent(Dialog parent){
		if(this.parent != parent){
			Dialog oldParent = this.parent;
			this.parent = null;
			if(oldParent != null)
				oldParent.removeControlById(this.id);
			
			if(parent.findControlById(this.id) == null)
				parent.addControl(this);
			this.parent = parent;
		}
	}

	public void setVisible(final boolean visible) {
		this.visible = visible;
		// The hint follows the control's visibility only while showHint is on; otherwise the hint
		// is left untouched.
		if(this.showHint){
			needWait = true;
			Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
				public void run() {
					hint.setVisibility((visible ? View.VISIBLE : View.GONE));
					needWait = false;
				}
			});
			while(needWait) SystemClock.sleep(SLEEP_TIME);
		}
	}
	
	public void showHint(final boolean showHint){
		this.showHint = showHint;
		needWait = true;
		Natives.gameAppCtrl.activity.runOnUiThread(new Runnable(){
			public void run() {
				// Reads the field rather than the argument, so a later showHint call made before
				// this runs wins; a hidden control keeps its hint hidden.
				hint.setVisibility((Control.this.showHint && isVisible() ? View.VISIBLE : View.GONE));
				needWait = false;
			}
		});
		while(needWait) SystemClock.sleep(SLEEP_TIME);
		
	}
	public abstract TableRow toTableRow();
	public abstract View toView();
}
