/*
 * Exercises the controls of a connected call screen through its menu and buttons, as a user would.
 * It covers mute, speaker, the dial pad, hold, hold on a cellular call, the call information
 * panel, the chat line and the mute picture. Each move is followed by checks on both the peer's
 * view of the call and the screen's indicators, menu titles and button drawables. Audio tests
 * start from audioCall; the video ones dial alice without changing the video setting.
 */
package com.calmelio.beehd.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.standin.Peer;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class InCallControlsTest extends CallTest {

    @Test
    public void muteFromTheMenuAndTheButtonShowsTheIndicator() {
        VideoAct call = audioCall();
        menu(call, R.id.mute_audio);
        assertTrue(Peer.call().mutedAudio());
        assertTrue(visible(call, R.id.localMuteAudioIndicator));
        // While muted, the menu item's title reads unmute.
        assertEquals(call.getString(R.string.unmute_audio), item(call, R.id.mute_audio).getTitle().toString());
        assertEquals(R.drawable.call_mute_sel, shown((ImageView) call.findViewById(R.id.ButtonMute)));

        // The button undoes what the menu did, so both act on the same mute state.
        click(call, R.id.ButtonMute);
        assertFalse(Peer.call().mutedAudio());
        assertFalse(visible(call, R.id.localMuteAudioIndicator));
        assertEquals(R.drawable.call_mute, shown((ImageView) call.findViewById(R.id.ButtonMute)));
    }

    @Test
    public void speakerFollowsTheButtonTheMenuAndAHeadsetPlug() {
        VideoAct call = audioCall();
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // An audio call starts with the speaker on, both for the peer and in AudioManager.
        assertTrue(Peer.call().speaker() && audio.isSpeakerphoneOn());

        click(call, R.id.ButtonSpeaker);
        assertFalse(Peer.call().speaker() || audio.isSpeakerphoneOn());
        assertEquals(R.drawable.speakerphone, shown((ImageView) call.findViewById(R.id.ButtonSpeaker)));

        menu(call, R.id.force_speaker);
        assertTrue(Peer.call().speaker() && audio.isSpeakerphoneOn());
        // After the menu forces the speaker on, its item shows as checked.
        assertTrue(item(call, R.id.force_speaker).isChecked());
        assertEquals(R.drawable.speakerphone_sel, shown((ImageView) call.findViewById(R.id.ButtonSpeaker)));

        // A headset plug with state 1 turns the speaker off even though the menu had forced it on.
        call.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Host.settle();
        assertFalse(Peer.call().speaker() || audio.isSpeakerphoneOn());
    }

    @Test
    public void dialPadDigitsReachThePeerAndThePeersDigitsAreShown() {
        VideoAct call = audioCall();
        menu(call, R.id.digit_pad);
        assertTrue(visible(call, R.id.dialpadWrapper));
        // These keys give 5, # and 0, in that order.
        for (int key : new int[] { R.id.Button05, R.id.ButtonPound, R.id.Button00 })
            click(call, key);
        assertEquals("5#0", Peer.call().digits());

        Peer.sendsDtmf('7');
        Host.settle();
        // Digits from the peer appear as a toast, not in the pad.
        assertEquals("DTMF: 7", ShadowToast.getTextOfLatestToast());
        // The same menu entry hides the pad again.
        menu(call, R.id.digit_pad);
        assertFalse(visible(call, R.id.dialpadWrapper));
    }

    @Test
    public void holdShowsTheIndicatorAndTheDialogAndResumeClearsThem() {
        VideoAct call = audioCall();
        menu(call, R.id.hold_call);
        assertTrue(Peer.call().heldHere());
        assertTrue(visible(call, R.id.localHoldIndicator) && visible(call, R.id.HoldDialog));
        assertEquals(call.getString(R.string.hold_local), text(call, R.id.HoldText));
        // Mute is disabled in the menu while the call is held.
        assertFalse(item(call, R.id.mute_audio).isEnabled());

        menu(call, R.id.hold_call);
        assertFalse(Peer.call().heldHere());
        assertFalse(visible(call, R.id.localHoldIndicator) || visible(call, R.id.HoldDialog));
        assertTrue(item(call, R.id.mute_audio).isEnabled());
    }

    @Test
    public void aCellularCallGoingOffHookHoldsTheCall() {
        VideoAct call = audioCall();
        // Going off hook on the cellular line holds the call as the menu does, and the hold dialog
        // is shown too.
        shadowOf((TelephonyManager) call.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Host.settle();
        assertTrue(Peer.call().heldHere());
        assertTrue(visible(call, R.id.HoldDialog));
    }

    @Test
    public void callInfoShowsTheMediaEachSecondUntilToggledOff() {
        VideoAct call = dial("alice@example.net");
        menu(call, R.id.call_info);
        // The panel is waited for with Moves.until rather than checked once.
        Moves.until("the call info", () -> visible(call, R.id.callInfo));
        assertEquals("Outgoing SIP video call with alice@example.net   |   Duration 00:00:00", text(call, R.id.callDetails));
        TableLayout table = call.findViewById(R.id.callMediaInfo);
        // the header and a divider, then each stream and its divider: video sent and received, audio sent and received
        assertEquals(10, table.getChildCount());
        assertEquals(call.getString(R.string.media_info_codec), cell(table, 0, R.id.MediaCodec));
        assertEquals("Video Tx H.264", cell(table, 2, R.id.MediaType) + " " + cell(table, 2, R.id.MediaDirection) + " " + cell(table, 2, R.id.MediaCodec));
        assertEquals("Audio Rx G.722", cell(table, 8, R.id.MediaType) + " " + cell(table, 8, R.id.MediaDirection) + " " + cell(table, 8, R.id.MediaCodec));

        // a second later the report follows
        Host.advance(1000);
        // After Host.advance(1000), the duration moves from 00:00:00 to 00:00:01.
        Moves.until("a second's report", () -> text(call, R.id.callDetails).endsWith("Duration 00:00:01"));
        // A second call_info toggles the panel off.
        menu(call, R.id.call_info);
        assertFalse(visible(call, R.id.callInfo));
    }

    private static String cell(TableLayout table, int row, int id) {
        // Rows are taken as table children by index, and each cell is then found by id within its
        // row.
        return ((TextView) table.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theChatLineSendsUserDataAndThePeersDataIsShown() {
        VideoAct call = audioCall();
        ((EditText) call.findViewById(R.id.editTextChat)).setText("hello");
        click(call, R.id.chatSend);
        assertEquals(Arrays.asList("hello"), Peer.call().userData());
        // Sending clears the input field.
        assertEquals("", text(call, R.id.editTextChat));

        Peer.sendsUserData("hi there");
        Host.settle();
        // Data from the peer appears as a toast.
        assertEquals("User Data: hi there", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mutePictureIsSentInsteadOfTheCameraUntilTurnedOff() {
        VideoAct call = dial("alice@example.net");
        menu(call, R.id.mute_picture);
        assertEquals("/sdcard/RV_logo_bbg_640x480.yuv", Peer.call().mutePicture());
        menu(call, R.id.mute_picture);
        // The second toggle sets the picture sent to the peer back to an empty path.
        assertEquals("", Peer.call().mutePicture());
    }
}
