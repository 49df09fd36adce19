/*
 * A checkbox that drives other controls of the same dialog. Each change of its checked state, from
 * a click or from setChecked, is applied to every listed control id. Depending on the chosen
 * action, it either enables or disables those controls, or shows or hides them. Ids are kept in a
 * list without duplicates and are looked up through the parent dialog each time, so controls can
 * be listed before they are added.
 */
package dfc.core.niocore.nativeinput;

import android.widget.CompoundButton;

import java.util.Vector;

public class DependencyCheckBox extends CheckBox {
	public static final int ACION_SHOW_HIDE = 0;
	public static final int ACION_ENABLE_DISABLE = 1;
	private volatile Vector<Integer> ids = new Vector<Integer>();
	private volatile int action;

	public DependencyCheckBox(int id) {
		this(id, "");
	}

	public DependencyCheckBox(int id, String label) {
		this(id, label, true);
	}

	public DependencyCheckBox(int id, String label, boolean enabled) {
		this(id, label, enabled, true);
	}

	public DependencyCheckBox(int id, String label, boolean enabled,
			boolean visible) {
		super(id, label, enabled, visible);
		// Clicks reach performAction through this listener, so the dependent controls follow user
		// toggles as well as setChecked calls.
		CompoundButton.OnCheckedChangeListener check = new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				performAction(isChecked);
			}

		};
		checkBox.setOnCheckedChangeListener(check);
	}

	/**
	 * Does nothing until the box has a parent, and skips ids with no matching control. Any action
	 * value other than ACION_ENABLE_DISABLE falls through to show/hide.
	 */
	final void performAction(boolean isChecked) {
		if (parent != null) {
			for (int i = 0; i < ids.size(); i++) {
				Control child = parent.findControlById(ids.elementAt(i));
				if (child != null) {
					if (action == ACION_ENABLE_DISABLE)
						child.setEnabled(isChecked);
					else
						child.setVisible(isChecked);
				}
			}
		}
	}

	public void addControl(int id) {
		// check if this control already exist
		for (int i = 0; i < ids.size(); i++) {
			if (id == ids.elementAt(i).intValue())
				return;
		}
		ids.add(new Integer(id));
	}

	public int getAction() {
		return action;
	}

	public int getControlAt(int index) {
		return ids.elementAt(index).intValue();
	}

	public int getControlsCount() {
		return ids.size();
	}

	public void removeControlAt(int index) {
		ids.removeElementAt(index);
	}

	public void removeControlById(int id) {
		ids.removeElement(new Integer(id));
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setChecked(boolean checked) {
		super.setChecked(checked);
		performAction(checked);
	}

}
