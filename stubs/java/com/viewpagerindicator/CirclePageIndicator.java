// Stand-in for ViewPagerIndicator's CirclePageIndicator: the app uses it only as the type of unused fields.
package com.viewpagerindicator;

public class CirclePageIndicator {
}
