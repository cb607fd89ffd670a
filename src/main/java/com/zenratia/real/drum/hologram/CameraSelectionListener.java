package com.zenratia.real.drum.hologram;

public interface CameraSelectionListener {
    /**
     * Called with the colour code of the chosen camera.
     */
    void onCameraSelect(int colorCode);
}
