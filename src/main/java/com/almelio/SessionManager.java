/*
 * Writes the logged-in flag to the private "SessionTable" preferences file. The constructor
 * creates one editor, and each write reuses it; commit saves synchronously before the debug log
 * line.
 */
package com.almelio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
	
	private static String TAG = "an";
    SharedPreferences sessionPrefs;
    SharedPreferences.Editor sessionEditor;
    
    Context context;
    
    /**
     * MODE_PRIVATE keeps the preferences file readable only by this app.
     */
    int mode = Context.MODE_PRIVATE;
  
	
	public SessionManager(Context context){
        this.context = context;
        sessionPrefs = this.context.getSharedPreferences("SessionTable", mode);
        sessionEditor = sessionPrefs.edit();
    }	
	 public void setLoggedIn(boolean isLoggedIn) {
	        sessionEditor.putBoolean("isLoggedIn", isLoggedIn);
	 
	        // commit changes
	        sessionEditor.commit();
	        
	        Log.d(TAG, "User login session modified!");
	    }

}
