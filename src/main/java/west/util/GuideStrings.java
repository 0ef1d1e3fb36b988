package west.util;

/**
 * Texts of the guide slides, one entry a slide, shown by the guide dialog of each flow.
 */
public class GuideStrings {

    /** Changing the background: photo, cut-out, new background. */
    public static final String[] LEV_GUIDE = {
            "Take a photo of a person, or pick one from the gallery.",
            "Paint over the person to cut them out of the photo.",
            "Choose a new background and place the cut-out on it.",
    };

    /** The 3D camera, front camera with the face outline. */
    public static final String[] CAMERA_GUIDE = {
            "Hold the phone upright and fit your face into the outline.",
            "Tap the shutter; your face is cut out along the outline.",
            "Switch to the back camera to shoot someone else.",
    };

    /** The 3D camera for scene 922, back camera without an outline. */
    public static final String[] CAMERA_GUIDE_922 = {
            "Point the back camera at what you want to put in the scene.",
            "Keep it in the middle of the picture and tap the shutter.",
    };

    /** The 3D camera for scene 905, back camera without an outline. */
    public static final String[] CAMERA_GUIDE_905 = {
            "Point the back camera at what you want to pop out of the scene.",
            "Fill the picture with it and tap the shutter.",
    };

    /** The cut-out editor. */
    public static final String[] EXTRACT_GUIDE = {
            "Paint over the part of the photo you want to keep.",
            "Use the eraser to clean up the edges.",
            "Tap apply to save the cut-out.",
    };

    /** The cut-out editor for scene 922. */
    public static final String[] EXTRACT_GUIDE_922 = {
            "Paint over the thing you shot, leaving out the background.",
            "Tap apply to place it in the scene.",
    };

    /** The cut-out editor for scene 905. */
    public static final String[] EXTRACT_GUIDE_905 = {
            "Paint over the thing you shot; what you paint pops out of the scene.",
            "Tap apply to place it in the scene.",
    };

    /** The 3D editor: the photo in the scene's window, its cut-out stepping out. */
    public static final String[] EDIT_3D_GUIDE = {
            "Drag the photo to move it in the window; pinch to scale and turn it.",
            "Drag the four corner points to fit the window to the scene's frame.",
            "Tap apply to save the picture.",
    };

    /** Picking a 3D scene. */
    public static final String[] SCENE_PICK = {
            "Tap a scene to download it.",
            "Once downloaded, tap it again to use it with your photo.",
    };
}
