/*
 * Shows a label and a read-only body whose text and font can be set from any thread. The setters
 * store the volatile fields and hand applyText to runOnUi. createView runs applyText once, so
 * values set before the view exists still show.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnoren.rpg.R;

/**
 * A label and a read-only text.
 */
public class StringItem extends Item {

	private volatile String text;
	private volatile Font font;
	private TextView body;

	private final Runnable applyText = new Runnable() {
		@Override
		public void run() {
			if (body != null) {
				body.setText(text);
				// A null font leaves the view's default size and typeface.
				if (font != null) {
					body.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getTextSize());
					body.setTypeface(font.getTypeface());
				}
			}
		}
	};

	public StringItem(String label, String text) {
		super(label);
		this.text = text;
	}

	@Override
	View createView(Context context) {
		View root = LayoutInflater.from(context).inflate(R.layout.string_item_layout, null);
		bindLabel((TextView)root.findViewById(R.id.silHeader));
		body = (TextView)root.findViewById(R.id.silBody);
		applyText.run();
		return root;
	}

	public void setText(String text) {
		this.text = text;
		Displayable.runOnUi(applyText);
	}

	public void setFont(Font font) {
		this.font = font;
		Displayable.runOnUi(applyText);
	}
}
