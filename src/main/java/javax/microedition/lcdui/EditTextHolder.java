package javax.microedition.lcdui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Text of an editable TextBox or TextField. The string lives here, so any thread can read and set
 * it; the EditText (once built) follows it on the UI thread, and user typing updates it.
 */
final class EditTextHolder implements TextWatcher {

	private volatile String text;
	private volatile int maxSize;
	private EditText edit;
	private boolean applying;

	private final Runnable applyText = new Runnable() {
		@Override
		public void run() {
			if (edit != null) {
				applying = true;
				edit.setText(text);
				edit.setSelection(edit.length());
				applying = false;
			}
		}
	};

	private final Runnable applyMaxSize = new Runnable() {
		@Override
		public void run() {
			if (edit != null) {
				edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
			}
		}
	};

	EditTextHolder(String text, int maxSize) {
		this.text = text == null ? "" : text;
		this.maxSize = maxSize;
	}

	/**
	 * UI thread only.
	 */
	void bind(EditText edit, int inputType) {
		this.edit = edit;
		edit.setInputType(inputType);
		applyMaxSize.run();
		applyText.run();
		edit.addTextChangedListener(this);
	}

	String get() {
		return text;
	}

	void set(String text) {
		this.text = text == null ? "" : text;
		Displayable.runOnUi(applyText);
	}

	int setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		Displayable.runOnUi(applyMaxSize);
		return maxSize;
	}

	/**
	 * UI thread only: focuses the field and asks for the soft keyboard.
	 */
	void focus() {
		if (edit != null) {
			edit.requestFocus();
			InputMethodManager imm = (InputMethodManager)edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!applying) {
			text = s.toString();
		}
	}
}
