/*
 * A screen with a single multi-line text input. createView binds the shared frame and hands the
 * EditText to an EditTextHolder, which keeps the text and maximum size; getString, setString and
 * setMaxSize all go through that holder.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.melnoren.rpg.R;

/**
 * A screen holding one multi-line text input.
 */
public class TextBox extends Screen {

	private final EditTextHolder text;
	private final int constraints;

	public TextBox(String title, String text, int maxSize, int constraints) {
		this.title = title;
		this.text = new EditTextHolder(text, maxSize);
		this.constraints = constraints;
	}

	@Override
	View createView(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.text_box_layout, null);
		bindFrame(root, R.id.tbHeader, R.id.tbButtonsLayout);
		// Uses TextField's input type for the constraints and adds the multi-line flag.
		text.bind((EditText)root.findViewById(R.id.tbText), TextField.inputType(constraints) | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		return root;
	}

	@Override
	public void onSetEvent() {
		text.focus();
	}

	public String getString() {
		return text.get();
	}

	public void setString(String text) {
		this.text.set(text);
	}

	public int setMaxSize(int maxSize) {
		return text.setMaxSize(maxSize);
	}
}
