package com.zenratia.real.drum.hologram;

public interface CameraSelectionListener {
    /**
     * Called with the chosen camera setting, as a Camera_ONOFF ordinal.
     */
    void onCameraSelect(int camera);
}
