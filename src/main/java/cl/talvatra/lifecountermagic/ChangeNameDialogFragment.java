package cl.talvatra.lifecountermagic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;

/**
 * Dialog for renaming a player. The host activity must implement ChangeNombreListener, or onAttach
 * throws ClassCastException.
 */
public class ChangeNameDialogFragment extends DialogFragment {
	/* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
	public interface ChangeNombreListener{
		/**
		 * which carries the player position given to newInstance, not a dialog button id.
		 */
		public void onDialogPositiveClick(DialogFragment dialog, int which);
	}
	public int pos;
	ChangeNombreListener listener;
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			listener = (ChangeNombreListener) activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement ChangeNombreListener");
		}
	}
	/**
	 * The position travels in the arguments bundle so it is still there when the system recreates
	 * the fragment.
	 */
	static ChangeNameDialogFragment newInstance(int num) {
		ChangeNameDialogFragment f = new ChangeNameDialogFragment();
		Bundle args = new Bundle();
		args.putInt("pos", num);
		f.setArguments(args);
		return f;
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        pos = getArguments().getInt("pos");
        
        builder.setView(inflater.inflate(R.layout.dialog_change_name, null))
               .setPositiveButton("Done", new DoneClick(pos))
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       getDialog().cancel();
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }
	private class DoneClick implements DialogInterface.OnClickListener{
		int pos;
		/**
		 * Captures the position at dialog creation, so the listener reports the player this dialog
		 * was opened for.
		 */
		public DoneClick(int pos){
			this.pos = pos;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			listener.onDialogPositiveClick(ChangeNameDialogFragment.this, pos);
		}
		
	}
}
