/*
 * Shows the given name in an editable field and, on confirm, hands the edited text back through
 * onNameChangedListener along with the position the dialog was created with.
 */
package com.dortatro.ultipen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * This dialog will render a textfield requesting a new name for a notebook.
 */
public class RenameDialog extends Dialog {

	private onNameChangedListener mListener;
	private int position;
	private String initName;
	public RenameDialog(Context context, onNameChangedListener listener, String init, int pos) {
		super(context);
		mListener = listener;
		initName=init;
		position=pos;

	}
	
	/**
	 * The layout must be set before findViewById; the field starts out holding initName.
	 */
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onNameChangedListener mNewListener=new onNameChangedListener() {
        	public void nameChanged(String NewName, int pos){
        		mListener.nameChanged(NewName, pos);
        		dismiss();
        	}
        };
        setContentView(R.layout.savedialog);
        setTitle("Please Enter the new name of your notebook");
        Button gCreateButton = (Button) findViewById(R.id.gCreateButton);
    	Button gCancelButton = (Button) findViewById(R.id.gCancelButton);
        EditText filenameField = (EditText) findViewById(R.id.gNewFileName);
        filenameField.setText(initName);
    	// Successful Close of the Dialog
    	gCreateButton.setOnClickListener( new View.OnClickListener() {
    		// Reads the field at click time and passes position back unchanged so the caller knows
    		// which item the name belongs to, then closes. Cancel closes without calling the
    		// listener.
    		public void onClick( View arg0 ) {
    			EditText newfilenameField = (EditText) findViewById(R.id.gNewFileName);
    			String NewName = newfilenameField.getText().toString();
    			mListener.nameChanged(NewName, position);
    			Log.d("RENAMEDIALOG",NewName+" "+Integer.toString(position));
    			dismiss();
    		}
    	});
    	//Cancel...
    	gCancelButton.setOnClickListener( new View.OnClickListener() {
    		public void onClick( View arg0 ) {
    			dismiss();
    		}
    	});
    	

    }
	
	/**
	 * Implemented by the owner; it receives the text as typed, which may be empty or unchanged.
	 */
	public interface onNameChangedListener {
		public void nameChanged(String newName, int pos);
	}//interface onNameChangedListener
	
}
