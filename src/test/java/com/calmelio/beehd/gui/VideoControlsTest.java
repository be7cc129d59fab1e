/*
 * Checks the call screen's video controls: the menu items for camera, muting and call type,
 * resizing to the peer's video, and touch gestures on the local preview. Each test starts a call
 * by dialing or by accepting an incoming call, then compares Peer's view of the call with
 * VideoAct's views and menu items. touch builds multi-pointer MotionEvents to drive the preview's
 * drag and pinch handling.
 */
package com.calmelio.beehd.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.standin.Peer;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideoControlsTest extends CallTest {

    private static String title(VideoAct call, int id) {
        // The item's current title tells which action it offers at this moment.
        return item(call, id).getTitle().toString();
    }

    @Test
    public void switchCameraSendsFromTheOtherCamera() {
        VideoAct call = dial("alice@example.net");
        menu(call, R.id.switch_camera);
        // The first switch sends from camera 0 and the second from camera 1.
        assertEquals(0, Peer.call().camera());
        menu(call, R.id.switch_camera);
        assertEquals(1, Peer.call().camera());
    }

    @Test
    public void stopAndStartMyVideo() {
        VideoAct call = dial("alice@example.net");
        menu(call, R.id.mute_video);
        assertTrue(Peer.call().mutedVideo());
        assertTrue(visible(call, R.id.localMuteVideoIndicator));
        assertEquals(call.getString(R.string.unmute_video), title(call, R.id.mute_video));
        // Switch camera is disabled while own video is stopped, and is enabled again once video is
        // sent.
        assertFalse(item(call, R.id.switch_camera).isEnabled());

        menu(call, R.id.mute_video);
        assertFalse(Peer.call().mutedVideo());
        assertFalse(visible(call, R.id.localMuteVideoIndicator));
        assertTrue(item(call, R.id.switch_camera).isEnabled());
    }

    @Test
    public void upgradeToVideoAndReduceToAudioAndTheScreenFollows() {
        Host.launch(MainAct.class);
        // The incoming call is accepted on InCallAct and opens VideoAct in the audio layout.
        Peer.ringsIn("bob@example.net", "Bob", false);
        Host.settle();
        click(Host.activity(InCallAct.class), R.id.ButtonAccept);
        VideoAct call = Host.activity(VideoAct.class);
        assertTrue(visible(call, R.id.layout_audiocall));
        assertEquals(call.getString(R.string.upgradeToVideo), title(call, R.id.upgradeToVideo));
        assertFalse(item(call, R.id.switch_camera).isEnabled());

        menu(call, R.id.upgradeToVideo);
        assertTrue(Peer.call().video());
        assertEquals(call.getString(R.string.RV_V2OIP_NOTIFICATION_CODE_CALL_UPGRADED_TO_VIDEO), ShadowToast.getTextOfLatestToast());
        assertFalse(visible(call, R.id.layout_audiocall));
        assertEquals(call.getString(R.string.reduceToAudio), title(call, R.id.upgradeToVideo));
        assertTrue(item(call, R.id.switch_camera).isEnabled());

        // The same item toggles: after the upgrade it offers reduceToAudio, and choosing it again
        // returns the call to audio.
        menu(call, R.id.upgradeToVideo);
        assertFalse(Peer.call().video());
        assertEquals(call.getString(R.string.RV_V2OIP_NOTIFICATION_CODE_CALL_DOWNGRADED_TO_AUDIO_ONLY), ShadowToast.getTextOfLatestToast());
        assertTrue(visible(call, R.id.layout_audiocall));
        assertEquals(call.getString(R.string.upgradeToVideo), title(call, R.id.upgradeToVideo));
    }

    @Test
    public void thePeersNewVideoSizeResizesTheRemoteSurface() {
        VideoAct call = dial("alice@example.net");
        View remote = call.findViewById(R.id.remotevideosurface);
        ViewGroup.LayoutParams size = remote.getLayoutParams();
        int width = remote.getRootView().getWidth();
        // laid out for the 4:3 video it expects as soon as it is created
        assertEquals(width, size.width);
        // For example, a root view 480 wide gives a surface 360 high before any resolution is
        // known.
        assertEquals(width * 3 / 4, size.height);
        Peer.changesResolution(1280, 720);
        Host.settle();
        size = remote.getLayoutParams();
        assertEquals(width, size.width);
        // After 1280x720 the height follows the new ratio: 480 * 720 / 1280 = 270.
        assertEquals(width * 720 / 1280, size.height);
    }

    @Test
    public void thePeerStoppingItsVideoLeavesTheCallSendingOnly() {
        VideoAct call = dial("alice@example.net");
        Peer.stopsItsVideo();
        Host.settle();
        assertEquals(call.getString(R.string.RV_V2OIP_NOTIFICATION_CODE_CALL_DOWNGRADED_TO_VIDEO_SEND_ONLY), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVideoWindowsCanBeDraggedAndPinched() {
        VideoAct call = dial("alice@example.net");
        View local = call.findViewById(R.id.localvideosurface);
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) local.getLayoutParams();
        // The preview starts 80 pixels wide, which is 4/3 of 60.
        assertEquals(4 * 60, 3 * place.width);
        // one finger drags the preview left and down (it is pinned to the right)
        touch(local, MotionEvent.ACTION_DOWN, 10, 10);
        touch(local, MotionEvent.ACTION_MOVE, 0, 30);
        // The move is 10 left and 20 down; because the preview is pinned to the right, moving it
        // left grows its right margin.
        assertEquals(10, place.rightMargin);
        assertEquals(20, place.topMargin);

        // two fingers spread: the preview grows, at least to 180 pixels high, and keeps 4:3
        touch(local, MotionEvent.ACTION_DOWN, 0, 10);
        // The action carries pointer index 1 in its index bits, meaning the second finger goes
        // down.
        touch(local, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 200, 10);
        touch(local, MotionEvent.ACTION_MOVE, 0, 10, 240, 10);
        // Spreading the fingers from 200 to 240 apart gives the 180 floor, with width 180 * 4 / 3
        // = 240.
        assertEquals(180, place.height);
        assertEquals(240, place.width);
        touch(local, MotionEvent.ACTION_MOVE, 0, 10, 280, 10);
        assertEquals(220, place.height);
        // Spreading 40 pixels more adds 40 to the height, giving 220, and the width is 220 * 4 / 3
        // = 293 with the fraction dropped.
        assertEquals(293, place.width);
    }

    /** A touch event on the view, with a pointer at each point given (x, y, x, y ...). */
    private static void touch(View view, int action, int... points) {
        // If an odd count of numbers is given, the last one is dropped.
        int pointers = points.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the points, so the same position in the list stays
            // the same finger across events.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant; meta state, buttons, device, edge
        // flags, source and flags are 0, and precision is 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // Once dispatched, the event is returned to MotionEvent's pool.
        event.recycle();
        Host.settle();
    }
}
