package com.daltanor.app.therollingdead;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class NameEntry extends Activity implements View.OnClickListener{

    View nameText;
    View okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.name);

        nameText = findViewById( R.id.editText1 );
    }

	@Override
	public void onClick(View v) 
	{
		// Only clicks on the name field update MyApp.player_name. Other views, including okButton,
		// are ignored.
		if(v == nameText)
		{
			MyApp.player_name = nameText.toString();
		}
	}
}
