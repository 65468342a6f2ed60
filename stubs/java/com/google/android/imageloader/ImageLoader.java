// Stand-in for the android-imageloader ImageLoader: the app only creates one and hands it to BaseFragment.
package com.google.android.imageloader;

public class ImageLoader {
}
