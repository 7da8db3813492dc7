/** The app's screens are drawn as on a device (native graphics), so their views have real sizes and places. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.telranix.android.sealink;

import org.robolectric.annotation.GraphicsMode;
