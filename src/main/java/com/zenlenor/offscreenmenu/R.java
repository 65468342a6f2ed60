package com.zenlenor.offscreenmenu;

/**
 * The {@code R} class will contain all of your package's resource integer ID
 * values, which you will use to reference graphics, layouts, and other resources
 * in application code.
 * 
 */
public final class R {

    private R() {};

    public static final class attr {
    	
        private attr() {}
        

		public static final int behindOffset = 0x7f030002;
		public static final int behindScrollScale = 0x7f030003;
		public static final int behindWidth = 0x7f030004;
		public static final int fadeDegree = 0x7f030018;
		public static final int fadeEnabled = 0x7f03001a;
		public static final int mode = 0x7f030046;
		public static final int selectorDrawable = 0x7f030070;
		public static final int selectorEnabled = 0x7f030071;
		public static final int shadowDrawable = 0x7f030072;
		public static final int shadowWidth = 0x7f030073;
		public static final int touchModeAbove = 0x7f03008f;
		public static final int touchModeBehind = 0x7f030090;
		public static final int viewAbove = 0x7f03009b;
		public static final int viewBehind = 0x7f03009c;
        
    }
    public static final class id {
    	
        private id() {}
        public static final int left = 0x7f080131;
		public static final int right = 0x7f0801a6;
		public static final int fullscreen = 0x7f0800dc;
		public static final int margin = 0x7f08014d;
		public static final int selected_view = 0x7f0801b2;
		public static final int slidingmenumain = 0x7f0801bb;
        
    }
    public static final class layout {
    	
        private layout() {}
        public static final int slidingmenumain = 0x7f0a008b;
        
    }
    public static final class styleable {
        private styleable() {}
        
        public static final int[] SlidingMenu = {
      		 0x7f030002, 0x7f030003, 0x7f030004, 0x7f030018,
      		 0x7f03001a, 0x7f030046, 0x7f030070, 0x7f030071,
      		 0x7f030072, 0x7f030073, 0x7f03008f, 0x7f030090,
      		 0x7f03009b, 0x7f03009c
        };
        public static final int SlidingMenu_behindOffset = 0;
		public static final int SlidingMenu_behindScrollScale = 1;
		public static final int SlidingMenu_behindWidth = 2;
		public static final int SlidingMenu_fadeDegree = 3;
		public static final int SlidingMenu_fadeEnabled = 4;
		public static final int SlidingMenu_mode = 5;
		public static final int SlidingMenu_selectorDrawable = 6;
		public static final int SlidingMenu_selectorEnabled = 7;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_touchModeAbove = 10;
		public static final int SlidingMenu_touchModeBehind = 11;
		public static final int SlidingMenu_viewAbove = 12;
		public static final int SlidingMenu_viewBehind = 13;

    }
}
