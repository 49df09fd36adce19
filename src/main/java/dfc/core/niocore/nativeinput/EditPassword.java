/*
 * An EditText whose field masks its input: the password input type and a password transformation
 * are set on top of the parent's setup.
 */
package dfc.core.niocore.nativeinput;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;

public class EditPassword extends EditText {
	public EditPassword(int id){
		this(id, "");
	}

	public EditPassword(int id, String label){
		this(id, label, true);
	}

	public EditPassword(int id, String label, boolean enabled) {
		this(id, label, enabled, true);
	}

	public EditPassword(int id, String label, boolean enabled, boolean visible) {
		super(id, label, enabled, visible);
		// Applied after super returns, so the field already exists.
		editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editView.setTransformationMethod(new PasswordTransformationMethod());
	}

}
