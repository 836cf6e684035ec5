/*
 * Stand-in for KMedia's com.jcodeing.kmedia.IPlayerBase (jcodeing KMedia-Core, once on JCenter,
 * served by no registry now): the playback states and the listener a player reports to.
 * Only the members the app uses.
 */
package com.jcodeing.kmedia;

public interface IPlayerBase {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface Listener {
        void onPrepared();

        void onBufferingUpdate(int percent);

        void onSeekComplete();

        /** @return unused by the player */
        int onCompletion();

        boolean onInfo(int what, int extra);

        boolean onError(int what, int extra, Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onStateChanged(int playbackState);
    }
}
