/*
 * Watches the password field in BindOLOActivity's dialog. When the text reaches six characters it
 * hides the keyboard and starts the bind through updateAddress.
 */
package org.calvoro.ui.me;

import android.text.Editable;
import android.text.TextWatcher;

import org.calvoro.messenger.AndroidUtilities;

class PasswordWatcher implements TextWatcher{

	final BindOLOActivity activity;
	PasswordWatcher (BindOLOActivity activity) { this.activity = activity;
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Needs exactly six characters, so a seventh does not resubmit. Deleting back down to six
		// submits again.
		if(s.toString().length() == 6) {
			AndroidUtilities.runOnUIThread(()-> {AndroidUtilities.hideKeyboard(activity.txtPassword);},0);
			activity.updateAddress();
		}
	}

}
