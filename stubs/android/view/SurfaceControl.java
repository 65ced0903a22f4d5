// Stand-in for javac: the e-ink device firmware's call; EinkDeviceRunner answers it.
package android.view;

public class SurfaceControl {
    public static native int configDisplay(int command, int value);
}
