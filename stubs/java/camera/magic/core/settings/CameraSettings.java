// Stand-in for the filter camera's settings: the chosen beauty level, scene mode and flash mode.
package camera.magic.core.settings;

public class CameraSettings {
    public static int beautyLevel;
    public static int sceneMode;
    public static int flashMode;
}
