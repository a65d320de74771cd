/*
 * Builds a labelled single-line input whose text and maximum size live in an EditTextHolder, so
 * getString, setString and focus delegate to it. createView inflates the layout, binds the label
 * and input, and sets the done action. inputType maps constraints to Android input types and is
 * shared with TextBox.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melnoren.rpg.R;

/**
 * One-line text input. The keyboard's done key reaches the owning Form's onDoneKeyboard.
 */
public class TextField extends Item {
	/**
	 * The only constraint value with its own input type; every other value gives plain text.
	 */
	public static final int EMAILADDR = 1;

	private final EditTextHolder text;
	private final int constraints;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		this.text = new EditTextHolder(text, maxSize);
		this.constraints = constraints;
	}

	@Override
	View createView(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.text_field_layout, null);
		bindLabel((TextView)root.findViewById(R.id.tflLabel));
		EditText edit = (EditText)root.findViewById(R.id.tflText);
		text.bind(edit, inputType(constraints));
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware enter key comes here for both its down and up events; act once.
				if (owner != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					owner.onDoneKeyboard();
				}
				// Returns true in every case, so the editor's default handling of the action never
				// runs.
				return true;
			}
		});
		return root;
	}

	static int inputType(int constraints) {
		if (constraints == EMAILADDR) {
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}
		return InputType.TYPE_CLASS_TEXT;
	}

	@Override
	void focus() {
		text.focus();
	}

	public String getString() {
		return text.get();
	}

	public void setString(String text) {
		this.text.set(text);
	}
}
