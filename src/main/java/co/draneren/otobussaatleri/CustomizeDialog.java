/*
 * Builds a title-less dialog whose text view shows the about_app string; the no-title feature is
 * requested before setContentView, which Android requires.
 */
package co.draneren.otobussaatleri;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

public class CustomizeDialog extends Dialog {
	TextView text;
	public CustomizeDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.custom_dialog);// bir xml ile arayüz referans edilebilir...
		text=(TextView)findViewById(R.id.TextView02);
		text.setText(R.string.about_app);
	}

	
}
