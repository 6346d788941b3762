/*
 * Reports the display's pixel height as its count, read from the context's display metrics;
 * getScreenSize gives width and height together.
 */
package com.almelio;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

class DisplayScreenInfo implements CountProvider {
    private final Context context;

    public DisplayScreenInfo(Context context) {
      this.context = context;
    }

    @Override
	public int getCount() {
      // Only the y part (heightPixels) is used as the count.
      return getScreenSize().y;
    }

    Point getScreenSize() {
    
	    	
	    	
	      Point size = new Point();
	
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        size.x = dm.widthPixels;
	        size.y = dm.heightPixels;
	        return size;   
	      
    }
    
  }
