/*
 * Declares what an activity hosting a SlidingMenu offers: setting the view behind its content by
 * layout id or view, reaching the menu, and toggling, opening or closing it.
 */
package com.zenlenor.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.zenlenor.lib.SlidingMenu;

public interface SlidingActivityBase {
    public void setBehindContentView(int id);
    
    public void setBehindContentView(View v);
    
    public void setBehindContentView(View v, ViewGroup.LayoutParams params);
    
    public SlidingMenu getSlidingMenu();
    
    public void toggle();
    
    public void showContent();
    
    public void showMenu();
    
    public void showSecondaryMenu();
    
    public void setSlidingActionBarEnabled(boolean b);   
    
}
