/*
 * Abstract fragment with empty defaults for sound, screenshot and audio sending, leaving call and
 * hangup to subclasses.
 */
package com.telririo.ipcamlibrary;

import android.support.v4.app.Fragment;

public abstract class IpCameraFragment extends Fragment implements ICameraControl{

    @Override
    public void playSound(boolean play) {
    }

    @Override
    public int audio_send_start() {
        return 0;
    }

    @Override
    public void audio_send_stop() {
    }

    @Override
    public void screenShot() {
    }
}
