/*
 * Checks that the audio callbacks set on AudioDevInterface during a connected audio call decide
 * what the peer hears and what is played. AudioLoopback sends the peer's own samples back to it,
 * while AudioFileCallback plays one raw recording and sends another. Each test sets the callbacks
 * after audioCall and before the peer speaks, then compares the first 160-sample frame of each
 * list.
 */
package com.calmelio.beehd.gui;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.calmelio.beehd.standin.Host;
import com.calmelio.beehd.standin.Peer;
import com.calmelio.beehd.utils.AudioDevInterface;
import com.calmelio.beehd.utils.AudioFileCallback;
import com.calmelio.beehd.utils.AudioLoopback;

import org.jallanor.uctogether.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;

public class CallAudioTest extends CallTest {

    @Test
    public void loopbackSendsThePeersSpeechBackToIt() {
        audioCall();
        AudioDevInterface.setAudioCallbacks(new AudioLoopback());
        short[] speech = new short[160];
        // Distinct non-zero samples, so silence or a shifted frame could not pass; the largest,
        // 159 × 97 = 15423, still fits in a short.
        for (int i = 0; i < speech.length; i++)
            speech[i] = (short) (i * 97);
        Peer.speaks(speech);
        Host.settle();
        assertArrayEquals(speech, Peer.call().heard().get(0));
        // The loopback plays silence locally: 160 zero samples.
        assertArrayEquals(new short[160], Peer.call().played().get(0));
    }

    @Test
    public void fileCallbackPlaysOneRecordingAndSendsTheOther() throws IOException {
        audioCall();
        Context app = RuntimeEnvironment.getApplication();
        AudioDevInterface.setAudioCallbacks(new AudioFileCallback(app));
        Peer.speaks(new short[160]);
        Host.settle();
        assertArrayEquals(samples(app, R.raw.a_eng_f3, 160), Peer.call().played().get(0));
        assertArrayEquals(samples(app, R.raw.a_eng_m2, 160), Peer.call().heard().get(0));
    }

    /** The first samples of a recording: 16-bit little-endian PCM after a 40-byte header. */
    private static short[] samples(Context context, int raw, int count) throws IOException {
        try (DataInputStream in = new DataInputStream(context.getResources().openRawResource(raw))) {
            // The 40 header bytes are skipped so that reading starts at the first sample.
            in.skipBytes(40);
            short[] samples = new short[count];
            for (int i = 0; i < count; i++)
                samples[i] = Short.reverseBytes(in.readShort());
            return samples;
        }
    }
}
