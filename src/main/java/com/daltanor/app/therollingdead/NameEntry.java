/*
 * Shows the name layout and, when its OK button is tapped, stores the typed text in
 * MyApp.player_name and closes the activity.
 */
package com.daltanor.app.therollingdead;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class NameEntry extends Activity implements View.OnClickListener{

    View nameText;
    View okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.name);

        // nameText is later cast to EditText in onClick, so editText1 in the layout must be an
        // EditText.
        nameText = findViewById( R.id.editText1 );
        okButton = findViewById( R.id.button1 );
        okButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) 
	{
		// OK takes the typed name as MyApp.player_name and closes the screen.
		if(v == okButton)
		{
			MyApp.player_name = ((EditText) nameText).getText().toString();
			finish();
		}
	}
}
